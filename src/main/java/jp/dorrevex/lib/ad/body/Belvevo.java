/*
 * Wraps a reward-offer SDK for wall and reward display, and keeps a locally stored incentive point
 * balance that is filled from an HTTP endpoint. The constructor reads the project name, media ID
 * and secure key from string resources. onCreate must run before any point method, because it
 * opens the SharedPreferences and the single editor that they all share. onResume registers the
 * device UUID with the SDK on a background thread. refreshIncentive and refreshIncentiveForWait
 * fetch pending point rows, credit each one locally, and then ask the server to remove that row by
 * its ID.
 */
package jp.dorrevex.lib.ad.body;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import jp.co.belvevo.rewardsdk.android.sdk.BelvevoRewardWebExecute;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Incentive;
import jp.dorrevex.lib.ad.Reward;
import jp.dorrevex.lib.ad.Wall;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.SystemUtil;

/**
 * Zucksの広告を表示するクラス。
 * <p>
 * 本クラスは、以下の広告形態を取り扱います。<br>
 * <li>{@link Reward}広告
 * <li>{@link Wall}広告
 * <li>{@link Incentive}広告
 * 
 * アプリ側では対応したIDを取得して、
 * コンストラクタに渡す必要があります。
 * 
 */
public class Belvevo extends DefaultAd implements Reward, Wall, Incentive{
	private String projectName;
	private String secureKey;
	
	private String mediaId;
	
	private static final String SP_NAME = "Belvevo_Data";
	private static final String SP_POINT = "Belvevo_Incentive_Point";
	/**
	 * Stays null until onCreate, so calling getIncentivePoint before it throws
	 * NullPointerException.
	 */
	private SharedPreferences sp;
	/**
	 * One editor is shared by set and clear; each change is written with commit.
	 */
	private SharedPreferences.Editor ed;
	
	private static final String POINT_GET_URL = "http://ads.example/appli_ad/belvevo/point.php";
	private static final String POINT_REMOVE_URL = "http://ads.example/appli_ad/belvevo/remove.php";
	
	/**
	 * インスタンス生成
	 * @param projectNameResId プロジェクト名の文字列リソースID
	 * @param mediaIdResId メディアIDの文字列リソースID
	 * @param secureKeyResId セキュアキーの文字列リソースID
	 * @param game ゲームアクティビティ
	 */
	public Belvevo(int projectNameResId, int mediaIdResId, int secureKeyResId, GameActivity game){
		setGameActivity(game);
		
		projectName = game.getString(projectNameResId);
		mediaId = game.getString(mediaIdResId);
		secureKey = game.getString(secureKeyResId);
		
		addLanguageFlg(Reward.class, 3);
		addLanguageFlg(Wall.class, 3);
		addLanguageFlg(Incentive.class, 3);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getGameActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		ed = sp.edit();
	}
	
	@Override
	public void onResume(){
		super.onResume();

		SystemUtil.runBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The user ID must be set before measureCV, so both calls run in this order on the
				// same background task.
				BelvevoRewardWebExecute.getInstance().setUserId(SystemUtil.getUUID(getGameActivity()), secureKey);
				BelvevoRewardWebExecute.getInstance().measureCV(getGameActivity(), mediaId);
			}
		}, getGameActivity());
	}

	@Override
	public boolean isReady(Class<?> spaceClass) {
		return NetworkUtil.canConnectionNetwork(getGameActivity());
	}

	@Override
	public int getIncentivePoint() {
		return sp.getInt(SP_POINT, 0);
	}

	@Override
	public void clearIncentivePoint() {
		ed.remove(SP_POINT);
		ed.commit();
	}

	@Override
	public void setIncentivePoint(int point) {
		ed.putInt(SP_POINT, point);
		ed.commit();
	}
	
	@Override
	public void addIncentivePoint(int point) {
		// The balance is clamped at zero rather than going negative: with 5 stored, adding -8
		// gives max(-3, 0) = 0.
		setIncentivePoint(Math.max(getIncentivePoint()+point, 0));
	}
	
	@Override
	public void refreshIncentive() {
		SystemUtil.runBackgroundThread(new Runnable() {
			@Override
			public void run() {
				String urlData = POINT_GET_URL + "?project="+ projectName + "&user=" + SystemUtil.getUUID(getGameActivity());
				String res = NetworkUtil.getHttp(urlData);
				
				// An empty or missing response leaves the stored balance untouched.
				if(StringUtil.isNothing(res)) return;
				
				// The response is read as one row per line, each row being an ID and a point count
				// separated by a tab.
				String[] datas = res.split("\n");
				
				for(int i=0; i<datas.length; i++) {
					String[] vals = datas[i].split("\t");
					// Rows without exactly two tab-separated fields, such as a trailing blank
					// line, are skipped.
					if(vals.length != 2) continue;
					
					String id = vals[0];
					// A non-numeric point field throws NumberFormatException, which ends this
					// loop, so later rows are neither credited nor removed.
					int point = Integer.parseInt(vals[1]);
					
					addIncentivePoint(point);
					
					// The remove request for this ID is sent only after its points are credited
					// locally.
					NetworkUtil.getHttp(POINT_REMOVE_URL + "?project="+ projectName + "&user=" + SystemUtil.getUUID(getGameActivity()) + "&id=" + id);
				}
			}
		}, getGameActivity());
	}
	
	@Override
	public void refreshIncentiveForWait() {
		// Uses the same parsing and crediting as refreshIncentive, but is scheduled through
		// runBackgroundThreadForWait.
		SystemUtil.runBackgroundThreadForWait(new Runnable() {
			@Override
			public void run() {
				String urlData = POINT_GET_URL + "?project="+ projectName + "&user=" + SystemUtil.getUUID(getGameActivity());
				String res = NetworkUtil.getHttp(urlData);
				
				if(StringUtil.isNothing(res)) return;
				
				String[] datas = res.split("\n");
				
				for(int i=0; i<datas.length; i++) {
					String[] vals = datas[i].split("\t");
					if(vals.length != 2) continue;
					
					String id = vals[0];
					int point = Integer.parseInt(vals[1]);
					
					addIncentivePoint(point);
					
					NetworkUtil.getHttp(POINT_REMOVE_URL + "?project="+ projectName + "&user=" + SystemUtil.getUUID(getGameActivity()) + "&id=" + id);
				}
			}
		}, getGameActivity());
	}

	@Override
	public void showWall() {
		BelvevoRewardWebExecute.getInstance().setOrientation(3);
		// The only difference between showWall and showReward is this incentive string: "nonIcv"
		// here and "icv" in showReward.
		BelvevoRewardWebExecute.getInstance().setIncentive("nonIcv");
		BelvevoRewardWebExecute.getInstance().showOffer(getGameActivity(), mediaId);
	}

	@Override
	public void showReward() {
		BelvevoRewardWebExecute.getInstance().setOrientation(3);
		BelvevoRewardWebExecute.getInstance().setIncentive("icv");
		BelvevoRewardWebExecute.getInstance().showOffer(getGameActivity(), mediaId);
	}
}
