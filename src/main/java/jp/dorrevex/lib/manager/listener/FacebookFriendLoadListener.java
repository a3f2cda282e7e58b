/*
 * Callback contract for friend loading: a per-user callback and a completion callback carrying a
 * FacebookUser array, each with its manager.
 */
package jp.dorrevex.lib.manager.listener;

import jp.dorrevex.lib.manager.FacebookManager;
import jp.dorrevex.lib.manager.FacebookUser;

public interface FacebookFriendLoadListener {
	void facebookLoadFriend(FacebookUser user, FacebookManager facebookManager);
	void facebookLoadFriendCompleted(FacebookUser[] users, FacebookManager facebookManager);
}
