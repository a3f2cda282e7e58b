/*
 * Connects the game to Google Play Games through GameHelper for sign-in, leaderboards and
 * achievements, and forwards the activity's onCreate, onStart, onStop and onActivityResult to that
 * helper. onCreate must run before any other call, because it creates the helper and both
 * preference files. The sign-in callbacks save the auto sign-in flag and notify googleListener,
 * which by default is this object and shows translated toasts. A successful sign-in reloads
 * achievements from the server, and onResult syncs them both ways with a local unlocked-flag
 * store.
 */
package jp.dorrevex.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.example.games.basegameutils.GameHelper;

import java.util.HashMap;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.manager.listener.GoogleGameListener;
import jp.dorrevex.lib.manager.listener.GoogleStateListener;
import jp.dorrevex.lib.util.Translator;

public class GoogleManager extends Manager implements
GameHelper.GameHelperListener, GoogleGameListener,
ResultCallback<LoadAchievementsResult> {
	
	/**
	 * Bit flags meant to be OR-ed together, so CLIENT_ALL is 1|2|4; the combined value reaches
	 * GameHelper only when onCreate creates it.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL = 7;
	
	/**
	 * Key in the "<package>:GoogleManager" preferences holding whether the helper connects on
	 * start; every setAutoSignin call rewrites it.
	 */
	private static final String SP_AUTO_SIGNIN = "google_plus_auto_signin";
	
	public static final int ID_SIGNIN_BUTTON = R.drawable.signin_google;
	public static final int ID_SIGNIN_BUTTON_PRESS = R.drawable.signin_google_press;
	
	/**
	 * Japanese source texts that the toast callbacks pass to Translator, translating from Japanese
	 * into the manager's language; they are public and not final, so callers may replace them.
	 */
	public static String MSG_SIGNIN_SUCCESS = "Google+にサインインしました";
	public static String MSG_SIGNIN_FAILD = "Google+の認証に失敗しました";
	public static String MSG_SIGNOUT = "Google+からサインアウトしました";
	
	private static final int REQUEST_ERROR = 999;
	
	/**
	 * Request codes for the Play Games screens; onActivityResult passes results to the helper
	 * without checking these codes.
	 */
	private static final int REQUEST_GOOGLE_LEADERBOARD = 222;
	private static final int REQUEST_GOOGLE_ACHIEVEMENTS = 333;
	
	private Activity activity;
	
	/**
	 * Local unlocked flags keyed by achievement id, stored in "<package>:Achievements".
	 */
	private SharedPreferences achievementSp;
	private SharedPreferences.Editor achievementEditor;
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	/**
	 * True only from signIn until the next sign-in callback, so a failed silent auto sign-in
	 * clears state without reporting a failure.
	 */
	private boolean isCallSignIn;
	
	/** The Helper to help sign in */
	protected GameHelper mHelper;
	
	/**
	 * Read only when onCreate creates the helper, so changes made after that have no effect.
	 */
	protected int mRequestedClients = CLIENT_GAMES;
	
	/**
	 * Defaults to this object so its own toast handlers run; setting null turns off notifications
	 * and also the achievement sync in onResult.
	 */
	private GoogleGameListener googleListener = this;
	private GoogleStateListener googleStateListener;
	
	public GoogleManager(Activity activity, int clients){
		super();
		this.activity = activity;
		mRequestedClients = clients;
	}
	
	/**
	 * Sets requested clients. This must be called before onCreate in order
	 * to have any effect.
	 * 
	 * @param requestedClients
	 *            A combination of the flags CLIENT_GAMES, CLIENT_PLUS, etc.
	 * @param additionalScopes
	 *            currently ignored.
	 */
	protected void setRequestedClients(int requestedClients,
			String... additionalScopes) {
		mRequestedClients = requestedClients;
	}
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		this.achievementSp = activity.getSharedPreferences(activity.getPackageName() + ":Achievements", Context.MODE_PRIVATE);
		this.achievementEditor = achievementSp.edit();
		
		this.sp = activity.getSharedPreferences(activity.getPackageName() + ":GoogleManager", Context.MODE_PRIVATE);
		this.editor = sp.edit();
		// A repeated onCreate reuses the existing helper. The stored flag, false on first run,
		// decides whether onStart connects silently.
		if (mHelper == null) {
			mHelper = new GameHelper(activity, mRequestedClients);
			setAutoSignin(sp.getBoolean(SP_AUTO_SIGNIN, false));
		}
		// Registers this object as GameHelperListener, so onSignInSucceeded and onSignInFailed are
		// called here.
		mHelper.setup(this);

		mHelper.setMaxAutoSignInAttempts(1);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		mHelper.onStart(activity);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		mHelper.onStop();
	}
	
	@Override
	public boolean onActivityResult(int request, int response, Intent data){
		super.onActivityResult(request, response, data);
		// Every result goes to the helper so it can finish its resolution flows, yet the method
		// always returns false.
		mHelper.onActivityResult(request, response, data);
		return false;
	}
	
	/**
	 * @return Retrieves the apiClient instance.
	 */
	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}
	
	/**
	 * 次回も自動でサインインを行うかを設定します。
	 * @param isAutoSignin
	 */
	public void setAutoSignin(boolean isAutoSignin){
		// Needs onCreate to have run, since mHelper and editor are null before it; the flag is
		// applied to the helper and saved with a synchronous commit.
		mHelper.setConnectOnStart(isAutoSignin);
		editor.putBoolean(SP_AUTO_SIGNIN, isAutoSignin);
		editor.commit();
	}
	
	public void setGoogleListener(GoogleGameListener listener){
		this.googleListener = listener;
	}
	
	public void setGoogleStateListener(GoogleStateListener listener){
		this.googleStateListener = listener;
	}
	
	public boolean isSignIn(){
		return mHelper.isSignedIn();
	}
	
	/**
	 * Google API にサインインする。
	 */
	public void signIn(){
		this.isCallSignIn = true;
		mHelper.beginUserInitiatedSignIn();
	}
	
	/**
	 * Google API からサインアウトする。
	 */
	public void signOut(){
		mHelper.signOut();
		// Clearing auto sign-in stops the next onStart from reconnecting without the user.
		setAutoSignin(false);
		if(googleListener != null) googleListener.googleSignOut(this);
	}
	
	/**
	 * 現在サインインしているGoogleアカウントのユーザーネームを取得する。
	 * @return ユーザーネーム
	 */
	public String getGoogleName(){
		// Unlike the leaderboard methods, this does not check the connection, so it needs a
		// signed-in client.
		return Games.Players.getCurrentPlayer(getApiClient()).getDisplayName();
	}
	
	/**
	 * 現在サインインしているGoogleアカウントのIDを取得する。
	 * @return ID
	 */
	public String getGoogleId(){
		return Games.Players.getCurrentPlayer(getApiClient()).getPlayerId();
	}
	
	/**
	 * ランキングを更新します。
	 * @param leaderboardId アプリのランキングID
	 * @param submitScore
	 */
	public void submitGoogleLeaderboard(String leaderboardId, long submitScore){
		// As in doCompleteAchievement, nothing is sent while not signed in.
		if(isGooglePlayServicesAvailable() && getApiClient().isConnected()){
			Games.Leaderboards.submitScore(getApiClient(), leaderboardId, submitScore);
		}
	}
	
	/**
	 * Google Play Gamesのランキング画面を表示します。
	 * @param leaderboardId アプリのランキングID
	 */
	public void showGoogleLeaderboard(String leaderboardId){
		if(isGooglePlayServicesAvailable() && getApiClient().isConnected()){
			// The result comes back through the activity's onActivityResult with this request
			// code.
			activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardId), REQUEST_GOOGLE_LEADERBOARD);
		}
	}
	
	/**
	 * Google Play Gamesの実績画面を表示します。
	 */
	public void showGoogleAchievements(){
		if(isGooglePlayServicesAvailable() && getApiClient().isConnected()){
			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_GOOGLE_ACHIEVEMENTS);
		}
	}
	
	/**
	 * Googleの実績の達成状況を、そのデバイスに保存された値から取得する.
	 * @param achievementId
	 * @return
	 */
	public boolean isCompleteAchievement(String achievementId){
		// Reads only the local flag, so an unknown id gives false; it is true once
		// doCompleteAchievement has run, even if no unlock reached the server.
		return achievementSp.getBoolean(achievementId, false);
	}
	
	/**
	 * 実績の達成状況を設定する.
	 * @param achievementId
	 */
	public void doCompleteAchievement(final String achievementId){
		
		// Runs on the UI thread, so callers may use any thread. The local flag is saved even when
		// offline, and after a later sign-in onResult sees it and sends the unlock.
		getMain().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isGooglePlayServicesAvailable()){
					if(getApiClient().isConnected()) {
						Games.Achievements.unlock(getApiClient(), achievementId);
					}
				}
				
				achievementEditor.putBoolean(achievementId, true);
				achievementEditor.commit();
			}
		});
		
	}
	
	/**
	 * Retrieves the invitation ID if one is available. It's only available if
	 * we sign in due to an invitation notification, a quick-play, or an
	 * accepted invitation during the sign-in flow. In any other case, this
	 * returns null.
	 */
	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}

	/** Return whether there is a sign-in error. */
	protected boolean hasSignInError() {
		return mHelper.hasSignInError();
	}

	/** Return the sign-in error, if any. */
	protected GameHelper.SignInFailureReason getSignInError() {
		return mHelper.getSignInError();
	}
	
	/**
	 * Google APIへのサインインに成功した時に、呼び出されるメソッド。 デフォルトでは、Google Play 実績のリストを読み込む。
	 * 必要であれば、ここにサインイン後の処理を追記する。
	 * Override する場合には、最後に「super.onSignInSucceeded();」しなければ、実績のロードが出来なくなる。
	 */
	@Override
	public void onSignInSucceeded() {
		// The listener is told before achievements load; auto sign-in is turned on so the next
		// onStart reconnects.
		if(googleListener != null) googleListener.googleSignInSucceeded(this);
		setAutoSignin(true);
		// Passing true forces a reload from the server rather than the cache; the result arrives
		// in onResult of this object.
		PendingResult<LoadAchievementsResult> result = Games.Achievements
				.load(getApiClient(), true);
		result.setResultCallback(this);
		isCallSignIn = false;
	}

	/**
	 * Google APIへのサインインに失敗した時に、呼び出されるメソッド。 Toast でサインインに失敗したメッセージを出す。
	 */
	@Override
	public void onSignInFailed() {
		if(isCallSignIn && googleListener != null) googleListener.googleSignInFailed(this);
		// Any failure, silent or user-started, turns off auto sign-in.
		setAutoSignin(false);
		isCallSignIn = false;
	}
	
	/**
	 * Google Play 実績の読み込み成功時に、端末の達成状況と同期し、その内容をリスナーへ通知する。
	 */
	@Override
	public void onResult(LoadAchievementsResult result) {
		int statusCode = result.getStatus().getStatusCode();
		
		final AchievementBuffer buffer = result.getAchievements();
		// If the status is not OK or no listener is set, no map is built and nothing is synced,
		// but the buffer is still released below.
		if (statusCode == GamesStatusCodes.STATUS_OK && googleListener != null) {
			
			HashMap<String, Boolean> achievementCompletedMap = new HashMap<String, Boolean>();
			final int achievementsCount = buffer.getCount();
			for(int i=0;i<achievementsCount;i++){
				final Achievement achievement = buffer.get(i);
				String id = achievement.getAchievementId();
				// Syncs both ways. If the server says unlocked, the local flag is written true. If
				// the local flag is true but the server shows another state, doCompleteAchievement
				// sends the unlock.
				boolean isComplete = achievement.getState() == Achievement.STATE_UNLOCKED;
				achievementCompletedMap.put(achievement.getAchievementId(), isComplete);
				if(isComplete) doCompleteAchievement(achievement.getAchievementId());
				if(isCompleteAchievement(id) && !isComplete)
					doCompleteAchievement(id);
			}
			
			googleListener.googleAchievementsLoaded(achievementCompletedMap, this);
		}
		// Released only after the loop, because the achievements read from the buffer are used
		// inside it; the map keeps only id strings and booleans.
		buffer.release();
	}
	
	@Override
	public void googleSignInSucceeded(GoogleManager manager) {
		// Posts the toast through the activity's handler, translated from Japanese to the code
		// from getLanguage, which is "ja" by default.
		Handler handler = getMain().getHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getMain(), Translator.translate(MSG_SIGNIN_SUCCESS, Translator.JAPANESE, Translator.getLanguage(getLanguage())), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void googleSignInFailed(GoogleManager manager) {
		Handler handler = getMain().getHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getMain(), Translator.translate(MSG_SIGNIN_FAILD, Translator.JAPANESE, Translator.getLanguage(getLanguage())), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void googleSignOut(GoogleManager manager) {
		Handler handler = getMain().getHandler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getMain(), Translator.translate(MSG_SIGNOUT, Translator.JAPANESE, Translator.getLanguage(getLanguage())), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * No-op in the default listener; a listener set with setGoogleListener receives the
	 * id-to-unlocked map.
	 */
	@Override
	public void googleAchievementsLoaded(HashMap<String, Boolean> achievementCompletedMap, GoogleManager manager) {
	}
	
	//Google Play Gamesをデバイスで有効にできるかを調べる.
	private boolean isGooglePlayServicesAvailable() {
		boolean isAval = true;
		int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (ret != ConnectionResult.SUCCESS) {
			// An error dialog is built with REQUEST_ERROR only for these three results, but every
			// result other than SUCCESS returns false.
			if(ret == ConnectionResult.SERVICE_MISSING || ret == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || ret == ConnectionResult.SERVICE_DISABLED){
				GooglePlayServicesUtil.getErrorDialog(ret, activity, REQUEST_ERROR);
			}
			isAval = false;
		}
        return isAval;
    }
}
