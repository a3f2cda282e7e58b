/*
 * Callback contract for Google sign-in outcome, sign-out, and loaded achievements given as a map
 * from a String key to a completed flag.
 */
package jp.dorrevex.lib.manager.listener;

import java.util.HashMap;

import jp.dorrevex.lib.manager.GoogleManager;

public interface GoogleGameListener {
	void googleSignInSucceeded(GoogleManager googleManager);
	void googleSignInFailed(GoogleManager googleManager);
	void googleAchievementsLoaded(HashMap<String, Boolean> achievementCompletedMap, GoogleManager googleManager);
	void googleSignOut(GoogleManager googleManager);
}
