/*
 * Builds and runs the title screen: a column of six translated menu buttons, plus language, Google
 * sign-in and hints buttons along the bottom, all placed in create. Every button reports to
 * buttonClicked, which opens the stage selector, load or ranking dialog, checks network and
 * sign-in before showing achievements, or starts the Game view. Game is started with a "level"
 * entry, and from the load dialog also a "loadSlot" entry. The view registers itself with the
 * Google manager, so each sign-in, sign-out or failure callback rebuilds the Google button label
 * through resetGoogleLabel. afterViewIn shows the bars, banner and icons, and beforeViewOut hides
 * them again.
 */
package jp.dorrevex.zooparkclassic;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.GoogleManager;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.manager.listener.GoogleGameListener;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.Dialog;
import jp.dorrevex.lib.view.ScreenEffect;
import jp.dorrevex.lib.view.View;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;
import jp.dorrevex.zooparkclassic.dialog.LoadDialog;
import jp.dorrevex.zooparkclassic.dialog.RankingDialog;
import jp.dorrevex.zooparkclassic.dialog.SelectorDialog;

/**
 * タイトルビュー。
 * 
 * <ul>
 * <li>game - ゲームビューを<b>起動</b>します</li>
 * </ul>
 */
public class Title extends View 
								implements ButtonListener, LoadDialog.LoadDialogListener, GoogleGameListener{

	/** バージョン */
	private String versionName;
	/** 著作権 */
	private String copyright;
	
	private ImageManager im;
	private GoogleManager gm;
	private SEManager se;
	
	/** タイトル背景 */
	private Image bg;
	/** ボタン画像 */
	private Image btImg, btPressImg;
	
	/** ボタン一覧 */
	private Button[] buttons;
	/** 言語ボタン */
	private Button btTranslate;
	/** Googleボタン */
	private Button btGoogle;
	/** ヒントページボタン */
	private Button btHints;
	
	/** ロードダイアログ */
	private LoadDialog loadDialog;
	/** ランキングダイアログ */
	private RankingDialog rankingDialog;
	/** ステージ選択 */
	private SelectorDialog selectorDialog;
	
	/** 
	 * initialize the view
	 */
	@Override
	public void create(HashMap<String, Object> nextParam){
		super.create(nextParam);
		
		versionName = "Ver."+getMain().getVersionName();
		copyright = getMain().getString(R.string.copyright);
		im = (ImageManager) getMain().getManager(ImageManager.class);
		se = (SEManager) getMain().getManager(SEManager.class);
		gm = (GoogleManager) getMain().getManager(GoogleManager.class);
		// Must come before resetGoogleLabel and before any sign-in, because the callbacks at the
		// end of the class are what refresh the button label.
		gm.setGoogleListener(this);
		
		bg= im.create(R.drawable.title, this);
		btImg = im.create(R.drawable.button1, this);
		btPressImg = im.create(R.drawable.button2, this);
		
		// The order of these labels fixes the indexes tested in buttonClicked: 0 start, 1
		// continue, 2 ranking, 3 achievements, 4 other, 5 exit.
		String[] labels = new String[]{
				Translator.translate(R.string.label_title_start),
				Translator.translate(R.string.label_title_continue),
				Translator.translate(R.string.label_title_ranking),
				Translator.translate(R.string.label_title_achievement),
				Translator.translate(R.string.label_title_other),
				Translator.translate(R.string.label_title_exit)
		};
		
		buttons = new Button[labels.length];
		for(int i=0; i<buttons.length; i++){
			buttons[i] = new Button(btImg);
			buttons[i].initLabel(labels[i], btImg.getWidth()/2, btImg.getHeight()/2, 
					40, Color.rgb(255,240,240), 2, Color.rgb(80,0,0), 10);
			buttons[i].initPress(btPressImg, 0, 10, Color.rgb(255,240,240), Color.rgb(80,0,0));
			// Centred horizontally and stacked 120 px apart from y=550, so the exit button (index
			// 5) sits at y=1150.
			buttons[i].setLocation((getWidth() - btImg.getWidth())/2, 550 + i*120);
			buttons[i].setPartsListener(this);
		}
		addParts(buttons);
		

		// The bottom row sits at y=1300, with the Google button placed 10 px to the right of this
		// one at the same height.
		btTranslate = new Button(im.create(R.drawable.translate, this));
		btTranslate.initPress(im.create(R.drawable.translate_press, this));
		btTranslate.setLocation(100, 1300);
		btTranslate.setPartsListener(this);
		addParts(btTranslate);
		
		btGoogle = new Button(im.create(R.drawable.signin_google, this));
		btGoogle.initPress(im.create(R.drawable.signin_google_press, this));
		btGoogle.setLocation(btTranslate.getX()+btTranslate.getWidth() +10, 
				btTranslate.getY());
		// Has to run after btGoogle exists, because the label position is computed from that
		// button's width and height.
		resetGoogleLabel();
		btGoogle.setPartsListener(this);
		addParts(btGoogle);
		
		btHints = new Button(im.create(R.drawable.bt_hints, this));
		btHints.initPress(im.create(R.drawable.bt_hints_press, this), 0, 2);
		// Right-aligned, so the button's right edge ends 90 px from the screen edge
		// (width-100+10).
		btHints.setLocation(getWidth()-100-btHints.getWidth()+10, btGoogle.getY());
		btHints.initLabel(Translator.translate(R.string.label_hints), 
				btHints.getWidth()/2, btHints.getHeight()/2, 
				30, Color.WHITE, 2, Color.rgb(80,0,0), 10);
		btHints.setPartsListener(this);
		addParts(btHints);

		
		
		
		
		loadDialog = new LoadDialog();
		loadDialog.setListener(this);
		rankingDialog = new RankingDialog(getMain());
		// The chosen index, not the shown text, becomes the "level" parameter handed to the new
		// Game view.
		selectorDialog = new SelectorDialog(){
			@Override
			public void selectValue(String selectValue, int selectIndex){
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("level", selectIndex);
				getMain().changeView(new Game(), ScreenEffect.BLACK_OUT, hm);
			}
		};

	}

	/**
	 * back key
	 */
	@Override
	public boolean onBackPressed(){
		// Returning true consumes the back key, so it only opens the exit prompt.
		getMain().showExit();
		return true;
	}

	@Override
	public void onCloseDialog(Dialog dialog) {
		// Dialogs shown from this screen bring the icons back when they close.
		getMain().setIconVisible(true);
	}

	@Override
	public void buttonPressed(Parts parts, int x, int y) {
		
	}

	@Override
	public void buttonMoved(Parts parts, int x, int y) {
		
	}

	@Override
	public void buttonReleased(Parts parts, int x, int y, boolean isLongPress) {
		
	}

	@Override
	public void buttonLongPressed(Parts parts, int x, int y) {
		
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
		// Buttons are matched by equality in this fixed order; anything not matched by the menu or
		// language buttons falls through to the Google and hints checks.
		if(buttons[0].equals(parts)){
			se.play(R.raw.title_bt);
			// A 400 px wide selector, centred and placed just under the start button, lists the
			// translated game levels.
			selectorDialog.setValues(Translator.translateArray(R.array.game_level), 
					(getWidth() - 400) / 2, 
					buttons[0].getY() + buttons[0].getHeight(), 
					400, 100);
			selectorDialog.setDefaultIndex(-1);
			getMain().showDialog(selectorDialog);
		}
		else if(buttons[1].equals(parts)){
			se.play(R.raw.title_bt);
			getMain().showDialog(loadDialog);
		}
		else if(buttons[2].equals(parts)){
			se.play(R.raw.title_bt);
			getMain().showDialog(rankingDialog);
		}
		else if(buttons[3].equals(parts)){
			se.play(R.raw.title_bt);
			// Achievements need both a network connection and a Google sign-in; each missing
			// condition gets its own short toast.
			if(!NetworkUtil.canConnectionNetwork(getMain())){
				getMain().showToast(Translator.translate(R.string.msg_network_faild), Toast.LENGTH_SHORT);
			}
			else if(!gm.isSignIn()){
				getMain().showToast(Translator.translate(R.string.msg_need_signin_google), Toast.LENGTH_SHORT);
			}
			else{
				getMain().setKeepThread(true);
				gm.showGoogleAchievements();
			}
		}
		else if(buttons[4].equals(parts)){
			// Unlike the other menu buttons, this one plays its sound only when the network check
			// passes, and reports failure with an OK dialog instead of a toast.
			if(NetworkUtil.canConnectionNetwork(getMain())){
				se.play(R.raw.title_bt);
				getMain().showWall();
			}
			else{
				getMain().showOkDialog(R.string.msg_network_faild, null);
			}
		}
		else if(buttons[5].equals(parts)){
			se.play(R.raw.title_bt);
			getMain().showExit();
		}
		else if(btTranslate.equals(parts)){
			getMain().showLanguageChangeDialog();
		}
		else{
			// The Google button toggles sign-in state; the label changes later, in the listener
			// callbacks.
			if(btGoogle.equals(parts)){
				if(gm.isSignIn()){
					gm.signOut();
				}
				else{
					gm.signIn();
				}
			}
			if(btHints.equals(parts)){
				// Posted to the main handler, it opens the hints page in a new task through an
				// ACTION_VIEW intent.
				getMain().getHandler().post(new Runnable() {
					@Override
					public void run() {
						Uri uri = Uri.parse("http://hints.example/zoopark_classic/");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getMain().startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void buttonCanceled(Parts parts, int x, int y) {
		
	}

	@Override
	public void selectLoadSlot(int slot) {
		// The level is read from the slot's saved preferences, defaulting to 0, so Game gets both
		// the slot and its level.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("loadSlot", slot);
		hm.put("level", getMain().getSlotSp(slot).getInt("level", 0));
		getMain().changeView(new Game(), ScreenEffect.BLACK_OUT, hm);
		
	}
	
	@Override
	public void afterViewIn(View oldView, HashMap<String, Object> nextParam){
		super.afterViewIn(oldView, nextParam);
		Main main = getMain();
		main.setSelfBarVisible(true);
		main.setBannerVisible(true);
		// Places the two icons at the top-left and top-right corners.
		main.setIconLocation(0, 50, 200, 0, 0, Gravity.LEFT | Gravity.TOP);
		main.setIconLocation(1, 0, 200, 50, 0, Gravity.RIGHT | Gravity.TOP);
		main.setIconVisible(true);
		
		// Asks for a review only when the screen was entered from the Game view.
		if(oldView.getClass().equals(Game.class)){
			main.showRequestReview();
		}
		
	}
	
	@Override
	public void beforeViewOut(View newView, HashMap<String, Object> nextParam){
		// Undoes what afterViewIn turned on, so other views start without the bar, banner or
		// icons.
		super.beforeViewOut(newView, nextParam);
		Main main = getMain();
		main.setSelfBarVisible(false);
		main.setBannerVisible(false);
		main.setIconVisible(false);
	}

	@Override
	public void onTouch(TouchEvent e) {
	}

	@Override
	public void onMainLoop() {
	}

	
	/**
	 * onPaint(first DRAW)
	 */
	@Override
	public void onPaintBack(Graphics g) {
		
		g.drawImage(bg, 0, 0);
		g.drawStringBorder(versionName, getWidth()-150, 500, Graphics.RIGHT | Graphics.TOP, 36, 2, 10, Color.rgb(80, 0, 0), Color.WHITE);
		g.drawStringBorder(copyright, getWidth()/2, 
				getScreenHeight() - 20 - getMain().getFooterHeight(), 
				Graphics.HORIZONTAL_CENTER | Graphics.BOTTOM, 
				36, 2, 10, Color.rgb(80, 0, 0), Color.WHITE);
	}
	
	/**
	 * OnPaint(last DRAW)
	 */
	@Override
	public void onPaintFront(Graphics g) {
	}

	@Override
	public void googleAchievementsLoaded(HashMap<String, Boolean> achievementCompletedMap, GoogleManager manager) {
		// Passes the loaded achievement map straight back to the manager.
		gm.googleAchievementsLoaded(achievementCompletedMap, manager);
	}

	@Override
	public void googleSignInSucceeded(GoogleManager manager) {
		// Each Google callback refreshes the label first, then shows a long toast.
		resetGoogleLabel();
		getMain().showToast(Translator.translate(GoogleManager.MSG_SIGNIN_SUCCESS), Toast.LENGTH_LONG);
	}

	@Override
	public void googleSignInFailed(GoogleManager manager) {
		resetGoogleLabel();
		getMain().showToast(Translator.translate(GoogleManager.MSG_SIGNIN_FAILD), Toast.LENGTH_LONG);
	}

	@Override
	public void googleSignOut(GoogleManager manager) {
		resetGoogleLabel();
		getMain().showToast(Translator.translate(GoogleManager.MSG_SIGNOUT), Toast.LENGTH_LONG);
	}
	
	/**
	 * Sets the label x to height + (width-height)/2, which centres it in the part of the button
	 * right of a square as wide as the button is tall; for a 300x80 button that is 80+110=190.
	 */
	private void resetGoogleLabel(){
		if(gm.isSignIn()){
			btGoogle.initLabel(Translator.translate(R.string.label_signout), 
					btGoogle.getHeight()+(btGoogle.getWidth()-btGoogle.getHeight())/2, 
					btGoogle.getHeight()/2, 30, Color.WHITE, 2, Color.rgb(80,0,0), 10);
		}
		else{
			btGoogle.initLabel(Translator.translate(R.string.label_signin), 
					btGoogle.getHeight()+(btGoogle.getWidth()-btGoogle.getHeight())/2, 
					btGoogle.getHeight()/2, 30, Color.WHITE, 2, Color.rgb(80,0,0), 10);
		}
		
	}

	@Override
	public Main getMain(){
		// Narrows the base view's main object to Main, so the Main-specific calls above need no
		// cast.
		return (Main)super.getMain();
	}
	
}
