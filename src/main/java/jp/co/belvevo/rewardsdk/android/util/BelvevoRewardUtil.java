/*
 * Static helpers with no shared state: two methods launch an activity through start, two check
 * whether an app is present by package name or by URL scheme, and generateUUID derives a device
 * ID.
 */
package jp.co.belvevo.rewardsdk.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;
import jp.co.belvevo.rewardsdk.android.sdk.BelvevoShowOfferActivity;

/**
 * <b>BelvevoRewardUtil</b><br>
 * <br>
 * <b>概説</b><br>
 * - 画面起動、インストール確認、UUID 生成のユーティリティ<br>
 * 
 */
public class BelvevoRewardUtil {

	/**
	 * オファー画面 (WebView) を開く
	 */
	public static void openURLWithWebView(Context context, String url, String postData, int orientation) {
		// The URL, POST body and orientation travel as extras under BelvevoShowOfferActivity's
		// PARAM_KEY_ constants.
		Intent intent = new Intent(context, BelvevoShowOfferActivity.class);
		intent.putExtra(BelvevoShowOfferActivity.PARAM_KEY_REQUEST_URL, url);
		intent.putExtra(BelvevoShowOfferActivity.PARAM_KEY_POST_DATA, postData);
		intent.putExtra(BelvevoShowOfferActivity.PARAM_KEY_ORIENTATION, orientation);
		start(context, intent);
	}

	/**
	 * 外部ブラウザで開く
	 */
	public static void openURLWithBrowser(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a non-Activity context, such as a service or the application,
		// throws unless FLAG_ACTIVITY_NEW_TASK is set.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isInstalled(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * URL スキーム (例 "abc" または "abc://") を開けるアプリがあるか
	 */
	public static boolean isInstalledWithScheme(Context context, String scheme) {
		if (scheme == null || scheme.length() == 0) {
			return false;
		}
		String url = scheme.contains("://") ? scheme : scheme + "://";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// True when at least one activity can handle a VIEW intent for that URL.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * 新しい端末固有IDを作る。ANDROID_ID から作り、無い場合や重複する既知の値なら乱数で作る
	 */
	public static String generateUUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.length() == 0
				|| BelvevoRewardConstants.MODEL_GALAXY_ANDROID_ID.equals(androidId)) {
			// A random version-4 UUID differs on every call, so the caller must store it to keep
			// the ID stable.
			return UUID.randomUUID().toString();
		}
		// nameUUIDFromBytes gives a name-based version-3 UUID, so the same ANDROID_ID always
		// yields the same ID.
		return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
