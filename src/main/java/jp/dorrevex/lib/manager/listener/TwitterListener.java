/*
 * Callback contract for Twitter sign-in, sign-out, message sending and direct-message sending.
 * Each send kind and sign-in has a try callback plus success and failure callbacks, failures carry
 * text, and every callback receives the TwitterManager involved.
 */
package jp.dorrevex.lib.manager.listener;

import jp.dorrevex.lib.manager.TwitterManager;
import jp.dorrevex.lib.manager.TwitterUser;

public interface TwitterListener {
	void twitterTrySignIn(TwitterManager twitterManager);
	void twitterSignInSuccessed(TwitterUser user, TwitterManager twitterManager);
	void twitterSignInFailed(String msg, TwitterManager twitterManager);
	void twitterSignOut(TwitterManager twitterManager);
	void twitterTrySendMessage(TwitterManager twitterManager);
	void twitterSendMessageSuccessed(TwitterManager twitterManager);
	void twitterSendMessageFailed(String errorMessage, TwitterManager twitterManager);
	void twitterTrySendDirectMessage(TwitterManager twitterManager);
	void twitterSendDirectMessageSuccessed(TwitterManager twitterManager);
	void twitterSendDirectMessageFailed(String errorMessage, TwitterManager twitterManager);
}
