/*
 * Wraps the Facebook SDK session for an Android screen. The lifecycle hooks keep one active
 * Session wired to a single SessionStatusCallback, and signIn, requestPermissions and the two
 * sendMessage overloads push that session toward being open with publish_actions. A post asked for
 * before that point waits in facebookMsg and facebookImg. SessionStatusCallback retries it on
 * every OPENED or OPENED_TOKEN_UPDATED state, so one call can pass through sign-in, a permission
 * request and the upload. Outcomes go to a FacebookListener, which by default is this manager; its
 * handlers toggle the host's progress dialog and post translated toasts. Friends are loaded once
 * and cached until sign-out.
 */
package jp.dorrevex.lib.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.manager.listener.FacebookFriendLoadListener;
import jp.dorrevex.lib.manager.listener.FacebookListener;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.Translator;

public class FacebookManager extends Manager implements FacebookListener {
	
	public static final int ID_SIGNIN_BUTTON = R.drawable.signin_facebook;
	public static final int ID_SIGNIN_BUTTON_PRESS = R.drawable.signin_facebook_press;
	
	/**
	 * These are public and non-final, so they can be reassigned. Each one is handed to
	 * Translator.translate as Japanese source text when its toast is shown.
	 */
	public static String MSG_SIGNIN_SUCCESS = "Facebookにサインインしました";
	public static String MSG_SIGNIN_FAILD = "Facebookの認証に失敗しました";
	public static String MSG_SIGNOUT = "Facebookからサインアウトしました";
	public static String MSG_SEND_SUCCESS = "Facebookへ投稿しました";
	public static String MSG_SEND_FAILD = "Facebookへの投稿が失敗しました";
	
	/**
	 * Set only when the me-request in SessionStatusCallback succeeds, and cleared by signOut.
	 */
	private FacebookUser user;
	/**
	 * Cache filled by loadFriends. Null means the friends are not loaded yet; once filled,
	 * loadFriends replays it instead of asking the server again.
	 */
	private ArrayList<FacebookUser> friends;
	/**
	 * The one callback instance, attached when the session opens and in onStart and removed in
	 * onStop.
	 */
	private SessionStatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Receives every progress and outcome event. It starts as this manager, so the toast handlers
	 * below run unless setListener replaces or nulls it.
	 */
	private FacebookListener listener = this;
	/**
	 * Pending post text, kept until the session is open with publish permission. The UI-thread
	 * runnables null it when they take it.
	 */
	private String facebookMsg;
	private Bitmap facebookImg;
	/**
	 * True from requestPermissions until the next OPENED or CLOSED_LOGIN_FAILED callback, and
	 * tells SessionStatusCallback to check the grant.
	 */
	private boolean isFacebookRequestPermissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A session is built only when none is active, so a recreated screen reuses the existing
		// one.
		Session session = Session.getActiveSession();
		if ( session == null ) {
			if ( savedInstanceState != null ) {
				// Restores the session from the state written by onSaveInstanceState and attaches
				// statusCallback to it.
				session = Session.restoreSession(getMain(), null, this.statusCallback, savedInstanceState);
			}
			if ( session == null ) {
				session = new Session(getMain());
			}
			Session.setActiveSession(session);
			// A cached token allows signing in without a login screen, so the open starts at once
			// and progress is shown through facebookTrySignIn.
			if ( session.getState().equals(SessionState.CREATED_TOKEN_LOADED) ) {
				if ( this.listener != null ) this.listener.facebookTrySignIn(this);
				session.openForRead(new Session.OpenRequest(getMain()).setCallback(statusCallback));
			}
		}
	}
	@Override
	public void onStart() {
		// Assumes onCreate already set an active session. State callbacks are delivered only
		// between onStart and onStop.
		Session.getActiveSession().addCallback(this.statusCallback);
	}
	@Override
	public void onStop() {
		Session.getActiveSession().removeCallback(this.statusCallback);
	}
	@SuppressWarnings("static-access")
	@Override
	public boolean onActivityResult(int requestCode,int resultCode,Intent data){
		// Forwards login and permission results so the session can change state and fire
		// statusCallback. Returns false in every case.
		Session.getActiveSession().onActivityResult(getMain(), requestCode, resultCode, data);
		return false;
	}
	@SuppressWarnings("static-access")
	@Override
	public void onSaveInstanceState(Bundle outState){
		Session session = Session.getActiveSession();
		// Writes the session into outState so that Session.restoreSession in onCreate can rebuild
		// it.
		session.saveSession(session, outState);
	}
	@Override
	public void facebookTrySignIn(FacebookManager manager) {
		// These are the default handlers: each attempt shows progress, most results hide it, and
		// toasts are posted through the main handler.
		getMain().showProgressDialog();
	}
	@Override
	public void facebookSignInSuccessed(FacebookUser user,FacebookManager manager) {
		getMain().hideProgressDialog();
		getMain().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The fixed Japanese message is translated into the language that
				// Translator.getLanguage derives from getLanguage().
				Toast.makeText(getMain(),
							   Translator.translate(MSG_SIGNIN_SUCCESS,
						  			   				Translator.JAPANESE,
						  			   				Translator.getLanguage(getLanguage())),
							   Toast.LENGTH_LONG)
					 .show();
			}
		});
	}
	@Override
	public void facebookSignInFailed(final String errorMessage,FacebookManager manager) {
		getMain().hideProgressDialog();
		getMain().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// A null message gives the plain failure toast. Otherwise the detail is appended,
				// for example "<translated failure> : timeout".
				if ( errorMessage == null ) {
					Toast.makeText(getMain(),
								   Translator.translate(MSG_SIGNIN_FAILD,
								   						Translator.JAPANESE,
								   						Translator.getLanguage(getLanguage())),
								   Toast.LENGTH_LONG)
						 .show();
				}
				else {
					Toast.makeText(getMain(),
								   Translator.translate(MSG_SIGNIN_FAILD,
								   						Translator.JAPANESE,
								   						Translator.getLanguage(getLanguage()))+
								   " : "+errorMessage,
								   Toast.LENGTH_LONG)
						 .show();
				}
			}
		});
	}
	@Override
	public void facebookSignOut(FacebookManager manager) {
		getMain().getHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getMain(),
							   Translator.translate(MSG_SIGNOUT,
									   				Translator.JAPANESE,
									   				Translator.getLanguage(getLanguage())),
							   Toast.LENGTH_LONG)
					 .show();
			}
		});
	}
	@Override
	public void facebookTrySendMessage(FacebookManager manager) {
		getMain().showProgressDialog();
	}
	@Override
	public void facebookSendMessageSuccessed(FacebookManager manager) {
		getMain().hideProgressDialog();
		getMain().getHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getMain(),
							   Translator.translate(MSG_SEND_SUCCESS,
								   					Translator.JAPANESE,
								   					Translator.getLanguage(getLanguage())),
							   Toast.LENGTH_LONG)
					 .show();
			}
		});
	}
	@Override
	public void facebookSendMessageFailed(String errorMessage,FacebookManager manager) {
		getMain().hideProgressDialog();
		getMain().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// errorMessage is not shown, so every failure, including a cancelled request
				// dialog, gets the same toast.
				Toast.makeText(getMain(),
							   Translator.translate(MSG_SEND_FAILD,
								   					Translator.JAPANESE,
								   					Translator.getLanguage(getLanguage())),
							   Toast.LENGTH_LONG)
					 .show();
			}
		});
	}
	public void setListener(FacebookListener listener) {
		this.listener = listener;
	}
	/**
	 * True only for a session that exists and is open.
	 */
	public boolean isSignIn() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}
	public void signIn() {
		if ( this.listener != null ) this.listener.facebookTrySignIn(this);
		
		Session session = Session.getActiveSession();
		// A fresh or token-loaded session is opened in place. One that is already open or closed
		// is replaced through openActiveSession, with the login UI allowed.
		if ( !session.isOpened() && !session.isClosed() ) {
			session.openForRead(new Session.OpenRequest(getMain()).setCallback(statusCallback));
		}
		else {
			Session.openActiveSession(getMain(), true, this.statusCallback);
		}
	}
	public void signOut() {
		/*
		 * サインアウト処理
		 */
		Session session = Session.getActiveSession();
		// Does nothing on a session that is already closed, so repeated calls report sign-out only
		// once.
		if ( !session.isClosed() ) {
			// Clearing the token information also drops the cached token, so the next onCreate
			// will not hit the CREATED_TOKEN_LOADED auto sign-in.
			session.closeAndClearTokenInformation();
			this.user = null;
			if ( this.friends != null ) {
				this.friends.clear();
				this.friends = null;
			}
			if ( this.listener != null ) this.listener.facebookSignOut(this);
		}
	}
	public boolean hasPermissions() {
		/*
		 * 投稿権限が付与されているかを取得
		 */
		Session session = Session.getActiveSession();
		// Checks the granted list for publish_actions only; read permissions are not considered.
		return (session != null && session.getPermissions().contains("publish_actions"));
	}
	public void requestPermissions() {
		/*
		 * 投稿権限のリクエスト
		 */
		Session session = Session.getActiveSession();
		// The answer comes back through onActivityResult and then SessionStatusCallback, which checks it.
		isFacebookRequestPermissions = true;
		// sendMessage only reaches this point on an opened session.
		session.requestNewPublishPermissions(
				new Session.NewPermissionsRequest(getMain(), Arrays.asList("publish_actions"))
			);
	}
	public void sendMessage(String msg) {
		/*
		 * メッセージの投稿処理
		 */
		this.facebookMsg = msg;
		// A text post replaces a pending photo too.
		this.facebookImg = null;
		// The message is stored before branching so that SessionStatusCallback can post it once the session
		// opens or gains permission. A second call before then replaces it.
		if ( !Session.getActiveSession().isOpened() ) {
			// Example with a closed session and msg "hi": signIn opens the session, and the
			// callback sees OPENED with facebookMsg set and calls sendMessage again, which now
			// reaches requestPermissions. The following OPENED_TOKEN_UPDATED confirms
			// publish_actions and calls sendMessage a third time, which posts.
			signIn();
		}
		else if ( !hasPermissions() ) {
			requestPermissions();
		}
		else {
			// The runnable reads facebookMsg when it runs, not msg, and nulls it before posting,
			// so a later session callback does not resend it.
			this.getMain()
			    .getHandler()
			    .post(new Runnable() {
			    	/*
			    	 * UIスレッドにて動作
			    	 */
					@Override
					public void run() {
						if ( listener != null ) listener.facebookTrySendMessage(FacebookManager.this);
						String msg = facebookMsg;
						facebookMsg = null;
						
						// Posts a status update; the listener receives success or the SDK's error
						// message.
						Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), msg, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if ( listener != null ) {
									FacebookRequestError error = response.getError();
									if ( error == null ) {
										listener.facebookSendMessageSuccessed(FacebookManager.this);
									}
									else {
										listener.facebookSendMessageFailed(response.getError().getErrorMessage(), FacebookManager.this);
									}
								}
							}
						});
						request.executeAsync();
					}
			    });
		}
	}
	/**
	 * Follows the same flow as the text overload, but the photo and its caption wait together and
	 * go up in one photo upload.
	 */
	public void sendMessage(Bitmap bmp, String msg) {
		this.facebookMsg = msg;
		this.facebookImg = bmp;
		
		if ( !Session.getActiveSession().isOpened() ) {
			signIn();
		}
		else if ( !hasPermissions() ) {
			requestPermissions();
		}
		else {
			this.getMain()
			    .getHandler()
			    .post(new Runnable() {
			    	/*
			    	 * UIスレッドにて動作
			    	 */
					@Override
					public void run() {
						if ( listener != null ) listener.facebookTrySendMessage(FacebookManager.this);
						String msg = facebookMsg;
						Bitmap img = facebookImg;
						facebookMsg = null;
						facebookImg = null;
						
						Request request = Request.newUploadPhotoRequest(Session.getActiveSession(),
								img,
								new Request.Callback() {
									@Override
									public void onCompleted(Response response) {
										if ( listener != null ) {
											FacebookRequestError error = response.getError();
											if ( error == null ) {
												listener.facebookSendMessageSuccessed(FacebookManager.this);
											}
											else {
												listener.facebookSendMessageFailed(response.getError().getErrorMessage(), FacebookManager.this);
											}
										}
									}
								});
						// The caption is put into the upload request's own parameters under the
						// key message before the request runs.
						Bundle parameter = request.getParameters();
						parameter.putString("message", msg);
						request.executeAsync();
					}
			    });
		}
	}
	/**
	 * Opens Facebook's app request dialog on the UI thread. Unlike sendMessage, it does not check
	 * sign-in or permissions first.
	 */
	public void showSendApplicationRequestDialog(final String title,
												 final String msg,
												 final String data,
												 final boolean useCheck,
												 final String... toUser) {
		this.getMain()
		    .getHandler()
		    .post(new Runnable() {
		    	/*
		    	 * UIスレッドにて動作
		    	 */
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("title", title);
					params.putString("message", msg);
					// Recipient ids are joined with commas, for example {"1","2"} becomes "1,2".
					params.putString("to", StringUtil.join(toUser, ","));
					params.putString("data", data);
					params.putString("frictionless", useCheck ? "1" : "0");
					WebDialog.RequestsDialogBuilder requestsDialogBuilder = new WebDialog.RequestsDialogBuilder(getMain(),
							Session.getActiveSession(), params);
					// リクエストダイアログ終了時のコールバック
					requestsDialogBuilder.setOnCompleteListener(
							new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values, FacebookException error)
								{
									// エラー時
									if (error != null)
									{
										// キャンセルされた場合
										if (error instanceof FacebookOperationCanceledException)
										{
											if ( listener != null ) listener.facebookSendMessageFailed("Cancel", FacebookManager.this);
										}
										// キャンセル以外の場合
										else
										{
											// An error without a message is reported as "Network
											// Error".
											if ( error.getMessage() == null ) {
												if ( listener != null ) listener.facebookSendMessageFailed("Network Error", FacebookManager.this);
											}
											else {
												if ( listener != null ) listener.facebookSendMessageFailed(error.getMessage(), FacebookManager.this);
											}
										}
									}
									// エラーなしの場合
									else
									{
										// リクエストがキャンセルされたかどうか判定
										final String requestId = values.getString("request");
										// A result with no request id means the dialog closed
										// without sending, and it is reported like a cancel.
										if (requestId != null) {
											if ( listener != null ) listener.facebookSendMessageSuccessed(FacebookManager.this);
										}
										else {
											if ( listener != null ) listener.facebookSendMessageFailed("Cancel", FacebookManager.this);
										}
									}
								 }
							});

					WebDialog requestsDialog = requestsDialogBuilder.build();
					requestsDialog.show();
				}
		    });
		
	}
	public FacebookUser getUser() {
		return this.user;
	}
	/**
	 * Nothing happens when listener is null. With a cache, an AsyncTask replays each friend and
	 * then the full array on a background thread. Without one, the friends request runs through
	 * executeAndWait, so the caller's thread blocks until the callback has delivered the results.
	 */
	public void loadFriends(final FacebookFriendLoadListener listener) {
		if ( listener != null ) {
			if ( this.friends != null ) {
				new AsyncTask<Void, Object, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						for ( int i=0; i<friends.size(); i++ ) {
							listener.facebookLoadFriend(friends.get(i), FacebookManager.this);
						}
						listener.facebookLoadFriendCompleted(friends.toArray(new FacebookUser[friends.size()]), FacebookManager.this);
						return null;
					}
				}.execute();
			}
			else {
				final Session session = Session.getActiveSession();
				final Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						FacebookRequestError error = response.getError();
						// A failed request, or a session replaced while the request ran, leaves
						// the cache untouched and tells the listener nothing.
						if ( error != null || session != Session.getActiveSession() ) {
							return;
						}
						
						if ( friends != null ) {
							friends.clear();
							friends = null;
						}
						friends = new ArrayList<FacebookUser>();
						
						for ( int i=0; i<users.size(); i++ ) {
							GraphUser user = users.get(i);
							String id = user.getId();
							String userName = user.getUsername();
							String name = user.getName();
							String firstName = user.getFirstName();
							String lastName = user.getLastName();
							String birthday = user.getBirthday();
							FacebookUser fUser = new FacebookUser(id, userName, name, firstName, lastName, birthday);
							friends.add(fUser);
							// Each friend is reported as it is added, and the whole array is
							// reported once at the end.
							listener.facebookLoadFriend(friends.get(i), FacebookManager.this);
						}
						listener.facebookLoadFriendCompleted(friends.toArray(new FacebookUser[friends.size()]), FacebookManager.this);
					}
				});
				
				Bundle params = new Bundle();
				// Asks for the results in the device's language code, for example "ja".
				params.putString("locale", Locale.getDefault().getLanguage());
				request.setParameters(params);
				
				request.executeAndWait();
			}
		}
	}
	
	/**
	 * Handles every session open, token update and login failure. It drives pending posts and
	 * loads the signed-in user.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			if ( SessionState.OPENED_TOKEN_UPDATED.equals(state) || SessionState.OPENED.equals(state) ) {
				// セッションが有効化された場合の処理
				if ( isFacebookRequestPermissions ) {
					isFacebookRequestPermissions = false;
					if ( !hasPermissions() ) {
						if ( isSignIn() ) signOut();
						return;
					}
				}
				
				// Pending posts are sent again before the profile is fetched. Each sendMessage
				// call either posts or starts the next sign-in or permission step.
				if ( facebookImg != null ) {
					// A pending photo is retried with its caption through the photo overload.
					sendMessage(facebookImg, facebookMsg);
				}
				else if ( facebookMsg != null ) {
					sendMessage(facebookMsg);
				}
				
				// Runs on every OPENED and OPENED_TOKEN_UPDATED, so a permission grant also
				// reloads the user and reports sign-in success again.
				Request request = Request.newMeRequest( session,
						new Request.GraphUserCallback() {
		                    @Override
		                    public void onCompleted( GraphUser gUser, Response response ) {
		                        FacebookRequestError error = response.getError();
		                        if ( error != null ) {
		                        	if ( listener != null ) listener.facebookSignInFailed(error.getErrorMessage(),FacebookManager.this);
		                        }
		                        else {
		                        	String id = gUser.getId();
		                        	String userName = gUser.getUsername();
		                        	String name = gUser.getName();
		                        	String firstName = gUser.getFirstName();
		                        	String lastName = gUser.getLastName();
		                        	String birthday = gUser.getBirthday();
		                            user = new FacebookUser(id, userName, name, firstName, lastName, birthday);
		                            if ( listener != null ) listener.facebookSignInSuccessed(user,FacebookManager.this);
		                        }
		                    }
		                });
				Bundle params = new Bundle();
				params.putString("locale", Locale.getDefault().getLanguage());
				request.setParameters(params);
				request.executeAsync();
			}
			else if ( SessionState.CLOSED_LOGIN_FAILED.equals(state) ) {
				// A failed login also ends any permission request. facebookMsg and facebookImg
				// stay set, so a later successful open sends them.
				if ( isFacebookRequestPermissions ) isFacebookRequestPermissions = false;
				if ( listener != null ) {
					if ( exception == null ) {
						listener.facebookSignInFailed(null,FacebookManager.this);
					}
					else {
						listener.facebookSignInFailed(exception.getMessage(), FacebookManager.this);
					}
				}
			}
		}
	}
}
