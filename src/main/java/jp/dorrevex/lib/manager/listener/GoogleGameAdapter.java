/*
 * Implements GoogleGameListener with empty method bodies, so a subclass can override only the
 * callbacks it cares about and every other event is silently ignored.
 */
package jp.dorrevex.lib.manager.listener;

import java.util.HashMap;

import jp.dorrevex.lib.manager.GoogleManager;

public class GoogleGameAdapter implements GoogleGameListener {

	@Override
	public void googleSignInSucceeded(GoogleManager googleManager) {
		
	}

	@Override
	public void googleSignInFailed(GoogleManager googleManager) {
		
	}

	@Override
	public void googleAchievementsLoaded(HashMap<String, Boolean> achievementCompletedMap, 
			GoogleManager googleManager) {
		
	}

	@Override
	public void googleSignOut(GoogleManager googleManager) {
		
	}

}
