/*
 * Callback contract for follower loading: a per-user callback and a completion callback carrying a
 * TwitterUser array, each with its manager.
 */
package jp.dorrevex.lib.manager.listener;

import jp.dorrevex.lib.manager.TwitterManager;
import jp.dorrevex.lib.manager.TwitterUser;

public interface TwitterFollowerLoadListener {
	void twitterLoadFollower(TwitterUser user, TwitterManager twitterManager);
	void twitterLoadFollowerCompleted(TwitterUser[] users, TwitterManager twitterManager);
}
