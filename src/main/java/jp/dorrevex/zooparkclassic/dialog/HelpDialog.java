/*
 * Paged help window that shows one entry at a time from parallel title, text and icon-name arrays,
 * starting at an optional default index. Left and right arrows step through the pages and hide at
 * either end; the text goes to a text view, which resolves its inline images through
 * getTextViewDrawable. onDialogLoop blinks the arrows, and closeComplete calls choiceOk on the
 * listener when one is set. Back presses are consumed without closing, so only the OK button
 * closes the dialog.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.ImageUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class HelpDialog extends ZooDialog{
	private static final int WINDOW_Y = 300;
	private Button ok,left,right;
	private Image btPressImg,btImg;
	private Image[] helpImgs;
	private String title,helpTitles[],helpTexts[];
	/**
	 * selectIndex is set only when the default-index param is present, so a reopened instance
	 * without it starts on the last page viewed.
	 */
	private int selectIndex,time;
	private Image leftImg,rightImg,leftPressImg,rightPressImg;
	private MsgDialogListener listener;
	
	public static final String PARAMS_DEFAULT_INDEX = "defaultIndex";

	public HelpDialog(Game game) {
		super(game, R.drawable.window_help, WINDOW_Y);
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> nextParam) {
		if(nextParam != null){
			if(nextParam.get(PARAMS_DEFAULT_INDEX) != null){
				selectIndex = (Integer)nextParam.get(PARAMS_DEFAULT_INDEX);
			}
		}
		
		title = Translator.translate(R.string.tool_help);
		
		helpTitles = Translator.translateArray(R.array.help_title);
		helpTexts = Translator.translateArray(R.array.help_text);
		// help_title, help_text and help_img are all read with the same selectIndex, so they are
		// expected to line up one to one.
		String[] imgs = getMain().getResources().getStringArray(R.array.help_img);
		helpImgs = new Image[imgs.length];
		for(int i = 0; i < helpImgs.length; i++){
			int id = ImageUtil.getId(imgs[i], getMain());
			helpImgs[i] = createImage(id);
		}
		
		btImg = createImage(R.drawable.button1);
		btPressImg = createImage(R.drawable.button2);
		
		leftImg = createImage(R.drawable.arrow_left);
		leftPressImg = createImage(R.drawable.arrow_left_press);
		
		rightImg = createImage(R.drawable.arrow_right);
		rightPressImg = createImage(R.drawable.arrow_right_press);
		
		ok = new Button(btImg);
		ok.initLabel(Translator.translate(R.string.label_ok), btImg.getWidth()/2, btImg.getHeight()/2, 40f, Color.rgb(255, 240, 240),
				2f,Color.rgb(80, 0, 0), 10);
		ok.initPress(btPressImg,0,10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		ok.setLocation((getWidth()-btImg.getWidth())/2, getWindowHeight()+WINDOW_Y+20);
		ok.setPartsListener(this);
		addParts(ok);
		
		left = new Button(leftImg);
		left.initPress(leftPressImg);
		left.setLocation(10, getWindowHeight()/2+WINDOW_Y);
		left.setPartsListener(this);
		// The arrows are hidden on the first and last pages; every later page change repeats this
		// check.
		left.setVisible(selectIndex != 0);
		addParts(left);
		
		right = new Button(rightImg);
		right.initPress(rightPressImg);
		right.setLocation(getWidth()-10-right.getWidth(), getWindowHeight()/2+WINDOW_Y);
		right.setPartsListener(this);
		right.setVisible(selectIndex != helpTitles.length-1);
		addParts(right);
		
		initTextView(36,212,672,400);
		setTextViewMsg(helpTexts[selectIndex]);
	}

	@Override
	public Drawable getTextViewDrawable(String source) {
		// Source is looked up as a drawable name, and an unknown name yields null. The image is
		// scaled to TEXT_IMG_SIZE high, or 100 for names starting "@drawable/frame", with its
		// width kept in proportion and both multiplied by the screen scale; 200x100 at size 100
		// and scale 1.5 gives 300x150.
		int id = getMain().getResources().getIdentifier(source, "drawable", getMain().getPackageName());
		if(id == 0){
			return null;
		}else{
			Drawable d = getMain().getResources().getDrawable(id);
			float size = Const.TEXT_IMG_SIZE;
			if(source.startsWith("@drawable/frame")){
				size = 100;
			}
			int w = (int)(d.getIntrinsicWidth()*(size/d.getIntrinsicHeight()) * getMain().getScale());
			int h = (int)(size * getMain().getScale());
			d.setBounds(0, 0, w, h);
			
			return d;
		}
	}
	
	public void setListener(MsgDialogListener listener){
		this.listener = listener;
	}
	
	@Override
	public void closeComplete(){
		if(listener != null){
			listener.choiceOk();
		}
	}
	

	@Override
	public boolean onBackPressed() {
		// Returns true without closing, so the back key does nothing while this dialog is shown.
		return true;
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
		playBtSe();
		
		if(ok.equals(parts)){
			closeDialog();
		}
		if(left.equals(parts)){
			// Clamped at the first page, after which the text and both arrows are updated for the
			// new page.
			selectIndex = Math.max(selectIndex - 1, 0);
			setTextViewMsg(helpTexts[selectIndex]);
			left.setVisible(selectIndex != 0);
			right.setVisible(selectIndex != helpTitles.length-1);
		}if(right.equals(parts)){
			selectIndex = Math.min(selectIndex + 1, helpTitles.length-1);
			setTextViewMsg(helpTexts[selectIndex]);
			left.setVisible(selectIndex != 0);
			right.setVisible(selectIndex != helpTitles.length-1);
		}
	}

	@Override
	public void onDialogLoop() {
		// time wraps past 10000, and the arrow alpha flips every 10 loops: 255 for time 0 to 9,
		// then 170 for 10 to 19.
		time++;
		if(time > 10000){
			time = 0;
		}
		if(time/10%2 == 0){
			leftImg.setAlpha(255);
			rightImg.setAlpha(255);
		}else{
			leftImg.setAlpha(170);
			rightImg.setAlpha(170);
		}
	}
	
	@Override
	public void onPaint(Graphics g) {
		g.setFont(40f,2f);
		g.setColor(Const.TITLE_COLOR);
		g.drawString(title, getWindowX()+36+336, getWindowY()+52+32, Graphics.CENTER);
		
		int x = getWindowX()+36+20;
		int y = getWindowY()+148+30;
		
		// The icon is scaled to 50 px high with its width kept in proportion, so an 80x40 image is
		// drawn 100 wide.
		int iconW = (int)(helpImgs[selectIndex].getWidth()*(50f/helpImgs[selectIndex].getHeight()));
		int iconH = 50;
		g.drawImage(helpImgs[selectIndex], x,y-iconH/2,iconW, iconH);
		
		g.setColor(Const.TEXT_COLOR);
		g.drawString(helpTitles[selectIndex], x+iconW,y, Graphics.LEFT | Graphics.VERTICAL_CENTER);
		
	}
	
	public interface MsgDialogListener{
		public void choiceOk();
	}

}
