/*
 * Shows one message in a window with a single OK button, whose text can be replaced through the
 * create parameters. The OK button and the back key both call closeDialog. When closeComplete
 * runs, the registered MsgDialogListener, if any, receives choiceOk, so the listener cannot tell
 * which of the two closed the dialog.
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

public class MsgDialog extends ZooDialog{

	public static final String PARAM_MSG = "msg";
	public static final String PARAM_LABEL_OK = "labelOk";

	private static final int WINDOW_Y = 400;

	private String msg = "";
	private Button ok;
	private String lbOk;

	private Image btImg;
	private Image btPressImg;

	private MsgDialogListener listener;

	public MsgDialog(Game game) {
		super(game, R.drawable.window_msg, WINDOW_Y);
	}
	@Override
	public void onDialogCreate(HashMap<String, Object> nextParam){
		// The translated default is set first, so a null map or a missing labelOk entry keeps it.
		lbOk = Translator.translate(R.string.label_ok);
		if(nextParam != null){
			if(nextParam.get(PARAM_MSG) != null)msg = (String)nextParam.get(PARAM_MSG);
			if(nextParam.get(PARAM_LABEL_OK) != null)lbOk = (String)nextParam.get(PARAM_LABEL_OK);
		}

		//OKボタンの生成
		btImg = createImage(R.drawable.button1);
		btPressImg = createImage(R.drawable.button2);
		ok = new Button(btImg);
		ok.initLabel(lbOk, btImg.getWidth()/2, btImg.getHeight()/2,
				40,Color.rgb(255,240,240), 2,Color.rgb(80,0,0), 10);
		ok.initPress(btPressImg, 0, 10,Color.rgb(255,240,240), Color.rgb(80,0,0));
		// Centred horizontally and placed 20 pixels below getWindowHeight plus WINDOW_Y.
		ok.setLocation((getWidth()-btImg.getWidth())/2, getWindowHeight()+WINDOW_Y+20);
		ok.setPartsListener(this);
		addParts(ok);

		//メッセージの表示
		initTextView(36,52,669,397);
		setTextViewMsg(msg);
	}

	public void setListener(MsgDialogListener listener){
		this.listener = listener;
	}

	@Override
	public void onDialogLoop() {}
	@Override
	public void onPaint(Graphics g) {}
	@Override
	public void closeComplete(){
		// With no listener set, the dialog closes without notifying anyone.
		if(listener != null){
			listener.choiceOk();
		}
	}
	@Override
	public boolean onBackPressed(){
		closeDialog();
		return true;
	}
	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean longTouch) {
		playBtSe();
		if (ok.equals(parts)) {
			closeDialog();
		}
	}

	public interface MsgDialogListener{
		void choiceOk();
	}

}
