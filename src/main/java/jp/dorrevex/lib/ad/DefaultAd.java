/*
 * Base ad wrapper with empty lifecycle hooks that stores the activity and language. It keeps
 * per-kind language bit flags, which subclasses register through addLanguageFlg.
 */
package jp.dorrevex.lib.ad;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;

import jp.dorrevex.lib.activity.GameActivity;

public abstract class DefaultAd implements AdInterface {

	private GameActivity game;
	/**
	 * The language defaults to "ja" until setLanguage is called.
	 */
	private String language = Locale.JAPANESE.getLanguage();
	/**
	 * Maps each ad kind class to its flags; a kind with no entry is never allowed.
	 */
	private HashMap<Class<?>, Integer> langFlgs = new HashMap<Class<?>, Integer>();

	public void addLanguageFlg(Class<?> cls, int langFlg) {
		// A later call for the same class replaces the earlier flags.
		langFlgs.put(cls, Integer.valueOf(langFlg));
	}

	@Override
	public boolean canUseLanguage(int lang, Class<?> cls) {
		Integer flg = langFlgs.get(cls);
		// Flag 3 allows both 1 and 2, while flag 1 with lang 2 gives 1 & 2 = 0, so the kind is
		// refused.
		return (flg != null) && ((flg & lang) != 0);
	}

	@Override
	public void setGameActivity(GameActivity game) {
		this.game = game;
	}

	@Override
	public GameActivity getGameActivity() {
		return game;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		// Returns false, meaning back presses are not consumed.
		return false;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false, so AdManager keeps looking for another handler.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(String languageCode) {
		this.language = languageCode;
	}

}
