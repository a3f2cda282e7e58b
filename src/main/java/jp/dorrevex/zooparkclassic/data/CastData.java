/*
 * A zoo staff character on the tile map whose role is chosen by which game.mCAST entry its item
 * equals: ITEM_CAST_DUSTMAN, ITEM_CAST_KEEPER or ITEM_CAST_DOCTOR. searchGoal picks the nearest
 * target by Manhattan distance; stepEnd then acts on each cell reached. A dustman clears dust or
 * lays grass; a keeper or doctor latches onto an animal, hides and waits. afterMove counts the
 * wait down and releases the animal, and onRemove and doPutMap also release it. The treated animal
 * and its earlier rest flag are saved and restored through the semicolon-separated share string,
 * and the tab UI exposes move and remove commands.
 */
package jp.dorrevex.zooparkclassic.data;

import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

/**
 * As a TabbedItem it always allows tabbing and offers the item, a translated tab name and the two
 * commands in CMDS.
 */
public class CastData extends HumanData implements TabbedItem {

	//healAnimalOldOffはhealAnimalを治療する前のrest状態
	private AnimalData healAnimal;
	/**
	 * Written back to the animal in onRemove and when afterMove ends the wait, so treatment never
	 * leaves an animal resting permanently.
	 */
	private boolean healAnimalOldOff;
	
	/**
	 * These statics are filled by the first constructor call and then shared by every instance.
	 */
	private static String CMD_MOVE;
	private static String CMD_REMOVE;
	private static String[] CMDS;

	private Map map;

	private static String TAB_NAME;

	private Game game;


	/**
	 * The "item" key of the share string selects the ItemHuman before construction, and the rest
	 * of the state is applied afterwards by setShareData.
	 */
	public static CastData create(String shareString, SharedPreferencesUtil.SharedbleObjectCreator callback, Map map, Game game) {
		CastData cast = new CastData((ItemHuman) callback.getMapItem(ArrayUtil.getHashValue(shareString.split(";"), "item", "=")), map, game);
		cast.setShareData(shareString, callback);
		return cast;
	}

	public CastData(ItemHuman item, Map map, Game game) {
		super(item, map, game);
		this.map = map;
		this.game = game;
		// The null test on TAB_NAME runs the translations once; all four statics are set together,
		// so CMD_MOVE and CMDS are non-null once any instance exists.
		if (TAB_NAME == null) {
			TAB_NAME = Translator.translate(R.string.tool_human);
			CMD_MOVE = Translator.translate(R.string.tab_command_move);
			CMD_REMOVE = Translator.translate(R.string.tab_command_restr);
			CMDS = new String[]{CMD_MOVE, CMD_REMOVE};
		}
	}

	/**
	 * An item matching none of the three role entries makes searchGoal set no target and leaves
	 * the walk state unchanged.
	 */
	private boolean isDustman() {
		return getItem().equals(game.mCAST[Game.ITEM_CAST_DUSTMAN]);
	}

	private boolean isKeeper() {
		return getItem().equals(game.mCAST[Game.ITEM_CAST_KEEPER]);
	}

	private boolean isDoctor() {
		return getItem().equals(game.mCAST[Game.ITEM_CAST_DOCTOR]);
	}

	@Override
	public void onRemove() {
		if (healAnimal != null) {
			healAnimal.setCast(null);
			healAnimal.setRest(healAnimalOldOff);
			healAnimal = null;
		}
	}

	@Override
	public void doPutMap() {
		onRemove();
		setVisible(true);
		setWait(0);
		setStep(0);
		setStepPer(0);
		setWalkState(WALKSTATE_SEARCH_GOAL);
		stepEnd(getRow(), getCol(), getRow(), getCol());//for Dustman
	}

	@Override
	public void setLocation(int row, int col) {
		super.setLocation(row, col);
		doPutMap();
	}

	@Override
	int getRoadPoint() {
		return 2;
	}

	@Override
	void searchGoal() {
		int row = getRow();//ターゲット探索
		int column = getCol();
		int tempGoalRow = -1;
		int tempGoalColumn = -1;
		if (isDustman()) {
			setTargetLoc(-1, -1);
			setWait(0);
			tempGoalRow = -1;
			tempGoalColumn = -1;
			// Nearest dust wins; the strict < keeps the earlier object on ties. At (5,5), dust at
			// (5,8) has distance 3 and dust at (7,5) distance 2, so (7,5) is chosen.
			for (int i = 0; i < getMap().getObjectCount(Game.LAYER_DUST); i++) {
				Map.MapValue sight = getMap().getLayerObject(Game.LAYER_DUST, i);
				int sightTargetRow = sight.getRow();
				int sightTargetColumn = sight.getCol();
				if (i == 0) {
					tempGoalRow = sightTargetRow;
					tempGoalColumn = sightTargetColumn;
				} else if (Math.abs(sightTargetColumn - column)+Math.abs(sightTargetRow - row)
						< Math.abs(tempGoalColumn - column)+Math.abs(tempGoalRow - row)) {
					tempGoalRow = sightTargetRow;
					tempGoalColumn = sightTargetColumn;
				}
			}
			// With no dust the target stays (-1,-1), which stepEnd treats as nothing to do.
			if (tempGoalColumn != -1 && tempGoalRow != -1) {
				setTargetLoc(tempGoalRow, tempGoalColumn);
			}
			setWalkState(WALKSTATE_SEARCH_DIRECTION);
		}
		if (isKeeper()) {
			setTargetLoc(-1, -1);
			setWait(0);
			tempGoalRow = -1;
			tempGoalColumn = -1;
			AnimalData[] animals = game.getPutAnimals();
			for (int i=0; i < animals.length; i++) {
				// Animals with stress over 100 that no cast member is handling come first; the
				// first match seeds the temporary goal and later ones replace it only if strictly
				// closer.
				if (animals[i].getStress() > 100  && animals[i].getCast() == null) {
					if (tempGoalColumn == -1 && tempGoalRow == -1) { // 最初の候補を仮の目的地にする
						tempGoalRow = animals[i].getRow();
						tempGoalColumn = animals[i].getCol();
					}
					if (Math.abs(animals[i].getCol() - column)+Math.abs(animals[i].getRow() - row)
							< Math.abs(tempGoalColumn - column)+Math.abs(tempGoalRow - row)) {
						tempGoalRow = animals[i].getRow();
						tempGoalColumn = animals[i].getCol();
					}
				}
			}
			// Tired animals are considered only when no stressed animal qualifies.
			if (tempGoalColumn == -1 && tempGoalRow == -1) {
				for (int i=0; i < animals.length; i++) {
					if (animals[i].getEmothion() == AnimalData.EMOTHION_TIRED && animals[i].getCast() == null) {
						if (tempGoalColumn == -1 && tempGoalRow == -1) { // 最初の候補を仮の目的地にする
							tempGoalRow = animals[i].getRow();
							tempGoalColumn = animals[i].getCol();
						}
						if (Math.abs(animals[i].getCol() - column)+Math.abs(animals[i].getRow() - row)
								< Math.abs(tempGoalColumn - column)+Math.abs(tempGoalRow - row)) {
							tempGoalRow = animals[i].getRow();
							tempGoalColumn = animals[i].getCol();
						}
					}
				}
			}
			if (tempGoalColumn != -1 || tempGoalRow != -1) {
				setTargetLoc(tempGoalRow, tempGoalColumn);
			}
			setWalkState(WALKSTATE_SEARCH_DIRECTION);
			// With no target and nothing on the object layer underfoot the keeper stays in goal
			// search instead of trying to pick a direction.
			if (getTargetCol() == -1 && getTargetRow() == -1 && getMap().getObject(Game.LAYER_OBJECT, row, column) == null) {
				setWalkState(WALKSTATE_SEARCH_GOAL);//目的地がなく足元に何もなければ停止
			}
		}
		if (isDoctor()) {
			setTargetLoc(-1, -1);
			setWait(0);
			tempGoalRow = -1;
			tempGoalColumn = -1;
			AnimalData[] animals = game.getPutAnimals();
			for (int i=0; i < animals.length; i++) {
				// Same two-pass search as the keeper, with sickness over 100 instead of stress.
				if (animals[i].getSick() > 100  && animals[i].getCast() == null) {
					if (tempGoalColumn == -1 && tempGoalRow == -1) { // 最初の候補を仮の目的地にする
						tempGoalColumn = animals[i].getCol();
						tempGoalRow = animals[i].getRow();
					}
					if (Math.abs(animals[i].getCol() - column)+Math.abs(animals[i].getRow() - row)
							< Math.abs(tempGoalColumn - column)+Math.abs(tempGoalRow - row)) {
						tempGoalColumn = animals[i].getCol();
						tempGoalRow = animals[i].getRow();
					}
				}
			}
			if (tempGoalColumn == -1 && tempGoalRow == -1) {
				for (int i=0; i < animals.length; i++) {
					if (animals[i].getEmothion() == AnimalData.EMOTHION_TIRED && animals[i].getCast() == null) {
						if (tempGoalColumn == -1 && tempGoalRow == -1) { // 最初の候補を仮の目的地にする
							tempGoalColumn = animals[i].getCol();
							tempGoalRow = animals[i].getRow();
						}
						if (Math.abs(animals[i].getCol() - column)+Math.abs(animals[i].getRow() - row)
								< Math.abs(tempGoalColumn - column)+Math.abs(tempGoalRow - row)) {
							tempGoalColumn = animals[i].getCol();
							tempGoalRow = animals[i].getRow();
						}
					}
				}
			}
			if (tempGoalColumn != -1 || tempGoalRow != -1) {
				setTargetLoc(tempGoalRow, tempGoalColumn);
			}
			setWalkState(WALKSTATE_SEARCH_DIRECTION);
			if (getTargetCol() == -1 && getTargetRow() == -1 && getMap().getObject(Game.LAYER_OBJECT, row, column) == null) {
				setWalkState(WALKSTATE_SEARCH_GOAL);//目的地がなく足元に何もなければ停止
			}
		}
	}

	@Override
	void stepEnd(int oldrow, int oldcolumn, int row, int column) {
		if (isDustman()) {
			// Picking up dust costs a wait of 50, counted down in afterMove.
			if (getWalkState() <= WALKSTATE_SEARCH_DIRECTION && getMap().getObject(Game.LAYER_DUST, row, column)!=null) {
				getMap().removeObject(Game.LAYER_DUST, row, column);
				setWait(50);
				setWalkState(WALKSTATE_WAIT);
			} // 足元にごみがある場合は拾う
			// Only an idle dustman on an empty cell with no target turns the ITEM_FIELD_MAD field
			// item into ITEM_FIELD_GRASS, at a wait of 100.
			if (getMap().getObject(Game.LAYER_OBJECT, row, column) == null && getWalkState() == WALKSTATE_SEARCH_DIRECTION &&
					getTargetCol() == -1 && getTargetRow() == -1 && game.mFIELD[Game.ITEM_FIELD_MAD].equals(getMap().getObjectItem(Game.LAYER_FIELD, row, column))) {
				getMap().putItem(game.mFIELD[Game.ITEM_FIELD_GRASS], row, column); // 足元にアイテムがなく、目的地がない場合のみ地面を掃除しようと試みる
				setWait(100);
				setWalkState(WALKSTATE_WAIT);
			}
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && getTargetCol() == -1 && getTargetRow() == -1) {
				//対象が何もない場合
				setWalkState(WALKSTATE_SEARCH_GOAL);
			}
		} else {
			//到着時ターゲット解除
			if (column == getTargetCol() && row == getTargetRow()) {
				setWalkState(WALKSTATE_SEARCH_GOAL);
			}
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && getAnimalData(getTargetRow(), getTargetCol()) != null
					&& getAnimalData(getTargetRow(), getTargetCol()).getCast() != null) {
				setWalkState(WALKSTATE_SEARCH_GOAL);
			}
			AnimalData goal = getAnimalData(getTargetRow(), getTargetCol());
			// Precedence groups the role test before the tired test: a keeper whose goal fell to
			// stress 80 and is not tired gives up, while the same goal still tired is kept.
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && (goal == null || goal.getCast() != null
					|| (isKeeper() && goal.getStress() <= 100 || isDoctor() && goal.getSick() <= 100) && goal.getEmothion() != AnimalData.EMOTHION_TIRED)) {
				setWalkState(WALKSTATE_SEARCH_GOAL);
			}
			AnimalData tg = getAnimalData(row, column);
			// Treatment starts on the current cell: the animal is bound and set resting, and the
			// character hides. afterMove drops the huge wait to zero once the cell is a road or
			// holds no object.
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && tg != null && tg.getCast() == null
					&& ((isKeeper() && tg.getStress() > 100) || (isDoctor() && tg.getSick() > 100) || tg.getEmothion() == AnimalData.EMOTHION_TIRED)) {
				healAnimal = tg;
				healAnimalOldOff = healAnimal.isRest();
				healAnimal.setCast(this);
				healAnimal.setRest(true);
				setVisible(false);
				setWait(999999999);
				setWalkState(WALKSTATE_WAIT);
			}
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION) {
				// addRow/addCol give neighbour offsets; the first neighbour needing care becomes
				// the next cell and the walk switches to MOVE.
				for (int i = 0; i < addRow.length; i++) {
					AnimalData side = getAnimalData(addRow[i]+row, addCol[i]+column);
					if (side != null && side.getCast() == null
							&& ((isKeeper() && side.getStress() > 100) || (isDoctor() && side.getSick() > 100) || side.getEmothion() == AnimalData.EMOTHION_TIRED)) {
						setNextLoc(addRow[i] + row, addCol[i] + column);
						setWalkState(WALKSTATE_MOVE);
						break;
					}
				}
			}
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && getTargetCol() == -1 && getTargetRow() == -1) {
				for (int i = 0; i < addRow.length; i++) {
					// With no target, the first neighbour with an empty object layer becomes a
					// wandering target, tried only while column + 1 is below the map's column
					// count minus one.
					if ((getMap().getCols() - 1) > column + 1 && getMap().getObject(Game.LAYER_OBJECT, addRow[i] + row, addCol[i] + column) == null) {
						setTargetLoc(addRow[i] + row, addCol[i] + column);
						break;
					}
				}
			}
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && getTargetCol() == -1 && getTargetRow() == -1) {
				//対象が何もない場合
				setWalkState(WALKSTATE_SEARCH_GOAL);
			}
		}
	}

	@Override
	void beforeMove() {
	}
	
	@Override
	void afterMove() {
		int row = getRow();
		int col = getCol();
		if (getWalkState() == WALKSTATE_WAIT) {
			if (!isVisible() && (isRoad(row, col) || getMap().getObject(Game.LAYER_OBJECT, row, col) == null)) {
				setWait(0);
			}
			// Each move subtracts 1 to 3, so a wait of 50 lasts between 17 and 50 moves.
			setWait(getWait() - (Math.abs(random.nextInt(3)) + 1));
			if (getWait() <= 0) {
				setWalkState(WALKSTATE_SEARCH_GOAL);
				setVisible(true);
				// Dustmen never hold an animal; for the others the target is cleared so the next
				// search starts fresh.
				if (!isDustman() && healAnimal != null) {
					healAnimal.setCast(null);
					setTargetLoc(-1, -1);
					healAnimal.setRest(healAnimalOldOff);
					healAnimal = null;
				}
			}
		}
	}

	@Override
	public String getShareData() {
		StringBuilder sb = new StringBuilder(String.valueOf(super.getShareData()));
		// The animal is stored by its index in the object layer rather than as an object, and
		// setShareData resolves it against the same map.
		sb.append("healAnimal=").append(map.indexOf(Game.LAYER_OBJECT, healAnimal)).append(";");
		sb.append("healAnimalOldOff=").append(healAnimalOldOff).append(";");
		sb.append("class=CastData");
		return sb.toString();
	}

	@Override
	public void setShareData(String shareString,	SharedPreferencesUtil.SharedbleObjectCreator callback) {
		super.setShareData(shareString, callback);
		// A missing key defaults to -1; whatever object sits at the stored index is cast to
		// AnimalData.
		healAnimal = (AnimalData) map.getObject(Game.LAYER_OBJECT, StringUtil.getSplitParamInt(shareString, "healAnimal", ";", -1));
		healAnimalOldOff = StringUtil.getSplitParamBoolean(shareString, "healAnimalOldOff", ";");
	}

	@Override
	public void afterLoadCompleted() {
	}

	@Override
	public boolean canTabbed() {
		return true;
	}

	@Override
	public String getTabName() {
		return TAB_NAME;
	}

	@Override
	public Item getTabItem() {
		return getItem();
	}

	@Override
	public String[] getCommand() {
		return CMDS;
	}

	@Override
	public void doCommand(String command) {
		// Commands are matched against the translated strings, so only the values returned by
		// getCommand trigger anything.
		if (CMD_MOVE.equals(command)) {
			map.setMoveItem(this, getRow(), getCol());
		}
		if (CMD_REMOVE.equals(command)) {
			game.showItemRemoveDialog(this);
		}
	}

}
