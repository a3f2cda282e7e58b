/*
 * Asks a yes/no question: it shows a message and two buttons, labelled with translated yes/no by
 * default or with labels from params. Yes sets isOk to true, while No and the back key set it to
 * false, and each then closes the dialog. closeComplete then calls exactly one of choiceYes or
 * choiceNo on the listener, if one is set.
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

public class YesNoDialog extends ZooDialog {

	public interface YesNoDialogListener {
		void choiceYes();

		void choiceNo();
	}

	public static final String PARAM_MSG = "msg";
	public static final String PARAM_LABEL_YES = "labelYes";
	public static final String PARAM_LABEL_NO = "labelNo";

	private static final int WINDOW_Y = 400;

	private String msg;
	private String lbYes;
	private String lbNo;
	/**
	 * Every close path in this class sets this before calling closeDialog.
	 */
	private boolean isOk;
	private Button ok;
	private Button back;

	private Image btImg;
	private Image btPressImg;

	private YesNoDialogListener listener;

	public YesNoDialog(Game game) {
		super(game, R.drawable.window_msg, WINDOW_Y);
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> params) {
		// The defaults are set before params are read, so labels supplied in params take
		// precedence.
		this.lbYes = Translator.translate(R.string.label_yes);
		this.lbNo = Translator.translate(R.string.label_no);

		if (params != null) {
			if (params.get(PARAM_MSG) != null) {
				// Values must be Strings, or the cast throws ClassCastException.
				this.msg = (String) params.get(PARAM_MSG);
			}
			if (params.get(PARAM_LABEL_YES) != null) {
				this.lbYes = (String) params.get(PARAM_LABEL_YES);
			}
			if (params.get(PARAM_LABEL_NO) != null) {
				this.lbNo = (String) params.get(PARAM_LABEL_NO);
			}
		}

		this.btImg = createImage(R.drawable.button1);
		this.btPressImg = createImage(R.drawable.button2);

		// OK
		this.ok = new Button(btImg);
		ok.initLabel(lbYes, btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		ok.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		// Yes sits 10 px left of centre and No 10 px right of it, both 20 px below the window.
		ok.setLocation(getWidth() / 2 - 10 - btImg.getWidth(), getWindowHeight()
				+ WINDOW_Y + 20);
		ok.setPartsListener(this);
		addParts(ok);

		// キャンセル
		this.back = new Button(btImg);
		back.initLabel(lbNo, btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		back.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		back.setLocation(getWidth() / 2 + 10, getWindowHeight() + WINDOW_Y + 20);
		back.setPartsListener(this);
		addParts(back);

		initTextView(36, 52, 669, 415 - 18);
		this.setTextViewMsg(msg);
	}

	@Override
	public void onDialogLoop() {
	}

	@Override
	public void onPaint(Graphics g) {
	}

	@Override
	public void closeComplete() {
		// Anything other than Yes, including the back key, is reported as choiceNo.
		if (isOk) {
			if (listener != null) {
				listener.choiceYes();
			}
		} else {
			if (listener != null) {
				listener.choiceNo();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		this.isOk = false;
		closeDialog();
		return true;
	}

	public void setListener(YesNoDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
		// The click sound plays before the part is checked, so it sounds for any click.
		playBtSe();

		if (ok.equals(parts)) {
			isOk = true;
			closeDialog();
		} else if (back.equals(parts)) {
			isOk = false;
			closeDialog();
		}
	}

}
