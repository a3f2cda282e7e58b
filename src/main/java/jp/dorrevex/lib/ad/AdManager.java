/*
 * Holds the registered ad wrappers, passes language and lifecycle calls to each, and chooses which
 * one to show for each ad kind. Every show request filters the list through getAds, which keeps
 * ads that are ready for the kind, allowed for the current language group and instances of the
 * requested class. Interstitial and exit ads are chosen at random on the UI thread, walls in
 * rotation, and rewards by first match. Showing an exit reports to the ExitListener through
 * exitShown and exitClosed, from either the ad's close callback or a fallback dialog.
 */
package jp.dorrevex.lib.ad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Locale;

import jp.dorrevex.lib.Const;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.manager.Manager;
import jp.dorrevex.lib.util.Translator;

/**
 * 広告の管理クラス
 *
 */
public class AdManager extends Manager implements Exit.CloseListener{

	/**
	 * Registration order matters: walls rotate through it, rewards take the first match, and
	 * activity results go to the first ad that handles them.
	 */
	private ArrayList<AdInterface> ads = new ArrayList<AdInterface>();
	/**
	 * Replaced on each showInterstitial, so only the most recently chosen interstitial is asked
	 * whether it is showing.
	 */
	private Interstitial currentInterstitial;	// 表示中のInterstitial広告
	private Exit currentExit;
	private ExitListener exitListener;
	/**
	 * Kept so that an ad added after onCreate still receives the same bundle.
	 */
	private Bundle savedInstanceState;
	/**
	 * Index of the next wall to show, kept below the size of the filtered list.
	 */
	private int wallIdx;

	public AdManager(GameActivity game){
		setMain(game);
	}

	/**
	 * 広告の追加
	 *
	 * @param ad
	 */
	public void add(AdInterface ad){
		ads.add(ad);
		// A new ad gets the current language and activity before any onCreate call.
		ad.setLanguage(getLanguage());
		ad.setGameActivity(getMain());
		// Exit ads report their closing back here through closeExit.
		if (ad instanceof Exit){
			((Exit)ad).setCloseListener(this);
		}
		// Ads added after creation are created at once when isRaiseOnCreate() is true.
		if (isRaiseOnCreate()){
			ad.onCreate(savedInstanceState);
		}
	}

	@Override
	public void setLanguage(String language) {
		super.setLanguage(language);
		for(int i=0; i<ads.size(); i++){
			ads.get(i).setLanguage(language);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bundle is stored before it is passed on, so ads added later see the same one.
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
		for(int i=0; i<ads.size(); i++){
			ads.get(i).onCreate(savedInstanceState);
		}
	}

	@Override
	public void onDestroy(){
		for(int i=0; i<ads.size(); i++){
			ads.get(i).onDestroy();
		}
	}

	@Override
	public void onStart(){
		for(int i=0; i<ads.size(); i++){
			ads.get(i).onStart();
		}
	}

	@Override
	public void onStop(){
		for(int i=0; i<ads.size(); i++){
			ads.get(i).onStop();
		}
	}

	@Override
	public void onResume(){
		for(int i=0; i<ads.size(); i++){
			ads.get(i).onResume();
		}
	}

	@Override
	public void onPause(){
		for(int i=0; i<ads.size(); i++){
			ads.get(i).onPause();
		}
	}

	@Override
	public boolean onBackPressed(){
		for(int i=0; i<ads.size(); i++){
			// Each ad's return value is ignored, and this method always returns false.
			ads.get(i).onBackPressed();
		}
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		for(int i=0; i<ads.size(); i++){
			// The first ad that consumes the result ends the search; otherwise the superclass
			// handles it.
			if (ads.get(i).handleActivityResult(requestCode, resultCode, data)){
				return true;
			}
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		for(int i=0; i<ads.size(); i++){
			ads.get(i).onSaveInstanceState(outState);
		}
	}

	/**
	 * インカリ用広告の配列を返す。
	 *
	 * @return
	 */
	public Incentive[] getIncentives(){
		// This local list holds only ready, language-allowed Incentive ads.
		ArrayList<AdInterface> ads = getAds(Incentive.class);
		Incentive[] ret = new Incentive[ads.size()];
		for(int i=0; i<ret.length; i++){
			ret[i] = (Incentive) ads.get(i);
		}
		return ret;
	}

	public boolean isInterstitialShowing(){
		return (currentInterstitial != null ? currentInterstitial.isInterstitialShowing() : false);
	}

	public void showInterstitial(){
		// The choice runs later on the UI thread, so currentInterstitial changes only when it
		// runs.
		getMain().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<AdInterface> ads = getAds(Interstitial.class);
				if (ads.size() == 0) return;
				// Math.random() is below 1, so the index stays in range: with 3 ads and 0.7 the
				// index is 2.
				int idx = (int)(ads.size() * Math.random());
				Interstitial interstitial = (Interstitial)ads.get(idx);
				currentInterstitial = interstitial;
				interstitial.showInterstitial();
			}
		});
	}

	public boolean isExitShowing(){
		return (currentExit != null ? currentExit.isExitShowing() : false);
	}

	public void showExit(){
		getMain().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isShow = false;
				ArrayList<AdInterface> ads = getAds(Exit.class);
				int idx;
				if (ads.size() != 0){
					idx = (int)(ads.size() * Math.random());
					for(int i=0; i<ads.size(); i++){
						// The search starts at a random index and wraps around: with 3 ads and idx
						// 2 it tries 2, 0, 1 and stops at the first showExit that returns true.
						Exit exit = (Exit) ads.get((idx+i)%ads.size());
						currentExit = exit;
						isShow = exit.showExit();
						if (isShow) break;
					}
				}
				// When no exit ad showed, a dialog asks instead: Exit finishes the activity and
				// Cancel reports exitClosed.
				if (!isShow){
					currentExit = null;
					// なんの広告も取得できなかったとき
					new AlertDialog.Builder(getMain())
						.setMessage(Translator.translate(Const.DIALOG_MSG_EXIT))
			    		.setCancelable(false)
				        .setPositiveButton(Translator.translate(Const.DIALOG_EXIT), new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int id) {
				        		getMain().finish();// 終了
				        	}
				        })
				        .setNegativeButton(Translator.translate(Const.DIALOG_CANCEL), new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int id) {
				        		if (exitListener != null){
				        			exitListener.exitClosed();
				        		}
				        	}
				        })
				        .create().show();
				}
				// exitShown is reported whether an ad or the fallback dialog appeared.
				if (exitListener != null){
					exitListener.exitShown();
				}
			}
		});
	}

	@Override
	public void closeExit() {
		if (exitListener != null){
			exitListener.exitClosed();
		}
	}

	public void showWall(){
		ArrayList<AdInterface> ads = getAds(Wall.class);
		if (ads.size() == 0) return;
		// ウォール広告を順番に表示
		Wall wall = (Wall) ads.get(wallIdx % ads.size());
		wall.showWall();
		wallIdx = (wallIdx + 1) % ads.size();
	}

	public boolean canUseReward(Class<? extends Reward> rewardClass){
		// Readiness and language are checked against Reward.class, while membership is checked
		// against the concrete rewardClass.
		ArrayList<AdInterface> ads = getAds(rewardClass, Reward.class);
		return ads.size() > 0;
	}

	public void showReward(Class<? extends Reward> rewardClass){
		ArrayList<AdInterface> ads = getAds(rewardClass, Reward.class);
		if (ads.size() > 0){
			// The first match in registration order is always the one shown.
			Reward ri = (Reward) ads.get(0);
			ri.showReward();
		}
	}

	/**
	 * 対応する広告の配列を返す
	 *
	 * @param cls
	 * @return
	 */
	private ArrayList<AdInterface> getAds(Class<?> cls){
		return getAds(cls, cls);
	}

	/**
	 * 対応する広告の配列を返す（ベースクラスを指定するバージョン）
	 *
	 * @param cls
	 * @param baseCls
	 * @return
	 */
	private ArrayList<AdInterface> getAds(Class<?> cls, Class<?> baseCls){
		// A new list each call: the game thread and the UI thread both ask for ads.
		ArrayList<AdInterface> tmp = new ArrayList<AdInterface>();
		for(int i=0; i<ads.size(); i++){
			// Readiness is checked first, then the language group, then the class, and an ad must
			// pass all three checks.
			if (ads.get(i).isReady(baseCls)){
				// Only the language code "ja" selects the Japan flag; any other value, including
				// null, selects the world flag.
				if (Locale.JAPANESE.getLanguage().equals(getLanguage())){
					if (!ads.get(i).canUseLanguage(AdInterface.LANG_JAPAN, baseCls))	continue;
				}else{
					if (!ads.get(i).canUseLanguage(AdInterface.LANG_WORLD, baseCls))	continue;
				}
				// Ad kinds such as Interstitial do not extend AdInterface, so a wrapper must
				// implement both to be found.
				if (cls.isInstance(ads.get(i))){
					tmp.add(ads.get(i));
				}
			}
		}
		return tmp;
	}

	public void setExitListener(ExitListener exitListener){
		this.exitListener = exitListener;
	}

	public interface ExitListener{
		public void exitShown();
		public void exitClosed();
	}
}
