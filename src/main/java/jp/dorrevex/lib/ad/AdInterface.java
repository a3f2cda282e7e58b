/*
 * Contract each ad wrapper implements so AdManager can keep all of them in one list. A wrapper
 * receives the activity and language, takes each lifecycle call, and answers per ad kind whether
 * it is ready and allowed for a language group.
 */
package jp.dorrevex.lib.ad;

import android.content.Intent;
import android.os.Bundle;

import jp.dorrevex.lib.activity.GameActivity;

public interface AdInterface {

	/**
	 * These values are bit flags: JAPAN 1 and WORLD 2 can be ORed to 3, which
	 * DefaultAd.canUseLanguage tests with a bitwise AND.
	 */
	public static final int LANG_NONE = 0;	// 対応言語なし
	public static final int LANG_JAPAN = 1;	// 日本の端末で利用可能
	public static final int LANG_WORLD = 2;	// 全世界の端末で利用可能

	// ゲーム設定
	public void setGameActivity(GameActivity game);
	public GameActivity getGameActivity();

	// 言語制御
	public boolean canUseLanguage(int lang, Class<?> cls);
	public void setLanguage(String language);

	// ライフサイクルメソッド
	public void onCreate(Bundle savedInstanceState);
	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public void onSaveInstanceState(Bundle outState);

	// Activity制御メソッド
	public boolean onBackPressed();
	/**
	 * Return true when the result was consumed, because AdManager stops at the first ad that
	 * returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	// インスペクタメソッド
	public boolean isReady(Class<?> cls);

}
