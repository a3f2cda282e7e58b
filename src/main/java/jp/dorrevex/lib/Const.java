/*
 * Shared constants: layout size values, key names for saved map state, and Japanese dialog texts
 * that AdManager passes through Translator.translate before showing its fallback exit dialog.
 */
package jp.dorrevex.lib;

public interface Const {
	public static final int FP = -1;			// FILL_PARENT
	public static final int WC = -2;			// WRAP_CONTENT

	// 保存用キー
	public static final String SAVE_MAP_SCROLL_X = "scrollX";				// スクロールX
	public static final String SAVE_MAP_SCROLL_Y = "scrollY";				// スクロールY
	public static final String SAVE_MAP_ZOOM = "zoom";						// 拡大率
	public static final String SAVE_MAP_FIELDS = "fields";					// フィールドデータ
	public static final String SAVE_MAP_OBJECTS = "objects";				// 建物データ
	public static final String SAVE_MAP_HUMANS = "humans";					// 人データ
	public static final String SAVE_MAP_SELECT_ROW = "selectRow";			// 選択セルのrow
	public static final String SAVE_MAP_SELECT_COL = "selectCol";			// 選択セルのcol
	public static final String SAVE_MAP_SELECT_ITEM_LAYER = "selectItemLayer";// 選択アイテムのlayer
	public static final String SAVE_MAP_SELECT_ITEM_ROW = "selectItemRow";	// 選択アイテムのrow
	public static final String SAVE_MAP_SELECT_ITEM_COL = "selectItemCol";	// 選択アイテムのcol

	// ダイアログ
	public static final String DIALOG_EXIT = "終了";
	/**
	 * The dialog texts serve as keys into Translator.translate, so each must stay equal to the key
	 * the translator expects.
	 */
	public static final String DIALOG_YES = "はい";
	public static final String DIALOG_NO = "いいえ";
	public static final String DIALOG_CANCEL = "キャンセル";
	/**
	 * AdManager uses this as the message of the exit confirmation shown when no exit ad could be
	 * displayed.
	 */
	public static final String DIALOG_MSG_EXIT = "終了しますか？";
}
