/*
 * Three fields are shared across two background steps: the first AsyncTask fetches a request token
 * for callbackUrl and loads its authorization page, the WebView client catches the redirect to
 * callbackUrl, and the second AsyncTask trades the stored request token and the verifier for an
 * access token.
 */
package jp.dorrevex.lib.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter の OAuth 認証画面<br>
 * Extras "callback", "consumer_key", "consumer_secret" を受け取り、リクエストトークンを取得して認証ページを表示する。
 * コールバックURLに戻ったらアクセストークンを取得し、"user_id", "screen_name", "token", "token_secret" を
 * RESULT_OK で返す。拒否、失敗、戻るボタンでは RESULT_CANCELED のまま終了する。
 */
public class TwitterOAuthActivity extends Activity {

	private Twitter twitter;
	private RequestToken requestToken;
	/**
	 * Used both as the callback sent with the token request and as the prefix that marks the
	 * redirect to intercept.
	 */
	private String callbackUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		callbackUrl = intent.getStringExtra("callback");
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(intent.getStringExtra("consumer_key"), intent.getStringExtra("consumer_secret"));

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 認証ページからコールバックURLへ戻ってきたらここで受け取る
				if (url.startsWith(callbackUrl)) {
					// Returning true keeps the WebView from loading the callback URL itself; any
					// other URL returns false and loads normally.
					onCallback(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		loadAuthorizationPage(webView);
	}

	private void loadAuthorizationPage(final WebView webView) {
		new AsyncTask<Void, Void, RequestToken>() {
			@Override
			protected RequestToken doInBackground(Void... params) {
				try {
					// Runs on a worker thread because the token request goes over the network,
					// which Android forbids on the main thread.
					return twitter.getOAuthRequestToken(callbackUrl);
				} catch (TwitterException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken token) {
				if (token == null) {
					// Finishing without setResult returns RESULT_CANCELED to the caller.
					finish();
					return;
				}
				requestToken = token;
				webView.loadUrl(token.getAuthorizationURL());
			}
		}.execute();
	}

	/**
	 * 認証ページからの戻り。oauth_verifier が無ければ（拒否された場合）失敗として終了する。
	 */
	private void onCallback(Uri uri) {
		final String verifier = uri.getQueryParameter("oauth_verifier");
		if (verifier == null || requestToken == null) {
			finish();
			return;
		}
		new AsyncTask<Void, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(Void... params) {
				try {
					return twitter.getOAuthAccessToken(requestToken, verifier);
				} catch (TwitterException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(AccessToken token) {
				if (token != null) {
					Intent data = new Intent();
					// getUserId returns a long, so the caller must read user_id with getLongExtra.
					data.putExtra("user_id", token.getUserId());
					data.putExtra("screen_name", token.getScreenName());
					data.putExtra("token", token.getToken());
					data.putExtra("token_secret", token.getTokenSecret());
					setResult(RESULT_OK, data);
				}
				// Reached on success and failure alike; when the setResult above is skipped, the
				// result stays RESULT_CANCELED.
				finish();
			}
		}.execute();
	}
}
