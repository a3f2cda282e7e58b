/*
 * A modal dialog that lets the player split a value between money and study: per is the study
 * share in percent, and the money share is shown as 100 - per. The player can change per by
 * dragging the slider along the scroll bar, tapping the left and right arrows, or holding an
 * arrow, which onDialogLoop repeats after a delay. Every step is 10, and per is clamped to 0..100.
 * OK or Cancel closes the dialog, and closeComplete passes the final value to the listener only
 * after OK.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class StudyPerDialog extends ZooDialog {

	public interface StudyPerDialogListener {
		void changePer(int per);
	}

	/**
	 * Vertical offset of the window, passed to the superclass. It also anchors the button row and
	 * the scroll bar.
	 */
	private static final int WINDOW_Y = 500;
	/**
	 * Offset from WINDOW_Y to the vertical centre line shared by the scroll bar, the slider and
	 * both arrows.
	 */
	private static final int SCROLLBAR_Y = 350;
	public static final String PARAMS_PER = "per";

	private int per;
	private String title;
	private String charge;
	private String study;
	/**
	 * Set by OK, Cancel and the back key before closing. closeComplete reads it to decide whether
	 * to report per.
	 */
	private boolean isOk;
	private Button ok;
	private Button back;

	private Image leftImg;
	private Image leftPressImg;
	private Image rightImg;
	private Image rightPressImg;
	private Button left;
	private Button right;

	private Image btImg;
	private Image btPressImg;

	private Image sliderImg;
	private Image scrollBarImg;
	private Button slider;
	/**
	 * sliderX and sliderW describe the track that per maps onto. It is inset 10 px from each end
	 * of the bar image, because sliderW is the bar width minus 20.
	 */
	private int barX;
	private int sliderX;
	private int sliderW;
	/**
	 * True only between a press on the slider and its release or cancel. While it is false,
	 * buttonMoved ignores moves.
	 */
	private boolean isDrag;
	/**
	 * 0 when no arrow is held. A press sets it to 1, and onDialogLoop counts it up to trigger the
	 * auto-repeat.
	 */
	private int pressTime;

	private StudyPerDialogListener listener;

	public StudyPerDialog(Game game) {
		super(game, R.drawable.window_msg, WINDOW_Y);
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> params) {
		if (params != null) {
			if (params.get(PARAMS_PER) != null) {
				// A value under "per" that is not an Integer throws ClassCastException here.
				per = (Integer) params.get(PARAMS_PER);
			}
		}

		this.title = Translator.translate(R.string.label_study_per);
		this.charge = Translator.translate(R.string.label_in_money);
		this.study = Translator.translate(R.string.label_study);

		this.scrollBarImg = createImage(R.drawable.scroll_bar);
		this.sliderImg = createImage(R.drawable.slider);
		this.leftImg = createImage(R.drawable.arrow_left);
		this.leftPressImg = createImage(R.drawable.arrow_left_press);
		this.rightImg = createImage(R.drawable.arrow_right);
		this.rightPressImg = createImage(R.drawable.arrow_right_press);
		this.btImg = createImage(R.drawable.button1);
		this.btPressImg = createImage(R.drawable.button2);
		// Example: with a dialog width of 720 and a bar width of 500, barX is 110, sliderW is 480
		// and sliderX is 120.
		this.barX = (getWidth() - scrollBarImg.getWidth()) / 2;
		this.sliderW = scrollBarImg.getWidth() - 20;
		this.sliderX = (getWidth() - sliderW) / 2;

		// OK
		this.ok = new Button(btImg);
		ok.initLabel(Translator.translate(R.string.label_commit),
				btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		ok.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		// OK sits 10 px left of centre and Cancel 10 px right of it. Both are 20 px below the
		// bottom of the window.
		ok.setLocation(getWidth() / 2 - 10 - btImg.getWidth(), getWindowHeight()
				+ WINDOW_Y + 20);
		ok.setPartsListener(this);
		addParts(ok);

		// キャンセル
		this.back = new Button(btImg);
		back.initLabel(Translator.translate(R.string.label_cancel),
				btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		back.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		back.setLocation(getWidth() / 2 + 10, getWindowHeight() + WINDOW_Y + 20);
		back.setPartsListener(this);
		addParts(back);

		// Slider
		slider = new Button(sliderImg);
		slider.setPartsListener(this);
		// Needs slider, sliderX and sliderW to be set already, because it places the slider from
		// per.
		resetSliderLoc();
		addParts(slider);

		// LEFT/RIGHT
		left = new Button(leftImg);
		left.initPress(leftPressImg);
		// Puts the left arrow 20 px outside the bar's left end, vertically centred on the bar
		// line. The right arrow mirrors this.
		left.setLocation(
				(getWidth() - scrollBarImg.getWidth()) / 2 - leftImg.getWidth()
						- 20, WINDOW_Y + SCROLLBAR_Y - leftImg.getHeight() / 2);
		left.setPartsListener(this);
		addParts(left);
		right = new Button(rightImg);
		right.initPress(rightPressImg);
		right.setLocation(
				(getWidth() + scrollBarImg.getWidth()) / 2 + 20, WINDOW_Y + SCROLLBAR_Y
						- rightImg.getHeight() / 2);
		right.setPartsListener(this);
		addParts(right);
	}

	public void setListener(StudyPerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDialogLoop() {
		// Holding an arrow keeps stepping the value once the press has lasted a few loops
		if (pressTime > 0 && ++pressTime > Const.KEY_REPEAT_FRAMES) {
			// Clamping back to the threshold makes the condition true again on the next loop. So
			// after the first delay, the value steps by 10 on every loop for as long as the arrow
			// stays held.
			pressTime = Const.KEY_REPEAT_FRAMES;
			// Holding both arrows at once matches neither branch, so the value stays put.
			if (left.isPress() && !right.isPress()) {
				this.per = Math.max(per - 10, 0);
				resetSliderLoc();
			}
			if (right.isPress() && !left.isPress()) {
				this.per = Math.min(per + 10, 100);
				resetSliderLoc();
			}
		}
	}

	@Override
	public void onPaint(Graphics g) {
		g.setFont(40, 2);
		g.setColor(Const.TITLE_COLOR);
		g.drawString(this.title, getWidth() / 2, 600, Graphics.CENTER);

		g.setColor(Const.TEXT_COLOR);
		g.drawString(charge, getWindowX() + 60, 680, Graphics.LEFT | Graphics.TOP);
		// The two percentages always add up to 100. For example, per 30 shows 70% for money and
		// 30% for study.
		g.drawString("" + (100 - per) + "%", getWindowX() + 60, 730, Graphics.LEFT | Graphics.TOP);

		g.drawString(study, getWindowX() + getWindowWidth() - 60, 680, Graphics.RIGHT | Graphics.TOP);
		g.drawString("" + (per) + "%", getWindowX() + getWindowWidth() - 60,
				730, Graphics.RIGHT | Graphics.TOP);

		// ScrollBar
		g.drawImage(scrollBarImg, barX, WINDOW_Y + SCROLLBAR_Y - scrollBarImg.getHeight()
				/ 2);
	}

	@Override
	public boolean onBackPressed() {
		// The back key behaves exactly like Cancel.
		this.isOk = false;
		closeDialog();
		return true;
	}

	@Override
	public void closeComplete() {
		// Reports per only after OK, and only when a listener has been set.
		if (isOk && listener != null) {
			listener.changePer(per);
		}
	}

	@Override
	public void buttonCanceled(Parts parts, int x, int y) {
		isDrag = false;
		pressTime = 0;
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
		// The click sound plays for any part, including the slider and the arrows.
		playBtSe();

		if (ok.equals(parts)) {
			isOk = true;
			closeDialog();
		} else if (back.equals(parts)) {
			isOk = false;
			closeDialog();
		}
	}

	@Override
	public void buttonMoved(Parts parts, int x, int y) {
		if (isDrag) {
			// x is taken as a position relative to the track's left end. With sliderW 480, a touch
			// 170 px in gives 170*100/480 = 35, and (35+5)/10*10 = 40.
			x -= sliderX;
			this.per = x * 100 / sliderW;
			// Rounds to the nearest 10. Positions before or past the track produce values outside
			// 0..100, which the checks below clamp.
			this.per = (per + 5) / 10 * 10;
			if (per < 0) {
				per = 0;
			}
			if (per > 100) {
				per = 100;
			}
			resetSliderLoc();
		}
	}

	@Override
	public void buttonPressed(Parts parts, int x, int y) {
		// Only a press that lands on the slider starts a drag.
		if (slider.equals(parts)) {
			isDrag = true;
		}
		if (left.equals(parts)) {
			this.per = Math.max(per - 10, 0);
			resetSliderLoc();
			// The first step happens immediately on press. Setting pressTime to 1 starts the hold
			// counter in onDialogLoop.
			pressTime = 1;
		} else if (right.equals(parts)) {
			this.per = Math.min(per + 10, 100);
			resetSliderLoc();
			pressTime = 1;
		}
	}

	@Override
	public void buttonReleased(Parts parts, int x, int y, boolean isLongPress) {
		isDrag = false;
		pressTime = 0;
	}

	private void resetSliderLoc() {
		// Centres the slider image at sliderX + sliderW*per/100. For example, per 50 with sliderW
		// 480 puts the centre 240 px into the track.
		slider.setLocation(sliderX + sliderW * per / 100 - sliderImg.getWidth()
				/ 2, WINDOW_Y + SCROLLBAR_Y - sliderImg.getHeight() / 2);
	}

}
