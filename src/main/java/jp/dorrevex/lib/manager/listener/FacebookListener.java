/*
 * Callback contract for Facebook sign-in, sign-out and message sending. Sign-in and message
 * sending each have a try callback plus a success and a failure callback, failures carry an error
 * message, and every callback receives the FacebookManager involved.
 */
package jp.dorrevex.lib.manager.listener;

import jp.dorrevex.lib.manager.FacebookManager;
import jp.dorrevex.lib.manager.FacebookUser;

public interface FacebookListener {
	void facebookTrySignIn(FacebookManager facebookManager);
	void facebookSignInSuccessed(FacebookUser user, FacebookManager facebookManager);
	void facebookSignInFailed(String errorMessage, FacebookManager facebookManager);
	void facebookSignOut(FacebookManager facebookManager);
	void facebookTrySendMessage(FacebookManager facebookManager);
	void facebookSendMessageSuccessed(FacebookManager facebookManager);
	void facebookSendMessageFailed(String errorMessage, FacebookManager facebookManager);
}
