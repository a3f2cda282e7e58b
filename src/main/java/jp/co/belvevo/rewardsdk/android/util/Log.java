/*
 * Three static wrappers forward tag, message and throwable to android.util.Log only when DEBUG_LOG
 * is true; the caller still builds the arguments either way.
 */
package jp.co.belvevo.rewardsdk.android.util;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;

/**
 * <b>Log</b><br>
 * <br>
 * <b>概説</b><br>
 * - SDK のログ出力。{@link BelvevoRewardConstants#DEBUG_LOG} が true の時だけ android.util.Log に出力する<br>
 * 
 */
public class Log {

	public static void d(String tag, String msg) {
		if (BelvevoRewardConstants.DEBUG_LOG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (BelvevoRewardConstants.DEBUG_LOG) {
			android.util.Log.d(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BelvevoRewardConstants.DEBUG_LOG) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
