/*
 * Records uncaught exceptions in a local bug report file, then passes the exception on to the
 * handler that was installed before. Each crash appends a separator, the app version, the build
 * time, the exception and its stack frames to the existing file text. A device header starts the
 * file when it is empty. On a later run, sendBugFile offers to mail the report or to delete it.
 * sendMail reads the file, opens a mail app with its text, and removes the file.
 */
package jp.dorrevex.lib.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import jp.dorrevex.lib.util.FileUtil;
import jp.dorrevex.lib.util.Translator;

public class CsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String BUG_FILE = "BugReport";
	/**
	 * Read when the class is first initialized, before any instance exists, so it holds the
	 * handler that was in place before this one was installed.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	private Context context;

	public CsUncaughtExceptionHandler(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringBuilder log = new StringBuilder();

			byte[] data = FileUtil.openLocalFile(BUG_FILE, context);
			// Earlier reports are kept, so the file grows by one section for each crash until it
			// is sent or deleted.
			if (data != null && data.length != 0) {
				log.append(new String(data));
			} else {
				log.append(Build.BRAND);
				log.append(" ");
				log.append(Build.DEVICE);
				log.append("\n");
			}

			log.append("----------");
			log.append("\n");

			try {
				// If the package lookup fails, the version lines are skipped and the report still
				// gets the exception.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);

				log.append("version:");
				log.append(packageInfo.versionName);
				log.append("\n");
				log.append(Build.TIME);
				log.append("\n");
				log.append("\n");
			} catch (PackageManager.NameNotFoundException e) {
				// ignore
			}

			// Writes the throwable's own text and then each stack frame, each indented by one
			// space; causes are not written.
			log.append(ex);
			log.append("\n");
			for (int i = 0; i < ex.getStackTrace().length; i++) {
				log.append(" ");
				log.append(ex.getStackTrace()[i]);
				log.append("\n");
			}

			FileUtil.saveLocalFile(BUG_FILE, log.toString().getBytes(), context);
		} catch (Exception e) {
			// ignore
		} finally {
			// Called even when the report could not be written.
			if (sDefaultHandler != null) {
				// In the finally block, so the default behaviour, such as ending the process,
				// still runs when writing the report fails.
				sDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}

	/**
	 * Does nothing when no report file exists; the dialog is built on the UI thread, so this can
	 * be called from any thread.
	 */
	public static void sendBugFile(final Activity activity) {
		final File bugfile = activity.getFileStreamPath(BUG_FILE);
		if (bugfile.exists()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle(Translator.getMsg(Translator.MsgType.SEND_ERROR_TITLE,
							Translator.getLanguage(), activity));
					alert.setMessage(Translator.getMsg(Translator.MsgType.SEND_ERROR_MSG,
							Translator.getLanguage(), activity));
					alert.setPositiveButton(Translator.getMsg(Translator.MsgType.SEND_ERROR_POST,
							Translator.getLanguage(), activity), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendMail(activity, bugfile);
						}
					});
					alert.setNegativeButton(Translator.getMsg(Translator.MsgType.SEND_ERROR_CANCEL,
							Translator.getLanguage(), activity), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling removes the report, so the prompt is not shown again
							// until another crash writes a new one.
							bugfile.delete();
						}
					});
					alert.show();
				}
			});

		}
	}

	static void sendMail(final Activity activity, final File bugfile) {
		StringBuilder sb = new StringBuilder();
		BufferedReader in = null;

		// readLine drops line endings, so each line is rebuilt with "\n"; a read error is printed,
		// and whatever was read is still sent.
		try {
			in = new BufferedReader(new FileReader(bugfile));
			String str;
			while ((str = in.readLine()) != null) {
				sb.append(str + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		final String msg = sb.toString();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:support@mail.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, "【BugReport】" + activity.getPackageName());
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				// The file is deleted right after the mail app is started, whether or not the mail
				// is actually sent.
				bugfile.delete();
			}
		});
	}
}
