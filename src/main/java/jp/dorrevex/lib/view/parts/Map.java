/*
 * Implements a tile-map editor view. It keeps layered grids of map objects, per-layer lists of
 * listable objects, and two layers of humans. It draws the grid into an offscreen bitmap the size
 * of the whole map, then draws that bitmap scaled and scrolled into a viewport canvas on each
 * paint. One-finger touch scrolls and selects cells, two fingers pinch-zoom, and while a put or
 * move item is active the OK and cancel buttons drive a small put-state machine that reports to a
 * MapListener. Edits mark a dirty cell rectangle so onPaint redraws only those cells. A drag or
 * pinch in progress is held in moveX, moveY and addZoom on top of the committed scroll and zoom
 * until release.
 */
package jp.dorrevex.lib.view.parts;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseArray;

import java.util.ArrayList;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.graphics.ImageCanvas;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.util.GameUtil;
import jp.dorrevex.lib.util.SharedPreferencesUtil;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;
import jp.dorrevex.lib.view.parts.listener.MapListener;

/**
 * Registers itself as the listener of the OK and cancel buttons it creates, so their clicks arrive
 * in buttonClicked.
 */
public class Map extends Parts implements ButtonListener {
	
	//デフォルトアニメーション定義
	public static final int ANIMATION_DEFAULT = 0;
	
	//配置処理関連
	public static final int PUTSTATE_NO_PUT = 0;
	/**
	 * In area mode, SELECT_START waits for the first corner and SELECT_END tracks the opposite
	 * corner as the view moves. Single put and move only ever use SELECT_START.
	 */
	public static final int PUTSTATE_SELECT_START = 1;
	public static final int PUTSTATE_SELECT_END = 2;
	
	//移動処理関連
	public static final int TOP = 1;
	/**
	 * Together with TOP these are powers of two, so several directions can be combined into one
	 * mask with bitwise OR.
	 */
	public static final int BOTTOM = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	
	//エラーコード関連
	public static final int ERRORCODE_NO_ERROR = 0;
	public static final int ERRORCODE_OVERLAP = 1234;
	
	/**
	 * Horizontal distance in pixels from the OK button's left edge to the cancel button's left
	 * edge, used when resetBtLoc places the pair.
	 */
	private static final int BT_SPACE = 110;
	
	/**
	 * Longest press in milliseconds that still counts as a click on release, provided the finger
	 * never dragged past movingRange.
	 */
	private static final int CLICK_TIME = 500;
	
	private GameActivity main;
	
	/**
	 * Viewport bitmap the size of this part. It is redrawn on every paint from the map bitmap plus
	 * animations, humans and cursors.
	 */
	private ImageCanvas canvas;
	private Graphics canvasG;
	
	private int		bgColor;
	/**
	 * Chip size in map pixels. All grid-to-pixel conversions multiply by these before applying
	 * zoom.
	 */
	private int 	chipWidth;
	private int		chipHeight;
	private int 	rows;
	private int 	cols;
	
	//マップ編集関連
	private ImageCanvas map;
	private Graphics mapG;
	/**
	 * Indexed [layer][row][col]. A multi-chip object is stored in every cell it covers, so one
	 * reference appears rows times cols times, while its own row and col give the top-left anchor.
	 */
	private MapObject[][][] fields;
	/**
	 * Per-layer lists holding only listable objects. These are drawn with animations in
	 * repaintCanvas and have their grid cells rebuilt from this list when loading.
	 */
	private ArrayList<MapObject>[] objects;
	/**
	 * Always two human layers, whatever the layerCount. Humans never enter fields, so they are
	 * drawn and searched only through these lists.
	 */
	private ArrayList<MapHuman>[] humans;
	private boolean[] isVisibleHumanLayer;
	private MapObjectCreator objectCreator;
	private MapHumanCreator humanCreator;
	
	/**
	 * Screen-pixel slack allowed between each map edge and the viewport edge when clamping scroll.
	 * It is divided by zoom to convert it to map pixels.
	 */
	private int leftMargin;
	private int topMargin;
	private int rightMargin;
	private int bottomMargin;
	
	private int putState;
	private MapItem putItem;
	
	/**
	 * When true, OK selects a rectangle in two presses instead of committing a single cell.
	 */
	private boolean isAreaMode;
	private int putStartRow;
	private int putStartCol;
	private int putEndRow;
	private int putEndCol;
	
	/**
	 * Anchor of the item being moved before the move. It is drawn as a red box and passed to
	 * mapMoveCommit.
	 */
	private int moveStartRow;
	private int moveStartCol;
	private MapValue moveItem;
	
	/**
	 * Cursor colour. The cursor is filled at alpha 100 and outlined at alpha 220.
	 */
	private int selectR = 0;
	private int selectG = 255;
	private int selectB = 0;
	
	/**
	 * Committed zoom factor. addZoom is the pinch delta in progress, drawn on top and folded in
	 * when the fingers lift.
	 */
	private float zoom;
	private float addZoom = 0;
	/**
	 * Bounds enforced by setZoom and by the pinch gesture's clamp on addZoom.
	 */
	private float minZoom = 1;
	private float maxZoom = 100;
	/**
	 * Map offset in map pixels: screen x = (mapX + scrollX) * zoom. It is usually zero or
	 * negative, and positive only as far as leftMargin or topMargin allow.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * Uncommitted scroll delta of the current drag or pinch. It is added to scroll when drawing
	 * and committed on release.
	 */
	private int moveX;
	private int moveY;
	
	private int selectRow;
	private int selectCol;
	
	/**
	 * Object under the selection, or null when the cell is empty or its item is not selectable. A
	 * multi-chip selection widens the cursor to cover the whole object.
	 */
	private MapValue selectItem;
	
	//移動時数値
	private int movingRange = 20;
	/**
	 * Latest event of each tracked pointer, matched by pointer id. A second pointer switches
	 * onTouch from scrolling to pinch zoom.
	 */
	private TouchEvent firstTouch;
	private TouchEvent secondTouch;
	
	//シングルスクロール
	private int time;	
	/**
	 * Press timestamp, compared with CLICK_TIME on release to decide whether the touch was a
	 * click.
	 */
	private long touchStartTime;
	private boolean isTouched;
	/**
	 * Set once a drag passes movingRange. A release after that is never reported as a click.
	 */
	private boolean isMoving;
	private int startX;
	private int startY;
	
	//ダブルスクロール
	private boolean isDblTouched;
	/**
	 * Finger distance when the pinch began. Growth beyond it becomes addZoom.
	 */
	private float touchRange;
	/**
	 * Map point under the viewport centre at the start of a pinch or setZoom call, kept under the
	 * centre while zooming.
	 */
	private int centerX;
	private int centerY;
	
	//リスナー
	private MapListener mapListener;
	
	//パーツ
	private Button okBt;
	private Button cancelBt;
	
	//マップ再描画
	private boolean isRepaintMap = true;
	/**
	 * Inclusive dirty cell rectangle. The initial 0 to MAX_VALUE range makes the first paint
	 * redraw the whole map. After each redraw it becomes an empty range (start MAX_VALUE, end 0),
	 * so the min/max in setRepaintArea can grow it from nothing.
	 */
	private int repaintStartRow = 0;
	private int repaintStartCol = 0;
	private int repaintEndRow = Integer.MAX_VALUE;
	private int repaintEndCol = Integer.MAX_VALUE;
	
	/**
	 * Builds the viewport canvas at width by height and a separate map bitmap of cols*chipWidth by
	 * rows*chipHeight. It allocates layerCount grids and lists and loads the button images through
	 * the ImageManager from main. The creators and listener are set later through setters.
	 */
	public Map(int width, int height, float gameScale, int chipWidth, int chipHeight, int rows, int cols, int layerCount, GameActivity main) {
		this.main = main;
		this.zoom = 1f;
		
		canvas = new ImageCanvas(width, height, gameScale);
		canvasG = new Graphics();
		canvasG.setAntiAlias(false);
		
		this.chipWidth = chipWidth;
		this.chipHeight = chipHeight;
		this.rows = rows;
		this.cols = cols;
		
		map = new ImageCanvas(chipWidth * cols, chipHeight * rows, gameScale);
		mapG = new Graphics();
		mapG.setAntiAlias(false);
		
		fields = new MapObject[layerCount][rows][cols];
		objects = new ArrayList[layerCount];
		for(int i = 0; i < objects.length; i++){
			objects[i] = new ArrayList<MapObject>();
		}
		
		// Two human layers, each visible until setVisibleHumanLayer hides it.
		humans = new ArrayList[2];
		isVisibleHumanLayer = new boolean[humans.length];
		for(int i = 0; i < humans.length; i++){
			humans[i] = new ArrayList<MapHuman>();
			isVisibleHumanLayer[i] = true;
		}
		
		//パーツ生成
		ImageManager im = (ImageManager) main.getManager(ImageManager.class);
		okBt = new Button(im.create(R.drawable.map_btn_ok, this));
		okBt.initPress(im.create(R.drawable.map_btn_ok_press, this));
		okBt.setPartsListener(this);
		cancelBt = new Button(im.create(R.drawable.map_btn_no, this));
		cancelBt.initPress(im.create(R.drawable.map_btn_no_press, this));
		cancelBt.setPartsListener(this);
		
		resetBtLoc();
	}
	
	/**
	 * Clamps zoom to [minZoom, maxZoom] and shifts scroll so the map point under the viewport
	 * centre stays put. Example: a canvas 400 wide (base 200) at zoom 1 with scrollX -100 has
	 * centre 300. At zoom 2, 200/2 + 100 = 200, so scrollX moves by 200 - 300 to -200, and 100 +
	 * 200 gives 300 again.
	 */
	public void setZoom(float zoom) {
		centerX = (int)(getBaseX() / this.zoom - this.scrollX);
		centerY = (int)(getBaseY() / this.zoom - this.scrollY);
		this.zoom = Math.max(Math.min(zoom, maxZoom), minZoom);
		scrollX = scrollX + ((int)(getBaseX() / this.zoom - this.scrollX) - centerX);
		scrollY = scrollY + ((int)(getBaseY() / this.zoom - this.scrollY) - centerY);
	}
	
	public void setBackgroundColor(int r, int g, int b) {
		this.bgColor = Color.rgb(r, g, b);
	}
	
	public void setSelectColor(int r, int g, int b) {
		selectR = r;
		selectG = g;
		selectB = b;
	}
	
	/**
	 * Includes the pinch delta in progress, so the value matches what is currently drawn.
	 */
	public float getZoom() {
		return this.zoom + addZoom;
	}
	
	public void setMinZoom(float zoom) {
		this.minZoom = zoom;
	}
	
	public void setMaxZoom(float zoom) {
		this.maxZoom = zoom;
	}
	
	public void setMargin(int left, int top, int right, int bottom) {
		leftMargin = left;
		topMargin = top;
		rightMargin = right;
		bottomMargin = bottom;
	}
	
	public int getRows() {
		return this.rows;
	}
	
	public int getCols() {
		return this.cols;
	}

	public int getMapWidth() {
		return this.chipWidth * cols;
	}
	
	public int getMapHeight() {
		return this.chipHeight * rows;
	}
	
	public int getCanvasWidth() {
		return this.canvas.getWidth();
	}
	
	public int getCanvasHeight() {
		return this.canvas.getHeight();
	}
	
	public void setMovingRange(int range) {
		movingRange = range;
	}
	
	public void setMapListener(MapListener mapListener) {
		this.mapListener = mapListener;
	}
	
	public void setObjectCreator(MapObjectCreator objectCreator) {
		this.objectCreator = objectCreator;
	}
	
	public void setHumanCreator(MapHumanCreator humanCreator) {
		this.humanCreator = humanCreator;
	}
	
	public Image getMapImage(){
		return map;
	}
	
	public int getSelectRow(){
		return selectRow;
	}
	
	public int getSelectCol(){
		return selectCol;
	}
	
	/**
	 * Recycles both bitmaps and drops them, so the part cannot be painted afterwards.
	 */
	public void destroy() {
		canvas.getBitmap().recycle();
		canvas.setBitmap(null);
		
		map.getBitmap().recycle();
		map.setBitmap(null);
	}
	
	public void fill(MapItem item) {
		fill(item, 1);
	}
	
	public void fill(MapItem item, float escapePersent) {
		fill(item, item, 1);
	}
	
	/**
	 * Replaces every cell of the base item's layer. Each cell independently gets baseItem when
	 * baseItemPersent minus a random value in [0,1) is non-negative, so 0.7 picks baseItem about
	 * 70% of the time. Each cell gets its own new object anchored at that cell. The objects lists
	 * and the dirty rectangle are left unchanged here.
	 */
	public void fill(MapItem baseItem, MapItem optionalItem, float baseItemPersent) {
		int layer = baseItem.getLayer();
		for(int i = 0; i < fields[layer].length; i++) {
			for(int j = 0; j < fields[layer][i].length; j++) {
				if((float)(baseItemPersent - Math.random()) >= 0) {
					fields[layer][i][j] = objectCreator.createObject(baseItem);
				}
				else {
					fields[layer][i][j] = objectCreator.createObject(optionalItem);
				}
				fields[layer][i][j].setLocation(i, j);
			}
		}
	}
	
	/**
	 * Chooses a factory by asking each creator. An item accepted by both creators is placed both
	 * as an object and as a human. Both creators are dereferenced, so both must be set.
	 */
	public void putItem(MapItem item, int row, int col) {
		if(objectCreator.isMapObject(item)) {
			putItem(objectCreator.createObject(item), row, col);
		}
		if(humanCreator.isMapHuman(item)) {
			putItem(humanCreator.createHuman(item), row, col);
		}
	}
	
	/**
	 * Clears whatever sits at the anchor cell on the item's layer, then writes the object into
	 * every covered cell. Covered cells must lie inside the grid, because this method does no
	 * bounds check. canPut is the way to test for free cells first.
	 */
	public void putItem(MapObject object, int row, int col) {
		MapItem item = object.getItem();
		int layer = item.getLayer();
		
		if(getObject(layer, row, col) != null) {
			removeObject(layer, row, col);
		}
		
		object.setLocation(row, col);
		if(item.isListable()) {
			objects[layer].add(object);
		}
		
		for(int i = 0; i < item.getChipRows(); i++) {
			for(int j = 0; j < item.getChipCols(); j++) {
				fields[layer][row + i][col + j] = object;
			}
		}
		// Notifies the object only after it is fully in the grid and lists.
		object.doPutMap();
		
		// Keeps the selection reference current when the new object lands under the selected cell.
		if(object.equals(getObject(layer, selectRow, selectCol))) {
			selectItem = object;
		}
		
		// Side-repaint items also dirty cells beyond their own edges, so neighbouring cells are
		// redrawn too. paintMap clamps any negative or oversized bounds.
		if(item.isSideRepaint()) {
			setRepaintArea(row - 1, col - 1, row + item.rows + 1, col + item.cols + 1);
		}
		else {
			setRepaintArea(row, col, row + item.rows - 1, col + item.cols - 1);
		}
	}
	
	/**
	 * Humans are only appended to their layer list. They occupy no grid cells, so several may
	 * share a cell, and canPut ignores them.
	 */
	public void putItem(MapHuman human, int row, int col) {
		MapItem item = human.getItem();
		int layer = item.getLayer();
		
		human.setLocation(row, col);
		humans[layer].add(human);
		human.doPutMap();
	}
	
	public void removeValue(MapValue value) {
		if(value instanceof MapObject) {
			removeObject((MapObject)value);
		}
		if(value instanceof MapHuman) {
			removeHuman((MapHuman)value);
		}
	}
	
	/**
	 * Runs onRemove while the object is still in the grid, then clears every covered cell, drops
	 * it from the selection and the listable list, and marks its area dirty. A null object is
	 * ignored.
	 */
	public void removeObject(MapObject object) {
		if(object != null) {
			MapItem item = object.getItem();
			int layer = item.getLayer();
			int row = object.getRow();
			int col = object.getCol();
			
			object.onRemove();
			
			for(int i = 0; i < item.getChipRows(); i++) {
				for(int j = 0; j < item.getChipCols(); j++) {
					fields[layer][row + i][col + j] = null;
				}
			}
			
			if(object.equals(selectItem)) {
				selectItem = null;
			}
			
			if(item.isListable) {
				objects[layer].remove(object);
			}
			
			if(item.isSideRepaint()) {
				setRepaintArea(row - 1, col - 1, row + item.rows + 1, col + item.cols + 1);
			}
			else {
				setRepaintArea(row, col, row + item.rows - 1, col + item.cols - 1);
			}
		}
	}
	
	/**
	 * A SingleMapObject has its cells cleared starting from the given cell rather than from an
	 * anchor, without onRemove or any list update. Any other object, including null, goes through
	 * removeObject(MapObject).
	 */
	public void removeObject(int layer, int row, int col) {
		MapObject object = getObject(layer, row, col);
		if(object instanceof SingleMapObject) {
			MapItem item = object.getItem();
			for(int i = 0; i < item.getChipRows(); i++) {
				for(int j = 0; j < item.getChipCols(); j++) {
					fields[layer][row + i][col + j] = null;
				}
			}
			
			if(item.isSideRepaint()) {
				setRepaintArea(row - 1, col - 1, row + item.rows + 1, col + item.cols + 1);
			}
			else {
				setRepaintArea(row, col, row + item.rows - 1, col + item.cols - 1);
			}
		}
		else {
			removeObject(object);
		}
	}
	
	/**
	 * Runs onRemove, then drops the human from its layer list. A null human is ignored.
	 */
	public void removeHuman(MapHuman human) {
		if(human != null) {
			MapItem item = human.getItem();
			int layer = item.getLayer();
			
			human.onRemove();
			
			humans[layer].remove(human);
		}

	}
	
	public MapItem getPutItem(){
		return this.putItem;
	}
	
	/**
	 * Enters put mode, or leaves it when item is null, as the cancel button does. It resets
	 * putState, recentres the selection under the viewport and moves the buttons.
	 */
	public void setPutItem(MapItem item, boolean isAreaMode) {
		this.putItem = item;
		this.isAreaMode = isAreaMode;
		putState = PUTSTATE_SELECT_START;
		
		resetSelectCenter();
		
		resetBtLoc();
	}
	
	
	
	public MapValue getMoveItem() {
		return this.moveItem;
	}
	
	/**
	 * Enters move mode, or leaves it when item is null. The given cell is remembered as the origin
	 * for drawing and for mapMoveCommit.
	 */
	public void setMoveItem(MapValue item, int row, int col) {
		this.moveItem = item;
		moveStartRow = row;
		moveStartCol = col;
		putState = PUTSTATE_SELECT_START;
		
		resetSelectCenter();
		
		resetBtLoc();
	}
	
	/**
	 * Returns true only if every cell the item would cover on its layer is empty. Humans are not
	 * considered, and cells beyond the grid are not checked, so the item must fit inside the grid.
	 */
	public boolean canPut(MapItem item, int row, int col){
		for(int i = 0; i < item.getChipRows(); i++) {
			for(int j = 0; j < item.getChipCols(); j++) {
				if(fields[item.getLayer()][row + i][col + j] != null) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Humans may always move. An object must be removable, and each target cell must be empty or
	 * already hold the same object, which lets it slide over its own old cells. A SingleMapObject
	 * in any target cell blocks the move. Target cells outside the grid read as null through
	 * getObject, so they do not block.
	 */
	public boolean canMove(MapValue item, int startRow, int startCol, int toRow, int toCol) {
		if(item instanceof MapHuman) {
			return true;
		}
		else if(item instanceof MapObject) {
			if(((MapObject)item).isRemoveable()) {
				int layer = item.getItem().getLayer();
				int itemRows = item.getItem().getChipRows();
				int itemCols = item.getItem().getChipCols();
				for(int i = 0; i < itemRows; i++){
					for(int j = 0; j < itemCols; j++){
						MapObject obstacle = this.getObject(layer, toRow + i, toCol + j);
						if(obstacle instanceof SingleMapObject && obstacle != null){
							return false;
						}
						if(obstacle != null && !obstacle.equals(item)) {
							return false;
						}
					}
				}
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
		
	}
	
	public MapItem getObjectItem(int row, int col) {
		MapObject object = getObjectAllLayer(row, col);
		return object != null ? object.getItem() : null;
	}
	
	public MapItem getObjectItem(int layer, int row, int col) {
		MapObject object = getObject(layer, row, col);
		return object != null ? object.getItem() : null;
	}
	
	/**
	 * Uses two passes: the first counts matches to size the array exactly, the second fills it in
	 * list order. It returns an empty array when no human's anchor is on the cell.
	 */
	public MapHuman[] getHuman(int layer, int row, int col) {
		int count = 0;
		for(int i = 0; i < humans[layer].size(); i++) {
			MapHuman human = humans[layer].get(i);
			if(human.getRow() == row && human.getCol() == col) {
				count++;
			}
		}
		
		MapHuman[] ret = new MapHuman[count];
		count = 0;
		for(int i = 0; i < humans[layer].size(); i++) {
			MapHuman human = humans[layer].get(i);
			if(human.getRow() == row && human.getCol() == col) {
				ret[count++] = human;
			}
		}
		return ret;
	}
	
	public int getObjectCount(int layer) {
		return objects[layer].size();
	}
	
	public MapObject getLayerObject(int layer, int idx) {
		return objects[layer].get(idx);
	}
	
	/**
	 * Scans from the top layer down and returns the first occupied cell, so higher layers hide
	 * lower ones. row and col must be in range.
	 */
	public MapObject getObjectAllLayer(int row, int col) {
		for(int i = 0; i < fields.length; i++) {
			int layer = fields.length - 1 - i;
			if(fields[layer][row][col] != null) {
				return fields[layer][row][col];
			}
		}
		return null;
	}
	
	/**
	 * A negative index, such as the -1 that indexOf returns for an absent object, yields null
	 * instead of an exception.
	 */
	public MapObject getObject(int layer, int idx) {
		if(idx < 0) {
			return null;
		}
		
		return objects[layer].get(idx);
	}
	
	/**
	 * Any out-of-range layer, row or col yields null, so callers can probe neighbours and off-grid
	 * cells freely.
	 */
	public MapObject getObject(int layer, int row, int col) {
		if(layer < 0 || row < 0 || col < 0 || fields.length <= layer || fields[layer].length <= row || fields[layer][row].length <= col){
			return null;
		}
		return fields[layer][row][col];
	}
	
	public int indexOf(int layer, MapHuman human) {
		return humans[layer].indexOf(human);
	}
	
	public int indexOf(int layer, MapObject object) {
		return objects[layer].indexOf(object);
	}
	
	/**
	 * Returns the internal list itself, so changes made through it change the map.
	 */
	public ArrayList<MapHuman> getHumans(int layer) {
		return humans[layer];
	}
	
	/**
	 * The order matters. Fields restore non-listable objects, because needSave skips listable ones
	 * under the field prefix. The objects list then rebuilds grid cells for listable entries.
	 * Humans load last, and only then does afterLoadCompleted run on every object and human, so
	 * each one sees a complete map. A stored selectItemLayer of -1 means nothing was selected.
	 */
	public void loadSaveData(SharedPreferences sp, SharedPreferencesUtil.SharedbleObjectCreator osc) {
		SharedPreferencesUtil.loadShareableObjectList("fields", fields, sp, osc);
		SharedPreferencesUtil.loadShareableObjectList("objects", objects, sp, osc);
		for(int i = 0; i < objects.length; i++) {
			for(int j = 0; j < objects[i].size(); j++){
				MapObject object = objects[i].get(j);
				MapItem item = object.getItem();
				if(!item.isListable()) {
					// Decrementing j keeps the element that shifted into slot j from being
					// skipped.
					objects[i].remove(j);
					j--;
				}
				else {
					int row = object.getRow();
					int col = object.getCol();
					for(int k = 0; k < item.getChipRows(); k++) {
						for(int l = 0; l < item.getChipCols(); l++) {
							fields[i][row + k][col + l] = object;
						}
					}
				}
			}
		}

		SharedPreferencesUtil.loadShareableObjectList("humans", humans, sp, osc);
		
		for(int i = 0; i < objects.length; i++) {
			for(int j = 0; j < objects[i].size(); j++){
				MapObject object = objects[i].get(j);
				object.afterLoadCompleted();
			}
		}
		for(int i = 0; i < humans.length; i++) {
			for(int j = 0; j < humans[i].size(); j++){
				MapHuman human = humans[i].get(j);
				human.afterLoadCompleted();
			}
		}
		
		zoom = sp.getFloat("zoom", minZoom);
		scrollX = sp.getInt("scrollX", 0);
		scrollY = sp.getInt("scrollY", 0);
		selectRow = sp.getInt("selectRow", 0);
		selectCol = sp.getInt("selectCol", 0);
		
		int layer = sp.getInt("selectItemLayer", -1);
		int row = sp.getInt("selectItemRow", -1);
		int col = sp.getInt("selectItemCol", -1);
		if(layer == -1) {
			selectItem = null;
		}
		else {
			// getObject returns null for a stored position now outside the grid or empty.
			selectItem = getObject(layer, row, col);
		}
	}
	
	/**
	 * Writes the three collections under the prefixes field, object and human. needSave reads that
	 * prefix to decide what to skip. The selected item is stored by layer and anchor so
	 * loadSaveData can find it again in the grid.
	 */
	public void setSaveData(SharedPreferences.Editor ed) {
		SharedPreferencesUtil.putShareableObjectList("fields", fields, "field", ed);
		
		SharedPreferencesUtil.putShareableObjectList("objects", objects, "object", ed);
		
		SharedPreferencesUtil.putShareableObjectList("humans", humans, "human", ed);
		
		ed.putFloat("zoom", zoom);
		ed.putInt("scrollX", scrollX);
		ed.putInt("scrollY", scrollY);
		ed.putInt("selectRow", selectRow);
		ed.putInt("selectCol", selectCol);
		
		if(selectItem == null) {
			ed.putInt("selectItemLayer", -1);
			ed.putInt("selectItemRow", -1);
			ed.putInt("selectItemCol", -1);
		}
		else {
			ed.putInt("selectItemLayer", selectItem.getItem().getLayer());
			ed.putInt("selectItemRow", selectItem.getRow());
			ed.putInt("selectItemCol", selectItem.getCol());
		}
	}
	
	/**
	 * Draws the current animation frame of every listable object onto another Graphics. mapZoom
	 * sets the position, and zoom sets the drawn size, keeping the frame centred on its mapZoom
	 * footprint. Example: w 32, mapZoom 2, zoom 1 gives mw 64 and rw 32, so x moves right by 16.
	 */
	public void paintAnimation(Graphics g, int startX, int startY, float mapZoom, float zoom) {
		for(int layer = 0; layer < objects.length; layer++) {
			for(int i = 0; i < objects[layer].size(); i++) {
				MapObject obj = objects[layer].get(i);
				MapItem.AnimationData animeData = obj.getItem().getAnimation(obj.getAnimationState());
				if(animeData != null) {
					Image[] anime = animeData.imgs;
					if(anime != null) {
						int row = obj.getRow();
						int col = obj.getCol();
						
						int frame = animeData.frame;
						
						int mw = (int)(animeData.w * mapZoom);
						int mh = (int)(animeData.h * mapZoom);
						int rw = (int)(animeData.w * zoom);
						int rh = (int)(animeData.h * zoom);
						int x = startX + (int)((col * chipWidth + animeData.x) * mapZoom) + (mw - rw) / 2;
						int y = startY + (int)((row * chipHeight + animeData.y) * mapZoom) + (mh - rh) / 2;
						
						// time counts main-loop ticks. Each image shows for frame ticks and the
						// sequence loops, so frame 10 with 4 images shows image 2 at tick 25.
						// frame must be non-zero.
						g.drawImage(anime[time / frame % anime.length], x, y, rw, rh);
					}
				}
			}
		}
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean longPressed) {
		if(putItem != null) {
			if(parts.equals(okBt)) {
				if(isAreaMode) {
					if(putState == PUTSTATE_SELECT_START) {
						putState = PUTSTATE_SELECT_END;
						putStartRow = selectRow;
						putStartCol = selectCol;
						putEndRow = putStartRow;
						putEndCol = putStartCol;
						if(mapListener != null) mapListener.mapPutAreaCommitStart(putItem, putStartRow, putStartCol);
						if(mapListener != null) mapListener.mapPutAreaMove(putItem, putStartRow, putStartCol, putEndRow, putEndCol);
					}
					else if(putState == PUTSTATE_SELECT_END) {
						putState = PUTSTATE_SELECT_START;
						if(mapListener != null) mapListener.mapPutAreaCommitEnd(putItem, putStartRow, putStartCol, putEndRow, putEndCol);
					}
				}
				else {
					selectItem = getObjectAllLayer(selectRow, selectCol);
					if(selectItem != null && !selectItem.getItem().isSelectable()) {
						selectItem = null;
					}
					if(mapListener != null) mapListener.mapPutCommit(putItem, selectRow, selectCol);
				}
			}
			
			if(parts.equals(cancelBt)) {
				if(mapListener != null) mapListener.mapPutCancel(putItem);
				// Leaving put mode also hides the buttons, since onPaint draws them only while
				// putItem or moveItem is set.
				setPutItem(null, false);
			}
		}
		if(moveItem != null) {
			if(parts.equals(okBt)) {
				selectItem = getObjectAllLayer(selectRow, selectCol);
				if(selectItem != null && !selectItem.getItem().isSelectable()) {
					selectItem = null;
				}
				if(mapListener != null) mapListener.mapMoveCommit(moveItem, moveStartRow, moveStartCol, selectRow, selectCol);
			}
			
			if(parts.equals(cancelBt)) {
				if(mapListener != null) mapListener.mapMoveCancel(moveItem);
				setMoveItem(null, 0, 0);
			}
		}
	}

	@Override
	public void buttonCanceled(Parts parts, int x, int y) {
		
	}

	@Override
	public void buttonPressed(Parts parts, int x, int y) {
		
	}

	@Override
	public void buttonMoved(Parts parts, int x, int y) {
		
	}

	@Override
	public void buttonReleased(Parts parts, int x, int y, boolean longPressed) {
		
	}

	@Override
	public void buttonLongPressed(Parts parts, int x, int y) {
		
	}

	@Override
	public void onTouch(TouchEvent event) {
		if(putItem != null || moveItem != null) {
			okBt.touch(event);
			cancelBt.touch(event);
		}
		
		// A press that a button has taken is not treated as a map press. Moves and releases still
		// pass through, so a gesture in progress can end.
		if(event.isConsumed() && event.isPressed()) {
			return;
		}
		
		// Local coordinates relative to this part. The withIn test below uses the raw event
		// coordinates against the part's rectangle instead.
		final int x = event.getX() - getX();
		final int y = event.getY() - getY();
		
		// The first press fills slot one. A press with another id while slot one is held fills
		// slot two. Later events with a matching id replace the stored event, so finger distances
		// use current positions.
		if(firstTouch == null && event.isPressed())          firstTouch = event;
		if(firstTouch != null && firstTouch.getId() != event.getId() && 
		   secondTouch == null && event.isPressed()) secondTouch = event;
		final boolean isFirstTouch = firstTouch != null && firstTouch.getId() == event.getId();
		final boolean isSecondTouch = secondTouch != null && secondTouch.getId() == event.getId();
		if(isFirstTouch)        firstTouch = event;
		if(isSecondTouch)       secondTouch = event;
		
		final boolean withIn = GameUtil.isHitPointAndRect(event.getX(), event.getY(), getX(), getY(), canvas.getWidth(), canvas.getHeight());
		// Scrolling and selection run only while pointer one is the only tracked pointer.
		if(isFirstTouch && secondTouch == null) {
			//押下、スクロール開始
			if(withIn && event.isPressed()) {
				isTouched = true;
				// Converts the touch to a cell by dividing by zoom, subtracting scroll, dividing
				// by chip size, then clamping to the grid. Example: y 150, zoom 1.5, scrollY -40,
				// chipHeight 32 gives 150/1.5 = 100, plus 40 = 140, divided by 32 = row 4.
				selectRow = Math.max(Math.min((int)((y / zoom - scrollY) / chipHeight), rows - 1), 0);
				selectCol = Math.max(Math.min((int)((x / zoom - scrollX) / chipWidth), cols - 1), 0);
				
				selectItem = getObjectAllLayer(selectRow, selectCol);
				if(selectItem != null && !selectItem.getItem().isSelectable()) {
					selectItem = null;
				}
				
				startX = x;
				startY = y;
				moveX = 0;
				moveY = 0;
				touchStartTime = System.currentTimeMillis();
				isMoving = false;
			}
			
			//スクロール中
			if(isTouched && event.isMoved() && GameUtil.getRange(startX, startY, x, y) >= movingRange) {
				isMoving = true;
				
				moveX = (int)((x - startX) / zoom);
				moveY = (int)((y - startY) / zoom);
	            // Clamps the total scroll to the same bounds as setScroll. The left and top edges
	            // may sit at most margin/zoom map pixels inside the viewport. The right and bottom
	            // edges may end at most margin/zoom beyond the viewport's far side.
	            if(moveX + scrollX > leftMargin / zoom) {
	            	moveX = (int)(leftMargin / zoom) - scrollX;
	            }
	            if(moveY + scrollY > topMargin / zoom) {
	            	moveY = (int)(topMargin / zoom) - scrollY;
	            }
	            if(moveX + scrollX < -(rightMargin / zoom + cols * chipWidth - (int)(canvas.getWidth() / zoom))) {
	            	moveX = (int)(-(rightMargin / zoom) - scrollX - cols * chipWidth + canvas.getWidth() / zoom);
	            }
	            if(moveY + scrollY < -(bottomMargin / zoom + rows * chipHeight - (int)(canvas.getHeight() / zoom))) {
	            	moveY = (int)(-(bottomMargin / zoom) - scrollY - rows * chipHeight + canvas.getHeight() / zoom);
	            }
				
				if(mapListener != null) mapListener.mapMoving(scrollX + moveX, scrollY + moveY);
				
				//選択位置再計算
				if(putItem != null || moveItem != null) {
					resetSelectCenter();
					
					resetBtLoc();
				}
			}
			
			//離した
			if(isTouched && event.isReleased()) {
				// The release recomputes the delta from its own coordinates and clamps it again
				// before committing it to scroll.
				moveX = (int)((x - startX) / zoom);
				moveY = (int)((y - startY) / zoom);
				
				if(moveX + scrollX > leftMargin / zoom) {
					moveX = (int)(leftMargin / zoom) - scrollX;
				}
				if(moveY + scrollY > topMargin / zoom) {
					moveY = (int)(topMargin / zoom) - scrollY;
				}
				if(moveX + scrollX < -(rightMargin / zoom + cols * chipWidth - (int)(canvas.getWidth() / zoom))) {
					moveX = (int)(-(rightMargin / zoom) - scrollX - cols * chipWidth + canvas.getWidth() / zoom);
				}
				if(moveY + scrollY < -(bottomMargin / zoom + rows * chipHeight - (int)(canvas.getHeight() / zoom))) {
					moveY = (int)(-(bottomMargin / zoom) - scrollY - rows * chipHeight + canvas.getHeight() / zoom);
				}
				
				scrollX += moveX;
				scrollY += moveY;
				moveX = 0;
				moveY = 0;
				
				if(mapListener != null) mapListener.mapMoving(scrollX, scrollY);
				
				// This local elapsed time shadows the animation tick field of the same name.
				long time = System.currentTimeMillis() - touchStartTime;
				if(mapListener != null && time <= CLICK_TIME && !isMoving) {
					final int row = Math.max(Math.min((int)((y / zoom - scrollY) / chipHeight), rows - 1), 0);
					final int col = Math.max(Math.min((int)((x / zoom - scrollX) / chipWidth), cols - 1), 0);
					
					// The field and item numbers are always reported as -1 from here.
					int fieldNum = -1;
					int itemNum = -1;
					
					mapListener.mapClicked(row, col, fieldNum, itemNum);
				}
				isTouched = false;
			}
			
			// While placing or moving, the selection follows the viewport centre rather than the
			// touch, so it is recomputed after every single-pointer event.
			if(putItem != null || moveItem != null) {
				resetSelectCenter();
				
				resetBtLoc();
			}
		}
		
		if(firstTouch != null && secondTouch != null) {
			//ダブルタッチ開始
			if(withIn && event.isPressed()) {
				isDblTouched = true;
				touchRange = GameUtil.getRange(firstTouch.getX(), firstTouch.getY(), secondTouch.getX(), secondTouch.getY());
				addZoom = 0;
				centerX = (int)(getBaseX() / zoom - scrollX);
				centerY = (int)(getBaseY() / zoom - scrollY);
			}
			if(isDblTouched && event.isMoved()) {
				float moveRange = GameUtil.getRange(firstTouch.getX(), firstTouch.getY(), secondTouch.getX(), secondTouch.getY());
				// The zoom delta is the change in finger distance divided by 50 minus the current
				// zoom, with a floor of 5 on the divisor, so zoom reacts faster as it grows. It is
				// clamped to keep zoom + addZoom within [minZoom, maxZoom]. Example: zoom 2 with
				// fingers 100 px further apart gives 100 / 48, about 2.08.
				addZoom = Math.max(Math.min((moveRange - touchRange) / Math.max(50 - (zoom + addZoom), 5), maxZoom - zoom), minZoom - zoom);
				
				// This is the same centre-keeping scroll shift as in setZoom, held uncommitted
				// until release.
				moveX = (int)(getBaseX() / (zoom + addZoom) - scrollX) - centerX;
				moveY = (int)(getBaseY() / (zoom + addZoom) - scrollY) - centerY;
			}
			
			if(isDblTouched && event.isReleased()) {
				zoom += addZoom;
				scrollX += moveX;
				scrollY += moveY;
				addZoom = 0;
				moveX = 0;
				moveY = 0;
				isDblTouched = false;
			}
			resetBtLoc();
		}

		if(isSecondTouch && event.isReleased()) {
			secondTouch = null;
		}
		// If pointer one lifts first, pointer two keeps its slot and single-pointer scrolling
		// stays off until it lifts too.
		if(isFirstTouch && event.isReleased()) {
			firstTouch = null;
		}
	}
	
	@Override
	public void onMainLoop() {
		super.onMainLoop();
		if(okBt != null) okBt.mainLoop();
		if(cancelBt != null) cancelBt.mainLoop();
		
		time++;
		if(time == 1000000000){
			time = 0;
		}
	}
	
	@Override
	public void onPaint(Graphics g) {
		if(isRepaintMap) {
			paintMap(repaintStartRow, repaintStartCol, repaintEndRow, repaintEndCol);
			isRepaintMap = false;
			repaintStartRow = Integer.MAX_VALUE;
			repaintStartCol = Integer.MAX_VALUE;
			repaintEndRow = 0;
			repaintEndCol = 0;
		}
		
		repaintCanvas();
		
		g.drawImage(canvas, getX(), getY(), canvas.getWidth(), canvas.getHeight());
		
		if(putItem != null || moveItem != null) {
			if(okBt != null) okBt.paint(g);
			if(cancelBt != null) cancelBt.paint(g);
		}
	}
	
	/**
	 * Marks every cell dirty. The end values are one past the last index, and paintMap clamps
	 * them.
	 */
	public void repaintMap(){
		isRepaintMap = true;
		repaintStartRow = 0;
		repaintStartCol = 0;
		repaintEndRow = getRows();
		repaintEndCol = getCols();
	}
	
	/**
	 * Grows the pending dirty rectangle to include the given one. For example, pending rows 2..3
	 * plus new rows 5..7 become 2..7. Off-grid values from side repaint are clamped later by
	 * paintMap.
	 */
	public void setRepaintArea(int startRow, int startCol, int endRow, int endCol){
		isRepaintMap = true;
		repaintStartRow = Math.min(repaintStartRow, startRow);
		repaintStartCol = Math.min(repaintStartCol, startCol);
		repaintEndRow = Math.max(repaintEndRow, endRow);
		repaintEndCol = Math.max(repaintEndCol, endCol);
	}
	
	/**
	 * Clamps the range to the grid, fills that block black, then paints each layer bottom to top.
	 * A SingleMapObject paints itself per cell. Any other object draws the slice of its item image
	 * for this cell, offset by the distance from its anchor. A 2x2 object anchored at (4,6) draws
	 * cell (5,7) from image offset (chipWidth, chipHeight). An empty range gives non-positive
	 * counts and draws nothing.
	 */
	public void paintMap(int startRow, int startCol, int endRow, int endCol) {
		int row = Math.max(startRow, 0);
		int col = Math.max(startCol, 0);
		int rowCount = Math.min(endRow, rows - 1) - row + 1;
		int colCount = Math.min(endCol, cols - 1) - col + 1;
		
		Canvas cv = map.getCanvas();
		
		//マップに描画
		mapG.setCanvas(cv);		

		//下地を黒く塗る
		mapG.setColor(0, 0, 0);
		mapG.fillRect(chipWidth * col, chipHeight * row, chipWidth * colCount, chipHeight * rowCount);
		
		for(int layer = 0; layer < fields.length; layer++) {
			for(int i = row; i < row + rowCount; i++) {
				for(int j = col; j < col + colCount; j++) {
					MapObject object = fields[layer][i][j];
					if(object != null) {
						int x = j * chipWidth;
						int y = i * chipHeight;
						if(object instanceof SingleMapObject) {
							((SingleMapObject)object).paint(mapG, x, y, 0, 0, chipWidth, chipHeight, this, i, j);
						}
						else {
							MapItem data = object.getItem();
							Image img = data.getImg(this, i, j);
							int inX = (j - object.getCol()) * chipWidth;
							int inY = (i - object.getRow()) * chipHeight;
							mapG.drawImage(img, x, y, inX, inY, chipWidth, chipHeight);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws the viewport using committed plus in-progress scroll and zoom. It paints the
	 * background, then the scaled map bitmap, then animated listable objects and visible humans
	 * whose cell span overlaps the visible cells. Last come the move-origin box and the selection
	 * or placement cursor.
	 */
	private void repaintCanvas() {
		final int _scrollX = scrollX + moveX;
		final int _scrollY = scrollY + moveY;
		final float _zoom = zoom + addZoom;
		
		Canvas cv = canvas.getCanvas();
		
		canvasG.setCanvas(cv);
		
		canvasG.setColor(bgColor);
		canvasG.fillRect(-canvasG.getStartX(), -canvasG.getStartY(), canvas.getWidth(), canvas.getHeight());
		
		final int mw = (int)(map.getWidth() * _zoom);
		final int mh = (int)(map.getHeight() * _zoom);
		
		final int mx = (int)(_scrollX * _zoom);
		final int my = (int)(_scrollY * _zoom);
		canvasG.drawImage(map, mx, my, mw, mh);
		
		//画面内にある範囲を取得
		int leftCol = - _scrollX / chipWidth;
		// Finds the visible column range in cells. The left column comes from the negated scroll.
		// The right column adds the viewport width in map units plus the part of a chip cut off on
		// the left. Example: scrollX -50, chipWidth 32, width 320 at zoom 1 gives leftCol 1 and
		// rightCol 1 + (320 + 18) / 32 = 11.
		int rightCol = leftCol + (int)(canvas.getWidth() / _zoom + (- _scrollX) % chipWidth) / chipWidth;
		int topRow = - _scrollY / chipHeight;
		int bottomRow = topRow + (int)(canvas.getHeight() / _zoom + (- _scrollY) % chipHeight) / chipHeight;
		
		for(int layer = 0; layer < objects.length; layer++) {
			for(int i = 0; i < objects[layer].size(); i++) {
				MapObject obj = objects[layer].get(i);
				int row = obj.getRow();
				int col = obj.getCol();
				int rows = obj.getItem().getChipRows() - 1;
				int cols = obj.getItem().getChipCols() - 1;
				// Inclusive overlap test between the object's cell span and the visible cell span.
				if(leftCol <= col + cols && rightCol >= col && 
				   topRow <= row + rows && bottomRow >= row) {
					MapItem item = obj.getItem();
					MapItem.AnimationData animeData = item.getAnimation(obj.getAnimationState());
					if(animeData != null) {
						Image[] anime = animeData.imgs;
						if(anime != null) {
							int frame = animeData.frame;
							
							int cw = (int)(animeData.w * _zoom);
							int ch = (int)(animeData.h * _zoom);
							int x = (int)(((col * chipWidth + animeData.x) * _zoom) + (_scrollX * _zoom));
							int y = (int)(((row * chipHeight + animeData.y) * _zoom) + (_scrollY * _zoom));
							canvasG.drawImage(anime[time / frame % anime.length], x, y, cw, ch);
							obj.paintAfter(canvasG, x, y, cw, ch, _zoom, this);
						}
					}
				}
			}
		}
		
		// Humans are drawn at getX and getY, which include the partial step, while culling still
		// uses their anchor cell.
		for(int layer = 0; layer < humans.length; layer++) {
			if(isVisibleHumanLayer[layer]) {
				for(int i = 0; i < humans[layer].size(); i++) {
					MapHuman human = humans[layer].get(i);
					if(human.isVisible()) {
						int row = human.getRow();
						int col = human.getCol();
						int rows = human.getItem().getChipRows() - 1;
						int cols = human.getItem().getChipCols() - 1;
						if(leftCol <= col + cols && rightCol >= col && 
								topRow <= row + rows && bottomRow >= row) {
							MapItem.AnimationData animeData = human.getAnimation();
							Image img = human.getAnimationImage();
							
							if(img != null) {
								int cw = (int)(animeData.w * _zoom);
								int ch = (int)(animeData.h * _zoom);
								int x = (int)(((human.getX() + animeData.x) * _zoom) + (_scrollX * _zoom));
								int y = (int)(((human.getY() + animeData.y) * _zoom) + (_scrollY * _zoom));
								canvasG.drawImage(img, x, y, cw, ch);
								human.paintAfter(canvasG, x, y, cw, ch, _zoom, this);
							}
						}
					}
				}
			}
		}
		
		//移動カーソル
		if(moveItem != null) {
			// Translucent red box over the moved item's original footprint.
			MapItem item = moveItem.getItem();
			int cw = (int)(item.getChipCols()* chipWidth * _zoom);
			int ch = (int)(item.getChipRows() * chipHeight * _zoom);
			int x = (int)(moveStartCol * chipWidth * _zoom + _scrollX * _zoom);
			int y = (int)(moveStartRow * chipHeight * _zoom + _scrollY * _zoom);
			canvasG.setColor(255, 0, 0, 100);
			canvasG.fillRect(x, y, cw, ch);
		}
		
		//選択中のカーソル
		if(putItem == null && moveItem == null) {
			// With no put or move active, the cursor is one cell. It widens to cover a selected
			// multi-chip object from that object's anchor.
			int cw = chipWidth;
			int ch = chipHeight;
			int row = selectRow;
			int col = selectCol;
			if(selectItem != null && !(selectItem instanceof SingleMapObject)) {
				cw *= selectItem.getItem().getChipCols();
				ch *= selectItem.getItem().getChipRows();
				row = selectItem.getRow();
				col = selectItem.getCol();
			}
			
			int w = (int)(cw * _zoom);
			int h = (int)(ch * _zoom);
			int x = (int)(chipWidth * col * _zoom + _scrollX * _zoom);
			int y = (int)(chipHeight * row * _zoom + _scrollY * _zoom);
			canvasG.setColor(selectR, selectG, selectB, 100);
			canvasG.fillRect(x, y, w, h);
			
			canvasG.setWeight(5);
			canvasG.setColor(selectR, selectG, selectB, 220);
			canvasG.drawRect(x, y, w, h);
			canvasG.setWeight(0);
		}
		else {
			// Placement preview. The item image is drawn at half alpha over the cursor area, then
			// animation id 0 if the item has one, then the cursor. Alpha is reset to full
			// afterwards so other draws of that Image are unaffected.
			MapItem item = putItem;
			if(moveItem != null) {
				item = moveItem.getItem();
			}
			
			int cw = (int)(item.getChipCols() * chipWidth * _zoom);
			int ch = (int)(item.getChipRows() * chipHeight * _zoom);
			int x =  (int)(selectCol * chipWidth * _zoom + _scrollX * _zoom);
			int y =  (int)(selectRow * chipHeight * _zoom + _scrollY * _zoom);
			
			Image img = item.getImg(this, 0, 0);
			img.setAlpha(127);
			canvasG.drawImage(img, x, y, cw, ch);
			img.setAlpha(255);
			
			//アニメーションアイテム
			MapItem.AnimationData animeData = item.getAnimation(0);
			if(animeData != null) {
				Image[] anime = animeData.imgs;
				if(anime != null) {
					int row = selectRow;
					int col = selectCol;
					
					int frame = animeData.frame;
					
					int aw = (int)(animeData.w * _zoom);
					int ah = (int)(animeData.h * _zoom);
					int ax = (int)(((col * chipWidth + animeData.x) * _zoom) + (_scrollX * _zoom));
					int ay = (int)(((row * chipHeight + animeData.y) * _zoom) + (_scrollY * _zoom));
					canvasG.drawImage(anime[time / frame % anime.length], ax, ay, aw, ah);
				}
			}
			
			// Covers both corners whichever way the area was dragged. Start (2,5) with end (4,3)
			// gives columns 3..5 and rows 2..4, three cells each way.
			if(isAreaMode && putState == PUTSTATE_SELECT_END){
				cw = (int)((Math.abs(putStartCol - putEndCol) + 1) * chipWidth * _zoom);
				ch = (int)((Math.abs(putStartRow - putEndRow) + 1) * chipHeight * _zoom);
				x = (int)(Math.min(putStartCol, putEndCol) * chipWidth * _zoom + _scrollX * _zoom);
				y = (int)(Math.min(putStartRow, putEndRow) * chipHeight * _zoom + _scrollY * _zoom);
			}
			
			canvasG.setColor(selectR, selectG, selectB, 100);
			canvasG.fillRect(x, y, cw, ch);
			
			canvasG.setWeight(5);
			canvasG.setColor(selectR, selectG, selectB, 220);
			canvasG.drawRect(x, y, cw, ch);
			canvasG.setWeight(0);
		}
	}
	
	public int getScrollX() {
		return scrollX;
	}
	
	public int getScrollY() {
		return this.scrollY;
	}
	
	/**
	 * Takes the map point to show at the viewport's top-left as positive values and stores their
	 * negation as scroll. It then applies the margin clamp and recentres the selection.
	 */
	public void setScroll(int x, int y) {
		scrollX = - x;
		scrollY = - y;
		
		if(scrollX > leftMargin / zoom) {
			scrollX = (int)(leftMargin / zoom);
		}
		if(scrollY > topMargin / zoom) {
			scrollY = (int)(topMargin / zoom);
		}
		if(scrollX < -(rightMargin / zoom + cols * chipWidth - (int)(canvas.getWidth() / zoom)) ) {
			scrollX = (int)(-(rightMargin / zoom) - cols * chipWidth + canvas.getWidth() / zoom);
		}
		if(scrollY < -(bottomMargin / zoom + rows * chipHeight - (int)(canvas.getHeight() / zoom))) {
			scrollY = (int)(-(bottomMargin / zoom) - rows * chipHeight + canvas.getHeight() / zoom);
		}
		
		resetSelectCenter();
	}
	
	/**
	 * Selects the cell under the canvas centre, shifted up and left so a multi-chip put or move
	 * item is centred. A 3x3 item shifts by 1 each way, but not above row 0 or left of col 0.
	 */
	public void resetSelectCenter() {
		// Map point under the viewport centre, including any drag or pinch in progress.
		int centerX = (int)((getBaseX() / (zoom + addZoom) - (scrollX + moveX)));
		int centerY = (int)((getBaseY() / (zoom + addZoom) - (scrollY + moveY)));
		
		selectRow = Math.min(centerY / chipHeight, rows - 1);
		selectCol = Math.min(centerX / chipWidth, cols - 1);
		
		if(putItem != null) {
			selectRow -= (putItem.getChipRows() - 1) / 2;
			selectCol -= (putItem.getChipCols() - 1) / 2;
		}
		if(moveItem != null) {
			selectRow -= (moveItem.getItem().getChipRows() - 1) / 2;
			selectCol -= (moveItem.getItem().getChipCols() - 1) / 2;
		}
		selectRow = Math.max(selectRow, 0);
		selectCol = Math.max(selectCol, 0);
		
		// During the second area step, moving the view moves the end corner. The listener hears
		// only real changes of that corner.
		if(putState == PUTSTATE_SELECT_END && 
		   (selectRow != putEndRow || selectCol != putEndCol)) {
			putEndRow = selectRow;
			putEndCol = selectCol;
			if(mapListener != null) mapListener.mapPutAreaMove(putItem, putStartRow, putStartCol, putEndRow, putEndCol);
		}
	}
	
	/**
	 * Centres the view on the value's footprint by taking its pixel centre minus half the viewport
	 * in map units. Values that are not a SingleMapObject also become the selection.
	 */
	public void scrollToCenter(MapValue mapValue) {
		int x = mapValue.getCol() * chipWidth + mapValue.getItem().getChipCols() * chipWidth / 2;
		int y = mapValue.getRow() * chipHeight + mapValue.getItem().getChipRows() * chipHeight / 2;
		setScroll(x - ((int)(getCanvasWidth() / getZoom())) / 2, y - ((int)(getCanvasHeight() / getZoom())) / 2);
		
		if(!(mapValue instanceof SingleMapObject)) {
			selectRow = mapValue.getRow();
			selectCol = mapValue.getCol();
			selectItem = mapValue;
		}
	}
	
	public void setVisibleHumanLayer(int layer, boolean isVisible){
		isVisibleHumanLayer[layer] = isVisible;
	}
	
	public boolean isVisibleHumanLayer(int layer) {
		return isVisibleHumanLayer[layer];
	}
	
	/**
	 * Viewport centre in canvas pixels, the fixed point for zooming and put selection.
	 */
	private int getBaseX(){
		return canvas.getWidth() / 2;
	}
	
	private int getBaseY(){
		return canvas.getHeight() / 2;
	}
	
	/**
	 * Places OK and cancel side by side just below the cursor area, centred as a pair. The pair is
	 * then kept inside the viewport: pushed right of the left edge, down to the top edge, left of
	 * the right edge, and flipped above the cursor when it would fall below the bottom.
	 */
	private void resetBtLoc() {
		if(putItem != null || moveItem != null) {
			MapItem item = putItem;
			if(moveItem != null) {
				item = moveItem.getItem();
			}
			
			int cw = (int)(item.getChipCols() * chipWidth * (zoom + addZoom));
			int ch = (int)(item.getChipRows() * chipHeight * (zoom + addZoom));
			int px = getX() + (int)(selectCol * chipWidth * (zoom + addZoom) + (scrollX + moveX) * (zoom + addZoom));
			int py = getY() + (int)(selectRow * chipHeight * (zoom + addZoom) + (scrollY + moveY) * (zoom + addZoom));
			int left = px + (cw - BT_SPACE - okBt.getWidth()) / 2;
			int right = left + BT_SPACE;
			int y = py + ch;
			if(left < getX()) {
				left = getX();
				right = left + BT_SPACE;
			}
			if(y < getY()) {
				y = getY();
			}
			if(right > canvas.getWidth() - okBt.getWidth() + getX()) {
				right = canvas.getWidth() - okBt.getWidth() + getX();
				left = right - BT_SPACE;
			}
			if(y > canvas.getHeight() - okBt.getHeight() + getY()) {
				y = py - okBt.getHeight();
			}
			if(okBt != null && cancelBt != null) {		
				okBt.setLocation(left, y);
				cancelBt.setLocation(right, y);
			}
		}
	}
	
	/**
	 * Objects that paint themselves cell by cell in paintMap. They block canMove, are cleared cell
	 * by cell in removeObject(layer,row,col), and never widen the cursor.
	 */
	public interface SingleMapObject {
		public void paint(Graphics g, int x, int y, int imgX, int imgY, int width, int height, Map map, int row, int col);
	}
	
	/**
	 * Factory that fill and putItem use to turn a MapItem into a new object. isMapObject decides
	 * whether putItem uses this factory.
	 */
	public interface MapObjectCreator {
		MapObject createObject(String str);
		MapObject createObject(MapItem item);
		boolean isMapObject(MapItem item);
	}
	
	public interface MapHumanCreator {
		MapHuman createHuman(String str);
		MapHuman createHuman(MapItem item);
		boolean isMapHuman(MapItem item);
	}
	
	/**
	 * Base for anything placed on the map: an item plus an anchor cell. It is saved as
	 * semicolon-separated key=value pairs.
	 */
	public static abstract class MapValue implements SharedPreferencesUtil.ShareableObject {
		private MapItem item;
		private int col;
		private int row;
		
		public MapValue(MapItem item) {
			this.item = item;
		}
		
		public MapItem getItem() {
			return item;
		}
		
		public int getRow(){
			return row;
		}
		
		public int getCol(){
			return col;
		}

		public void setLocation(int row, int col) {
			this.row = row;
			this.col = col;
		}
		
		public void addLocation(int addRow, int addCol) {
			row += addRow;
			col += addCol;
		}
		
		public int getAnimationState() { return 0; }
		
		public void onRemove() {}
		
		public void doPutMap() {}
		
		@Override
		public boolean needSave(String prefixKey) {
			if("field".equals(prefixKey) && getItem().isListable()) {
				return false;
			}
			else {
				return true;
			}
		}
		
		@Override
		public String getShareData() {
			// Produces text such as class=Foo;item=id;row=3;col=4; where the item is stored by id
			// and resolved back through osc on load.
			return "class=" + this.getClass().getSimpleName() + ";" +
					"item=" + item.getId() + ";" +
					"row=" + row + ";" +
					"col=" + col + ";";
		}
		
		@Override
		public void setShareData(String data, SharedPreferencesUtil.SharedbleObjectCreator osc) {
			// Unknown keys are ignored, so subclasses can append their own pairs and parse the
			// same string again after calling this.
			String[] fields = data.split(";");
			for(int i = 0; i < fields.length; i++) {
				String[] vals = fields[i].split("=");
				if(vals[0].equals("item")) {
					this.item = osc.getMapItem(vals[1]);
				}
				if(vals[0].equals("row")) {
					this.row = Integer.parseInt(vals[1]);
				}
				if(vals[0].equals("col")) {
					this.col = Integer.parseInt(vals[1]);
				}
			}
		}
		
	}
	
	/**
	 * Grid object whose removability starts from the item's default and is saved with it.
	 */
	public static abstract class MapObject extends MapValue {
		private boolean isRemoveable = true;
		
		public MapObject(MapItem item) {
			super(item);
			
			setRemoveable(item.getDefaultRemoveable());
		}
		
		public boolean isRemoveable() {
			return isRemoveable;
		}
		
		public void setRemoveable(boolean isRemoveable) {
			this.isRemoveable = isRemoveable;
		}
		
		public void paintAfter(Graphics g, int x, int y, int width, int height, float zoom, Map map) {}
		
		@Override
		public String getShareData() {
			return  super.getShareData() + 
					"isRemoveable=" + isRemoveable + ";";
		}
		
		@Override
		public void setShareData(String data, SharedPreferencesUtil.SharedbleObjectCreator osc) {
			super.setShareData(data, osc);
			// Parses the string a second time for its extra key and stops at the first match.
			String[] fields = data.split(";");
			for(int i = 0; i < fields.length; i++) {
				String[] vals = fields[i].split("=");
				if(vals[0].equals("isRemoveable")) {
					this.isRemoveable = Boolean.parseBoolean(vals[1]);
					break;
				}
			}
		}
	}
	
	/**
	 * Walker anchored to one cell that moves toward the next cell by stepPer percent in its
	 * current direction.
	 */
	public static abstract class MapHuman extends MapValue {
		public static final int STATE_STOP = 0;
		public static final int STATE_WALK = 1;

		public static final int DIRECTION_SOUTH = 0;
		public static final int DIRECTION_NORTH = 1;
		public static final int DIRECTION_EAST = 2;
		public static final int DIRECTION_WEST = 3;
		
		/**
		 * Indexed by the DIRECTION constants: south adds a row, north subtracts one, east adds a
		 * column and west subtracts one.
		 */
		private final static int[] DIRECTION_ADD_ROW = new int[]{ 1, -1,  0,  0};
		private final static int[] DIRECTION_ADD_COL = new int[]{ 0,  0,  1,  -1};
		
		private Map map;
		
		private int state;
		private int direction;
		private int stepPer;
		
		private boolean isVisible;
		
		public MapHuman(MapItem item, Map map) {
			super(item);
			this.isVisible = true;
			this.map = map;
		}
		
		public Map getMap() {
			return map;
		}
		
		/**
		 * Pixel x including the partial step. Example: chipWidth 32, col 5, facing east at stepPer
		 * 50 gives 160 + 32*50/100 = 176.
		 */
		public int getX(){
			int x = getCol() * map.chipWidth;
			return x + (map.chipWidth * stepPer / 100 * DIRECTION_ADD_COL[direction]);
		}
		
		public int getY(){
			int y = getRow() * map.chipHeight;
			return y + (map.chipHeight * stepPer / 100 * DIRECTION_ADD_ROW[direction]);
		}
		
		public int getState() {
			return state;
		}
		
		public void setState(int state) {
			this.state = state;
		}
		
		public int getDirection(){
			return direction;
		}
		
		public void setDirection(int direction){
			this.direction = direction;
		}
		
		public float getStepPer(){
			return stepPer;
		}
		
		/**
		 * Reaching 100 or more completes the step. Progress resets to 0 and the anchor moves one
		 * cell in the current direction, and any excess over 100 is dropped.
		 */
		public void setStepPer(int stepPer){
			this.stepPer = stepPer;
			if(stepPer >= 100){
				this.stepPer = 0;
				addLocation(DIRECTION_ADD_ROW[direction], DIRECTION_ADD_COL[direction]);
			}
		}
		
		public boolean isVisible(){
			return isVisible;
		}
		
		public void setVisible(boolean isVisible) {
			this.isVisible = isVisible;
		}
		
		/**
		 * Picks the frame from walking progress rather than the tick counter. With 4 images,
		 * stepPer 60 gives 4*60/100 = image 2.
		 */
		public Image getAnimationImage(){
			MapItem.AnimationData animeData = getAnimation();
			Image[] anime = animeData != null ? animeData.imgs : null;
			if(anime != null) {
				int frame = anime.length * stepPer / 100 % anime.length;
				return anime[frame];
			}
			else {
				return null;
			}
		}
		
		public MapItem.AnimationData getAnimation() {
			return getItem().getAnimation(getAnimationState());
		}
		
		@Override
		public int getAnimationState() {
			return this.state * 4 + direction;
		}
		
		public void paintAfter(Graphics g, int x, int y, int width, int height, float zoom, Map map) {}
		
		@Override
		public String getShareData() {
			return  super.getShareData() +
					"state=" + state + ";" +
					"direction=" + direction + ";" +
					"stepPer=" + stepPer + ";" +
					"isVisible=" + isVisible + ";";
		}
		
		@Override
		public void setShareData(String data, SharedPreferencesUtil.SharedbleObjectCreator osc) {
			super.setShareData(data, osc);
			String[] fields = data.split(";");
			for(int i = 0; i < fields.length; i++) {
				String[] vals = fields[i].split("=");
				if(vals[0].equals("state")) {
					this.state = Integer.parseInt(vals[1]);
				}
				if(vals[0].equals("direction")) {
					this.direction = Integer.parseInt(vals[1]);
				}
				if(vals[0].equals("stepPer")) {
					this.stepPer = Integer.parseInt(vals[1]);
				}
				if(vals[0].equals("isVisible")) {
					this.isVisible = Boolean.parseBoolean(vals[1]);
				}
			}
		}
		
	}
	
	/**
	 * Describes a placeable kind: its id for saving, image, layer and size in chips. It also holds
	 * flags for selection, listing, side repaint and default removability, plus animations keyed
	 * by state id.
	 */
	public static class MapItem {
		private String id;
		private Image img;
		private int layer;
		private int rows;
		private int cols;
		
		private boolean isSelectable = true;
		private boolean isListable = false;
		private boolean isSideRepaint = false;
		private boolean defaultRemoveable = true;
		private SparseArray<AnimationData> animations = new SparseArray<AnimationData>();

		public MapItem(String id, Image img, int layer, int rows, int cols) {
			this.id = id;
			this.img = img;
			this.layer = layer;
			this.rows = rows;
			this.cols = cols;
		}
		
		public String getId() {
			return id;
		}
		
		public int getLayer(){
			return layer;
		}
		
		public int getChipRows() {
			return rows;
		}
		
		public int getChipCols() {
			return cols;
		}
		
		public boolean isSelectable(){
			return isSelectable;
		}
		
		public void setSelectable(boolean flag){
			isSelectable = flag;
		}
		
		public boolean isListable() {
			return isListable;
		}
		
		public void setListable(boolean isListable) {
			this.isListable = isListable;
		}
		
		public boolean isSideRepaint() {
			return isSideRepaint;
		}
		
		public void setSideRepaint(boolean isSideRepaint) {
			this.isSideRepaint = isSideRepaint;
		}
		
		public boolean getDefaultRemoveable() {
			return this.defaultRemoveable;
		}
		
		public void setDefaultRemoveable(boolean defaultRemoveable) {
			this.defaultRemoveable = defaultRemoveable;
		}

		/**
		 * Receives the map and cell so an override can vary the image. This version returns the
		 * same image for every cell.
		 */
		public Image getImg(Map map, int itemRow, int itemCol) {
			return this.img;
		}
		
		public AnimationData getAnimation(int id) {
			return this.animations.get(id);
		}
		
		public void addAnimation(int id, AnimationData animationData) {
			this.animations.put(id, animationData);
		}
		
		/**
		 * Draws the whole item scaled by zoom and centred on the given point.
		 */
		public void paintPreview(Graphics g, int centerX, int centerY, float zoom, Map map) {
			Image img = getImg(map, 0, 0);
			int w = (int)(getWidth(map) * zoom);
			int h = (int)(getHeight(map) * zoom);
			g.drawImage(img, centerX - w / 2, centerY - h / 2, w, h);
		}
		
		public int getWidth(Map map){
			return getChipCols() * map.chipWidth;
		}
		
		public int getHeight(Map map){
			return getChipRows() * map.chipHeight;
		}
		
		/**
		 * Frame rectangle relative to the anchor cell in map pixels, ticks per image, and the
		 * images. As an inner class, each instance is created through a MapItem instance.
		 */
		public class AnimationData {
			
			int x;
			int y;
			int w;
			int h;
			int frame;
			Image[] imgs;
			
			public AnimationData(int x, int y, int w, int h, int frame, Image... imgs) {
				this.x = x;
				this.y = y;
				this.w = w;
				this.h = h;
				this.frame = frame;
				this.imgs = imgs;
			}
		}
		
	}
}
