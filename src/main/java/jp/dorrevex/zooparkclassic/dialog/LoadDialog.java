/*
 * Load-game dialog that lists four save slots, read from per-slot SharedPreferences, as big
 * buttons with up to seven text cells each. onCreate fills saveData from the preferences with the
 * slot name, level, in-game year and month, money and the real save time, then builds the slot and
 * cancel buttons. A tap on a slot that holds data records selectSlot and closes the dialog. A long
 * press offers deletion through a yes/no dialog. closeComplete passes the slot to the listener
 * unless selectSlot is -1. Painting draws a dimmed screen and the window image, which scales in
 * and out over three frames, then places each cell's text by its index.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.content.SharedPreferences;
import android.graphics.Color;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.dorrevex.lib.event.DialogEvent;
import jp.dorrevex.lib.event.DialogListener;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.Dialog;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.Main;
import jp.dorrevex.zooparkclassic.R;

/**
 * ロードゲームを行うダイアログ。
 * 
 */
public class LoadDialog extends Dialog implements ButtonListener {
	
	/** 選択スロットパラメータキー(int) */
	public static final String PARAM_DEFAULT_SLOT = "defaultSlot";

	/** 背景色R */
	private static final int CR = 0;

	/** 背景色G */
	private static final int CG = 0;

	/** 背景色B */
	private static final int CB = 0;

	/** 背景色A */
	private static final int ALPHA = 50;

	/** ウィンドウのY座標 */
	private static final int WINDOW_Y = 150;

	/** オプジェクト配置"左上(LeftTop)" */
	private static final int LEFT_TOP = 0;

	/** オプジェクト配置"左中央(LeftMiddle)" */
	private static final int LEFT_MID = 1;

	/** オプジェクト配置"右上(RightTop)" */
	private static final int RIGHT_TOP = 3;

	/** オプジェクト配置"右下(RightBottom)" */
	private static final int RIGHT_BOTTOM = 5;

	/** オプジェクト配置"中央(Center)" */
	private static final int CENTER = 6;

	/** ロードスロット */
	private Button[] slot = new Button[4];
	
	/** スロット画像 */
	private Image slotImg;
	
	/** スロット押下画像 */
	private Image slotPressImg;

	/** 戻るボタン */
	private Button back;

	/** ボタン画像 */
	private Image btImg;

	/** 押下ボタン画像 */
	private Image btPressImg;

	/** リスナ */
	private LoadDialogListener listener;

	/** 選択スロット */
	private int selectSlot;

	/** タイトルラベル */
	private String title;

	/** ウィンドウ画像 */
	private Image windowImg;

	/** セーブデータ */
	private String[][] saveData = new String[slot.length][7];

	/** 金画像 */
	private Image moneyImg;

	/** locale */
	private Locale locale;

	/** イメージ管理 */
	private ImageManager im;

	/** SE管理 */
	private SEManager se;

	@Override
	public Main getMain() {
		// Casts the host, so this dialog must be shown by a Main.
		return (Main)super.getMain();
	}

	/**
	 * イメージ管理を取得する。 なければ自動生成する。
	 * 
	 * @return イメージ管理
	 */
	public ImageManager getImageManager() {
		// The manager is fetched from Main on first use and cached in the field after that.
		if (im == null) {
			im = (ImageManager)getMain().getManager(ImageManager.class);
		}
		return im;
	}

	/**
	 * SE管理を取得する。 なければ自動生成する。
	 * 
	 * @return SE管理
	 */
	public SEManager getSEManager() {
		if (se == null) {
			// Fetched lazily and cached in the same way as the image manager.
			se = (SEManager)getMain().getManager(SEManager.class);
		}
		return se;
	}

	/**
	 * イメージを生成する。
	 * 
	 * @param resId
	 *          イメージリソースID
	 * @return 生成されたイメージ
	 */
	public Image createImage(int resId) {
		// Passes this dialog together with the resource id to the manager.
		return getImageManager().create(resId, this);
	}

	public int getWindowX() {
		// Centres the window horizontally. The size getters read windowImg, so they can only be
		// used after onCreate has loaded it.
		return (getWidth() - getWindowWidth()) / 2;
	}

	public int getWindowY() {
		return WINDOW_Y;
	}

	public int getWindowWidth() {
		return windowImg.getWidth();
	}

	public int getWindowHeight() {
		return windowImg.getHeight();
	}

	@Override
	public void onCreate(HashMap<String, Object> hm) {
		// -- パラメータ取得 --
		if (hm != null) {
			if (hm.get(PARAM_DEFAULT_SLOT) != null) {
				// Without this key, selectSlot keeps its earlier value, which starts at 0.
				selectSlot = (Integer)hm.get(PARAM_DEFAULT_SLOT);
			}
		}

		String[] levelName = Translator.translateArray(R.array.game_level);
		// The locale comes from the translator's language and is used only to format the save
		// timestamps.
		locale = new Locale(Translator.getLanguage().getCode());

		// -- セーブデータ読込 --
		ArrayUtil.clear(saveData);
		// Each slot gets a name in LEFT_TOP, for example "SLOT 3" for index 2. A systime of 0
		// marks the slot as empty, so it shows only the CENTER "no data" text. Otherwise the level
		// name is appended to the name, using the stored level as an index into levelName, and the
		// year string, money and save time fill the other cells.
		for (int i = 0; i < slot.length; i++) {
			SharedPreferences sp = getMain().getSlotSp(i);
			if (i == Game.SLOT_AUTO_SAVE) {
				saveData[i][LEFT_TOP] = Translator.translate(R.string.label_auto_save);
			} else {
				saveData[i][LEFT_TOP] = "SLOT " + (i + 1);
			}
			long time = sp.getLong("systime", 0);
			if (time == 0) {
				saveData[i][CENTER] = Translator.translate(R.string.label_nodata);
			} else {
				saveData[i][LEFT_TOP] += " - " + levelName[sp.getInt("level", 0)];

				int year = sp.getInt("year", 0);
				int month = sp.getInt("month", 0);
				saveData[i][RIGHT_TOP] = getMain().getYearsStr(year, month);

				// Cell 1 (LEFT_MID) is filled only for slots with data, so saveData[i][LEFT_MID] != null
				// is used elsewhere to mean the slot holds a save.
				saveData[i][LEFT_MID] = String.valueOf(sp.getInt("money", 0));

				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(time);
				// Formats the save time as a long date with a medium-length time in the chosen
				// locale.
				saveData[i][RIGHT_BOTTOM] = DateFormat.getDateTimeInstance(
						DateFormat.LONG, DateFormat.MEDIUM, locale).format(c.getTime());
			}
		}

		// -- ラベルロード --
		title = Translator.translate(R.string.label_title_load);

		// -- イメージロード --
		windowImg = createImage(R.drawable.window_load);
		slotImg = createImage(R.drawable.big_button1);
		slotPressImg = createImage(R.drawable.big_button2);
		btImg = createImage(R.drawable.button1);
		btPressImg = createImage(R.drawable.button2);
		moneyImg = createImage(R.drawable.money);

		// -- スロット作成 --
		for (int i = 0; i < slot.length; i++) {
			slot[i] = new Button(slotImg);
			slot[i].initPress(slotPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
			// The slots are centred and stacked 140 pixels below the window top, each one slot
			// height plus 10 pixels apart. Slot 2 therefore sits at WINDOW_Y + 140 + 2 * (height +
			// 10).
			slot[i].setLocation((getWidth() - slotImg.getWidth()) / 2, getWindowY()
					+ 140 + (slotImg.getHeight() + 10) * i);
			slot[i].setPartsListener(this);
		}
		addParts(slot);

		// -- キャンセルボタン --
		back = new Button(btImg);
		back.initLabel(Translator.translate(R.string.label_cancel), btImg
				.getWidth() / 2, btImg.getHeight() / 2, 40, Color.rgb(255, 240, 240), 2,
				Color.rgb(80, 0, 0), 10);
		back.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
		// Right-aligns cancel with the right edge of the slot column, 20 pixels above the window's
		// bottom.
		back.setLocation((getWidth() - slotImg.getWidth()) / 2
				+ slotImg.getWidth() - btImg.getWidth(), getWindowY()
				+ getWindowHeight() - 20 - btImg.getHeight());
		back.setPartsListener(this);
		addParts(back);

		// アイコンの非表示
		getMain().setIconVisible(false);
	}

	/**
	 * set listener
	 * 
	 * @param l
	 */
	public void setListener(LoadDialogListener l) {
		this.listener = l;
	}

	@Override
	public void closeComplete() {
		super.closeComplete();
		
		getMain().setIconVisible(true);
		// -1 means the dialog was cancelled. Only a tap on a slot with data sets a real index.
		if (listener != null && selectSlot != -1) {
			listener.selectLoadSlot(selectSlot);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Set before closeDialog so that closeComplete sees the cancel.
		selectSlot = -1;
		closeDialog();
		return true;
	}

	@Override
	public void buttonCanceled(Parts source, int x, int y) {
		// do nothing.
	}

	@Override
	public void buttonClicked(Parts source, int x, int y, boolean isLongClick) {
		// Slots ignore long clicks, which buttonLongPressed handles instead. The cancel check
		// further down runs for both kinds of click.
		if (!isLongClick) {
			for (int i = 0; i < slot.length; i++) {
				if (slot[i].equals(source)) {
					getSEManager().play(R.raw.bt);
					// A tap on an empty slot plays the sound but does not close the dialog.
					if (saveData[i][LEFT_MID] != null) {
						selectSlot = i;
						closeDialog();
					}
					// Returning once a slot matches skips the cancel check.
					return;
				}
			}
		}
		if (back.equals(source)) {
			getSEManager().play(R.raw.bt);
			onBackPressed();
		}
	}

	@Override
	public void buttonLongPressed(Parts source, int x, int y) {
		for (int i = 0; i < slot.length; i++) {
			if (slot[i].equals(source)) {
				final int index = i;
				// データがある場合、削除ダイアログを表示する。
				if (saveData[i][LEFT_MID] != null) {
					// The message's "#1" is replaced with the slot's quoted label, such as "SLOT
					// 2".
					getMain().showYesNoDialog(
							Translator.translate(R.string.msg_remove_slot).replaceAll("#1",
									"\"" + saveData[i][LEFT_TOP] + "\""),
							new DialogListener() {
								@Override
								public void dialogClosed(DialogEvent e) {
									// A result of 0 is treated as the yes answer. Writing systime
									// 0 uses the same empty marker that onCreate checks. The
									// in-memory cells are then reset to the name and "no data", so
									// the slot shows as empty without reloading.
									if (e.getResult() == 0) {
										SharedPreferences.Editor ed = getMain().getSlotEd(index);
										ed.putLong("systime", 0);
										ed.commit();
										ArrayUtil.clear(saveData[index]);
										if (index == Game.SLOT_AUTO_SAVE) {
											saveData[index][LEFT_TOP] = Translator
													.translate(R.string.label_auto_save);
										} else {
											saveData[index][LEFT_TOP] = "SLOT " + (index + 1);
										}
										saveData[index][CENTER] = Translator
												.translate(R.string.label_nodata);
									}
								}
							});
				}
				return;
			}
		}
	}

	@Override
	public void buttonMoved(Parts source, int x, int y) {
		// do nothing.
	}

	@Override
	public void buttonPressed(Parts source, int x, int y) {
		// do nothing.
	}

	@Override
	public void buttonReleased(Parts source, int x, int y, boolean isLongClick) {
		// do nothing.

	}

	@Override
	public void onMainLoop() {
		// do nothing.
	}

	@Override
	public void onTouch(TouchEvent e) {
		// do nothing.
	}

	@Override
	public final int getOpenAnimationFrames() {
		// The open and close animations each last three frames.
		return 3;
	}

	@Override
	public final void onOpenAnimationPaint(Graphics g) {
		// draw background
		g.setColor(CR, CG, CB, ALPHA * getFrame() / getOpenAnimationFrames());
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

		int w = getWindowWidth() * getFrame()
				/ getOpenAnimationFrames();
		int h = getWindowHeight() * getFrame()
				/ getOpenAnimationFrames();
		g.drawImage(windowImg, (getWidth() - w) / 2, getWindowY()
				+ (getWindowHeight() - h) / 2, w, h);
	}

	@Override
	public final int getCloseAnimationFrames() {
		return 3;
	}

	@Override
	public final void onCloseAnimationPaint(Graphics g) {
		// draw background
		g.setColor(CR, CG, CB, ALPHA - ALPHA * getFrame()
				/ getCloseAnimationFrames());
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

		int w = getWindowWidth()
				- getWindowWidth() * getFrame()
				/ getOpenAnimationFrames();
		int h = getWindowHeight()
				- getWindowHeight() * getFrame()
				/ getOpenAnimationFrames();
		g.drawImage(windowImg, (getWidth() - w) / 2, getWindowY()
				+ (getWindowHeight() - h) / 2, w, h);
	}

	@Override
	public void onPaintBack(Graphics g) {
		// draw background
		g.setColor(CR, CG, CB, ALPHA);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

		// draw window
		g.drawImage(windowImg, getWindowX(), getWindowY(), getWindowWidth(),
				getWindowHeight());

		// draw title
		g.setColor(Const.TITLE_COLOR);
		g.setWeight(2);
		g.drawString(title, getWindowX() + getWindowWidth() / 2, getWindowY() + 84,
				Graphics.CENTER);
	}

	@Override
	public void onPaintFront(Graphics g) {
		// LoadSave showing
		for (int i = 0; i < slot.length; i++) {
			int ax = slot[i].getX();
			// While a slot is pressed, its content drops 10 pixels to match the press offset given
			// to initPress.
			int ay = slot[i].getY() + (slot[i].isPress() ? 10 : 0);
			int aw = slot[i].getWidth();
			int ah = slot[i].getHeight();

			// 金
			if (saveData[i][LEFT_MID] != null) {
				// The money icon appears only on slots that hold data. It is centred vertically
				// and raised 5 pixels to line up with the middle-row text.
				g.drawImage(moneyImg, ax + 30, ay + (ah - moneyImg.getHeight()) / 2
						- 5);
			}
			// 情報
			for (int j = 0; j < saveData[i].length; j++) {
				if (saveData[i][j] != null) {
					int maxWidth = aw - 60;
					int x = 0, y = 0, align = 0;
					// Index 6 (CENTER) is drawn centred on the slot. Indexes 0–2 go in a left
					// column and 3–5 in a right column, 30 pixels in from the edge. index % 3
					// picks the row: top, middle or bottom. For example, RIGHT_BOTTOM (5) lands at
					// x = ax + aw - 30 with 5 % 3 = 2, which is the bottom row. Index 6 is kept
					// out of the top-row test so it keeps its centre y.
					if (j == CENTER) {
						x = ax + aw / 2;
						y = ay + ah / 2;
						align |= Graphics.CENTER;
					} else if (j < 3) {
						x = ax + 30;
						align |= Graphics.LEFT;
					} else {
						x = ax + aw - 30;
						align |= Graphics.RIGHT;
					}
					if (j % 3 == 0 && j != CENTER) {
						y = ay + 20;
						align |= Graphics.TOP;
					} else if (j % 3 == 1) {
						y = ay + ah / 2 - 5;
						align |= Graphics.VERTICAL_CENTER;
					} else if (j % 3 == 2) {
						y = ay + ah - 30;
						align |= Graphics.BOTTOM;
					}

					if (j == LEFT_MID) {
						// Moves the money text past the icon plus a 10-pixel gap.
						x += moneyImg.getWidth() + 10;
					}

					// The text shrinks as needed to fit within the slot width minus 60 pixels.
					g.drawStringBorderAutoSize(saveData[i][j], x, y, align, 40, 2, 10,
							Color.rgb(255, 240, 240), Color.rgb(80, 0, 0), maxWidth);
				}
			}
		}
	}

	/**
	 * ロードダイアログのリスナ
	 * 
	 */
	public interface LoadDialogListener {

		/**
		 * セーブデータを選択した場合呼び出される
		 * 
		 * @param select
		 *          選択されたスロット
		 */
		public void selectLoadSlot(int select);

	}

}
