/*
 * Implements every TwitterListener callback by forwarding it to the same-named method on the
 * TwitterManager it receives, passing that same manager back as the last argument. Sign-in,
 * sign-out, tweet sending and direct-message sending all take this route, with any user or error
 * text passed through unchanged.
 */
package jp.dorrevex.lib.manager.listener;

import jp.dorrevex.lib.manager.TwitterManager;
import jp.dorrevex.lib.manager.TwitterUser;

public class TwitterAdapter implements TwitterListener {

	@Override
	public void twitterTrySignIn(TwitterManager twitterManager) {
		// The receiver and the argument are the same object, so the manager's handler learns which
		// manager raised the event.
		twitterManager.twitterTrySignIn(twitterManager);
	}

	@Override
	public void twitterSignInSuccessed(TwitterUser user,
			TwitterManager twitterManager) {
		twitterManager.twitterSignInSuccessed(user, twitterManager);
	}

	@Override
	public void twitterSignInFailed(String msg, TwitterManager twitterManager) {
		// The failure text arrives as msg and is handed on as is, with no null or empty check.
		twitterManager.twitterSignInFailed(msg, twitterManager);
	}

	@Override
	public void twitterSignOut(TwitterManager twitterManager) {
		twitterManager.twitterSignOut(twitterManager);
	}

	@Override
	public void twitterTrySendMessage(TwitterManager twitterManager) {
		twitterManager.twitterTrySendMessage(twitterManager);
	}

	@Override
	public void twitterSendMessageSuccessed(TwitterManager twitterManager) {
		twitterManager.twitterSendMessageSuccessed(twitterManager);
	}

	@Override
	public void twitterSendMessageFailed(String errorMessage,
			TwitterManager twitterManager) {
		twitterManager.twitterSendMessageFailed(errorMessage, twitterManager);
	}

	@Override
	public void twitterTrySendDirectMessage(TwitterManager twitterManager) {
		// Direct messages use their own try, success and failure trio, kept apart from the plain
		// message trio above.
		twitterManager.twitterTrySendDirectMessage(twitterManager);
	}

	@Override
	public void twitterSendDirectMessageSuccessed(TwitterManager twitterManager) {
		twitterManager.twitterSendDirectMessageSuccessed(twitterManager);
	}

	@Override
	public void twitterSendDirectMessageFailed(String errorMessage,
			TwitterManager twitterManager) {
		twitterManager.twitterSendDirectMessageFailed(errorMessage, twitterManager);
	}



}
