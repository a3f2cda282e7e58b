/*
 * A WebView banner that loads the vendor's app list page, passing the current language code as a
 * query parameter. The first load happens in onCreate, and later loads happen only when
 * setLanguage receives a different code. Every language is accepted, and the other lifecycle
 * callbacks do nothing.
 */
package jp.dorrevex.lib.ad.body;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.AdInterface;
import jp.dorrevex.lib.util.NetworkUtil;

/**
 * 自ベンダーのアプリ一覧をWebViewで表示するバナーの処理クラス。
 * <p>
 * 設定された言語に応じたページを読み込みます。<br>
 */
public class SelfBar extends WebView implements AdInterface{
	/**
	 * Starts as the Japanese code "ja", so calling setLanguage("ja") before onCreate does not
	 * trigger a load.
	 */
	private String language = Locale.JAPANESE.getLanguage();
	private GameActivity game;
	
	private static final String URL = "http://ads.example/appli_ad/apps/vendor_apps.php?lang=";
	
	public SelfBar(GameActivity game) {
		super(game);
		setGameActivity(game);
	}

	@Override
	public boolean isReady(Class<?> spaceClass) {
		return NetworkUtil.canConnectionNetwork(getGameActivity());
	}
	
	@Override
	public boolean canUseLanguage(int language, Class<?> spaceClass) {
		return true;
	}

	@Override
	public void setGameActivity(GameActivity act) {
		game = act;
	}

	@Override
	public GameActivity getGameActivity() {
		return game;
	}

	@Override
	public void setLanguage(String language) {
		// A null language throws NullPointerException here; an unchanged code skips the reload.
		if(!language.equals(this.language)) {
			this.language = language;
			loadWeb();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadWeb();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWeb() {
		// Posted to the UI thread because WebView methods must run there. For language "en", the
		// URL is the base URL followed by "en".
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSettings().setJavaScriptEnabled(true);
				setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				loadUrl(URL + language);
			}
		});
	}
}
