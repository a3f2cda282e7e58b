/*
 * Holds a tile map as a grid of chip ids plus a list of placed items, and draws both. Chips are
 * registered first, and each add returns a 1-based id. putItem turns that id into a grid cell
 * value for FIELD chips, or into a positioned MapItem for OBJECT and TOP chips. Id 0 marks an
 * empty cell, and removeItem either drops the item covering a cell or writes defaultFieldIndex
 * back into the grid. Scroll offsets are kept clamped to the map's pixel size minus the view size.
 */
package jp.dorrevex.lib.game;

import java.util.ArrayList;

import jp.dorrevex.lib.game.chip.Chip;
import jp.dorrevex.lib.graphics.Graphics;

/**
 * マップやアイテムを管理するクラス.
 */
public class FieldMapController {

	/**
	 * X座標スクロール位置.
	 */
	private int scrollX;

	/**
	 * Y座標スクロール位置.
	 */
	private int scrollY;

	/**
	 * 行数.
	 */
	private int rows;

	/**
	 * 列数.
	 */
	private int cols;

	/**
	 * マップチップサイズ.
	 */
	private int chipSize;

	/**
	 * アイテム物が退いた時にこれを置く.
	 */
	private int defaultFieldIndex = -1;

	/**
	 * マップチップ.
	 */
	private ArrayList<MapChip> mapChips = new ArrayList<MapChip>();
	
	/**
	 * オブジェクトチップ.
	 */
	private ArrayList<MapItem> items = new ArrayList<MapItem>();

	/**
	 * フィールドマップ(ID).
	 */
	private int[][] fields;

	/**
	 * 描画領域の幅.
	 */
	private int viewWidth;

	/**
	 * 描画領域の高さ.
	 */
	private int viewHeight;

	public FieldMapController(
			int rows,
			int cols,
			int chipSize,
			int viewWidth,
			int viewHeight) {
		this.rows = rows;
		this.cols = cols;
		this.chipSize = chipSize;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		// Cells start at 0, which drawFields paints as a black square.
		this.fields = new int[rows][cols];
	}

	public int getScrollX() {
		return this.scrollX;
	}

	public void setScrollX(int scrollX) {
		// Clamped to 0..cols*chipSize-viewWidth. For example, 20 columns of 32-pixel chips in a
		// view 240 wide gives a range of 0..400.
		this.scrollX = Math.max(Math.min(scrollX, cols * chipSize - viewWidth), 0);
	}

	public int getScrollY() {
		return this.scrollY;
	}

	public void setScrollY(int scrollY) {
		// Same clamp as setScrollX, and max is applied last, so a map shorter than the view gives
		// 0. Example: 15 rows of 32 pixels in a view 320 high allow 0..160.
		this.scrollY = Math.max(Math.min(scrollY, rows * chipSize - viewHeight), 0);
	}
	
	public void setScroll(int scrollX, int scrollY) {
		setScrollX(scrollX);
		setScrollY(scrollY);
	}
	
	public void addScroll(int scrollX, int scrollY) {
		// Adds the delta to the current offset and then clamps, so repeated scrolling stops at the
		// edges.
		setScrollX(this.scrollX + scrollX);
		setScrollY(this.scrollY + scrollY);
	}
	
	public int addMapTopObject(Chip chip, int rows, int cols) {
		MapChip mapChip = new MapChip(ChipType.TOP, chip, rows, cols);
		this.mapChips.add(mapChip);
		// The list size after adding is the new chip's 1-based id; putItem and drawFields subtract
		// 1 to reach its slot.
		return mapChips.size();
	}
	
	public int addMapObject(Chip chip, int rows, int cols) {
		MapChip mapChip = new MapChip(ChipType.OBJECT, chip, rows, cols);
		this.mapChips.add(mapChip);
		return mapChips.size();
	}

	public int addMapChip(Chip chip) {
		MapChip mapChip = new MapChip(ChipType.FIELD, chip, 1, 1);
		this.mapChips.add(mapChip);
		return mapChips.size();
	}

	public void setDefaultFieldIndex(int defaultFieldIndex) {
		this.defaultFieldIndex = defaultFieldIndex;
	}
	
	/**
	 * アイテムをマップに置きます.
	 * @param index アイテムの直前に設定されたIDを指定してください
	 * @param row 行位置
	 * @param col 列位置
	 */
	public void putItem(int index, int row, int col) {
		// A zero or negative id clears the cell instead of placing anything.
		if (index <= 0) {
			removeItem(row, col);
			return;
		}
		
		// An id above the number of registered chips makes get throw.
		MapChip mapChip = mapChips.get(index - 1);
		switch (mapChip.type) {
		case FIELD:
			// Field ids go straight into the grid, replacing whatever id the cell held.
			fields[row][col] = index;
			break;
		case OBJECT:
		case TOP:
			// Object and top chips become items anchored at row, col, and several items may share
			// a cell.
			items.add(new MapItem(mapChip, row, col));
			break;
		}
	}
	
	public void removeItem(int row, int col) {
		// Only the first item in placement order whose area covers the cell is removed, and the
		// grid is then left unchanged.
		for (int i = 0; i < items.size(); i++) {
			MapItem item = items.get(i);
			// skip items whose area does not cover the given cell
			if (item.row > row || item.row + item.mapChip.rows <= row)
				continue;
			// Example: an item at col 3 whose chip is 2 columns wide covers cols 3 and 4, so a
			// request for col 5 skips it.
			if (item.col > col || item.col + item.mapChip.cols <= col)
				continue;
			items.remove(i);
			return;
		}
		
		// Reached only when no item covered the cell; the initial -1 leaves the grid as it is.
		if (defaultFieldIndex >= 0)
			fields[row][col] = defaultFieldIndex;
	}
	
	public void drawFields(Graphics g) {
		for (int row = 0; row < fields.length; row++) {
			for (int col = 0; col < fields[row].length; col++) {
				int x = col * chipSize;
				int y = row * chipSize;
				
				// 0 is null chip
				if (fields[row][col] == 0) {
					g.setColor(0, 0, 0);
					g.fillRect(x, y, chipSize, chipSize);
					continue;
				}

				// Stored ids are 1-based, hence the -1.
				MapChip mapChip = mapChips.get(fields[row][col] - 1);
				mapChip.chip.draw(g, x, y);
			}
		}
	}
	
	public void drawItems(Graphics g) {
		// Items are drawn in placement order at the pixel position of their top-left cell.
		for (int i = 0; i < items.size(); i++) {
			MapItem item = items.get(i);
			int x = item.col * chipSize;
			int y = item.row * chipSize;
			item.mapChip.chip.draw(g, x, y);
		}
	}

	/**
	 * マップチップに設定出来る種類を定義します.
	 */
	public static enum ChipType {
		/**
		 * 地面、なにもない領域に設置されます.
		 */
		FIELD,
		/**
		 * オブジェクトのチップ.
		 * アイテムやフィールドオブジェクトなど.
		 */
		OBJECT,
		/**
		 * キャラクター等のさらに上に描画されるもの.
		 */
		TOP;
	}

	/**
	 * マップチップに使用するデータ.
	 */
	public class MapChip {

		/**
		 * 種類.
		 */
		private ChipType type;

		/**
		 * 画像.
		 */
		private Chip chip;

		/**
		 * 行数.
		 */
		private int rows;

		/**
		 * 列数.
		 */
		private int cols;

		/**
		 * コンストラクタ.
		 * @param type
		 * @param chip
		 */
		public MapChip(ChipType type, Chip chip, int rows, int cols) {
			this.type = type;
			this.chip = chip;
			this.rows = rows;
			this.cols = cols;
		}
	}
	
	public class MapItem {
		private MapChip mapChip;
		private int row;
		private int col;
		
		public MapItem(MapChip mapChip, int row, int col) {
			this.mapChip = mapChip;
			this.row = row;
			this.col = col;
		}
	}
}
