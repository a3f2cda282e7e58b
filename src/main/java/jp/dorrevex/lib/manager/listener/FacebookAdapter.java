/*
 * Implements every FacebookListener callback by forwarding it to the same-named method on the
 * FacebookManager it receives, covering sign-in, sign-out and message sending. That same manager
 * is passed back as the last argument.
 */
package jp.dorrevex.lib.manager.listener;

import jp.dorrevex.lib.manager.FacebookManager;
import jp.dorrevex.lib.manager.FacebookUser;

public class FacebookAdapter implements FacebookListener {

	@Override
	public void facebookTrySignIn(FacebookManager facebookManager) {
		// The manager is both receiver and argument, so its own handler is told which manager
		// raised the event; the other six methods repeat this pattern with their extra user or
		// error message passed through unchanged.
		facebookManager.facebookTrySignIn(facebookManager);
	}

	@Override
	public void facebookSignInSuccessed(FacebookUser user,
			FacebookManager facebookManager) {
		facebookManager.facebookSignInSuccessed(user, facebookManager);
	}

	@Override
	public void facebookSignInFailed(String errorMessage,
			FacebookManager facebookManager) {
		facebookManager.facebookSignInFailed(errorMessage, facebookManager);
	}

	@Override
	public void facebookSignOut(FacebookManager facebookManager) {
		facebookManager.facebookSignOut(facebookManager);
	}

	@Override
	public void facebookTrySendMessage(FacebookManager facebookManager) {
		facebookManager.facebookTrySendMessage(facebookManager);
	}

	@Override
	public void facebookSendMessageSuccessed(FacebookManager facebookManager) {
		facebookManager.facebookSendMessageSuccessed(facebookManager);
	}

	@Override
	public void facebookSendMessageFailed(String errorMessage,
			FacebookManager facebookManager) {
		facebookManager.facebookSendMessageFailed(errorMessage, facebookManager);
	}

}
