/*
 * Settings window with a volume slider and four options (auto save, game speed, report view, guest
 * view), all stored through the game's option store. Each option's arrow button records which
 * option is being edited, then opens one shared SelectorDialog positioned below that row. The
 * selector writes the chosen index back under that option name. Dragging the slider updates the
 * volume option, the slider position and both the BGM and SE volumes together. Closing with OK or
 * back ends in closeComplete, which calls the subclass's settingComplete.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.BGMManager;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public abstract class SettingDialog extends ZooDialog
{
	private static final int WINDOW_Y = 300;
	/*
	 * 各ボタン情報
	 */
	private String title;

	private String labelVolume, labelAutoSave, labelGameSpeed, labelViewReport, labelViewGuest;
	private String[] valAutoSave, valGameSpeed, valViewReport, valViewGuest;
	private Image okImg, okPressImg, btImg, btPressImg, sliderImg;
	private Button ok, btAutoSave, btGameSpeed, btViewReport, btViewGuest, slider;
	private int sliderX, sliderW;
	private String editingOptionName;
	private boolean isDrag;
	private BGMManager bgm;
	private SEManager se;

	/**
	 * One selector instance is reused for all four options. editingOptionName must be set before
	 * the selector is shown, because selectValue reads it when the user picks. The picked index is
	 * stored, not the text.
	 */
	private SelectorDialog selectorDialog = new SelectorDialog()
	{
		@Override
		public void selectValue(String selectValue, int selectIndex)
		{
			SettingDialog.this.getGame().setOption(editingOptionName, selectIndex);
		}
	};

	public SettingDialog( Game game)
	{
		super(game, R.drawable.window_setting, WINDOW_Y);
		// The sound managers are fetched once here because the slider changes their volume while
		// dragging.
		bgm = (BGMManager) game.getMain().getManager(BGMManager.class);
		se = (SEManager) game.getMain().getManager(SEManager.class);
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> newParam)
	{
		/*
		 * 文字列の読み込みを行う。
		 */
		labelVolume = Translator.translate(R.string.label_volume);
		labelAutoSave = Translator.translate(R.string.label_auto_save);
		labelGameSpeed = Translator.translate(R.string.label_speed);
		labelViewReport = Translator.translate(R.string.label_report_month);
		labelViewGuest = Translator.translate(R.string.label_view_guest);
		/*
		 * 項目ラベルの読み込み
		 */
		valAutoSave = Translator.translateArray(R.array.setting_auto_save);
		valGameSpeed = Translator.translateArray(R.array.setting_speed);
		valViewReport = Translator.translateArray(R.array.setting_view_report);
		valViewGuest = Translator.translateArray(R.array.setting_view_report);

		title = Translator.translate(R.string.tool_setting);
		/*
		 * ボタン画像を読み込んでおく。
		 */
		okImg = createImage(R.drawable.button1);
		okPressImg = createImage(R.drawable.button2);
		btImg = createImage(R.drawable.arrow_down);
		btPressImg = createImage(R.drawable.arrow_down_press);

		sliderImg = createImage(R.drawable.slider);
		// The slider track is 388 pixels wide and starts 278 pixels in from the window's left
		// edge. Volume 0 to 100 maps linearly across it.
		sliderW = 388;
		sliderX = this.getWindowX() + 278;

		ok = new Button(okImg);
		ok.initLabel(Translator.translate(R.string.label_ok),
				okImg.getWidth() / 2, okImg.getHeight() / 2,
				40, Color.rgb( 255, 240, 240),
				2, Color.rgb( 80, 0, 0), 10);
		ok.initPress(okPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
		// OK is centred horizontally, 20 pixels below the window's lower edge as computed from the
		// WINDOW_Y constant.
		ok.setLocation(
				(this.getWidth() - okImg.getWidth()) / 2,
				this.getWindowHeight() + WINDOW_Y + 20
		);
		ok.setPartsListener(this);
		addParts(ok);
		/*
		 * 各設定ボタン
		 */
		btAutoSave = new Button(btImg);
		btAutoSave.initPress(btPressImg);
		// The four arrow buttons share the same x and sit 89 pixels apart vertically, each beside
		// the label row that onPaint draws.
		btAutoSave.setLocation( this.getWindowX() + 630, this.getWindowY() + 418);
		btAutoSave.setPartsListener(this);
		addParts(btAutoSave);

		btGameSpeed = new Button(btImg);
		btGameSpeed.initPress(btPressImg);
		btGameSpeed.setLocation( this.getWindowX() + 630, this.getWindowY() + 507);
		btGameSpeed.setPartsListener(this);
		addParts(btGameSpeed);

		btViewReport = new Button(btImg);
		btViewReport.initPress(btPressImg);
		btViewReport.setLocation( this.getWindowX() + 630, this.getWindowY() + 596);
		btViewReport.setPartsListener(this);
		addParts(btViewReport);
		
		btViewGuest = new Button(btImg);
		btViewGuest.initPress(btPressImg);
		btViewGuest.setLocation( this.getWindowX() + 630, this.getWindowY() + 685);
		btViewGuest.setPartsListener(this);
		addParts(btViewGuest);

		slider = new Button(sliderImg);
		slider.setPartsListener(this);
		// resetSliderLoc needs slider, sliderX and sliderW to be set, so it runs after they are
		// assigned and before the slider is added.
		resetSliderLoc();
		addParts(slider);
	}

	@Override
	public boolean onBackPressed() {
		this.closeDialog();
		return true;
	}

	@Override
	public void onDialogLoop() {
	}

	@Override
	public void buttonClicked(jp.dorrevex.lib.view.parts.Parts parts, int x, int y,
			boolean isLongPress)
	{
		/*
		 * ボタン効果音
		 */
		playBtSe();
		
		/*
		 *  閉じるクリック時
		 */
		if(this.ok.equals(parts)) {
			this.closeDialog();
		} else {
			int selectW = 300;
			int selectH = 88;
			// The selector list is 300 pixels wide with 88-pixel rows, and its left edge is at
			// windowX + 380 (610 - 300 + 70). Each list starts 42 pixels below its row's centre
			// line.
			int selectX = this.getWindowX() + 610 - selectW + 70;
			if(this.btAutoSave.equals(parts)) {
				editingOptionName = "opAutoSave";
				selectorDialog.setValues(valAutoSave,
						selectX, this.getWindowY() + 454 + 42, selectW, selectH);
				// setValues comes first so that setDefaultIndex, which clears any default value,
				// leaves the option's current index as the highlight.
				selectorDialog.setDefaultIndex(getGame().getOption(editingOptionName));
				getMain().showDialog(selectorDialog);
			}
			if(this.btGameSpeed.equals(parts)) {
				editingOptionName = "opGameSpeed";
				selectorDialog.setValues(valGameSpeed,
						selectX, this.getWindowY() + 542 + 42, selectW, selectH);
				selectorDialog.setDefaultIndex(getGame().getOption(editingOptionName));
				getMain().showDialog(selectorDialog);
			}
			if(this.btViewReport.equals(parts)) {
				editingOptionName = "opViewReport";
				selectorDialog.setValues(valViewReport,
						selectX, this.getWindowY() + 630 + 42, selectW, selectH);
				selectorDialog.setDefaultIndex(getGame().getOption(editingOptionName));
				getMain().showDialog(selectorDialog);
			}
			if(this.btViewGuest.equals(parts)) {
				editingOptionName = "opViewGuest";
				selectorDialog.setValues(valViewGuest,
						selectX, this.getWindowY() + 718 + 42, selectW, selectH);
				selectorDialog.setDefaultIndex(getGame().getOption(editingOptionName));
				getMain().showDialog(selectorDialog);
			}
		}
	}
	
	@Override
	public void buttonPressed(Parts parts, int x, int y)
	{
		// Only a press on the slider starts dragging; a release on any part stops it.
		if(this.slider.equals(parts))
			isDrag = true;
	}
	
	@Override
	public void buttonReleased(Parts parts, int x, int y, boolean isLongPress)
	{
		isDrag = false;
	}

	@Override
	public void buttonMoved(Parts parts, int x, int y)
	{
		if(isDrag) {
			// Volume is the finger's offset along the track as a percentage, clamped to 0..100.
			// For example, x = sliderX + 194 gives 194 * 100 / 388 = 50, and a finger left of the
			// track gives a negative value that is clamped to 0.
			int loc = x - sliderX;
			int volume = (loc * 100) / sliderW;
			if(volume < 0)
				volume = 0;
			if(volume > 100)
				volume = 100;
			getGame().setOption("opVolume", volume);
			// The slider is recentred from the stored option, so it snaps to the clamped value
			// instead of following the finger off the track.
			resetSliderLoc();
			bgm.setVolume(volume / 100f);
			se.setVolume(volume / 100f);
		}
	}

	@Override
	public void onPaint(Graphics g)
	{
		//設定ラベル
		g.setColor(Const.TITLE_COLOR);
		g.setWeight(2f);
		g.drawString(title,
				this.getWindowX() + this.getWindowWidth() / 2,
				this.getWindowY() + 84, Graphics.CENTER);
		//項目タイトル
		g.drawStringAutoSize(labelVolume, //音量
				this.getWindowX() + 146, this.getWindowY() + 278,
				40, 210, Graphics.CENTER);
		g.drawStringAutoSize(labelAutoSave, //オートセーブ
				this.getWindowX() + 146, this.getWindowY() + 454,
				40, 210, Graphics.CENTER);
		g.drawStringAutoSize(labelGameSpeed, //ゲームスピード
				this.getWindowX() + 146, this.getWindowY() + 542,
				40, 210, Graphics.CENTER);
		g.drawStringAutoSize(labelViewReport, //レポート表示
				this.getWindowX() + 146, this.getWindowY() + 630,
				40, 210, Graphics.CENTER);
		g.drawStringAutoSize(labelViewGuest, //お客様表示
				this.getWindowX() + 146, this.getWindowY() + 718,
				40, 210, Graphics.CENTER);
		//音量設定値
		g.setFont(40, 0);
		g.drawString( getGame().getOption("opVolume") + "%",
				this.getWindowX() + 690, this.getWindowY() + 390, Graphics.RIGHT | Graphics.BOTTOM );
		// Each option's stored value is used directly as an index into its label array, so it must
		// stay within that array's range.
		g.drawStringAutoSize(valAutoSave[getGame().getOption("opAutoSave")],
				this.getWindowX() + 610, this.getWindowY() + 454,
				40, 340, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawStringAutoSize(valGameSpeed[getGame().getOption("opGameSpeed")],
				this.getWindowX() + 610, this.getWindowY() + 542,
				40, 340, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawStringAutoSize(valViewReport[getGame().getOption("opViewReport")],
				this.getWindowX() + 610, this.getWindowY() + 630,
				40, 340, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawStringAutoSize(valViewGuest[getGame().getOption("opViewGuest")],
				this.getWindowX() + 610, this.getWindowY() + 718,
				40, 340, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
	}
	
	@Override
	public void closeComplete()
	{
		super.closeComplete();
		// settingComplete runs only after the closing has finished.
		settingComplete();
	}

	private void resetSliderLoc()
	{
		// The slider image is centred on sliderX + sliderW * volume / 100, multiplying before
		// dividing, so 50% lands at sliderX + 194. Its y is fixed at 531 and does not use the
		// window position.
		slider.setLocation( sliderX + sliderW * getGame().getOption("opVolume") / 100
				- sliderImg.getWidth() / 2, 531 - sliderImg.getHeight() / 2);
	}
	
	public abstract void settingComplete();
}
