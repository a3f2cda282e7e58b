/*
 * Wraps Twitter sign-in, posting, direct messages and follower loading for the host returned by
 * getMain(), using twitter4j. signIn starts TwitterOAuthActivity for a result. onActivityResult
 * saves the returned user id, screen name and token pair in a private SharedPreferences file, and
 * loadUser then builds the signed-in TwitterUser. Each network call builds a fresh Twitter client
 * from the stored token and runs in an AsyncTask. Outcomes go to a TwitterListener, which by
 * default is this object itself, showing a progress dialog and translated toasts. onCreate must
 * run before the instance methods that use the preferences, because it creates them and resolves
 * the keys.
 */
package jp.dorrevex.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.manager.listener.TwitterFollowerLoadListener;
import jp.dorrevex.lib.manager.listener.TwitterListener;
import jp.dorrevex.lib.util.Translator;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * Twitter機能管理クラス
 *
 */
public class TwitterManager extends Manager implements TwitterListener{

	/**
	 * Drawable resource IDs for the normal and pressed sign-in button images, exposed for callers
	 * that draw the button.
	 */
	public static final int ID_SIGNIN_BUTTON = R.drawable.signin_twitter;
	public static final int ID_SIGNIN_BUTTON_PRESS = R.drawable.signin_twitter_press;

	
	/**
	 * Toast texts are written in Japanese and passed through Translator, from Japanese to the
	 * language given by getLanguage(), before display; they are public and non-final, so a caller
	 * may replace them.
	 */
	public static String MSG_SIGNIN_SUCCESS = "Twitterにサインインしました";
	public static String MSG_SIGNIN_FAILD = "Twitterの認証に失敗しました";
	public static String MSG_SIGNOUT = "Twitterからサインアウトしました";
	public static String MSG_SEND_SUCCESS = "Twitterへ投稿しました";
	public static String MSG_SEND_FAILD = "Twitterへの投稿が失敗しました";
	
	/**
	 * Request code that onActivityResult uses to recognise the result coming back from
	 * TwitterOAuthActivity.
	 */
	private static final int REQUEST_OAUTH = 33479;
	/**
	 * These keys name both the preference entries and the result Intent extras from
	 * TwitterOAuthActivity, so the values can be copied across unchanged.
	 */
	private static final String USER_ID = "user_id";
	private static final String SCREEN_NAME = "screen_name";
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";

	/**
	 * Preferences file named after the package plus "_twitter"; it and its editor stay null until
	 * onCreate runs.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Followers cached by the last loadFollowers run that reached the final page; null means not
	 * loaded, and signOut clears it.
	 */
	private ArrayList<TwitterUser> followers;
	private String callbackUrl;
	private String consumerKey;
	private String consumerSecret;

	/**
	 * Resource IDs kept by the int constructor; onCreate resolves them to strings only when no
	 * string values were given.
	 */
	private int callbackUrlResId;
	private int consumerKeyResId;
	private int consumerSecretResId;

	
	/**
	 * Signed-in user; set by loadUser on success and cleared by signOut, and isSignIn depends only
	 * on this field.
	 */
	private TwitterUser user;
	/**
	 * Defaults to this object, so the built-in dialog and toast handlers run unless setListener
	 * replaces them; null silences every callback.
	 */
	private TwitterListener listener = this ;
	
	/**
	 * Twitter管理クラス<br>
	 * callbackUrl, consumerKey, consumerSecretをリソースIDで指定する
	 * @param callbackUrlResId Twitter認証のコールバックURLのリソースID
	 * @param consumerKeyResId 認証キーのリソースID
	 * @param consumerSecretResId 認証シークレットのリソースID
	 */
	public TwitterManager(int callbackUrlResId, int consumerKeyResId, int consumerSecretResId){
		this.callbackUrlResId = callbackUrlResId ;
		this.consumerKeyResId = consumerKeyResId ;
		this.consumerSecretResId = consumerSecretResId ;
	}

	/**
	 * Twitter管理クラス<br>
	 * callbackUrl, consumerKey, consumerSecretを文字列で指定する
	 * @param callbackUrl Twitter認証のコールバックURL
	 * @param consumerKey 認証キー
	 * @param consumerSecret 認証シークレット
	 */
	public TwitterManager(String callbackUrl, String consumerKey, String consumerSecret){
		this.callbackUrl = callbackUrl ;
		this.consumerKey = consumerKey ;
		this.consumerSecret = consumerSecret ;
	}

	

	/**
	 * Posts without any stored token by opening Twitter's tweet intent URL in whatever app handles
	 * it, with msg URL-encoded as UTF-8, so "a b" becomes "a+b". It needs neither onCreate nor a
	 * signed-in user.
	 */
	public static void sendMessage( String msg, Activity activity ){
		String text ;
		try {
			text = URLEncoder.encode( msg ,  "UTF-8" );
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this fallback to the raw text is
			// not expected to run.
			text = msg ;
		}

		Uri uri = Uri.parse("http://twitter.com/intent/tweet?text="+text);
		Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData( uri );
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity( intent );
	}
	
	/**
	 * Manager.onCreateのオーバーライド
	 */
	@Override
	public void onCreate( Bundle savedInstanceState){
		super.onCreate( savedInstanceState);
		// The preferences and editor exist only from here on, so signOut, onActivityResult and the
		// token-based calls must not be used before onCreate.
		sp = getMain().getSharedPreferences( getMain().getPackageName()+"_twitter", Context.MODE_PRIVATE);
		editor = sp.edit();
		

		// TwitterManager()で値を設定していない場合、string.xmlから値を読み込む
		if( callbackUrl == null &&  consumerKey ==null && consumerSecret ==null){
			// With the int constructor all three strings start null, so they are read here from
			// resources.
			callbackUrl = getMain().getString( callbackUrlResId );
			consumerKey = getMain().getString( consumerKeyResId );
			consumerSecret = getMain().getString( consumerSecretResId );
		}

		// すでにサインインしていた場合
		if( loadAccessToken() != null ){
			// A token stored in an earlier session triggers the same progress callback and
			// background user load as a fresh sign-in.
			if(listener != null){
				listener.twitterTrySignIn( this );
			}
			loadUser();
		}
	}
	

	/**
	 * Default listener handlers: each try callback shows the host's progress dialog and each
	 * outcome hides it, then posts the toast through the host Handler so the Toast is created on
	 * that Handler's thread.
	 */
	@Override
	public void twitterTrySignIn(TwitterManager manager) {
		getMain().showProgressDialog();
	}

	@Override
	public void twitterSignInSuccessed(TwitterUser user, TwitterManager manager) {
		getMain().hideProgressDialog();
		
		// Toastにて サインインに成功した旨を表示
		getMain().getHandler().post( new Runnable(){
			public void run(){
				Toast.makeText( getMain(), Translator.translate( MSG_SIGNIN_SUCCESS, Translator.JAPANESE, Translator.getLanguage( getLanguage())), Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	@Override
	public void twitterSignInFailed(String msg, TwitterManager manager) {
		getMain().hideProgressDialog();
		
		// Toastにて サインインに失敗した旨を表示
		getMain().getHandler().post( new Runnable(){
			public void run(){
				if( msg == null ){
					Toast.makeText( getMain(), Translator.translate( MSG_SIGNIN_FAILD, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) ), Toast.LENGTH_LONG).show();
				}else{
					// A non-null reason is appended to the translated text after " : ".
					Toast.makeText( getMain(), Translator.translate(MSG_SIGNIN_FAILD, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) ) +" : "+msg, Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	
	@Override
	public void twitterSignOut(TwitterManager manager) {
		getMain().getHandler().post( new Runnable(){
			public void run(){
				Toast.makeText( getMain(), Translator.translate( MSG_SIGNOUT, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) ) , Toast.LENGTH_LONG).show();
			}
		});		
	}

	@Override
	public void twitterTrySendMessage(TwitterManager manager) {
		getMain().showProgressDialog();
	}

	@Override
	public void twitterSendMessageSuccessed(TwitterManager manager) {
		getMain().hideProgressDialog();

		getMain().getHandler().post( new Runnable(){
			public void run(){
				Toast.makeText( getMain(), Translator.translate( MSG_SEND_SUCCESS, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) ), Toast.LENGTH_LONG).show();
			}
		});
		
	}

	@Override
	public void twitterSendMessageFailed(String errorMessage, TwitterManager manager) {
		getMain().hideProgressDialog();

		getMain().getHandler().post( new Runnable(){
			public void run(){
				if( errorMessage == null ){
					Toast.makeText( getMain(), Translator.translate( MSG_SEND_FAILD, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) ), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText( getMain(), Translator.translate( MSG_SEND_FAILD, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) )+" : "+errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	@Override
	public void twitterTrySendDirectMessage(TwitterManager manager) {
		getMain().showProgressDialog();
	}

	@Override
	public void twitterSendDirectMessageSuccessed(TwitterManager manager) {
		getMain().hideProgressDialog();

		getMain().getHandler().post( new Runnable(){
			public void run(){
				// Direct-message success reuses the tweet success text.
				Toast.makeText( getMain(), Translator.translate( MSG_SEND_SUCCESS, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) ), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void twitterSendDirectMessageFailed(String errorMessage, TwitterManager manager) {
		getMain().hideProgressDialog();

		getMain().getHandler().post( new Runnable(){
			public void run(){
				// Unlike the tweet failure handler, this one never appends the error message.
				Toast.makeText( getMain(), Translator.translate( MSG_SEND_FAILD, Translator.JAPANESE, Translator.getLanguage( getLanguage() ) ), Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	
	
	/**
	 * A replacement listener must show and hide its own progress UI; passing null turns off every
	 * callback.
	 */
	public void setListener(TwitterListener listener){
		this.listener = listener;
	}

	/**
	 * True only after loadUser has built the user; a stored token alone does not count until that
	 * background load finishes.
	 */
	public boolean isSignIn(){
		return (user != null) ? true : false;
	}
	
	/**
	 * Twitterにサインイン<br>
	 * 認証ページからやり直すため厳密にはサインインではない・・・
	 */
	public void signIn(){
		if(listener != null){
			listener.twitterTrySignIn( this );
		}
		
		// The callback URL and consumer key and secret go to TwitterOAuthActivity as extras; its
		// result returns through onActivityResult under REQUEST_OAUTH.
		Intent intent = new Intent( getMain(), TwitterOAuthActivity.class);
		intent.putExtra("callback", callbackUrl);
		intent.putExtra("consumer_key", consumerKey);
		intent.putExtra("consumer_secret", consumerSecret);
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		getMain().startActivityForResult(intent, REQUEST_OAUTH); //認証用Activityを起動
	}
	
	public void signOut(){
		// With the token removed, getTwitter returns null and onCreate no longer restores the
		// session.
		editor.remove( USER_ID );
		editor.remove( SCREEN_NAME );
		editor.remove( TOKEN );
		editor.remove( TOKEN_SECRET );
		editor.commit();
		user = null;

		if( followers != null){
			followers.clear();
			followers =  null;
		}
		
		// The sign-out callback fires even when no user was signed in.
		if(listener != null){
			listener.twitterSignOut(this);
		}
	}

	/**
	 * タイムラインの書き込み
	 * @param msg 書き込むメッセージ
	 */
	public void sendMessage(final String msg){
		// While signed out the message is dropped and no listener callback is made.
		if (isSignIn()) {
			new AsyncTask<Void, Object, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// This runs on the AsyncTask worker thread, so the success or failure
						// callback below is called off the main thread as well.
						getTwitter().updateStatus( msg );
						
						if( listener != null ){
							listener.twitterSendMessageSuccessed(TwitterManager.this);
						}
					} catch (TwitterException te) {
						if( listener != null ){
							// When the exception carries no error message, null is passed and the
							// default handler shows only the failure text.
							listener.twitterSendMessageFailed( te.getErrorMessage() , TwitterManager.this );
						}
					}
					return null;
				}
			}.execute();
		}
	}

	
	/**
	 * Addresses the recipient by numeric id; the signed-out case and the callbacks work as in
	 * sendMessage.
	 */
	public void sendDirectMessage( final long userId, final String msg ){
		if( isSignIn()){
			new AsyncTask<Void, Object, Void>(){
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						getTwitter().sendDirectMessage( userId, msg );
						if( listener != null ){
							listener.twitterSendDirectMessageSuccessed( TwitterManager.this  );
						}
					} catch (TwitterException te) {
						if( listener != null ){
							listener.twitterSendDirectMessageFailed( te.getErrorMessage(), TwitterManager.this );
						}
					}					
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Same flow as the id overload, addressing the recipient by screen name instead.
	 */
	public void sendDirectMessage( final String userName, final String msg ){
		if( isSignIn()){
			new AsyncTask<Void, Object, Void>(){
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						getTwitter().sendDirectMessage( userName, msg );
						if( listener != null ){
							listener.twitterSendDirectMessageSuccessed( TwitterManager.this  );
						}
					} catch (TwitterException te) {
						if( listener != null ){
							listener.twitterSendDirectMessageFailed( te.getErrorMessage(), TwitterManager.this );
						}
					}					
					return null;
				}
			}.execute();
		}
	}
	
	/**
	 * Null until loadUser succeeds and again after signOut.
	 */
	public TwitterUser getUser() {
		return user;
	}

	/**
	 * A null listener, or no stored token, makes this a no-op. Both listener callbacks run on a
	 * background thread.
	 */
	public void loadFollowers( final TwitterFollowerLoadListener listener ){
		if( listener != null ){
			new AsyncTask<Void, Object, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					// A cached list is replayed without any network call: one twitterLoadFollower
					// per entry, then the completed array.
					if( followers != null ){
						for( int i=0; i<followers.size(); i++ ){
							listener.twitterLoadFollower( followers.get(i), TwitterManager.this );
						}
						listener.twitterLoadFollowerCompleted( followers.toArray( new TwitterUser[followers.size()] ), TwitterManager.this );
						return null;
					}

					Twitter twitter = getTwitter();
					// With no stored token nothing is loaded and the listener is not called, as the
					// send methods do while signed out.
					if( twitter == null ) return null;

					if( followers != null){
						followers.clear();
						followers =  null;
					}
					
					followers = new ArrayList<TwitterUser>();
					// -1 asks for the first page; -2 is a local marker meaning the last page was
					// read, since a real next cursor is taken only while hasNext is true.
					long cursor = -1;
					// Followers of the stored user id, which reads as 0 if none was saved.
					long userId = sp.getLong(USER_ID, 0);
					do{
						try{
							PagableResponseList<User> users = twitter.getFollowersList( userId, cursor );
							for( User user : users ){
								long id = user.getId();
								String screenName = user.getScreenName(); 
								String orgIconUrl = user.getOriginalProfileImageURL();
								String bigIconUrl = user.getBiggerProfileImageURL();
								String minIconUrl = user.getMiniProfileImageURL();
								
								TwitterUser tUser = new TwitterUser( id, screenName, orgIconUrl, bigIconUrl, minIconUrl );
								followers.add( tUser );
								// Each follower is reported as soon as it is built, before its
								// page finishes.
								listener.twitterLoadFollower( tUser, TwitterManager.this );
							}
							
							// For example, a first page with hasNext true moves cursor to its next
							// cursor and loops again; a page with hasNext false sets -2 and ends
							// the loop.
							if( users.hasNext()){
								cursor = users.getNextCursor();
							}else{
								cursor = -2;
							}
						}catch( TwitterException e){
							e.printStackTrace();
							break;
						}
					}while( cursor != -2 );
					
					listener.twitterLoadFollowerCompleted( followers.toArray( new TwitterUser[ followers.size() ]) , TwitterManager.this );
					// A load that stopped on an error is not kept, so the next call fetches again.
					if( cursor != -2 ) followers = null;
					return null;
				}
				
			}.execute();
		}
	}

	/**
	 * トークンを元にTwitterオブジェクト作成
	 * @return Twitterオブジェクト。トークンが無い場合はnull
	 */
	private Twitter getTwitter(){
		// A fresh client is built on every call from the stored token and the consumer key and
		// secret, so a sign-out or new sign-in takes effect at once.
		AccessToken accessToken = loadAccessToken();
	    Twitter twitter = null;
	    if( accessToken != null ){
	        TwitterFactory factory = new TwitterFactory();
	        twitter = factory.getInstance();
	        twitter.setOAuthConsumer( consumerKey, consumerSecret);
	        twitter.setOAuthAccessToken( accessToken );
	    }
	    return twitter;
	}

	/**
	 * AcessToken作成のためのトークンを読み込む<br>
	 * 読み込めない場合はnullを返す
	 * @return AcessTokenオブジェクト
	 */
	private AccessToken loadAccessToken(){
		// Both parts must be present; a missing token or secret counts as signed out.
		String token = sp.getString( TOKEN, null );
	    String tokenSecret = sp.getString( TOKEN_SECRET, null );
	    if( token != null && tokenSecret != null ){
	        return new AccessToken(token, tokenSecret);
	    }else{
	        return null;	    	
	    }
	}

	/**
	 * トークンを元にユーザーを読み込む
	 */
	private void loadUser(){
		new AsyncTask<Void, Object, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				Twitter twitter = getTwitter();
				String result = null ;
				try {
					// The id comes from the preferences, while the screen name and icon URLs come
					// from the API.
					long id = sp.getLong( USER_ID, 0 );
					String screenName = twitter.getScreenName().toString();

					// Each verifyCredentials call goes to the network, once per icon size.
					String iconOrgUrl = twitter.verifyCredentials().getProfileImageURL();
					String iconBigUrl = twitter.verifyCredentials().getBiggerProfileImageURL();
					String iconMinUrl = twitter.verifyCredentials().getMiniProfileImageURL();
					user = new TwitterUser( id, screenName, iconOrgUrl, iconBigUrl, iconMinUrl );
					
				}catch (IllegalStateException e) {
					// The error message becomes the result passed to onPostExecute; on success the
					// result stays null.
					result = e.getMessage();
					
				}catch (TwitterException te) {
					result = te.getErrorMessage();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread and judges success by user being non-null,
				// not by result.
				if( listener != null ){
					if( user != null ){
						listener.twitterSignInSuccessed( user, TwitterManager.this );	
					}else{
						listener.twitterSignInFailed( result, TwitterManager.this);
					}										
				}
			}
		}.execute();
	}



	@Override
	public boolean onActivityResult(int request, int response, Intent data) {
		
		// Results with other request codes go straight to the superclass.
		if( request == REQUEST_OAUTH ){
			if( response == Activity.RESULT_OK ){
				// The extras use the same key names as the preferences; a missing id reads as 0.
				long userId = data.getLongExtra(USER_ID, 0);
				String screenName = data.getStringExtra(SCREEN_NAME);
				String token = data.getStringExtra(TOKEN);
				String tokenSecret = data.getStringExtra(TOKEN_SECRET);
				
				// トークンをSharedPreferencesに保存
				editor.putLong(USER_ID, userId);
				editor.putString(SCREEN_NAME, screenName);
				editor.putString(TOKEN, token);
				editor.putString(TOKEN_SECRET, tokenSecret);
				editor.commit();
				
				// 読み込みのついでにサインイン成功イベントを呼び出す
				loadUser();
			} else {
				// トークン取得失敗時など サインイン失敗イベントを呼び出す
				if( listener != null){
					// A null reason makes the default handler show only the generic failure text.
					listener.twitterSignInFailed( null, this );
				}
			}
		}
		
		// The superclass result is returned for every request, including REQUEST_OAUTH.
		return super.onActivityResult( request, response, data );
	}
}
