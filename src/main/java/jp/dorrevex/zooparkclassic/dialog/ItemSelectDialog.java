/*
 * Shows one item at a time from an array passed in at creation, lets the player step through the
 * items with wrapping left and right arrows, and reports the choice once the close finishes.
 * onDialogCreate reads the items and the first selection from the parameter map, loads the images
 * and labels, and builds the buttons. buttonClicked changes selectIndex and the isOk flag, and
 * closeComplete reads both to decide which listener method to call. onDialogLoop makes the arrow
 * images blink, and onPaint draws the current item's preview, name, price, cost and info label.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;
import jp.dorrevex.zooparkclassic.data.Item;

/**
 * アイテムを選択するためのダイアログ
 */
public class ItemSelectDialog extends ZooDialog {
	
	/** アイテムのパラメータキー(Item[]) */
	public static final String PARAM_ITEMS = "items";

	/** 選択中のアイテムのパラメータキー(Item) */
	public static final String PARAM_SELECT_ITEM = "selectItem";

	/** 選択したアイテムの結果キー (Item) **/
	public static final String RESULT_SELECT_ITEM = "selectItem";
	
	/** 選択したアイテムのインデックスの結果キー (Integer) **/
	public static final String RESULT_SELECT_INDEX = "selectIndex";

	/** ウィンドウの開始Y座標 */
	private static final int WINDOW_Y = 300;

	/** リスナ */
	private ItemSelectDialogListener listener;
	
	/** アイテムリスト */
	private Item[] items;
	
	/** 現在選択中のリスト位置 */
	private int selectIndex;

	/** 決定フラグ */
	private boolean isOk;

	/** 決定ボタン */
	private Button ok;

	/** キャンセルボタン */
	private Button back;

	/** ボタン画像 */
	private Image btImg;

	/** 押下ボタン画像 */
	private Image btPressImg;
	
	/** 左ボタン */
	private Button left;
	
	/** 右ボタン */
	private Button right;

	/** 左ボタン画像 */
	private Image leftImg;

	/** 左ボタン押下画像 */
	private Image leftPressImg;

	/** 右ボタン画像 */
	private Image rightImg;

	/** 右ボタン押下画像 */
	private Image rightPressImg;
	
	/** 時間 */
	private int time;
	
	/** 申し込み金額ラベル */
	private String sPRICE_LABEL;
	
	/** 一回あたりの費用ラベル */
	private String sCOST_LABEL;
	
	/** 説明ラベル */
	private String sINFO_LABEL;

	/**
	 * Create new instance.
	 */
	public ItemSelectDialog(Game game) {
		super(game, R.drawable.window_item, WINDOW_Y);
	}

	/**
	 * set listener
	 * 
	 * @param l
	 */
	public void setListener(ItemSelectDialogListener l) {
		this.listener = l;
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> hm) {
		// Reset on every creation so that a reused dialog reports a cancel unless OK is pressed
		// during this showing.
		isOk = false;
		// パラメータ取得
		if (hm != null) {
			if (hm.get(PARAM_ITEMS) != null) {
				// Without an items entry, the array from an earlier creation is kept.
				items = (Item[])hm.get(PARAM_ITEMS);
			}
			// The selection restarts at 0 whenever a map is given. The first item equal to
			// PARAM_SELECT_ITEM then moves it, so for items [A, B, C] with B selected, selectIndex
			// becomes 1. With no match it stays 0.
			selectIndex = 0;
			if (hm.get(PARAM_SELECT_ITEM) != null && items != null) {
				Item item = (Item)hm.get(PARAM_SELECT_ITEM);
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(item)) {
						selectIndex = i;
						break;
					}
				}
			}
		}

		// イメージの読み込み
		btImg = createImage(R.drawable.button1);
		btPressImg = createImage(R.drawable.button2);

		leftImg = createImage(R.drawable.arrow_left);
		leftPressImg = createImage(R.drawable.arrow_left_press);
		rightImg = createImage(R.drawable.arrow_right);
		rightPressImg = createImage(R.drawable.arrow_right_press);
		
		// ラベルの読み込み
		sPRICE_LABEL = Translator.translate(R.string.label_put_price);
		sCOST_LABEL = Translator.translate(R.string.label_cost);
		sINFO_LABEL = Translator.translate(R.string.label_info);

		// 部品作成
		ok = new Button(btImg);
		ok.initLabel(Translator.translate(R.string.label_commit),
				btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		ok.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
		// OK and cancel sit on either side of the horizontal centre with a 20-pixel gap between
		// them, 20 pixels below the window's bottom edge (WINDOW_Y plus the window height).
		ok.setLocation(getWidth() / 2 - 10 - btImg.getWidth(), getWindowHeight() + WINDOW_Y + 20);
		ok.setPartsListener(this);
		addParts(ok);

		back = new Button(btImg);
		back.initLabel(Translator.translate(R.string.label_cancel),
				btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		back.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
		back.setLocation(getWidth() / 2 + 10, getWindowHeight() + WINDOW_Y + 20);
		back.setPartsListener(this);
		addParts(back);
		
		// The arrow buttons are always built, because buttonClicked compares against them, but
		// they are added as parts only when there is more than one item to step through.
		left = new Button(leftImg);
		left.initPress(leftPressImg);
		left.setLocation(10, getWindowHeight() / 2 + WINDOW_Y);
		left.setPartsListener(this);
		
		right = new Button(rightImg);
		right.initPress(rightPressImg);
		right.setLocation(getWidth() - 10 - right.getWidth(), getWindowHeight()/2 + WINDOW_Y);
		right.setPartsListener(this);
		
		if (items != null && items.length > 1) {
			addParts(left);
			addParts(right);
		}
		
		// The text view holds the current item's info, and each arrow step replaces that text.
		initTextView(36, 492, 1344 / 2, 216);
		setTextViewMsg(items[selectIndex].getInfo());
	}
	
	@Override
	public void closeComplete() {
		if (listener != null) {
			if (isOk) {
				// Runs only after the close animation. isOk, set by the OK button, decides whether
				// the listener gets the selection or a cancel.
				listener.selectedItem(items[selectIndex], selectIndex);
			} else {
				listener.cancelItem();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		closeDialog();
		return true;
	}

	@Override
	public void buttonClicked(Parts source, int x, int y, boolean isLongClick) {
		playBtSe();
		// The index and item are stored as results before closing, so the result map and the
		// listener report the same selection.
		if (ok.equals(source)) {
			isOk = true;
			setResult(RESULT_SELECT_INDEX, selectIndex);
			setResult(RESULT_SELECT_ITEM, items[selectIndex]);
			closeDialog();
		} else if (back.equals(source)) {
			isOk = false;
			// Cancel goes through onBackPressed, so the back key and the cancel button share one
			// close path.
			onBackPressed();
		} else {
			if (left.equals(source)) {
				// Adding items.length before subtracting keeps the value non-negative so that %
				// wraps around. With 3 items, index 0 becomes (0 + 3 - 1) % 3 = 2.
				selectIndex = (selectIndex + items.length - 1) % items.length;
				setTextViewMsg(items[selectIndex].getInfo());
			}
			if (right.equals(source)) {
				// This wraps from the last item to the first. With 3 items, index 2 becomes 3 % 3
				// = 0.
				selectIndex = (selectIndex + 1) % items.length;
				setTextViewMsg(items[selectIndex].getInfo());
			}
		}
	}

	@Override
	public void onDialogLoop() {
		// The counter goes back to 0 above 10000 so it stays bounded. The arrows switch alpha
		// every 10 frames: frames 0–9 are at 255 and frames 10–19 are at 170 (255 * 2 / 3).
		time++;
		if (time > 10000) time = 0;
		if ((time/10) % 2 == 0) {
			leftImg.setAlpha(255);
			rightImg.setAlpha(255);
		} else {
			leftImg.setAlpha(255 * 2 / 3);
			rightImg.setAlpha(255 * 2 / 3);
		}
	}

	@Override
	public void onPaint(Graphics g) {
		Item item = items[selectIndex];
		
		// Anti-aliasing is turned off only for the preview and turned back on before any text is
		// drawn.
		g.setAntiAlias(false);
		item.paintPreview(g, getWindowX() + 544, 604, 4, getGame().getMap());
		g.setAntiAlias(true);
		
		g.setFont(40, 1);
		g.setColor(Color.BLACK);
		g.drawStringAutoSize(item.getName(), getWidth() / 2, 784 - 400, 40, 1320 / 2, Graphics.CENTER);
		
		// The labels are left-aligned 66 pixels inside the window. Their values are right-aligned
		// at 318 pixels in, one row below each label.
		g.drawStringAutoSize(sPRICE_LABEL, getWindowX() + 66, 948/2, 40, 504/2, Graphics.LEFT | Graphics.VERTICAL_CENTER);
		g.drawString(String.valueOf(item.getPrice()), getWindowX() + 636/2, 1080/2, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		
		g.drawStringAutoSize(sCOST_LABEL, getWindowX() + 66, 1212/2, 40, 504/2, Graphics.LEFT | Graphics.VERTICAL_CENTER);
		g.drawString(String.valueOf(item.getCost()), getWindowX() + 636/2, 1348/2, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		
		g.drawStringAutoSize(sINFO_LABEL, getWindowX() + 66, 1520/2, 40, 504/2, Graphics.LEFT | Graphics.VERTICAL_CENTER);
	}

	/**
	 * アイテムダイアログのリスナ
	 * 
	 */
	public interface ItemSelectDialogListener {

		/**
		 * アイテムを選択した場合呼び出される
		 * 
		 * @param item
		 *            選択されたアイテム
		 * @param index
		 *            選択されたアイテムインデックス
		 */
		public void selectedItem(Item item, int index);

		/**
		 * アイテムキャンセルされた場合呼び出される
		 */
		public void cancelItem();
	}

}
