/*
 * Moves a person across the tile map one tick at a time. Each move call runs a walk state machine:
 * a subclass picks a target in searchGoal, every in-bounds neighbour is scored, the best one
 * becomes the next tile, and the step counter then advances until the map position changes.
 * Subclasses shape the walk through getEmothion, getRoadPoint and the beforeMove, stepEnd and
 * afterMove hooks. The last five recorded tiles push the scoring away from backtracking.
 * getShareData and setShareData save and restore the walk state as key=value; pairs.
 */
package jp.dorrevex.zooparkclassic.data;

import java.util.Random;

import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.view.parts.Map;
import jp.dorrevex.zooparkclassic.Game;

public abstract class HumanData extends Map.MapHuman {
	public static final int LAYER_GUEST = 0;
	public static final int LAYER_CAST = 1;
	
	public static final int WALKSTATE_SEARCH_GOAL = 0;
	public static final int WALKSTATE_SEARCH_DIRECTION = 1;
	public static final int WALKSTATE_MOVE = 2;
	public static final int WALKSTATE_WAIT = 3;
	
	public static final int EMOTHION_COUNT = 6;
	public static final int EMOTHION_NORMAL = 0;
	public static final int EMOTHION_BAD = 1;
	public static final int EMOTHION_TIRED = 2;
	public static final int EMOTHION_HUNGER = 3;
	public static final int EMOTHION_HAPPY = 4;
	public static final int EMOTHION_LOSE_WAY = 5;
	
	/**
	 * Direction index order is 0 one row down, 1 one row up, 2 one column right and 3 one column
	 * left; setDirection in move uses the same indices.
	 */
	public static final int[] addRow = new int[] { 1, -1, 0, 0 };
	public static final int[] addCol = new int[] { 0, 0, 1, -1 };
	public static final int[] frontDirection = new int[] { 0, 1, 2, 3 };
	private static final int[] directionRank = new int[] { 1, 0, 2, 3 };
	
	private Map map;
	private Game game;
	private ItemRoad mROAD;
	
	public static Random random = new Random();
	/**
	 * Static scratch scores shared by every human, valid only inside the move call that fills
	 * them.
	 */
	private static int[] directionPoint = new int[4];
	
	/**
	 * A target coordinate of -1 means no pull on that axis, but both fields start at 0.
	 */
	private int targetRow;
	private int targetCol;
	private int nextRow;
	private int nextCol;
	private int walkState = WALKSTATE_SEARCH_GOAL;
	private int step;
	private int wait;
	/**
	 * The newest recorded tile is at index 0, and the starting zeros make tile (0,0) count as the
	 * previous tile.
	 */
	private int oldRows[] = new int[5];
	private int oldCols[] = new int[5];
	
	
	public HumanData(ItemHuman item, Map map, Game game) {
		super(item, map);
		
		this.map = map;
		this.game = game;
		mROAD = game.mROAD;
	}
	
	public ItemHuman getItem() {
		return (ItemHuman)super.getItem();
	}
	public int getTargetRow() {
		return targetRow;
	}
	public int getTargetCol() {
		return targetCol;
	}
	public void setTargetLoc(int row, int col) {
		targetRow = row;
		targetCol = col;
	}
	public int getWalkState() {
		return walkState;
	}
	/**
	 * Only MOVE and WAIT touch the base state, setting 1 and 0; the search states leave it
	 * unchanged.
	 */
	public void setWalkState(int state) {
		walkState = state;
		
		if (state == WALKSTATE_MOVE) {
			setState(1);
		}
		if (state == WALKSTATE_WAIT) {
			setState(0);
		}
	}
	abstract void searchGoal();
	public int getOldRow() {
		return oldRows[0];
	}
	public int getOldCol() {
		return oldCols[0];
	}
	public int getNextRow() {
		return nextRow;
	}
	public int getNextCol() {
		return nextCol;
	}
	public void setNextLoc(int row, int col) {
		nextRow = row;
		nextCol = col;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getWait() {
		return wait;
	}
	public void setWait(int wait) {
		this.wait = wait;
	}
	public int getEmothion() {
		return EMOTHION_NORMAL;
	}
	AnimalData getAnimalData(int row, int col) {
		Map.MapObject object = map.getObject(Game.LAYER_OBJECT, row, col);
		return (object != null && object instanceof AnimalData) ? (AnimalData)object : null;
	}
	ObjectData getObjectData(int row, int col) {
		Map.MapObject object = map.getObject(Game.LAYER_OBJECT, row, col);
		return (object != null && object instanceof ObjectData) ? (ObjectData)object : null;
	}
	boolean isObjectType(int id, ObjectData data) {
		return (data == null) ? false : game.mOBJE[id].equals(data.getItem());
	}
	boolean isShopType(int id, ObjectData data) {
		return (data == null) ? false : game.mSHOP[id].equals(data.getItem());
	}
	boolean isFieldType(int id, Map.MapObject data) {
		return (data == null) ? false : game.mFIELD[id].equals(data.getItem());
	}
	boolean isRoad(int row, int col) {
		return (map.getObject(Game.LAYER_OBJECT, row, col) == null) ? false : mROAD.equals(map.getObject(Game.LAYER_OBJECT, row, col).getItem());
	}
	private boolean isAnimal(int row, int col) {
		Map.MapObject object = map.getObject(Game.LAYER_OBJECT, row, col);
		return (object == null) ? false : (ArrayUtil.indexOf(game.mANIMAL, object.getItem()) != -1);
	}
	abstract int getRoadPoint();
	public void move(int speed) {
		final int row = getRow();
		final int col = getCol();
		
		beforeMove();
		
		// This is checked only on a tile boundary. A human standing on a non-road object, whose
		// emotion is not BAD, who is not waiting, and whose row and column both run from 1 to size
		// minus 3 looks outward for the nearest empty or road tile, then rescores even if a target
		// already existed.
		if (map.getObject(Game.LAYER_OBJECT, row, col) != null && !isRoad(row, col) && step % 24 == 0 && getEmothion() != EMOTHION_BAD && walkState != WALKSTATE_WAIT && col > 0 && col < map.getCols() - 2 && row > 0 && row < map.getRows() - 2) {
			// Runs only while no target is set (both -1), out to the far map edge. The break ends
			// the inner loop only; the outer test stops once a target is stored.
			for (int num = 1; targetCol == -1 && targetRow == -1 && num < Math.max(map.getRows(), map.getCols()); num++)
			for (int i = 0; i < addRow.length; i++) {
				int tgRow = row + addRow[i] * num;
				int tgCol = col + addCol[i] * num;
				if (tgRow >= 0 && tgRow < map.getRows() && tgCol >= 0 && tgCol < map.getCols()) {
					Map.MapObject object = map.getObject(Game.LAYER_OBJECT, tgRow, tgCol);
					if (object == null || mROAD.equals(object.getItem())) {
						setTargetLoc(tgRow, tgCol);
						break;
					}
				}
			}
			setWalkState(WALKSTATE_SEARCH_DIRECTION);
		}
		// The state ifs run in sequence, so a state set here is handled further down in this same
		// call.
		if (walkState == WALKSTATE_SEARCH_GOAL) {
			searchGoal();
		}
		if (walkState == WALKSTATE_SEARCH_DIRECTION) {
			for (int i = 0; i < addRow.length; i++) {
				int tgRow = row + addRow[i];
				int tgCol = col + addCol[i];
				if (tgRow >= 0 && tgRow < map.getRows() && tgCol >= 0 && tgCol < map.getCols()) {
					directionPoint[i] = 0;
					boolean isGoalDirect = false;
					boolean isGoalDirectRev = false;
					// Each axis that has a target marks a neighbour as toward it or away from it;
					// a target level with the human on that axis marks neither.
					if (targetRow != -1 && addRow[i] != 0) {
						if (targetRow < row && addRow[i] < 0) {
							isGoalDirect = true;
						}
						if (targetRow < row && addRow[i] > 0) {
							isGoalDirectRev = true;
						}
						if (targetRow > row && addRow[i] > 0) {
							isGoalDirect = true;
						}
						if (targetRow > row && addRow[i] < 0) {
							isGoalDirectRev = true;
						}
					}
					if (targetCol != -1 && addCol[i] != 0) {
						if (targetCol < col && addCol[i] < 0) {
							isGoalDirect = true;
						}
						if (targetCol < col && addCol[i] > 0) {
							isGoalDirectRev = true;
						}
						if (targetCol > col && addCol[i] > 0) {
							isGoalDirect = true;
						}
						if (targetCol > col && addCol[i] < 0) {
							isGoalDirectRev = true;
						}
					}
					// Example, with the target two rows below and the human arriving from above on
					// road: index 0 scores 2, plus 1 for keeping direction, plus road points;
					// index 1 scores -1, minus 4 for the tile just left, plus its road points.
					if (isGoalDirect) {
						directionPoint[i] += 2;
						if (getEmothion() == EMOTHION_BAD) {
							directionPoint[i] += 5;
						}
					}
					if (isGoalDirectRev) {
						directionPoint[i] += -1;
					}
					if (targetRow != -1 && targetCol == tgCol && targetRow == tgRow) {
						directionPoint[i] += 5;
					}
					
					if (row - oldRows[0] == addRow[i] && col - oldCols[0] == addCol[i]) {
						directionPoint[i] += 1;
					}
					
					// Non-road objects cost 20 unless the emotion is BAD, which lets an upset
					// human cut across them.
					Map.MapObject object = map.getObject(Game.LAYER_OBJECT, tgRow, tgCol);
					if (object != null && mROAD.equals(object.getItem())) {
						directionPoint[i] += getRoadPoint();
					} else if (object != null && getEmothion() != EMOTHION_BAD) {
						directionPoint[i] -= 20;
					}
					
					// Backtracking costs 4 for the newest recorded tile, 2 for index 2 and 1 for
					// index 4.
					if (oldCols[0] == addCol[i] + col && oldRows[0] == addRow[i] + row) {
						directionPoint[i] += -2 * 2;
					}
					if (oldCols[2] == addCol[i] + col && oldRows[2] == addRow[i] + row) {
						directionPoint[i] += -2;
					}
					if (oldCols[4] == addCol[i] + col && oldRows[4] == addRow[i] + row) {
						directionPoint[i] += -1;
					}
				} else {
					// Off-map neighbours score -20, the same as a blocking object, so they can
					// still win when every option is as bad.
					directionPoint[i] = -20;
				}
			}
			// When the target row is one past the last row and the column is cols/2 or cols/2-1,
			// index 0 gets +5, +5 more when BAD, and +100 for a door below; an exact -20 is first
			// lifted to 100.
			if (targetRow == map.getRows() && (col == map.getCols() / 2 || col == map.getCols() / 2 - 1)) {
				if (directionPoint[0] == -20) {
					directionPoint[0] = 100;
				}
				directionPoint[0] += 5;
				if (getEmothion() == EMOTHION_BAD) {
					directionPoint[0] += 5;
				}
				Map.MapObject object = map.getObject(Game.LAYER_OBJECT, row + 1, col);
				if (object != null && (game.mDOOR_OPEN.equals(object.getItem()) || game.mDOOR_CLOSE.equals(object.getItem()))) {
					directionPoint[0] += 100;
				}
			}
			// Scores are compared in directionRank order, starting at index 1. Each tie is a coin
			// flip, so among three equal best scores the last one compared wins half the time and
			// the other two a quarter each.
			int max = directionRank[0];
			for (int i = 1; i < directionPoint.length; i++) {
				int tg = directionRank[i];
				if (directionPoint[max] < directionPoint[tg]
						|| directionPoint[max] == directionPoint[tg] && random.nextInt(2) == 0) {
					max = tg;
				}
			}
			nextRow = row + addRow[max];
			nextCol = col + addCol[max];
			
			setWalkState(WALKSTATE_MOVE);
		}
		if (walkState == WALKSTATE_MOVE) {
			final int srow = row;
			final int scol = col;
			
			// Rounds step up to the next multiple of speed: step 6 at speed 4 becomes 8, then 12.
			// A speed of 0 throws ArithmeticException.
			step += (speed - step % speed);
			
			if (nextRow > row)
				setDirection(0);
			if (nextRow < row)
				setDirection(1);
			if (nextCol > col)
				setDirection(2);
			if (nextCol < col)
				setDirection(3);
			
			// Progress is a percentage of the 24-step tile, so step 12 gives 50.
			setStepPer(step * 100 / 24);

			if (row != getRow() || col != getCol()) {
				step = 0;
				// History grows only when the tile being left differs from the newest record and
				// both it and the next tile are empty or road.
				if (nextRow < map.getRows() && row < map.getRows() && !(oldCols[0] == col && oldRows[0] == row)) {
					Map.MapObject nextObject = map.getObject(Game.LAYER_OBJECT, nextRow, nextCol);
					Map.MapObject object = map.getObject(Game.LAYER_OBJECT, row, col);
					if ((nextObject == null || isRoad(nextRow, nextCol)) && (object == null || isRoad(row, col))) {
						oldCols[4] = oldCols[3];
						oldCols[3] = oldCols[2];
						oldCols[2] = oldCols[1];
						oldCols[1] = oldCols[0];
						oldCols[0] = col;
						oldRows[4] = oldRows[3];
						oldRows[3] = oldRows[2];
						oldRows[2] = oldRows[1];
						oldRows[1] = oldRows[0];
						oldRows[0] = row;
					}
				}
				// This tests the tile read at the start of the call, the one just left. If that
				// tile is the target, the next goal is searched; otherwise the next tile is
				// scored.
				if (scol == targetCol && srow == targetRow) {
					setWalkState(WALKSTATE_SEARCH_GOAL);
				} else {
					setWalkState(WALKSTATE_SEARCH_DIRECTION);
				}

				stepEnd(row, col, getRow(), getCol());
			}
		}
		
		afterMove();
	}
	abstract void stepEnd(int fromRow, int fromCol, int toRow, int toCol);
	abstract void beforeMove();
	abstract void afterMove();
	
	/**
	 * Keys must match those read in setShareData; the map, game and road references are not saved.
	 */
	public String getShareData() {
		return super.getShareData() +
				"targetRow" + "=" + targetRow + ";" +
				"targetCol" + "=" + targetCol + ";" +
				"walkState" + "=" + walkState + ";" +
				"oldRows" + "_" + "0" + "=" + oldRows[0] + ";" +
				"oldRows" + "_" + "1" + "=" + oldRows[1] + ";" +
				"oldRows" + "_" + "2" + "=" + oldRows[2] + ";" +
				"oldRows" + "_" + "3" + "=" + oldRows[3] + ";" +
				"oldRows" + "_" + "4" + "=" + oldRows[4] + ";" +
				"oldCols" + "_" + "0" + "=" + oldCols[0] + ";" +
				"oldCols" + "_" + "1" + "=" + oldCols[1] + ";" +
				"oldCols" + "_" + "2" + "=" + oldCols[2] + ";" +
				"oldCols" + "_" + "3" + "=" + oldCols[3] + ";" +
				"oldCols" + "_" + "4" + "=" + oldCols[4] + ";" +
				"nextRow" + "=" + nextRow + ";" +
				"nextCol" + "=" + nextCol + ";" +
				"step" + "=" + step + ";" +
				"wait" + "=" + wait + ";" +
				"";
	}
	public void setShareData(String data, SharedPreferencesUtil.SharedbleObjectCreator creator) {
		super.setShareData(data, creator);
		
		// Base fields are restored first, and each read passes 0 as its last argument.
		targetRow = StringUtil.getSplitParamInt(data, "targetRow", ";", 0);
		targetCol = StringUtil.getSplitParamInt(data, "targetCol", ";", 0);
		walkState = StringUtil.getSplitParamInt(data, "walkState", ";", 0);
		oldRows[0] = StringUtil.getSplitParamInt(data, "oldRows_0", ";", 0);
		oldRows[1] = StringUtil.getSplitParamInt(data, "oldRows_1", ";", 0);
		oldRows[2] = StringUtil.getSplitParamInt(data, "oldRows_2", ";", 0);
		oldRows[3] = StringUtil.getSplitParamInt(data, "oldRows_3", ";", 0);
		oldRows[4] = StringUtil.getSplitParamInt(data, "oldRows_4", ";", 0);
		oldCols[0] = StringUtil.getSplitParamInt(data, "oldCols_0", ";", 0);
		oldCols[1] = StringUtil.getSplitParamInt(data, "oldCols_1", ";", 0);
		oldCols[2] = StringUtil.getSplitParamInt(data, "oldCols_2", ";", 0);
		oldCols[3] = StringUtil.getSplitParamInt(data, "oldCols_3", ";", 0);
		oldCols[4] = StringUtil.getSplitParamInt(data, "oldCols_4", ";", 0);
		nextRow = StringUtil.getSplitParamInt(data, "nextRow", ";", 0);
		nextCol = StringUtil.getSplitParamInt(data, "nextCol", ";", 0);
		step = StringUtil.getSplitParamInt(data, "step", ";", 0);
		wait = StringUtil.getSplitParamInt(data, "wait", ";", 0);
	}
}
