/*
 * Shows the locally saved top-five scores for three difficulty levels and links them to Google
 * leaderboards through GoogleManager. onCreate reads every saved slot from main.getScoreSp into
 * the texts table once, and the paint methods draw only from that table for the level picked with
 * the three tab buttons. buttonClicked switches tabs, toggles sign-in, or checks data, network and
 * sign-in before submitting the top score and showing the board, or before only showing it.
 * onCreate hides the icons on main and closeComplete shows them again.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.GoogleManager;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.manager.SEManager;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.Dialog;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.lib.view.parts.SelectButton;
import jp.dorrevex.lib.view.parts.listener.ButtonListener;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Main;
import jp.dorrevex.zooparkclassic.R;
import jp.dorrevex.zooparkclassic.Title;

public class RankingDialog extends Dialog implements ButtonListener{

	/**
	 * Optional Integer parameters naming the level and slot to blink; both default to -1, which
	 * matches no row.
	 */
	public static final String PARAM_FLASH_LEVEL = "flashLevel";
	public static final String PARAM_FLASH_INDEX = "flashIndex";

	private static final int ALPHA     = 50;
	private static final int CR        = 0;
	private static final int CG        = 0;
	private static final int CB        = 0;
	/**
	 * Column indexes into each row of texts; FIELD_COUNT is the row length, so a new field needs
	 * an index below it.
	 */
	private static final int FIELD_NUM = 0;
	private static final int FIELD_MONEY = 5;
	private static final int FIELD_RANK = 1;
	private static final int FIELD_POINT         = 2;
	private static final int FIELD_COUNT         = 7;
	private static final int FIELD_ANIMAL_TYPE           = 3;
	private static final int FIELD_POPULAR        = 4;
	private static final int FIELD_TIME= 6;
	private Image windowImg;
	private int windowX;
	private int windowY = 150;
	private String title;

	private Button btSend;
	private Button btView;
	private Button btClose;

	private ImageManager im;
	private GoogleManager gm;
	private SEManager se;

	private Button btGoogle;
	private SelectButton[] levelBt;
	private SelectButton.SelectGroup levelGroup;
	private int level;
	/**
	 * The slot-0 score per level, which is the value submitted to that level's leaderboard.
	 */
	private int[] maxPoint = new int[3];
	private Image coin;
	// [難易度][順位][項目]
	private String[][][] texts = new String[3][][];
	{
		// The instance initializer gives each of the three levels five slots of FIELD_COUNT
		// strings, so texts[level][slot][field] is allocated before onCreate fills it.
		for(int i=0;i<texts.length;i++){
			texts[i] = new String[5][FIELD_COUNT];
		}
	}
	private String[] leaderboardId;
	/**
	 * Incremented once per onMainLoop; onPaintFront uses it to blink the flashed row.
	 */
	private int timeline;
	private Main main;
	private String[] rankName;
	private String[] levelName;
	private int flashLevel;
	private int flashIndex;

	public RankingDialog(Main main){
		this.main = main;
	}

	@Override
	public void closeComplete(){
		super.closeComplete();
		// Restores the icons with the one-argument form on the title screen and with the
		// two-argument form and 0 elsewhere.
		if(main.getCurrentView().getClass().equals(Title.class)){
			main.setIconVisible(true);
		}else{
			main.setIconVisible(true,0);
		}
	}
	@Override
	public final void onCreate(HashMap<String, Object> nextParam){
		super.onCreate(nextParam);

		// Reset on every create so a highlight from an earlier opening does not carry over. The
		// level field is replaced only when PARAM_FLASH_LEVEL is given, so otherwise the last
		// selected tab remains.
		flashLevel = -1;
		flashIndex = -1;

		windowY = 150;
		if(nextParam != null){
			if(nextParam.get(PARAM_FLASH_LEVEL) != null){
				flashLevel = (Integer)nextParam.get(PARAM_FLASH_LEVEL);
				// The dialog opens on the flashed level; the value must be 0 to 2 because it
				// indexes levelBt.
				level = flashLevel;
			}
			if(nextParam.get(PARAM_FLASH_INDEX) != null){
				flashIndex = (Integer)nextParam.get(PARAM_FLASH_INDEX);
			}
		}
		im = (ImageManager)main.getManager(ImageManager.class);
		gm = (GoogleManager)main.getManager(GoogleManager.class);
		se = (SEManager)main.getManager(SEManager.class);
		title = Translator.translate(R.string.label_title_ranking);
		leaderboardId = getMain().getResources().getStringArray(R.array.google_leaderboard);
		levelName = Translator.translateArray(R.array.game_level);
		rankName = Translator.translateArray(R.array.rank_name);

		//画像の読み込み
		coin = im.create(R.drawable.money,this);
		windowImg = im.create(R.drawable.window_ranking,this);
		windowX = (getWidth()-windowImg.getWidth())/2;
		Image btImg = im.create(R.drawable.short_button1,this);
		Image btPressImg = im.create(R.drawable.short_button2,this);
		Image	lvBtImg = im.create(R.drawable.bt_tab,this);
		Image	lvBtPressImg = im.create(R.drawable.bt_tab_press,this);
		//Googleサインインボタン
		btGoogle = new Button(im.create(R.drawable.signin_google,this));
		btGoogle.initPress(im.create(R.drawable.signin_google_press,this));
		// Right-aligned 40 pixels inside the window's right edge and 45 pixels below its top.
		btGoogle.setLocation(windowX+windowImg.getWidth()-40-btGoogle.getWidth(), windowY+45);
		// Sets the label to match the current sign-in state before anything is painted.
		resetGoogleLabel();
		btGoogle.setPartsListener(this);
		addParts(btGoogle);

		//「送信」ボタン
		int btY = windowY+windowImg.getHeight()-btImg.getHeight()-40;
		btSend = new Button(btImg);
		btSend.initPress(btPressImg,0,5);
		btSend.initLabel(Translator.translate(R.string.label_submit), btSend.getWidth()/2, btSend.getHeight()/2,
				40,Color.rgb(255,240,240), 2,Color.rgb(80,0,0), 10);
		btSend.setLocation(windowX+60, btY);
		btSend.setPartsListener(this);
		addParts(btSend);

		//「確認」ボタン
		btView = new Button(btImg);
		btView.initPress(btPressImg,0,5);
		btView.initLabel(Translator.translate(R.string.label_view), btView.getWidth()/2, btView.getHeight()/2,
				40,Color.rgb(255,240,240), 2,Color.rgb(80,0,0), 10);
		btView.setLocation((getWidth()-btView.getWidth())/2, btY);
		btView.setPartsListener(this);
		addParts(btView);

		//「キャンセル」ボタン
		btClose = new Button(btImg);
		btClose.initPress(btPressImg,0,5);
		btClose.initLabel(Translator.translate(R.string.label_cancel), btClose.getWidth()/2, btClose.getHeight()/2,
				40,Color.rgb(255,240,240), 2,Color.rgb(80,0,0), 10);
		btClose.setLocation(windowX+windowImg.getWidth()-btClose.getWidth()-60,btY);
		btClose.setPartsListener(this);
		addParts(btClose);

		//難易度選択ボタン
		levelGroup = new SelectButton.SelectGroup();
		levelBt = new SelectButton[3];
		for(int i=0;i<levelBt.length;i++){
			levelBt[i] = new SelectButton(lvBtImg, lvBtPressImg,0,5,levelGroup);
			levelBt[i].initLabel(levelName[i], lvBtImg.getWidth()/2, lvBtImg.getHeight()/2,
					40,Color.rgb(255,240,240), 2,Color.rgb(80,0,0), 10);
			levelBt[i].setPartsListener(this);
			addParts(levelBt[i]);
		}
		// Each tab is centred above one of the three bottom buttons; btSend's width serves for all
		// three because they share btImg.
		levelBt[0].setLocation(btSend.getX()+(btSend.getWidth()-lvBtImg.getWidth())/2, windowY+150);
		levelBt[1].setLocation(btView.getX()+(btSend.getWidth()-lvBtImg.getWidth())/2, windowY+150);
		levelBt[2].setLocation(btClose.getX()+(btSend.getWidth()-lvBtImg.getWidth())/2, windowY+150);

		// Only this tab starts selected in the shared levelGroup.
		levelBt[level].setSelect(true);

		//スコアの読み込み
		Locale locale = new Locale(Translator.getLanguage().getCode());
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale);
		Calendar cal = Calendar.getInstance();

		ArrayUtil.clear(texts);
		// This loop variable shadows the level field, so the selected tab is not changed by the
		// loading.
		for(int level=0;level<3;level++){
			for(int i=0;i<texts[level].length;i++){
				SharedPreferences sp = main.getScoreSp(level, i);
				int rank = sp.getInt("scRank", 0);
				int point = sp.getInt("scPoint", 0);
				int animalTypeCount = sp.getInt("scAnimalTypeCount", 0);
				int popular = sp.getInt("scPopular", 0);
				int money = sp.getInt("scMoney", 0);
				long time = sp.getLong("scTime",0);
				// Slot 0 is taken as the level's best score.
				if(i==0)maxPoint[level] = point;
				texts[level][i][FIELD_NUM] = String.valueOf(i+1)+".";
				// A stored time of 0 marks an empty slot: only the number and the no-data label
				// are filled, and FIELD_TIME is not set. onPaintFront and the send check read a
				// null FIELD_TIME as no record.
				if(time != 0){
					// The stored rank is used directly as an index into rankName.
					texts[level][i][FIELD_RANK] = rankName[rank];
					texts[level][i][FIELD_POINT] = Translator.translate(R.string.label_point)+String.valueOf(point)+" pt";
					texts[level][i][FIELD_ANIMAL_TYPE] = Translator.translate(R.string.label_animal_type_count)+" "+String.valueOf(animalTypeCount);
					texts[level][i][FIELD_POPULAR] = Translator.translate(R.string.label_popular)+" "+String.valueOf(popular);
					texts[level][i][FIELD_MONEY] = String.valueOf(money);
					cal.setTimeInMillis(time);
					texts[level][i][FIELD_TIME] = df.format(cal.getTime());
				}else{
					texts[level][i][FIELD_RANK] = Translator.translate(R.string.label_nodata);
				}
			}
		}

		main.setIconVisible(false);
	}

	@Override
	public final int getOpenAnimationFrames(){
		return 3;
	}
	@Override
	public final void onOpenAnimationPaint(Graphics g){
		// Fades the backdrop in and grows the window around its centre. With 3 frames, frame 1
		// gives alpha 50*1/3 = 16 and a window one third of full size; frame 3 gives alpha 50 and
		// full size.
		g.setColor(CR,CG,CB,ALPHA*getFrame()/(getOpenAnimationFrames()));
		g.fillRect(0,0,getScreenWidth(),getScreenHeight());
		int w = (windowImg.getWidth() * getFrame())/getOpenAnimationFrames();
		int h = (windowImg.getHeight() * getFrame())/getOpenAnimationFrames();
		g.drawImage(windowImg,
				(getWidth()-w)/2,
				(int)(windowY+(windowImg.getHeight() - h)/2),
				w,h);
	}
	@Override
	public final int getCloseAnimationFrames(){
		return 3;
	}
	@Override
	public final void onCloseAnimationPaint(Graphics g){
		// Reverses the opening: frame 1 gives alpha 50-16 = 34 and a window two thirds of full
		// size, still centred on the same point.
		g.setColor(CR,CG,CB,ALPHA-(ALPHA*getFrame())/(getCloseAnimationFrames()));
		g.fillRect(0,0,getScreenWidth(),getScreenHeight());
		int w = windowImg.getWidth()-(windowImg.getWidth() * getFrame())/getOpenAnimationFrames();
		int h = windowImg.getHeight()-(windowImg.getHeight() * getFrame())/getOpenAnimationFrames();
		g.drawImage(windowImg,
				(getWidth()-w)/2,
				(int)(windowY+(windowImg.getHeight() - h)/2),
				w,h);
	}
	@Override
	public final void onMainLoop(){
		timeline++;
	}
	@Override
	public final void onPaintBack(Graphics g){
		g.setColor(CR,CG,CB,ALPHA);
		g.fillRect(0,0,getScreenWidth(),getScreenHeight());
		g.drawImage(windowImg,
				windowX,windowY,windowImg.getWidth(),windowImg.getHeight());

		g.setColor(Const.TITLE_COLOR);
		g.setWeight(2);
		g.drawStringAutoSize(title,windowX+266,windowY+84,40,450,Graphics.CENTER);
	}
	@Override
	public final void onPaintFront(Graphics g){
		g.setFont(27, 1);
		int left = windowX+40;
		int right = windowX+windowImg.getWidth()-40;
		int lineH = 160;
		int startY = windowY+260;
		// Each slot takes a 160-pixel band starting at windowY+260, with 30-pixel margins. For
		// example, slot 1 has its top at windowY+450, its bottom at windowY+550 and its centre at
		// windowY+500.
		for(int i=0;i<texts[level].length;i++){
			// The flashed row switches colour every five ticks: timeline%10 values of 0 to 4 draw
			// it in the highlight colour and 5 to 9 in the normal text colour.
			if(flashLevel == level && flashIndex == i && timeline%10 < 5){
				g.setColor(120,80,0);
			}else{
				g.setColor(Const.TEXT_COLOR);
			}
			int top = startY+lineH*i+30;
			int bottom = startY+lineH*i+lineH-30;
			int center = (top+bottom)/2;
			g.drawString(texts[level][i][FIELD_NUM],left,top,Graphics.LEFT | Graphics.TOP);
			g.drawString(texts[level][i][FIELD_RANK],left+50,top,Graphics.LEFT | Graphics.TOP);
			// Rows without a stored record show only their number and the no-data label.
			if(texts[level][i][FIELD_TIME] != null){
				g.drawString(texts[level][i][FIELD_POINT],right,top,Graphics.RIGHT | Graphics.TOP);
				g.drawString(texts[level][i][FIELD_ANIMAL_TYPE],left,center,Graphics.LEFT | Graphics.VERTICAL_CENTER);
				// Popularity starts 50 pixels after the animal-type text, measured in the current
				// font.
				g.drawString(texts[level][i][FIELD_POPULAR],left+50+(int)g.stringWidths(texts[level][i][FIELD_ANIMAL_TYPE]),center,Graphics.LEFT | Graphics.VERTICAL_CENTER);
				g.drawString(texts[level][i][FIELD_MONEY],right,center,Graphics.RIGHT | Graphics.VERTICAL_CENTER);
				int mSize = 35;
				// The 35-pixel coin sits 20 pixels left of the right-aligned money text and is
				// vertically centred on the row.
				g.drawImage(coin,
						right - (int)g.stringWidths(texts[level][i][FIELD_MONEY])-20 - mSize,
						center-mSize/2,mSize,mSize);
				g.drawString(texts[level][i][FIELD_TIME],right,bottom,Graphics.RIGHT | Graphics.BOTTOM);
			}
			// A divider is drawn under every slot, including empty ones.
			g.drawLine(left-10, bottom+10, right+10, bottom+10);
		}
	}
	@Override
	public void onTouch(TouchEvent event){}
	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean longTouch){
		// The click sound plays for every part, tabs included.
		se.play(R.raw.bt);
		if (btClose.equals(parts)) {
			closeDialog();
		}else if (btGoogle.equals(parts)) {
			if(gm.isSignIn()){
				gm.signOut();
				// After toggling, the label is set to the opposite action without calling isSignIn
				// again.
				btGoogle.initLabel(Translator.translate(R.string.label_signin), btGoogle.getHeight()+(btGoogle.getWidth()-btGoogle.getHeight())/2, btGoogle.getHeight()/2,
						30,Color.WHITE, 2,Color.rgb(80,0,0), 10);
			}else{
				gm.signIn();
				btGoogle.initLabel(Translator.translate(R.string.label_signout),btGoogle.getHeight()+(btGoogle.getWidth()-btGoogle.getHeight())/2, btGoogle.getHeight()/2,
						30,Color.WHITE, 2,Color.rgb(80,0,0), 10);
			}
		}else {
			for(int i=0;i<levelBt.length;i++){
				if(levelBt[i].equals(parts)){
					// Returns at once, so a tab click never also runs the send or view checks.
					level = i;
					return;
				}
			}
			if(btSend.equals(parts)){
				// The checks run in order: a record in slot 0 of the shown level, then the
				// network, then sign-in. Only the first failing check shows a toast.
				if(texts[level][0][FIELD_TIME] == null){
					main.showToast(Translator.translate(R.string.label_nodata),Toast.LENGTH_SHORT);
				}else if(!NetworkUtil.canConnectionNetwork(getMain())){
					main.showToast(Translator.translate(R.string.msg_network_faild),Toast.LENGTH_SHORT);
				}else if(!gm.isSignIn()){
					main.showToast(Translator.translate(R.string.msg_need_signin_google),Toast.LENGTH_SHORT);
				}else{
					getMain().setKeepThread(true);
					// Submits slot 0's score for the shown level and then opens that level's
					// board; leaderboardId needs one entry per level.
					gm.submitGoogleLeaderboard(leaderboardId[level],maxPoint[level]);
					gm.showGoogleLeaderboard(leaderboardId[level]);
				}
			}
			// Viewing skips the no-data check, so it works even with no saved score on this
			// device.
			if(btView.equals(parts)){
				if(!NetworkUtil.canConnectionNetwork(getMain())){
					main.showToast(Translator.translate(R.string.msg_network_faild),Toast.LENGTH_SHORT);
				}else if(!gm.isSignIn()){
					main.showToast(Translator.translate(R.string.msg_need_signin_google),Toast.LENGTH_SHORT);
				}else{
					getMain().setKeepThread(true);
					gm.showGoogleLeaderboard(leaderboardId[level]);
				}
			}
		}
	}
	@Override
	public void buttonPressed(Parts parts, int x, int y) {}
	@Override
	public void buttonMoved(Parts parts, int x, int y) {}
	@Override
	public void buttonReleased(Parts parts, int x, int y,
			boolean swipe) {}
	@Override
	public void buttonLongPressed(Parts parts, int x, int y) {};
	@Override
	public void buttonCanceled(Parts parts, int x, int y){};
	private void resetGoogleLabel(){
		if(gm.isSignIn()){
			// The label x is the button height plus half of the remaining width: on a 300x80
			// button, 80+110 = 190, the centre of the area to the right of a square as tall as the
			// button.
			btGoogle.initLabel(Translator.translate(R.string.label_signout),btGoogle.getHeight()+(btGoogle.getWidth()-btGoogle.getHeight())/2, btGoogle.getHeight()/2,
					30,Color.WHITE, 2,Color.rgb(80,0,0), 10);
		}else{
			btGoogle.initLabel(Translator.translate(R.string.label_signin),btGoogle.getHeight()+(btGoogle.getWidth()-btGoogle.getHeight())/2, btGoogle.getHeight()/2,
					30,Color.WHITE, 2,Color.rgb(80,0,0), 10);
		}
	}
}
