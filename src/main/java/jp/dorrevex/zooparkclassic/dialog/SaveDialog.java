/*
 * Shows the save-slot picker. onDialogCreate reads each slot's SharedPreferences into a grid of
 * display strings, then builds one big button per slot plus a cancel button. onPaintPartsFront
 * lays those strings over the slot buttons. Clicking a slot records its index and closes the
 * dialog, while cancel or back records -1. The choice reaches the SaveDialogListener only from
 * closeComplete, after the close has finished, and only when the index is not -1.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.content.SharedPreferences;
import android.graphics.Color;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class SaveDialog extends ZooDialog
{
	public static final String PARAM_DEFAULT_SLOT = "defaultSlot";

	/**
	 * These are cell indices into each saveData row. onPaintPartsFront puts an index below 3 in
	 * the left column and any other in the right, and uses index % 3 to pick the top, middle or
	 * bottom line; CENTER is handled separately.
	 */
	private static final int LEFT_TOP = 0;
	private static final int LEFT_MID = 1;
	private static final int RIGHT_TOP = 3;
	private static final int RIGHT_BOTTOM = 5;
	private static final int CENTER = 6;
	
	private static final int WINDOW_Y = 250;

	/*
	 * 各ボタン情報
	 */
	private String title;
	private SaveDialogListener listener;
	private Image slotImg;
	private Image slotPressImg;
	private Image btImg;
	private Image btPressImg;
	private Image moneyImg;
	private Button[] slot = new Button[3];
	private Button back;
	/*
	 * 表示用データ
	 */
	private String[][] saveData = new String[slot.length][7];
	/*
	 * 日時表示用
	 */
	private Locale locale;


	/**
	 * Holds the slot to report on close, or -1 for cancel. When onDialogCreate gets no defaultSlot
	 * parameter, it keeps its previous value.
	 */
	private int selectSlot;

	public SaveDialog(Game game)
	{
		super(game, R.drawable.window_save, WINDOW_Y);
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> newParam)
	{
		/*
		 * パラメータ
		 */
		if(newParam != null && newParam.get(PARAM_DEFAULT_SLOT) != null)
			selectSlot = (Integer)newParam.get(PARAM_DEFAULT_SLOT);
		/*
		 * データ抽出
		 */
		String[] levelName = Translator.translateArray(R.array.game_level);
		// The locale is built from the translator's language code, so the save timestamp is
		// formatted in the game's language.
		locale = new Locale(Translator.getLanguage().getCode());
		// Clears strings left from a previous opening. Unused cells must stay null, because
		// painting skips null cells and draws the money icon only when LEFT_MID is non-null.
		ArrayUtil.clear(saveData);

		for(int i = 0; i < slot.length; i++) {
			SharedPreferences sp = getMain().getSlotSp(i);
			/*
			 * スロットラベル
			 */
			if(i == Game.SLOT_AUTO_SAVE)
				saveData[i][LEFT_TOP] = Translator.translate(R.string.label_auto_save);
			else
				saveData[i][LEFT_TOP] = "SLOT " + (i + 1);
			// A systime of 0, which is also the default when the key is missing, marks an empty
			// slot. Such a slot gets only its label and the centred no-data text.
			long time = sp.getLong("systime", 0);
			if(time == 0) {
				/*
				 * データなし
				 */
				saveData[i][CENTER] = Translator.translate(R.string.label_nodata);
			} else {
				/*
				 * スロットラベル - レベル
				 */
				saveData[i][LEFT_TOP] += " - " + levelName[sp.getInt("level", 0)];
				/*
				 * xx年xx月
				 */
				final int year = sp.getInt("year", 0);
				final int month = sp.getInt("month", 0);
				saveData[i][RIGHT_TOP] = getMain().getYearsStr(year, month);
				/*
				 * 所持金
				 */
				saveData[i][LEFT_MID] = String.valueOf(sp.getInt("money", 0));
				/*
				 * 更新日時
				 */
				Calendar cal = Calendar.getInstance();
				// The stored systime is used as epoch milliseconds and shown as a long date plus a
				// medium time in the chosen locale.
				cal.setTimeInMillis(time);

				saveData[i][RIGHT_BOTTOM] = DateFormat.getDateTimeInstance(
						DateFormat.LONG, DateFormat.MEDIUM, locale
				).format(cal.getTime());
			}
		}

		/*
		 * 文字列の読み込みを行う。
		 */
		title = Translator.translate(R.string.label_title_save);
		/*
		 * ボタン画像を読み込んでおく。
		 */
		slotImg = createImage(R.drawable.big_button1);
		slotPressImg = createImage(R.drawable.big_button2);
		btImg = createImage(R.drawable.button1);
		btPressImg = createImage(R.drawable.button2);
		moneyImg = createImage(R.drawable.money);
		/*
		 * 各スロット
		 */
		for(int i = 0; i < slot.length; i++) {
			slot[i] = new Button(slotImg);
			slot[i].initPress(slotPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
			// Slots are centred horizontally and stacked 10 pixels apart: slot i's top is windowY
			// + 140 + (slotHeight + 10) * i.
			slot[i].setLocation(
					(this.getWidth() - slotImg.getWidth()) / 2,
					this.getWindowY() + 140 + ( slotImg.getHeight() + 10 ) * i
			);
			slot[i].setPartsListener(this);	
		}
		addParts(slot);
		/*
		 * 戻る
		 */
		back = new Button(btImg);
		back.initLabel(Translator.translate(R.string.label_cancel),
				btImg.getWidth() / 2, btImg.getHeight() / 2,
				40, Color.rgb( 255, 240, 240),
				2, Color.rgb( 80, 0, 0), 10);
		back.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
		// The cancel button's right edge lines up with the right edge of the slot column, and its
		// bottom sits 20 pixels above the window's bottom edge.
		back.setLocation(
				(this.getWidth() - slotImg.getWidth()) / 2 + slotImg.getWidth() - btImg.getWidth(),
				this.getWindowY() + this.getWindowHeight() - 20 - btImg.getHeight()
		);
		back.setPartsListener(this);
		addParts(back);
	}

	/**
	 * リスナーを設定します。
	 * @param listener
	 */
	public void setListener( SaveDialogListener listener)
	{
		this.listener = listener;
	}

	@Override
	/**
	 * 閉じ終わってからイベント実行
	 */
	public void closeComplete()
	{
		if(this.listener != null && this.selectSlot != -1)
			this.listener.selectSaveSlot(selectSlot);
	}

	@Override
	public boolean onBackPressed()
	{
		selectSlot = -1;
		this.closeDialog();
		return true;
	}

	@Override
	public void onDialogLoop()
	{

	}

	@Override
	public void buttonClicked(jp.dorrevex.lib.view.parts.Parts parts, int x, int y, boolean isLongPress)
	{
		/*
		 * ボタン効果音
		 */
		playBtSe();
		/*
		 * セーブ選択時
		 */
		for(int i = 0; i < slot.length; i++)
			if(this.slot[i].equals(parts)) {
				this.selectSlot = i;
				this.closeDialog();
				return;
			}

		/*
		 * キャンセル時
		 */
		if(this.back.equals(parts)) {
			// Cancel reuses the back-key path, so the -1 marker and the close are handled in one
			// place.
			onBackPressed();
			return;
		}
	}

	@Override
	public void onPaint(Graphics g)
	{
		//タイトル
		g.setColor(Const.TITLE_COLOR);
		g.setWeight(2f);
		g.drawString(title,
				this.getWindowX() + this.getWindowWidth() / 2,
				this.getWindowY() + 84, Graphics.CENTER);
	}
	
	@Override
	public void onPaintPartsFront(Graphics g)
	{
		for(int i = 0; i < slot.length; i++) {
			int bx = slot[i].getX();
			// Text moves down 10 pixels while the slot is pressed, the same 10 that was given to
			// initPress.
			int by = slot[i].getY() + ( slot[i].isPress() ? 10 : 0 );
			int bw = slot[i].getWidth();
			int bh = slot[i].getHeight();
			// The money icon sits 30 pixels in from the slot's left edge, vertically centred and
			// lifted 5 pixels. The LEFT_MID text is then pushed right past the icon further down.
			if(saveData[i][LEFT_MID] != null)
				g.drawImage(moneyImg, bx + 30, by + (bh - moneyImg.getHeight()) / 2 - 5);
			for(int j = 0; j < saveData[i].length; j++) {
				if(saveData[i][j] == null)
					continue;
				int drawX, drawY, align = 0;
				/*
				 * drawX, drawY
				 */
				if(j == CENTER) {
					drawX = bx + bw / 2;
					drawY = by + bh / 2;
					align = Graphics.CENTER;
				} else {
					// For example, RIGHT_BOTTOM (5) is not below 3, so it is right-aligned 30
					// pixels in from the right edge, and 5 % 3 = 2 places it 30 pixels above the
					// bottom. RIGHT_TOP (3) gives 3 % 3 = 0, which is the top line.
					if(j < 3) {
						drawX = bx + 30;
						align = Graphics.LEFT;
					} else {
						drawX = bx + bw - 30;
						align = Graphics.RIGHT;
					}
					if(j % 3 == 0 && j != CENTER) {
						drawY = by + 20;
						align |= Graphics.TOP;
					} else if(j % 3 == 1) {
						drawY = by + bh / 2 - 5;
						align |= Graphics.VERTICAL_CENTER;
					} else if(j % 3 == 2) {
						drawY = by + bh - 30;
						align |= Graphics.BOTTOM;
					} else
						drawY = 0;
				}
				/*
				 * 所持金の位置調整
				 */
				if(j == LEFT_MID)
					drawX += moneyImg.getWidth() + 10;

				g.drawStringBorder(saveData[i][j],
						drawX, drawY, align, 40, 2, 10, Color.rgb( 255, 240, 240), Color.rgb( 80, 0, 0));
			}
		}
	}
	
	/**
	 * Receives the chosen slot index, which is never -1, after the dialog has finished closing.
	 */
	public interface SaveDialogListener
	{
		/**
		 * セーブが選択されたかを返します。
		 * @param slot
		 */
		public void selectSaveSlot(int slot);
	}
}
