/*
 * Localizes user-facing text into a target language, with Japanese as the source language.
 * initialize reads the language list from resources, restores the saved target language and loads
 * that language's key=value file, from the app assets or from a downloaded copy, into
 * translateMap. The translate methods look up that map first. They then fall back to the app
 * resource or to a remote translation service whose answers are cached in SharedPreferences.
 * changeLanguage switches the target and downloads a newer file when the network allows. All state
 * is static, and initialize must run first because almost every method reads activity, languages
 * or toLang.
 */
package jp.dorrevex.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.dorrevex.lib.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Translator {
	/**
	 * Each constant maps to one resource array in getMsg, whose entries are ordered the same way
	 * as R.array.language_codes.
	 */
	public static enum MsgType {
		DOWNLOAD, // ダウンロード中
		CANT_NETWORK, // 通信ネットワーク接続できない
		REVIEW_TITLE, // レビュー依頼タイトル
		REVIEW_MSG, // レビュー依頼メッセージ
		REVIEW_WRITE, // レビュー書き込みボタン
		REVIEW_LATER, // レビュー後日ボタン
		REVIEW_NEVER, // レビュー二度としないボタン
		SEND_ERROR_TITLE, // 送信エラータイトル
		SEND_ERROR_MSG, // 送信エラーメッセージ
		SEND_ERROR_POST, // 送信エラーボタン
		SEND_ERROR_CANCEL, // 送信エラーキャンセルボタン
		START_APPLI,
		GET,
		INSTALL,
		DORREVEX_APP,
		ONE_DAY_GET,
	}

	/**
	 * These two stay null unless language_codes contains "en" and "ja" respectively.
	 */
	public static Language ENGLISH;
	public static Language JAPANESE;

	private static Activity activity;
	private static String projectName;

	/**
	 * The source and target languages. They are compared with equals, which Language does not
	 * override, so two of them match only when they are the same instance from the languages
	 * array.
	 */
	private static Language fromLang = null;
	private static Language toLang = null;
	/**
	 * Static hand-off slot that carries the translation out of the background runnable in the
	 * three-argument translate.
	 */
	private static String result;

	private static SharedPreferences sp;
	private static SharedPreferences.Editor ed;

	/**
	 * Keys are resource entry names, or "name[i]" for array items. Values are text in toLang.
	 */
	private static HashMap<String, String> translateMap = new HashMap<String, String>();
	public static Language[] languages;

	public static String getMsg(MsgType msg, Context context) {
		return getMsg(msg, toLang, context);
	}

	/**
	 * The language's position in language_codes selects the entry of the message's array. For
	 * example, if "en" is at index 1, REVIEW_TITLE returns translate_review_title[1]. An unknown
	 * code leaves index at -1 and the result is "".
	 */
	public static String getMsg(MsgType msg, Language lang, Context context) {
		int index = ArrayUtil.indexOf(context.getResources()
				.getStringArray(R.array.language_codes), lang.getCode());
		String str = "";
		if (index != -1) {
			switch (msg) {
			case DOWNLOAD:
				str = context.getResources().getStringArray(
						R.array.translate_download)[index];
				break;
			case CANT_NETWORK:
				str = context.getResources().getStringArray(
						R.array.translate_cant_netword)[index];
				break;
			case REVIEW_TITLE:
				str = context.getResources().getStringArray(
						R.array.translate_review_title)[index];
				break;
			case REVIEW_MSG:
				str = context.getResources().getStringArray(
						R.array.translate_review_msg)[index];
				break;
			case REVIEW_WRITE:
				str = context.getResources().getStringArray(
						R.array.translate_review_write)[index];
				break;
			case REVIEW_LATER:
				str = context.getResources().getStringArray(
						R.array.translate_review_later)[index];
				break;
			case REVIEW_NEVER:
				str = context.getResources().getStringArray(
						R.array.translate_review_never)[index];
				break;
			case SEND_ERROR_TITLE:
				str = context.getResources().getStringArray(
						R.array.translate_send_error_title)[index];
				break;
			case SEND_ERROR_MSG:
				str = context.getResources().getStringArray(
						R.array.translate_send_error_msg)[index];
				break;
			case SEND_ERROR_POST:
				str = context.getResources().getStringArray(
						R.array.translate_send_error_post)[index];
				break;
			case SEND_ERROR_CANCEL:
				str = context.getResources().getStringArray(
						R.array.translate_send_error_cancel)[index];
				break;
			case START_APPLI:
				str = context.getResources().getStringArray(
						R.array.translate_start_appli)[index];
				break;
			case GET:
				str = context.getResources().getStringArray(
						R.array.translate_get)[index];
				break;
			case INSTALL:
				str = context.getResources().getStringArray(
						R.array.translate_install)[index];
				break;
			case DORREVEX_APP:
				str = context.getResources().getStringArray(
						R.array.translate_dorrevex_app)[index];
				break;
			case ONE_DAY_GET:
				str = context.getResources().getStringArray(
						R.array.translate_one_day_get)[index];
				break;
			}
		}
		return str;
	}

	public static void initialize(int projectNameResId, Activity act) {
		initialize(act.getString(projectNameResId), act);
	}

	/**
	 * Re-running this builds new Language instances, so Language references kept from an earlier
	 * run no longer equal the current ones.
	 */
	public static void initialize(String projectName, Activity act) {
		sp = act.getSharedPreferences("translator_setting", Context.MODE_PRIVATE);
		ed = sp.edit();

		Translator.projectName = projectName;
		activity = act;

		String[] langCodes = activity.getResources().getStringArray(
				R.array.language_codes);
		String[] langNames = activity.getResources().getStringArray(
				R.array.language_names);
		// language_codes and language_names are read as parallel arrays of equal length.
		languages = new Language[langCodes.length];
		for (int i = 0; i < languages.length; i++) {
			languages[i] = new Language(langCodes[i], langNames[i]);
			if (Locale.JAPANESE.getLanguage().equals(langCodes[i])) {
				JAPANESE = languages[i];
			}
			if (Locale.ENGLISH.getLanguage().equals(langCodes[i])) {
				ENGLISH = languages[i];
			}
		}

		fromLang = JAPANESE;
		// A saved "language" wins over the device default. An unlisted code resolves to ENGLISH
		// through getLanguage.
		toLang = getLanguage(sp.getString("language", Locale.getDefault()
				.getLanguage()));

		// When the target is the source language, the map stays empty and the translate methods
		// fall through to plain resources.
		if (!fromLang.equals(toLang)) {
			createTranslateMap();
		}
	}

	/**
	 * Returns false only when the network is down and no file exists for the target language. In
	 * that case the current languages are kept and a dialog is shown. Any other call returns true.
	 */
	public static boolean changeLanguage(String fromLanguageCode,
			String translateLanguageCode) {
		boolean success = true;
		// Nothing is done, not even the map rebuild, when both codes already match the current
		// pair.
		if (fromLang == null || !fromLang.getCode().equals(fromLanguageCode)
				|| toLang == null
				|| !toLang.getCode().equals(translateLanguageCode)) {
			final Language fromLang = getLanguage(fromLanguageCode);
			final Language toLang = getLanguage(translateLanguageCode);
			boolean hasData = hasLanguageData(toLang, activity);
			if (NetworkUtil.canConnectionNetwork(activity)) {
				boolean isLastData = isLastData(toLang, activity);
				Translator.toLang = toLang;
				Translator.fromLang = fromLang;
				// A download happens only online, and only when the file is missing entirely or
				// the local copy's timestamp differs from the server's.
				if (!hasData || !isLastData) {
					receiveLanguageData();
				}
			} else {
				if (!hasData) {
					// The dialog is posted to the UI thread because this method may run on another
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(activity)
									.setMessage(
											getMsg(MsgType.CANT_NETWORK,
													toLang, activity))
									.setPositiveButton("OK", null)
									.setCancelable(false).create().show();
						}
					});
					return false;
				} else {
					Translator.toLang = toLang;
					Translator.fromLang = fromLang;
				}
			}
			// This rebuilds the map from whichever file now exists. The choice is then persisted,
			// so initialize restores it on the next start.
			createTranslateMap();
			ed.putString("language", toLang.getCode());
			ed.commit();
		}
		return success;
	}

	public static Language getLanguage() {

		return toLang;
	}

	public static boolean hasLanguageData(Language language, Activity act) {
		return FileUtil.existsAssetsFile("lang", language.getCode() + ".lang",
				act)
				|| FileUtil.existsLocalFile(language.getCode(), act);
	}

	/**
	 * A downloaded file counts as current only if the timestamp stored at download time equals the
	 * one the server returns now, which costs a network call. An asset-only language is always
	 * current, and a language with neither file is never current.
	 */
	public static boolean isLastData(Language language, Activity act) {
		boolean isLast = true;
		if (FileUtil.existsLocalFile(language.getCode(), act)) {
			SharedPreferences sp = act.getSharedPreferences(
					"translate_timestamp", Context.MODE_PRIVATE);

			String time1 = sp.getString(language.getCode(), null);
			String time2 = getTimestamp(language.getCode());

			if (time1 == null || !time1.equals(time2)) {
				isLast = false;
			}
		} else if (!FileUtil.existsAssetsFile("lang",
				language.getCode() + ".lang", act)) {
			isLast = false;
		}
		return isLast;
	}

	/**
	 * Fetches "<language_path with #project replaced>" plus the code and ".lang". For example,
	 * "fr" gives a URL ending in "fr.lang", because Language.toString returns its code. The bytes
	 * are stored as a local file named after the code.
	 */
	public static void receiveLanguageData() {
		if (NetworkUtil.canConnectionNetwork(activity)) {
			SystemUtil.runBackgroundThreadForWait(new Runnable() {
				@Override
				public void run() {
					String url = activity.getString(R.string.language_path);
					url = url.replace("#project", projectName);
					byte[] bytes = FileUtil.downloadFile(url + toLang + ".lang");
					// A failed download leaves both the old file and the old timestamp in place,
					// so isLastData keeps reporting the data as stale.
					if (bytes == null) {
						return;
					}
					FileUtil.saveLocalFile(toLang.getCode(), bytes, activity);

					SharedPreferences sp = activity.getSharedPreferences(
							"translate_timestamp", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();

					// The timestamp is fetched again after saving, and this value is what
					// isLastData later compares against.
					ed.putString(toLang.getCode(),
							getTimestamp(toLang.getCode()));
					ed.commit();
				}
			}, activity);
		}
	}

	public static void createTranslateMap() {
		translateMap.clear();
		try {
			byte[] bytes = null;
			// A bundled asset takes precedence, so a downloaded file for the same code is read
			// only when no asset exists.
			if (FileUtil.existsAssetsFile("lang", toLang.getCode() + ".lang",
					activity)) {
				bytes = FileUtil.openAssetsFile("lang/" + toLang.getCode()
						+ ".lang", activity);
			} else if (FileUtil.existsLocalFile(toLang.getCode(), activity)) {
				bytes = FileUtil.openLocalFile(toLang.getCode(), activity);
			}
			// With no file or an empty one, the map stays empty after the clear above.
			if (bytes == null || bytes.length == 0) {
				return;
			}
			String[] lines = new String(bytes, "UTF8").split("\n");
			for (int i = 0; i < lines.length; i++) {
				// Each line is split at its first "=", so values may themselves contain "=". A line
				// without one, such as a blank line, holds no entry.
				int idx = lines[i].indexOf("=");
				if (idx == -1) {
					continue;
				}
				String field = lines[i].substring(0, idx);
				String value = lines[i].substring(idx + 1, lines[i].length());
				// This turns the two characters backslash and n into a real line break. For
				// example, the line "msg=Hi\nthere" stores "Hi", a newline, then "there".
				value = value.replaceAll("\\\\n", "\n");
				translateMap.put(field, value);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static Language[] getSupportLanguages() {
		return languages;
	}

	/**
	 * An entry name that is missing from the map falls back to the app's own string in the default
	 * resources.
	 */
	public static String translate(int resId) {
		String field = getFieldName(resId);
		String str = translateMap.get(field);
		if (str == null) {
			str = activity.getString(resId);
		}
		return str;
	}

	public static String translate(String text) {
		while (text.startsWith("@string/")) {
			int id = activity.getResources().getIdentifier(text, "string",
					activity.getPackageName());
			text = translate(id);
		}
		String translated = translateMap.get(text);
		if (translated == null) {
			translated = translate(text, fromLang, toLang);
		}

		return translated;
	}

	/**
	 * The text is returned unchanged when toLang is null or equals fromLang.
	 */
	public static String translate(final String txt, final Language fromLang,
			final Language toLang) {
		String ret = txt;
		while (ret.startsWith("@string/")) {
			int id = activity.getResources().getIdentifier(ret, "string",
					activity.getPackageName());
			ret = translate(id);
		}
		if (toLang != null && !toLang.equals(fromLang)) {
			final String resolved = ret;
			// There is one cache file per language pair, for example "translate_ja_en", keyed by
			// the source text.
			SharedPreferences sp = activity.getSharedPreferences(
					"translate_" + fromLang + "_" + toLang,
					Context.MODE_PRIVATE);
			result = sp.getString(ret, null);
			if (result == null) {
				try {
					// result is read as soon as the background helper returns, so a translation
					// only arrives here if the helper has finished the runnable by then.
					if (NetworkUtil.canConnectionNetwork(activity)) {
						// ネットワーク接続
						SystemUtil.runBackgroundThreadForWait(new Runnable() {
							@Override
							public void run() {

								result = translateHttp(fromLang.getCode(),
										toLang.getCode(), resolved);
							}
						}, activity);
						// postHttp gives "" on failure: the text then stays as it is and is not
						// cached.
						if (StringUtil.isNothing(result)) {
							result = ret;
						} else {
							SharedPreferences.Editor ed = sp.edit();
							ed.putString(ret, result);
							ed.commit();
						}
					} else {
						// ネットワーク切断
						result = ret;
					}
				} catch (Exception e) {
					// Any failure, including one inside NetworkUtil, degrades to the untranslated
					// text.
					result = ret;
					e.printStackTrace();
				}
			}
			ret = result;
		}
		return ret;
	}

	/**
	 * Array items are keyed by index. For example, item 2 of R.array.menu becomes "menu[2]". An
	 * item without a map entry keeps its resolved resource value.
	 */
	public static String[] translateArray(int resId) {
		String field = getFieldName(resId);
		String[] strs = activity.getResources().getStringArray(resId);

		for (int i = 0; i < strs.length; i++) {
			while (strs[i].startsWith("@string/")) {
				int id = activity.getResources().getIdentifier(strs[i],
						"string", activity.getPackageName());
				strs[i] = translate(id);
			}
			String str = translateMap.get(field + "[" + i + "]");
			if (str != null) {
				strs[i] = str;
			}
		}
		return strs;
	}

	/**
	 * An unmatched or null code returns ENGLISH, which itself is null when "en" is not listed.
	 */
	public static Language getLanguage(String languageCode) {
		for (int i = 0; i < languages.length; i++) {
			if (languages[i].getCode().equals(languageCode))
				return languages[i];
		}
		return ENGLISH;
	}

	public static String getDateTimeStr() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, and the overload below passes it straight back to
		// Calendar.set, so the month round-trips correctly.
		return getDateTimeStr(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	public static String getDateTimeStr(int year, int month, int date,
			int hour, int minute, int second) {
		// Only the six given fields are set, so the milliseconds of the current time remain. They
		// do not show in these formats.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, date, hour, minute, second);
		return getDateTimeStr(cal.getTime());
	}

	public static String getDateTimeStr(Date d) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT, new Locale(getLanguage().getCode()));
		return df.format(d);
	}

	public static String getLongDateTimeStr() {
		Calendar cal = Calendar.getInstance();
		return getLongDateTimeStr(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	public static String getLongDateTimeStr(int year, int month, int date,
			int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, date, hour, minute, second);
		return getLongDateTimeStr(cal.getTime());
	}

	public static String getLongDateTimeStr(Date d) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
				DateFormat.SHORT, new Locale(getLanguage().getCode()));
		return df.format(d);
	}

	public static String getDateStr() {
		Calendar cal = Calendar.getInstance();
		return getDateStr(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));
	}

	public static String getDateStr(int year, int month, int date) {
		Calendar cal = Calendar.getInstance();
		// The time is set to midnight because only the date is formatted.
		cal.set(year, month, date, 0, 0, 0);
		return getDateStr(cal.getTime());
	}

	public static String getDateStr(Date d) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,
				new Locale(getLanguage().getCode()));
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return df.format(cal.getTime());
	}

	public static String getLongDateStr() {
		Calendar cal = Calendar.getInstance();
		return getLongDateStr(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
	}

	public static String getLongDateStr(int year, int month, int date) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, date, 0, 0, 0);
		return getLongDateStr(cal.getTime());
	}

	public static String getLongDateStr(Date d) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG,
				new Locale(getLanguage().getCode()));
		return df.format(d);
	}

	public static String getTimeStr() {
		Calendar cal = Calendar.getInstance();
		return getTimeStr(cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	public static String getTimeStr(int hours, int minutes, int second) {
		Calendar cal = Calendar.getInstance();
		// The given time is placed on today's date before formatting.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), hours, minutes, second);
		return getTimeStr(cal.getTime());
	}

	public static String getTimeStr(Date d) {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT,
				new Locale(getLanguage().getCode()));
		return df.format(d);
	}

	private static String getFieldName(int resId) {
		// getResourceName returns "package:type/entry", and only the part after the last "/" is
		// kept. For example, "jp.dorrevex.app:string/title" becomes "title", matching the keys in
		// the language files.
		String field = activity.getResources().getResourceName(resId);
		if (field != null) {
			String[] vals = field.split("/");
			field = vals[vals.length - 1];
		}
		return field;
	}

	private static String translateHttp(String fromLang, String toLang,
			String txt) {
		String url = activity.getString(R.string.translate_url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("from", fromLang));
		nameValuePairs.add(new BasicNameValuePair("to", toLang));
		nameValuePairs.add(new BasicNameValuePair("text", txt));
		// Sends the language codes and the text as UTF-8 form fields to translate_url. The
		// response body is used as the translation.
		return NetworkUtil.postHttp(url, nameValuePairs, "utf-8");
	}

	private static String getTimestamp(String toLang) {
		String url = activity.getString(R.string.timestamp_url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("project", projectName));
		nameValuePairs.add(new BasicNameValuePair("lang", toLang));

		// The server's answer is compared as an opaque string, so any change in it marks the local
		// file stale.
		return NetworkUtil.postHttp(url, nameValuePairs, "utf-8");
	}

	/**
	 * Instances are created only by initialize, one per entry of language_codes.
	 */
	public static class Language {
		private String code;
		private String name;

		private Language(String code, String name) {
			this.code = code;
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return getCode();
		}
	}
}
