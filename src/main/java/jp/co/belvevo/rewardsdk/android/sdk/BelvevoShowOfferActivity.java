/*
 * Shows a full-screen WebView for the URL passed in the launch intent, with optional post data
 * added as a query string and the screen orientation taken from an extra. A custom WebViewClient
 * sends market links to an outside activity, rewrites the special browser scheme to http for the
 * system browser, and loads every other link in place. Each page start shows a progress dialog and
 * starts a timer thread that stops a slow load. Each resume reloads the entry URL and clears
 * history once it finishes, so back on that page is not consumed by the WebView.
 */
package jp.co.belvevo.rewardsdk.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;
import jp.co.belvevo.rewardsdk.android.util.Log;
import jp.co.belvevo.rewardsdk.android.util.BelvevoRewardUtil;

/**
 * Activity to display a WebView.
 * 
 * 
 */
public class BelvevoShowOfferActivity extends Activity {

	public static final String PARAM_KEY_REQUEST_URL = "request_url";
	public static final String PARAM_KEY_POST_DATA = "post_data";
	public static final String PARAM_KEY_ORIENTATION = "screen_orientation";
	private static final String MARKET_PREFIX = "market://";
	private static final String BELVEVO_BROWSER_PREFIX = "zucksbrowser://";
	private static final String HTTP_PREFIX = "http://";

	/** 入口url */
	private String mIndexUrl;
	/** webView */
	private WebView mWebView;

	/** 进度条 */
	private ProgressDialog mProgressDialog;

	private boolean mSetFirstPage = true;
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (!intent.hasExtra(PARAM_KEY_REQUEST_URL)) {
			finish();
		}

		// Maps a Configuration orientation value to an ActivityInfo request: landscape gives
		// landscape and square gives sensor. Portrait or any unknown value gives portrait, as does
		// a missing extra, since the field starts as portrait.
		if (intent.hasExtra(PARAM_KEY_ORIENTATION)) {
			switch (intent.getIntExtra(PARAM_KEY_ORIENTATION, -1)) {
			case Configuration.ORIENTATION_PORTRAIT:
				this.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				this.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Configuration.ORIENTATION_SQUARE:
				this.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				break;
			default:
				this.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		setRequestedOrientation(screenOrientation);

		String requestUrl = intent.getStringExtra(PARAM_KEY_REQUEST_URL);
		String postData = "";
		if (intent.hasExtra(PARAM_KEY_POST_DATA)) {
			postData = intent.getStringExtra(PARAM_KEY_POST_DATA);
		}

		mWebView = new WebView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(layoutParams);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(true); // 自适应高页面
		mWebView.getSettings().setUseWideViewPort(true); // 自适应宽页面
		// The post data goes after a "?", so "a=1" turns "page" into "page?a=1". Empty or absent
		// data leaves the URL as it is.
		if (!postData.equals("")) {
			requestUrl = requestUrl + "?" + postData;
		}

		mWebView.setWebViewClient(new WebViewClient() {
			// These fields belong to this one client. The thread is the current page's timer,
			// loading is true from page start until page finish, and timeoutCount counts timer
			// expiries.
			private Thread thread = null;
			private boolean loading = false;
			private int timeoutCount = 0;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// indexOf matches the prefix anywhere in the URL, not only at its start.
				if (url.indexOf(MARKET_PREFIX) != -1) {
					Log.d("jp.co.belvevo.rewardsdk.android", "Go GooglePlay: " + url);
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(url));
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						// no app store on the device: the link does nothing
					}
				} else if (url.indexOf(BELVEVO_BROWSER_PREFIX) != -1) {
					url = url.replace(BELVEVO_BROWSER_PREFIX, HTTP_PREFIX);
					BelvevoRewardUtil.openURLWithBrowser(BelvevoShowOfferActivity.this, url);
				} else {
					view.loadUrl(url);
				}

				// Returning true means the WebView does not load the URL itself; the in-place case
				// was already loaded by loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// timeoutCount is incremented only in the timer thread. After two
				// timeouts, later page starts show no dialog and start no timer.
				if (timeoutCount <= 1) {
					Log.d("jp.co.belvevo.rewardsdk.android", "Start Loading Url: " + url);
					mProgressDialog.setProgress(0);
					mProgressDialog.show();

					// stops the page if it has not finished loading within 10 seconds; a new page start
					// ends the timer of the page before it
					if (thread != null) {
						thread.interrupt();
					}
					thread = new Thread() {
						public void run() {
							try {
								Thread.sleep(BelvevoRewardConstants.WEBVIEW_TIMEOUT);
							} catch (InterruptedException e) {
								return;
							}
							// If the page has finished, onPageFinished has set loading to false
							// and the timer does nothing.
							if (loading) {
								timeoutCount++;
								Log.d("jp.co.belvevo.rewardsdk.android", "Loading timeout");
								Looper.prepare();
								runOnUiThread(new Runnable() {
									public void run() {
										mWebView.stopLoading();
										mWebView.loadUrl("");
									}
								});
							}
						}
					};
					loading = true;
					thread.start();
				}
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clearing history after the first finished page leaves canGoBack false there, so
				// the back key listener passes the key on.
				if (mSetFirstPage) {
					mWebView.clearHistory();
					mSetFirstPage = false;
				}

				mProgressDialog.dismiss();
				loading = false;
				// Interrupting the sleeping timer makes it take the InterruptedException path and
				// return without stopping the page.
				if (thread != null && thread.isAlive()) {
					thread.interrupt();
				}
				Log.d("jp.co.belvevo.rewardsdk.android", "End Loading Url: " + url);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("jp.co.belvevo.rewardsdk.android", "onReceivedError Loading Url: ");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.d("jp.co.belvevo.rewardsdk.android", "Error Loading Url: ");
				// Any SSL error cancels the load instead of going on.
				handler.cancel();
			};

		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isGoBack = false;
				// Back moves through the WebView history. When there is none it returns false, so
				// the activity's own back handling runs.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
						isGoBack = true;
					}
				}
				return isGoBack;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mProgressDialog.setMessage(getProgressMessage(progress));
				// Activity progress runs from 0 to 10000, so WebView progress 0–100 is scaled by
				// 100; for example 50 becomes 5000.
				BelvevoShowOfferActivity.this.setProgress(progress * 100);
			}

		});

		// The dialog is created before content is set because the client callbacks use it from the
		// first page start.
		mProgressDialog = ProgressDialog.show(this, "", getProgressMessage(0));

		mIndexUrl = requestUrl;
		setContentView(mWebView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume, including a return from the store or browser, restarts at the entry URL and
		// marks it again as the page whose history gets cleared.
		mWebView.loadUrl(mIndexUrl);
		mSetFirstPage = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed and loading is stopped while hidden; the next onResume loads the
		// page again.
		mProgressDialog.dismiss();
		mWebView.stopLoading();
	}

	private String getProgressMessage(int progress) {
		// For example, 42 gives "Loading....42%".
		return "Loading...." + progress + "%" ;
	}
}
