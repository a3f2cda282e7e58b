/*
 * Static Android helpers for listing and launching installed apps, reading device, package and
 * permission info, converting times and display units, creating a persistent ID, sharing text and
 * running work off the UI thread. Most methods stand alone. isInstallAppli builds on
 * getInstallAppliPackages, and isForeground chooses its method through hasPermission and
 * getPermissionList. The two background runners use isUIThread to decide whether to start an
 * AsyncTask or run the action in place. Several results are cached in static fields, so they are
 * shared by every caller in the process.
 */
package jp.dorrevex.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import jp.dorrevex.lib.beans.Dimension;

public class SystemUtil {

	/**
	 * Scratch list shared by all calls to getInstallAppliPackages; it is filled, copied out and
	 * cleared within one call.
	 */
	private static ArrayList<String> stringArray = new ArrayList<String>();

	/**
	 * インストールされているパッケージの名前リストを得る
	 *
	 * @param activity
	 * @return
	 */
	public static String[] getInstallAppliPackages(Activity activity){
		// Matches activities with the MAIN action and LAUNCHER category, so only packages with a
		// launcher entry are found.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
		// One entry is added per matching activity, so a package with two launcher activities
		// appears twice in the result.
		for(int i = 0; i < list.size(); i++) {
			stringArray.add(list.get(i).activityInfo.packageName);
		}
		String[] ret = stringArray.toArray(new String[stringArray.size()]);
		// Clearing after the copy keeps entries from one call out of the next call's result.
		stringArray.clear();
		return ret;
	}

	/**
	 * パッケージ名を指定してアプリケーションがインストールされているかを調べる
	 *
	 * @param packageName
	 * @param activity
	 * @return
	 */
	public static boolean isInstallAppli(String packageName, Activity activity){
		// Rebuilds the whole launcher list on every call and compares exact package names.
		String[] list = getInstallAppliPackages(activity);
		for(int i=0; i<list.length; i++){
			if(list[i].equals(packageName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * パッケージ名を指定してアプリケーションを開く
	 *
	 * @param packageName
	 * @param activity
	 */
	public static void openApp(String packageName, String mainClassName, Activity activity) {
		// A requestCode of -1 makes startActivityForResult deliver no result, so this acts like a
		// plain launch without extras.
		openApp(packageName, mainClassName, -1, null, activity);
	}

	/**
	 * パッケージ名を指定してアプリケーションを開く<br>
	 * アプリ起動時に渡したい情報を<br>
	 * HashMapにして渡す
	 *
	 * @param packageName
	 * @param param
	 * @param activity
	 */
	public static void openApp(String packageName, String mainClassName, int requestCode, HashMap<String, Object> param, Activity activity) {
		// Sets an explicit package and class target, so no intent resolution takes place.
		Intent intent = new Intent();
		intent.setClassName(packageName, mainClassName);
		if (param != null) {
			for (String key : param.keySet()) {
				Object val = param.get(key);

				// The checks are not exclusive, and each match calls putExtra for the same key, so
				// the last matching check wins. For example, a String matches CharSequence,
				// Serializable and String and is finally stored as a String. A null value matches
				// none of the checks and is not added.
				if (val instanceof Boolean) {
					intent.putExtra(key, (Boolean)val);
				}
				if (val instanceof boolean[]) {
					intent.putExtra(key, (boolean[])val);
				}
				if (val instanceof Bundle) {
					intent.putExtra(key, (Bundle)val);
				}
				if (val instanceof Byte) {
					intent.putExtra(key, (Byte)val);
				}
				if (val instanceof byte[]) {
					intent.putExtra(key, (byte[])val);
				}
				if (val instanceof Character) {
					intent.putExtra(key, (Character)val);
				}
				if (val instanceof char[]) {
					intent.putExtra(key, (char[])val);
				}
				if (val instanceof CharSequence) {
					intent.putExtra(key, (CharSequence)val);
				}
				if (val instanceof Double) {
					intent.putExtra(key, (Double)val);
				}
				if (val instanceof double[]) {
					intent.putExtra(key, (double[])val);
				}
				if (val instanceof Float) {
					intent.putExtra(key, (Float)val);
				}
				if (val instanceof float[]) {
					intent.putExtra(key, (float[])val);
				}
				if (val instanceof Integer) {
					intent.putExtra(key, (Integer)val);
				}
				if (val instanceof int[]) {
					intent.putExtra(key, (int[])val);
				}
				if (val instanceof Long) {
					intent.putExtra(key, (Long)val);
				}
				if (val instanceof long[]) {
					intent.putExtra(key, (long[])val);
				}
				if (val instanceof Parcelable) {
					intent.putExtra(key, (Parcelable) val);
				}
				if (val instanceof Parcelable[]) {
					intent.putExtra(key, (Parcelable[]) val);
				}
				if (val instanceof Serializable) {
					intent.putExtra(key, (Serializable) val);
				}
				if (val instanceof Short) {
					intent.putExtra(key, (Short) val);
				}
				if (val instanceof short[]) {
					intent.putExtra(key, (short[]) val);
				}
				if (val instanceof String) {
					intent.putExtra(key, (String)val);
				}
				if (val instanceof String[]) {
					intent.putExtra(key, (String[])val);
				}
			}
		}
		// Any result comes back to the given activity's onActivityResult with this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDeviceVersionString() {
		return Build.VERSION.RELEASE;
	}

	public static int getDeviceVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceMaker() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

    /* アプリが前面に居るかを判定 */
	public static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Without the task-listing permission, scans running processes for one named like this
		// package with foreground importance. With the permission, the top activity of the first
		// running task is compared instead.
		if (!hasPermission("android.permission.GET_TASKS", context)) {
			List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

			for (Iterator<RunningAppProcessInfo> iterator = processInfoList.iterator(); iterator.hasNext();)
			{
				RunningAppProcessInfo info = iterator.next();
				// The process name has to equal the package name exactly, so a process with a
				// suffixed name is never matched.
				if (info.processName.equals(context.getPackageName()))
				{
					if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						return true;
					}
				}
			}

			return false;
		}
		else
		{
		    // Asks for one task only and reads its top activity.
		    ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
		    if ( topActivity.getPackageName().equals(context.getApplicationContext().getPackageName()) ) {
	    		return true;
		    } else {
		    	return false;
		    }
		}
	}

	/*日本時間での日時を端末のタイムゾーンでの同じ日時のDateに変換*/
	private static SimpleDateFormat formatJa;
	private static SimpleDateFormat formatDefault;
	@SuppressLint("SimpleDateFormat")
	public static Date convertJp2DefaultTimeZone(Date date){
		// The two formatters are created lazily on first use and then reused for every later call.
		if(formatJa == null){
			formatJa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatJa.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		}
		if(formatDefault == null){
			formatDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}

		// Writes the instant as Tokyo wall-clock text and reads that text back in the device zone.
		// For example, 12:00 in Tokyo on a UTC device becomes 12:00 UTC, nine hours later as an
		// instant.
		String dateString = formatJa.format(date);
		try {
			// If parsing fails, the original date is returned unchanged.
			date = formatDefault.parse(dateString);
		} catch (ParseException e) {
		}
		return date;
	}

	public static int getVersionCode(Context context) {
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// The lookup uses this app's own package, and a NameNotFoundException is rethrown
			// unchecked.
			throw new RuntimeException("パッケージ名が見つかりません : " +e);
		}
	}

	public static String getVersionName(Context context) {
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			return packageInfo.versionName;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("パッケージ名が見つかりません : " +e);
		}
	}

	public static boolean hasPermission(String checkPermission, Context context) {
		// A null permission or context gives false instead of throwing.
		if (checkPermission == null || context == null) return false;

		String[] requestedPermissions = getPermissionList(context);

		// Null covers both a failed package lookup and a package that requests no permissions.
		if (requestedPermissions == null) return false;

		for (String permission : requestedPermissions) {
			if (permission.equals(checkPermission)) return true;
		}
		return false;
	}

	public static String[] getPermissionList(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			 // Lists the permissions requested in the manifest, not whether they were granted at
			 // runtime.
			 packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e){
			return null;
		}
		return packageInfo.requestedPermissions;
	}

	public static void openGooglePlayMarket(String packageName, Activity activity) {
		// Builds a market scheme URI. If no app handles it, startActivity throws
		// ActivityNotFoundException to the caller.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	public static boolean sendShare(String title, String msg, Context context) {
		// 共有するIntentを作成
		Intent send = new Intent(Intent.ACTION_SEND);
		// Intentにデータを付加
		send.setType("text/plain");
		// Only the message goes into the intent; the title is used as the chooser heading.
		send.putExtra(Intent.EXTRA_TEXT, msg);

		boolean sent = false;

		// Returns true once the chooser has started; it says nothing about whether the user
		// actually shared.
		try{
			// アプリ選択ダイアログ表示
			context.startActivity(Intent.createChooser(send, title));
			sent = true;
		}
		catch(ActivityNotFoundException e){
			// 対応アプリがない場合
		}

		return sent;
	}

	private static final String uuidUrl = "http://uuid-service.example/create_uuid.php";
	private static String uuid;
	public static String getUUID(Context context){
		// The ID is kept in private preferences, so it lasts until the app data is cleared.
		SharedPreferences sp = context.getSharedPreferences("Dorrevex_Lib_System", Context.MODE_PRIVATE);
		uuid = sp.getString("UUID", null);

		// An ID is generated only when none is stored, so repeated calls return the same value.
		if (StringUtil.isNothing(uuid)) {
			//サーバーからのUUID作成
			if ( NetworkUtil.canConnectionNetwork(context) ) {
				// Online, the ID is whatever text the HTTP request returns. Offline, a random UUID
				// is created on the device.
				uuid = NetworkUtil.getHttp(uuidUrl);
			} else {
				// ネットワークに接続できない場合は端末で生成
				uuid = UUID.randomUUID().toString();
			}

			// An empty server response is not saved, so the next call tries again.
			if (!StringUtil.isNothing(uuid)) {
				Editor editor = sp.edit();
				editor.putString("UUID", uuid);
				editor.commit();
			}
		}

		return uuid;
	}

	/**
	 * ディスプレイの表示領域サイズを取得します
	 *
	 * @param activity このメソッドを呼び出すActivityをセットすること
	 * @return ディスプレイの表示領域サイズ
	 */
	private static Dimension displaySize;
	public static Dimension getDisplaySize(Activity activity)
	{
		// The size is measured once and cached, so later calls return the first result whichever
		// activity they pass.
		if(displaySize == null){
			Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
			displaySize = new Dimension(display.getWidth(), display.getHeight());
		}

		return displaySize;
	}

	/**
	 * dpをpxへ
	 * @param dp
	 * @param activity
	 * @return
	 */
	public static int dp2px(float dp, Activity activity)
	{
		float density = activity.getResources().getDisplayMetrics().density;

		// Adding 0.5 before the int cast rounds non-negative values to the nearest integer. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		int pixel = (int)((dp * density) + 0.5f);
		return pixel;
	}

	/**
	 * pxをdpへ
	 * @param pixel
	 * @param activity
	 * @return
	 */
	public static int px2dp(float pixel, Activity activity)
	{
		float density = activity.getResources().getDisplayMetrics().density;

		// Divides by density and rounds the same way. For example, 25 px at density 1.5 gives
		// 16.67 + 0.5, which truncates to 17 dp.
		int dp = (int)((pixel / density) + 0.5f);
		return dp;
	}

	/**
	 * 指定したコンテキストがUIスレッドか否かを判断します
	 *
	 * @param context 判断したコンテキスト
	 * @return UIスレッドならtrue、バックグラウンドならfalse
	 */
	public static boolean isUIThread(Context context)
	{
		// Compares the current thread with the main looper's thread.
		return Thread.currentThread().equals(context.getMainLooper().getThread());
	}

	/**
	 * UIスレッドで行われるアクションをバックグランドスレッドで行います<br>
	 * UIスレッド以外から呼ばれた場合はそのまま実行します
	 *
	 * @param action バックグランドスレッドで実行するアクション
	 * @param context 現在のスレッドがUIスレッドかの判断に使うコンテキスト
	 */
	public static void runBackgroundThread(final Runnable action, Context context) {
		if ( isUIThread(context) )
		{
			// The action runs on an AsyncTask worker only when called from the UI thread;
			// otherwise it runs right away on the caller's thread.
			new AsyncTask<Void, Object, Void>() {
				protected final Void doInBackground(Void... params) {
					action.run();

					return null;
				}
			}.execute();
		}
		else
		{
			action.run();
		}
	}

	private static volatile boolean isBusy;

	/**
	 * runBackgroundThreadを実行し処理が終了することを待ちます
	 *
	 * @param action
	 * @param context
	 */
	public static void runBackgroundThreadForWait(final Runnable action, Context context) {
		if ( isUIThread(context) )
		{
			// Set before execute so the wait loop below cannot see false before the task has
			// started.
			isBusy = true;

			new AsyncTask<Void, Object, Void>() {
				protected final Void doInBackground(Void... params) {
					try {
						action.run();
					} finally {
						// Cleared in finally so the waiting loop ends even when the action throws.
						isBusy = false;
					}

					return null;
				}
			}.execute();

			// Polls every 100 ms, holding the calling UI thread here until the action finishes.
			// The flag is static, so overlapping calls share it.
			while(isBusy)
			{
				sleep(100);
			}
		}
		else
		{
			action.run();
		}
	}

	/**
	 * 現在のスレッドを指定時間停止します
	 *
	 * @param time 停止させる時間ミリ秒で入力します
	 */
	public static void sleep(long time) {
		// An interrupt ends the sleep early and is swallowed, so the caller returns without an
		// exception.
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}
}
