/*
 * Shows a coin reward window. On creation it builds a cancel button and one long button for each
 * reward_class entry whose class loads and that the AdManager reports usable. Below those it adds
 * an app-reward button, and below that a collect button. Reward and app buttons save the game on
 * the first tap in each opening, then ask the AdManager to show that reward. The collect button
 * sums the points of the AdManager's incentives and adds them as money, then clears them and
 * saves; with no points it refreshes the incentives instead. onPaint draws the titles and the same
 * summed total beside a coin image.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.ad.AdManager;
import jp.dorrevex.lib.ad.Incentive;
import jp.dorrevex.lib.ad.body.DorrevexReward;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class CoinGetDialog extends ZooDialog{
	private static final int WINDOW_Y = 200;
	private Button ok,getBt,btApp;
	private Button[] bt;
	// index into classNames for each reward button
	private int[] btClassIndex;
	private Image okPressImg,okImg,btPressImg,btImg,coinImg;
	private AdManager ad;
	private Incentive[] ins;
	private String rewardTitle,info,appTitle,getLabel;
	private String[] classNames;
	/**
	 * Reset to false in onDialogCreate and set after the first reward or app tap, so later taps in
	 * the same opening show the reward without saving again.
	 */
	private boolean isSaved;
	
	public CoinGetDialog(Game game) {
		super(game, R.drawable.window_coin, WINDOW_Y);
		ad = (AdManager) game.getMain().getManager(AdManager.class);
		// Fetched once per dialog instance and shared by getPoint, clearPoint and refreshIncentive
		// across every opening.
		ins = ad.getIncentives();
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> nextParam) {
		isSaved = false;
		
		okImg = createImage(R.drawable.button1);
		okPressImg = createImage(R.drawable.button2);
		btImg = createImage(R.drawable.long_button1);
		btPressImg = createImage(R.drawable.long_button2);
		coinImg = createImage(R.drawable.money);
		
		classNames = getMain().getResources().getStringArray(R.array.reward_class);
		String[] labels = Translator.translateArray(R.array.reward_label);
		rewardTitle = Translator.translate(R.string.reward_title);
		appTitle = Translator.translate(R.string.reward_app_title);
		getLabel = Translator.translate(R.string.reward_get_title);
		info = Translator.translate(R.string.reward_info);
		
		ok = new Button(okImg);
		ok.initLabel(Translator.translate(R.string.label_cancel), okImg.getWidth()/2, okImg.getHeight()/2, 40f, Color.rgb(255, 240, 240),
				2f,Color.rgb(80, 0, 0), 10);
		ok.initPress(okPressImg,0,10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		ok.setLocation((getWidth()-okImg.getWidth())/2, getWindowHeight()+WINDOW_Y+20);
		ok.setPartsListener(this);
		addParts(ok);
		
		// The first pass only counts usable classes, so bt and btClassIndex can be sized exactly;
		// names that fail to load are skipped silently in both passes.
		int count = 0;
		for(int i = 0; i < classNames.length; i++){
			try {
				Class cla = Class.forName(classNames[i]);
				if(ad.canUseReward(cla)){
					count++;
				}
			} catch (ClassNotFoundException e) {
			}
		}
		bt = new Button[count];
		btClassIndex = new int[count];
		count = 0;
		for(int i = 0; i < classNames.length; i++){
			try {
				Class cla = Class.forName(classNames[i]);
				if(ad.canUseReward(cla)){
					bt[count] = new Button(btImg);
					bt[count].initLabel(labels[i], btImg.getWidth()/2, btImg.getHeight()/2, 40f, Color.rgb(255, 240, 240),
							2f,Color.rgb(80, 0, 0), 10);
					bt[count].initPress(btPressImg,0,10, Color.rgb(255, 240, 240),
							Color.rgb(80, 0, 0));
					// The row comes from i, the classNames index, not count, so a skipped class
					// leaves an empty gap; with button height 100 and i = 2, y = 110*2 + 140 + 200
					// = 560.
					bt[count].setLocation((getWidth()-btImg.getWidth())/2, (btImg.getHeight()+10)*i + 140 + WINDOW_Y);
					bt[count].setPartsListener(this);
					addParts(bt[count]);
					btClassIndex[count] = i;
					count++;
				}
			} catch (ClassNotFoundException e) {
			}
		}
		// Null when no reward class is usable; btApp then falls back to the first row position.
		Button lastBt = bt.length > 0 ? bt[bt.length-1] : null;
		
		btApp = new Button(btImg);
		btApp.initLabel(Translator.translate(R.string.reward_app), btImg.getWidth()/2, btImg.getHeight()/2, 40f, Color.rgb(255, 240, 240),
				2f,Color.rgb(80, 0, 0), 10);
		btApp.initPress(btPressImg,0,10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		// Placed 120 below the last reward button, or below the first reward row's top when no
		// reward class is usable, to leave room for appTitle, which onPaint draws 40 above btApp.
		btApp.setLocation((getWidth()-btImg.getWidth())/2, (lastBt != null ? lastBt.getY()+lastBt.getHeight() : 140 + WINDOW_Y) + 120);
		btApp.setPartsListener(this);
		addParts(btApp);
		// Reassigned so that getBt is right-aligned with btApp and placed 120 below it.
		lastBt = btApp;
		
		getBt = new Button(okImg);
		getBt.initLabel(Translator.translate(R.string.reward_get), okImg.getWidth()/2, okImg.getHeight()/2, 40f, Color.rgb(255, 240, 240),
				2f,Color.rgb(80, 0, 0), 10);
		getBt.initPress(okPressImg,0,10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		getBt.setLocation(lastBt.getX()+lastBt.getWidth()-getBt.getWidth(), lastBt.getY()+lastBt.getHeight() + 120);
		getBt.setPartsListener(this);
		addParts(getBt);
		
		// Calls refreshIncentive on every incentive as the dialog opens.
		refreshIncentive();
	}

	@Override
	public void onDialogLoop() {
	}

	@Override
	public boolean onBackPressed() {
		closeDialog();
		return true;
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y,
			boolean isReapeat) {
		playBtSe();
		
		if(ok.equals(parts)){
			closeDialog();
		}else if(getBt.equals(parts)){
			// A nonzero total is added as money, every incentive is cleared and the game is
			// auto-saved, so the added money and the cleared points are stored together; a zero
			// total refreshes the incentives instead.
			int point = getPoint();
			if(point != 0){
				getGame().addMoney(getPoint(),Game.MONEYTYPE_IN_OTHER);
				clearPoint();
				doSave();
			}else{
				refreshIncentive();
			}
		}else{
			for(int i = 0; i < bt.length; i++){
				if(bt[i].equals(parts)){
					// The save runs before the reward is shown, and only on the first reward tap
					// of this opening.
					if(!isSaved){
						doSave();
						isSaved = true;
					}
					
					try {
						Class cla = Class.forName(classNames[btClassIndex[i]]);
						ad.showReward(cla);
					} catch (ClassNotFoundException e) {
					}
					return;
				}
			}
			// Reached only when parts matched no reward button; it shows DorrevexReward without
			// checking canUseReward.
			if(btApp.equals(parts)){
				if(!isSaved){
					doSave();
					isSaved = true;
				}
				try {
					ad.showReward((Class)Class.forName(DorrevexReward.class.getName()));
				} catch (ClassNotFoundException e) {
				}
				return;
			}
			
		}
	}
	
	@Override
	public void onPaint(Graphics g) {
		g.drawStringBorderAutoSize(rewardTitle, getWidth()/2, 300, Graphics.CENTER, 40f, 10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0) ,getWindowWidth()-40);
		
		g.drawStringBorderAutoSize(appTitle, getWidth()/2, btApp.getY()-40, Graphics.CENTER, 40f, 10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0) ,getWindowWidth()-40);
		
		// The row is laid out right to left from 20 px inside getBt's right edge and 50 px above
		// it: with a right edge of 600, text width 50 and coin width 40, the points end at 580,
		// the coin spans 480 to 520, and getLabel ends at 460.
		int x = getBt.getX()+getBt.getWidth()-20;
		int y = getBt.getY()-50;
		
		g.setColor(Const.TEXT_COLOR);
		g.setFont(40f,2f);
		String point = String.valueOf(getPoint());
		g.drawString(point, x, y, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		x -= g.stringWidths(point)+10f;
		
		g.drawImage(coinImg, x-coinImg.getWidth(), y-coinImg.getHeight()/2);
		x -= coinImg.getWidth()+20;
		
		g.drawString(getLabel,x,y,Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		
		g.drawStringAutoSize(info, getWidth()/2, getWindowY()+getWindowHeight()-50, 40, getWindowWidth()-40,Graphics.HORIZONTAL_CENTER | Graphics.BOTTOM);
		
	}
	
	/**
	 * Sums the points of every incentive and gives 0 when there are none; it is recomputed on
	 * every paint and every collect tap.
	 */
	private int getPoint(){
		int point = 0;
		for(int i = 0; i < ins.length; i++){
			point += ins[i].getIncentivePoint();
		}		
		return point;
	}
	
	private void clearPoint(){
		for(int i = 0; i < ins.length; i++){
			ins[i].clearIncentivePoint();
		}
		
	}
	
	/**
	 * The progress dialog only wraps the save call, so it is hidden as soon as doSave returns.
	 */
	private void doSave(){
		String msg = Translator.translate(R.string.msg_saving);
		getMain().showProgressDialog(msg);
		getGame().doSave(Game.SLOT_AUTO_SAVE);
		getMain().hideProgressDialog();
	}
	
	private void refreshIncentive(){
		for(int i = 0; i < ins.length; i++){
			ins[i].refreshIncentive();
		}
	}

}
