/*
 * Simulates one zoo guest who enters at the bottom edge, visits unseen animals, benches, rest
 * spots and shops, and walks back out to leave. searchGoal picks the next target tile. stepEnd
 * reacts to the tile just reached: it updates the needs counters through editParam and may start a
 * wait, a purchase or an animal view. beforeMove and afterMove handle giving up, counting down
 * waits and leaving the map. getEmothion combines the counters into one mood that drives scoring,
 * drawing and the decision to leave. All state round-trips through ';'-separated key=value text,
 * with animals and objects stored as indexes.
 */
package jp.dorrevex.zooparkclassic.data;

import java.util.ArrayList;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;

public class GuestData extends HumanData {
	/**
	 * Shared by both share-data helpers. Each helper resets the length and returns toString before
	 * the other runs, so the chained calls in getShareData never mix their contents.
	 */
	private static final StringBuilder sb = new StringBuilder();

	/**
	 * The tired, hunger and loseWay counters grow each step through editParam and count against
	 * mood. happy counts for it, since getEmothion subtracts happy from their sum.
	 */
	private int tired;
	private int hunger;
	private int loseWay;
	private int happy;
	private int dust;

	/**
	 * Per-guest shuffled copy of game.mANIMAL, where a lower index means a stronger preference.
	 * searchGoal uses it to choose a target, and stepEnd uses it to pick the happiness multiplier.
	 */
	private ItemAnimal[] animalRank;
	/**
	 * Animal types already viewed, so neither searchGoal nor stepEnd sends the guest to the same
	 * type twice.
	 */
	private ArrayList<ItemAnimal> viewedAnimal = new ArrayList<ItemAnimal>();
	/**
	 * Random 0..2 set when a target animal is chosen, used as the alignment offset when stepping
	 * beside an animal.
	 */
	private int viewLoc;

	/**
	 * Counts searchGoal calls. Above 5 the guest heads for the exit, and beforeMove never gives up
	 * while it equals 1.
	 */
	private int moveCount;
	/**
	 * Last bench, rest spot or shop used, so the guest does not use the same one again right away.
	 */
	private ObjectData oldObje;

	private Map map;
	private Game game;

	public GuestData(ItemHuman item, Map m, Game g) {
		super(item, m, g);

		map = m;
		game = g;

		// Copies the animal table, then swaps each position with a random index in 0..length-1 to
		// give this guest its own order.
		animalRank = new ItemAnimal[g.mANIMAL.length];
		for (int i = 0; i < animalRank.length; i++) {
			animalRank[i] = g.mANIMAL[i];
		}
		// shuffle the guest's animal preference order
		for (int i = 0; i < animalRank.length; i++) {
			int changeIndex = Math.abs(random.nextInt(animalRank.length));
			ItemAnimal temp = animalRank[i];
			animalRank[i] = animalRank[changeIndex];
			animalRank[changeIndex] = temp;
		}
	}

	/**
	 * The saved "item" key selects the ItemHuman type. setShareData then overwrites everything,
	 * including animalRank, so the constructor's shuffle is replaced by the saved order.
	 */
	public static GuestData create(String data,
			SharedPreferencesUtil.SharedbleObjectCreator objectCreator, Map map, Game game) {
		GuestData human = new GuestData((ItemHuman) objectCreator.getMapItem(ArrayUtil.getHashValue(data.split(";"),
				"item", "=")), map, game);
		human.setShareData(data, objectCreator);
		return human;
	}

	/**
	 * Runs two checks. First, if the guest stands on a door of a shop of the given type, it goes
	 * in: it is hidden for a 150 wait, tired and hunger drop with a floor of 0 (tired 12 with
	 * nextTired 20 gives 0), happy rises and a random sale is paid. Second, if the tile above is
	 * such a door and is not the last one used, the guest steps onto it, so the first check fires
	 * on a later step.
	 */
	private void shopDoorIn(int type, int row, int col, int nextTired,
			int nextHungry, int nextHappy) {
		ObjectData obje1 = getObjectData(row, col);
		if (isShopType(type, obje1) && (obje1.isDoor(row, col))) {
			setVisible(false);
			setWait(150);
			setDirection(0);
			tired = Math.max(tired - nextTired, 0);
			hunger = Math.max(hunger - nextHungry, 0);
			happy += nextHappy;
			game.addMoney(((ItemShop) obje1.getItem()).getRandomSales(), Game.MONEYTYPE_SHOP_SELL);
			setWalkState(WALKSTATE_WAIT);
			oldObje = obje1;
		}
		// The empty branch skips the step-up when the guest just came down from row-1, so it does
		// not walk straight back into the door it left.
		if (getOldRow() == row - 1 && getOldCol() == col) {
		} else {
			ObjectData obje2 = getObjectData(row - 1, col);
			if (isShopType(type, obje2) && (obje2.isDoor(row - 1, col))) {
				if (!obje2.equals(this.oldObje)) {
					setWalkState(WALKSTATE_MOVE);
					setNextLoc(row - 1, col);
				}
			}
		}
	}

	@Override
	int getRoadPoint() {
		return 3;
	}

	@Override
	void searchGoal() {
		int row = getRow();
		int col = getCol();

		moveCount++;
		// Being on the row equal to getRows() means the guest has just spawned below the last map
		// row. This branch sets its starting target and its needs.
		if (row == getMap().getRows()) {
			setDirection(1);
			setTargetLoc(row - 2, col);
			int animalCount = game.getActiveAnimalTypeCount();
			// Starting tired and hunger fall in -29..0, which delays the first needs.
			tired = -Math.abs(random.nextInt(30));
			hunger = -Math.abs(random.nextInt(30));
			loseWay = 0;

			ArrayList<Map.MapHuman> cHumans = getMap().getHumans(LAYER_GUEST);
			int point = 0;
			for (int i = 0; i < cHumans.size(); i++) {
				GuestData human = (GuestData) cHumans.get(i);
				point += human.getPoint();
			}
			// The baseline sinks with park popularity plus the summed points of the current
			// guests, then gets 0..89 added. For example, if the conversion gives 60, happy starts
			// at -20 to 69.
			happy = (-1 * (game.convertMaxPopulation(game.getPopular() + point) / 3))
					+ Math.abs(random.nextInt(90));
			// If charge/100 exceeds twice the active animal types, happy becomes -300. With zero
			// tired, hunger and loseWay, getEmothion computes 0 - (-300) = 300, so the guest is
			// bad-tempered from the start.
			if (animalCount * 2 < game.getCharge() / 100) {
				happy = -300;
			}
			// With charge 300 and 5 active types, charge/100 is 3. The first check (10 < 3) fails,
			// and this one adds 10 for each animal type above 3.
			if (animalCount > game.getCharge() / 100) {
				happy += (game.getAnimalTypeCount() - game.getCharge() / 100) * 10;
			}
			setWalkState(WALKSTATE_SEARCH_DIRECTION);
			return;
		} else {
			// After more than 5 searches the target becomes the exit: the row below the map, at
			// column cols/2 or cols/2-1.
			if (moveCount > 5) {
				setTargetLoc(getMap().getRows(), getMap().getCols() / 2
						- Math.abs(random.nextInt(2)));
				setWalkState(WALKSTATE_SEARCH_DIRECTION);
			}
		}

		AnimalData[] aData = game.getPutAnimals();
		// Runs only while the state is still SEARCH_GOAL, so an exit target set just above is
		// kept.
		if (getWalkState() == WALKSTATE_SEARCH_GOAL && aData.length > 0) {
			// (-1,-1) marks "no target chosen" for the check after the loop.
			setTargetLoc(-1, -1);
			AnimalData viewD = null;
			// Scans preferences in order and takes the first placed animal of that type that is
			// neither resting nor already viewed. Setting i to the length ends the outer loop as
			// well.
			for (int i = 0; i < animalRank.length; i++) {
				for (int j = 0; j < aData.length; j++) {
					if (animalRank[i].equals(aData[j].getItem())) {
						if (!aData[j].isRest()) {
							boolean viewFlag = false;
							for (int l = 0; l < viewedAnimal.size(); l++) {
								viewFlag |= (viewedAnimal.get(l).equals(aData[j]
										.getItem()));
							}
							if (!viewFlag) {
								viewD = aData[j];
								i = animalRank.length;
								break;
							}
						}
					}
				}
			}
			if (viewD != null) {
				// Picks a random placed animal of the chosen type and aims at the middle of its
				// chip footprint.
				AnimalData[] vData = game.getPutAnimals(viewD.getItem());
				viewD = vData[Math.abs(random.nextInt(vData.length))];
				setTargetLoc(viewD.getRow() + viewD.getItem().getChipRows() / 2,
						viewD.getCol() + viewD.getItem().getChipCols() / 2);
				viewLoc = random.nextInt(3);
			}
			// If no viewable animal was found, the guest heads for the exit.
			if ((getTargetCol() == -1 && getTargetRow() == -1)) {
				setTargetLoc(getMap().getRows(), getMap().getCols() / 2
						- Math.abs(random.nextInt(2)));
			}
			setWalkState(WALKSTATE_SEARCH_DIRECTION);
		}
	}

	@Override
	void stepEnd(int oldRow, int oldCol, int row, int col) {
		// This local shadows the field. The field is written as this.oldObje below.
		ObjectData oldObje = getObjectData(oldRow, oldCol);
		ObjectData obje = getObjectData(row, col);

		// Releases the bench or rest reservation this guest held on the tile it just left.
		if (oldObje != null && (oldObje instanceof ObjectData)) {
			if (equals(oldObje.getVisitor(oldRow, oldCol))) {
				oldObje.setVisitor(oldRow, oldCol, null);
			}
		}

		// All reactions are skipped for a bad-tempered guest that is already heading for the exit.
		if (getEmothion() != EMOTHION_BAD || getTargetRow() != getMap().getRows()) {
			editParam();

			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION) {
				if (tired > (30) && (row < getMap().getRows() - 1)
						&& obje != null) {
					// The guest sits only on a bench it reserved itself. Sitting waits 50 and
					// lowers tired by 30 with a floor of 0. A rest spot below hides the guest and
					// clears tired fully.
					if (isObjectType(Game.ITEM_OBJECT_BENCH, obje)&& equals(obje.getVisitor(row, col))) {
						setDirection(0);
						setWait(50);
						tired = Math.max(tired - 30, 0);
						setWalkState(WALKSTATE_WAIT);
						this.oldObje = obje;
					}
					if (isObjectType(Game.ITEM_OBJECT_REST, obje)
							&& equals(obje.getVisitor(row, col))) {
						setVisible(false);
						setWait(50);
						tired = 0;
						setWalkState(WALKSTATE_WAIT);
						this.oldObje = obje;
					}

					// With no seat here, the guest scans the neighbouring offsets inside the map
					// border. It reserves a free bench or rest spot through setVisitor before
					// stepping onto it, so other guests skip that tile.
					if (getWalkState() == WALKSTATE_SEARCH_DIRECTION) {
						for (int i = 0; i < addRow.length; i++) {
							int sRow = row + (addRow[i]);
							int sCol = col + (addCol[i]);
							if (sRow > 0
									&& (sRow < getMap().getRows() - 1)
									&& sCol > 0
									&& (sCol < getMap().getCols() - 1)) {
								ObjectData objectData = getObjectData(sRow, sCol);
								if (objectData != null
										&& isObjectType(Game.ITEM_OBJECT_BENCH, objectData)
										&& (objectData.getVisitor(sRow, sCol) == null)) {
									objectData.setVisitor(sRow, sCol, this);
									setWalkState(WALKSTATE_MOVE);
									setNextLoc(sRow, sCol);
									break;
								}
							}
						}

						for (int i = 0; i < addRow.length; i++) {
							int sRow = row + (addRow[i]);
							int sCol = col + (addCol[i]);
							if (sRow > 0
									&& (sRow < getMap().getRows() - 1)
									&& sCol > 0
									&& (sCol < getMap().getCols() - 1)) {
								ObjectData objectData = getObjectData(sRow, sCol);
								if (objectData != null
										&& isObjectType(Game.ITEM_OBJECT_REST, objectData)
										&& (objectData.getVisitor(sRow, sCol) == null)) {
									objectData.setVisitor(sRow, sCol, this);
									setWalkState(WALKSTATE_MOVE);
									setNextLoc(sRow, sCol);
									break;
								}
							}
						}
					}
				}
			}

			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && (hunger > 15)
					&& (row < getMap().getRows() - 1)) {
				// The vendor must be directly above. Buying faces up, lowers hunger by 20 and adds
				// 5 dust, which counts toward littering in editParam.
				ObjectData obje1 = getObjectData(row - 1, col);
				if (isShopType(Game.ITEM_SHOP_VENDOR, obje1) && (!obje1.equals(this.oldObje))) {
					setDirection(1);
					setWait(50);
					dust += 5;
					hunger = Math.max(hunger - 20, 0);
					setWalkState(WALKSTATE_WAIT);
					this.oldObje = obje1;
				}

				for (int i = 0; i < addRow.length; i++) {
					ObjectData obje2 = getObjectData(row + addRow[i], col
							+ addCol[i]);
					// A store on any neighbouring side lowers hunger by 30, adds 5 happy and pays
					// a random sale. It faces the guest toward the store using frontDirection.
					if (isShopType(Game.ITEM_SHOP_STORE, obje2) && (!obje2.equals(this.oldObje))) {
						setDirection(frontDirection[i]);
						setWait(50);
						hunger = Math.max(hunger - 30, 0);
						happy += 5;
						game.addMoney(
								((ItemShop) obje2.getItem()).getRandomSales(), Game.MONEYTYPE_SHOP_SELL);
						setWalkState(WALKSTATE_WAIT);
						this.oldObje = obje2;
						break;
					}
				}

				shopDoorIn(Game.ITEM_SHOP_COFFEE, row, col, 20, 20, 0);
			}

			// Bigger meals need hunger above 30. A goods shop needs happy above 30 instead.
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && (hunger > 30)
					&& (row < getMap().getRows() - 1)) {
				shopDoorIn(Game.ITEM_SHOP_RESTAULANT, row, col, 60, 60, 10);
				shopDoorIn(Game.ITEM_SHOP_FOOD, row, col, 30, 30, 5);
			}

			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && (happy > 30)
					&& (row < getMap().getRows() - 1)) {
				shopDoorIn(Game.ITEM_SHOP_GOODS, row, col, 0, 0, 10);
			}

			// Looks for a neighbouring animal that is awake and whose type has not been viewed
			// yet.
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && row != getMap().getRows()) {
				for (int i = 0; i < addRow.length; i++) {
					int sRow = row + (addRow[i]);
					int sCol = col + (addCol[i]);
					
					AnimalData aData = getAnimalData(sRow, sCol);
					if (aData != null) {
						if (!(aData.isRest())) {
							if (viewedAnimal.indexOf(aData.getItem()) == -1) {
								setWalkState(WALKSTATE_MOVE);
								// step sideways to line up with the animal before viewing it
								if (addRow[i] != 0) {
									// Moves one tile toward column animalCol + viewLoc. For
									// example, animal column 4, viewLoc 2 and guest column 5 give
									// 6 > 5, so the guest steps to column 6. A step from a road
									// must land on a road, and it never lands on a non-road tile
									// holding an object. The early return leaves the viewing for a
									// later step.
									if (aData.getCol() + viewLoc > col) {
										boolean setLoc = true;
										sRow = row;
										sCol = col + 1;
										if (isRoad(row, col)) {
											if (!isRoad(sRow, sCol)) {
												setLoc = false;
											}
										}
										if (!isRoad(sRow, sCol)
												&& getObjectData(sRow, sCol) != null) {
											setLoc = false;
										}
										if (setLoc) {
											setNextLoc(sRow, sCol);
											return;
										}
									}
									if (aData.getCol() + viewLoc < col) {
										boolean setLoc = true;
										sRow = row;
										sCol = col - 1;
										if (isRoad(row, col)) {
											if (!isRoad(sRow, sCol)) {
												setLoc = false;
											}
										}
										if (!isRoad(sRow, sCol)
												&& getObjectData(sRow, sCol) != null) {
											setLoc = false;
										}
										if (setLoc) {
											setNextLoc(sRow, sCol);
											return;
										}
									}
								}
								if (addCol[i] != 0) {
									if (aData.getRow() + viewLoc > row) {
										boolean setLoc = true;
										sRow = row + 1;
										sCol = col;
										if (isRoad(row, col)) {
											if (!isRoad(sRow, sCol)) {
												setLoc = false;
											}
										}
										if (!isRoad(sRow, sCol)
												&& getObjectData(sRow, sCol) != null) {
											setLoc = false;
										}
										if (setLoc) {
											setNextLoc(sRow, sCol);
											return;
										}
									}
									if (aData.getRow() + viewLoc < row) {
										boolean setLoc = true;
										sRow = row - 1;
										sCol = col;
										if (isRoad(row, col)) {
											if (!isRoad(sRow, sCol)) {
												setLoc = false;
											}
										}
										if (!isRoad(sRow, sCol)
												&& getObjectData(sRow, sCol) != null) {
											setLoc = false;
										}
										if (setLoc) {
											setNextLoc(sRow, sCol);
											return;
										}
									}
								}
								// The multiplier comes from preference rank: rank 0 gives 10,
								// ranks 1–2 give 5, ranks 3–9 give 2, and others give 1. Rank 2
								// with popularity 8 adds 40 happy.
								int multi = 1;
								for (int j = 0; j < animalRank.length; j++) {
									if (animalRank[j].equals(aData.getItem())) {
										if (j < 10)
											multi = 2;
										if (j < 3)
											multi = 5;
										if (j == 0)
											multi = 10;
										break;
									}
								}
								viewedAnimal.add(aData.getItem());
								aData.addDamage(Math.abs(random.nextInt(2)), 0, 1);
								happy += aData.getPopular() * multi;
								setDirection(frontDirection[i]);
								setWait(100);
								setWalkState(WALKSTATE_WAIT);
								break;
							}
						}
					}
				}
			}

			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && getTargetRow() != getMap().getRows()) {
				// If the target tile is no longer a road or an animal, the guest loses 3 happy and
				// picks a new goal.
				if (!isRoad(getTargetRow(), getTargetCol())
						&& getAnimalData(getTargetRow(), getTargetCol()) == null) {
					happy -= 3;
					setWalkState(WALKSTATE_SEARCH_GOAL);
				}
			}

			AnimalData targetAnimal = getAnimalData(getTargetRow(),
					getTargetCol());
			if (getWalkState() == WALKSTATE_SEARCH_DIRECTION && getTargetRow() != getMap().getRows()) {
				if (targetAnimal != null) {
					// If the target animal has gone to rest, the guest loses 2 happy and picks a
					// new goal.
					if (targetAnimal.isRest()) {
						happy -= 2;
						setWalkState(WALKSTATE_SEARCH_GOAL);
					}
				}
			}
		}
	}

	@Override
	void beforeMove() {
		// Every 24 steps, a bad-tempered guest gives up and heads for the exit. This is skipped on
		// its first search and when it is already leaving.
		if (getStep() % 24 == 0 && getEmothion() == EMOTHION_BAD && moveCount != 1
				&& getTargetRow() != getMap().getRows()) {
			setTargetLoc(getMap().getRows(), getMap().getCols() / 2 - Math.abs(random.nextInt(2)));
			setWalkState(WALKSTATE_SEARCH_DIRECTION);
		}
	}

	@Override
	void afterMove() {
		if (getWalkState() == WALKSTATE_WAIT) {
			// A hidden guest now standing on a road or an object-free tile has lost the shop or
			// rest spot it was inside. Its wait ends at once and it loses 5 happy.
			if (!isVisible() && ((isRoad(getRow(), getCol()) || getObjectData(getRow(), getCol()) == null))) {
				setWait(0);
				happy -= 5;
			}
			// The wait drops by 1–3 per tick, so a 150 wait lasts between 50 and 150 ticks.
			setWait(getWait() - (Math.abs(random.nextInt(3)) + 1));
			if (getWait() <= 0) {
				setWalkState(WALKSTATE_SEARCH_GOAL);
				setVisible(true);
			}
		}
		if (getTargetRow() == getMap().getRows()) {
			if (getRow() == getMap().getRows()) {
				// Reaching the exit row adds this guest's point to park popularity and then
				// removes it from the map.
				game.addPopular(getPoint());
				getMap().removeHuman(this);
			}
		}
	}

	@Override
	public int getEmothion() {
		// The mood value is max(tired+hunger+loseWay, 0) - happy, and 300 or more means bad, ahead
		// of every other mood. For example, tired 120, hunger 150, loseWay 40 and happy 5 give
		// 305, which is bad.
		int dvalue = happy;
		int value = tired;
		value += hunger + loseWay;
		value = Math.max(value, 0);
		value -= dvalue;

		int emotion = EMOTHION_NORMAL;
		if (value >= 300) {
			emotion = EMOTHION_BAD;
		} else if (tired >= 50) {
			emotion = EMOTHION_TIRED;
		} else if (hunger >= 50) {
			emotion = EMOTHION_HUNGER;
		} else if (loseWay >= 50) {
			emotion = EMOTHION_LOSE_WAY;
		} else if (happy >= 100) {
			emotion = EMOTHION_HAPPY;
		}
		return emotion;
	}

	/**
	 * Bad mood scores -2, happy mood scores +1 and every other mood scores 0. Both the entry
	 * baseline and popularity on exit use this score.
	 */
	public int getPoint() {
		int point = 0;

		switch(getEmothion()){
		case EMOTHION_BAD:
			point = -2;
			break;
		case EMOTHION_HAPPY:
			point = 1;
			break;
		}
		return point;
	}

	@Override
	public void paintAfter(Graphics g, int x, int y, int width, int height,
			float zoom, Map map) {
		super.paintAfter(g, x, y, width, height, zoom, map);

		if (getEmothion() != EMOTHION_NORMAL) {
			// The mood constant minus one indexes the icon table. The icon is scaled by zoom and
			// drawn one icon width right and one icon height above (x, y).
			Image img = game.HUMAN_EMOTIONS[getEmothion() - 1];
			int w = (int) (img.getWidth() * zoom);
			int h = (int) (img.getHeight() * zoom);

			g.drawImage(img, x + w, y - h, w, h);
		}
	}

	/**
	 * Computes the per-step deltas and then applies them. tired and hunger always rise by 1.
	 * fhappy is a penalty subtracted from happy, so a negative fhappy raises happiness.
	 */
	private void editParam() {
		int ftired = 1;
		int fhungry = 1;
		int floseWay = 0;
		int row = getRow();
		int col = getCol();
		if (row > 0 && row < getMap().getRows() && col > 0
				&& col < getMap().getCols()) {
			// Standing on a non-road object adds 5 to loseWay, and standing on an animal tile adds
			// 10.
			if (!isRoad(row, col)) {
				if (getObjectData(row, col) != null) {
					floseWay += 5;
				}
			}
		}
		if (row > 0 && row < getMap().getRows() && col > 0
				&& col < getMap().getCols()) {
			if (getAnimalData(row, col) != null)
				floseWay += 10;
		}

		if (row > 0 && row < getMap().getRows() - 1 && col > 0
				&& col < getMap().getCols() - 1) {
			for (int i = 0; i < addRow.length; i++) {
				ObjectData objectData = getObjectData(row + addRow[i], col
						+ addCol[i]);
				// Each neighbouring guide lowers the delta by 1 with a floor of 0. Each map lowers
				// it by 5 with no floor, which can make loseWay fall.
				if (isObjectType(Game.ITEM_OBJECT_GUIDE, objectData)) {
					floseWay = Math.max(floseWay - 1, 0);
				}
			}
			for (int i = 0; i < addRow.length; i++) {
				ObjectData objectData = getObjectData(row + addRow[i], col
						+ addCol[i]);
				if (isObjectType(Game.ITEM_OBJECT_MAP, objectData)) {
					floseWay -= 5;
				}
			}
		}

		int fhappy = 0;
		int value = 0;
		ArrayList<Map.MapHuman> cHumans = getMap().getHumans(LAYER_GUEST);
		for (int i = 0; i < cHumans.size(); i++) {
			if (cHumans.get(i).getRow() == row && cHumans.get(i).getCol() == col)
				value++;
		}
		// Every three guests counted on this tile add 1 to the penalty.
		fhappy += value / 3;

		if (row > 0 && row < getMap().getRows() && col > 0
				&& col < getMap().getCols()) {
			if (getMap().getObject(Game.LAYER_OBJECT, row, col) == null) {
				if (getMap().getObject(Game.LAYER_FIELD, row, col).getItem()
						.equals(game.mFIELD[Game.ITEM_FIELD_MAD])) {
					fhappy += 1;
				}
			}
		}
		if (row > 0 && row < getMap().getRows() && col > 0
				&& col < getMap().getCols()) {
			if (getMap().getObject(Game.LAYER_DUST, row, col) != null) {
				fhappy += 10;
			}
		}
		if (row > 0 && row < getMap().getRows() - 1 && col > 0
				&& col < getMap().getCols() - 1) {
			for (int i = 0; i < addRow.length; i++) {
				ObjectData objectData = getObjectData(row + addRow[i], col
						+ addCol[i]);
				// Trees and woods are applied before water, so only they are floored at 0.
				// Standing on dust (+10) beside two waters (-10) gives 0.
				if (isFieldType(Game.ITEM_FIELD_TREE, objectData) || isFieldType(Game.ITEM_FIELD_WOOD, objectData)) {
					fhappy = Math.max(fhappy - 5, 0);
				}
			}
			for (int i = 0; i < addRow.length; i++) {
				ObjectData objectData = getObjectData(row + addRow[i], col
						+ addCol[i]);
				if (isObjectType(Game.ITEM_OBJECT_WATER, objectData)) {
					fhappy -= 5;
				}
				if (isObjectType(Game.ITEM_OBJECT_BIG_WATER, objectData)) {
					fhappy -= 10;
				}
			}
		}

		int fdust = 1;
		if (row > 0 && row < getMap().getRows() - 1 && col > 0
				&& col < getMap().getCols() - 1) {
			// Litter grows by 1 per step, and each neighbouring dust box removes 40.
			for (int i = 0; i < addRow.length; i++) {
				ObjectData objectData = getObjectData(row + addRow[i], col
						+ addCol[i]);
				if (isObjectType(Game.ITEM_OBJECT_DUSTBOX, objectData)) {
					fdust -= 40;
				}
			}
		}

		tired += ftired;
		hunger += fhungry;
		loseWay += floseWay;
		happy -= fhappy;
		dust = Math.max(dust + fdust, 0);
		if (row > 0 && row < getMap().getRows() - 1 && col > 0
				&& col < getMap().getCols() - 1) {
			// Above 40 litter, there is a 1-in-3 chance of dropping dust. It lands on a tile with
			// no dust that is a road or holds no object, and then the litter count resets.
			if (dust > 40) {
				if (random.nextInt(3) == 0) {
					if (getMap().getObject(Game.LAYER_DUST, row, col) == null) {
						if (isRoad(row, col)
								|| (getMap().getObject(Game.LAYER_OBJECT, row, col) == null)) {
							getMap().putItem(game.mDUST, row, col);
							dust = 0;
						}
					}
				}
			}
		}
	}

	@Override
	public String getShareData() {
		// Appends to the base data. oldObje is stored as its index in the object layer.
		// viewedAnimalCount comes before the entries so setShareData knows how many viewedAnimal_i
		// keys to read.
		return new StringBuilder(String.valueOf(super.getShareData()))
				.append("tired=").append(tired).append(";")
				.append("hunger=").append(hunger).append(";")
				.append("loseWay=").append(loseWay).append(";")
				.append("happy=").append(happy).append(";")
				.append("dust=").append(dust).append(";")
				.append("moveCount=").append(moveCount).append(";")
				.append("oldObje=").append(map.indexOf(Game.LAYER_OBJECT, oldObje)).append(";")
				.append("viewedAnimalCount=").append(viewedAnimal.size()).append(";")
				.append(getViewedAnimalShareData())
				.append(getAnimalRankShareData())
				.append("viewLoc=").append(viewLoc).append(";").toString();
	}

	@Override
	public void setShareData(String data, SharedPreferencesUtil.SharedbleObjectCreator objectCreator) {
		super.setShareData(data, objectCreator);
		tired = StringUtil.getSplitParamInt(data, "tired", ";", 0);
		hunger = StringUtil.getSplitParamInt(data, "hunger", ";", 0);
		loseWay = StringUtil.getSplitParamInt(data, "loseWay", ";", 0);
		happy = StringUtil.getSplitParamInt(data, "happy", ";", 0);
		dust = StringUtil.getSplitParamInt(data, "dust", ";", 0);
		moveCount = StringUtil.getSplitParamInt(data, "moveCount", ";", 0);
		oldObje = (ObjectData) map.getObject(Game.LAYER_OBJECT, StringUtil.getSplitParamInt(data, "oldObje", ";", -1));
		int viewedAnimalCount = StringUtil.getSplitParamInt(data, "viewedAnimalCount", ";", 0);
		// The list is cleared first, so loading twice does not duplicate viewed animals.
		viewedAnimal.clear();
		for (int i = 0; i < viewedAnimalCount; i++) {
			int idx = StringUtil.getSplitParamInt(data, "viewedAnimal_" + i, ";", -1);
			viewedAnimal.add(game.mANIMAL[idx]);
		}
		// Reads one animalRank_i key per slot. This relies on the array, sized from game.mANIMAL
		// in the constructor, having the same length as when it was saved.
		for (int i = 0; i < animalRank.length; i++) {
			int idx = StringUtil.getSplitParamInt(data, "animalRank_" + i, ";", -1);
			animalRank[i] = game.mANIMAL[idx];
		}
		viewLoc = StringUtil.getSplitParamInt(data, "viewLoc", ";", 0);
	}
	
	@Override
	public void afterLoadCompleted() {
	}

	private String getViewedAnimalShareData() {
		sb.setLength(0);
		for (int i = 0; i < viewedAnimal.size(); i++) {
			sb.append("viewedAnimal_" + i + "=" + ArrayUtil.indexOf(game.mANIMAL, viewedAnimal.get(i)) + ";");
		}
		return sb.toString();
	}

	private String getAnimalRankShareData() {
		sb.setLength(0);
		for (int i = 0; i < animalRank.length; i++) {
			sb.append("animalRank_" + i + "=" + ArrayUtil.indexOf(game.mANIMAL, animalRank[i]) + ";");
		}
		return sb.toString();
	}
}
