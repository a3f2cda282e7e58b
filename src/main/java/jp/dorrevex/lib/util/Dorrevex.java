/*
 * Holds a fixed catalogue of seven apps as parallel arrays and answers lookups by package name.
 * Each lookup finds the package's position in PACKAGE_NAMES with ArrayUtil.indexOf, then reads the
 * same position from the name, main-class or icon array, returning null or 0 when indexOf reports
 * -1.
 */
package jp.dorrevex.lib.util;

import jp.dorrevex.lib.R;

/**
 * アプリの情報を保持したクラスです。
 */
public class Dorrevex
{

	/**
	 * Every array below must keep the same length and order as this one, since a single index is
	 * shared across all of them; adding an app means adding one entry to each array at the same
	 * position.
	 */
	private static final String[] PACKAGE_NAMES = {
		"jp.dorrevex.catoncleaner"
		, "jp.dorrevex.zooparkclassic"
		, "jp.dorrevex.casual.bamboohunting"
		, "jp.dorrevex.casual.meowcatsjump"
		, "jp.dorrevex.casual.hundredbowling"
		, "jp.dorrevex.breakblock"
		, "jp.dorrevex.escape.catcafe"
	};
	
	private static final String[] JP_NAMES = {
		"キャットdeルンバ！"
		, "ZooParkクラシック"
		, "竹取マスター翁"
		, "にゃんこジャンプ！"
		, "100本ボウリング"
		, "ポケットブロック崩し"
		, "ねこカフェ脱出"
	};
	
	private static final String[] EN_NAMES = {
		"Cat On Cleaner"
		, "Zoo Park Classic"
		, "Bamboo Hunting Master"
		, "Meow Cats Jump"
		, "Hundred Bowling"
		, "Pocket Break Block"
		, "Escape from Cat Cafe"
	};
	
	private static final String[] MAIN_CLASS = {
		"jp.dorrevex.catoncleaner.Main"
		, "jp.dorrevex.zooparkclassic.Main"
		, "jp.dorrevex.Splash"
		, "jp.dorrevex.Splash"
		, "jp.dorrevex.Splash"
		, "jp.dorrevex.breakblock.Main"
		, "jp.dorrevex.escape.catcafe.Main"
		};
	
	private static final int[] ICON_RES = {
		R.drawable.icon_cat_on_cleaner
		, R.drawable.icon_zoopark_classic
		, R.drawable.icon_bamboo_hunting
		, R.drawable.icon_meow_cats_jump
		, R.drawable.icon_hundred_bowling
		, R.drawable.icon_break_block
		, R.drawable.icon_escape_cat_cafe
	};
	
	/**
	 * アプリのパッケージ名の一覧を返します
	 * @return
	 */
	public static String[] getAppPackageNames() {
		// Returns the array field itself, not a copy, so writes into the returned array change
		// later lookups.
		return PACKAGE_NAMES;
	}
	
	
	/**
	 * パッケージ名に対応するアプリ名を返します。存在しない場合はnullが返ります
	 * @param packageName
	 * @param isJapan
	 * @return
	 */
	public static String getAppName(String packageName, boolean isJapan) {
		// Example: "jp.dorrevex.breakblock" is at index 5, giving "ポケットブロック崩し" when isJapan is
		// true and "Pocket Break Block" otherwise; an unknown name gives -1 and so null.
		int idx = ArrayUtil.indexOf(PACKAGE_NAMES, packageName);
		return idx != -1 ? getStr(JP_NAMES[idx], EN_NAMES[idx], isJapan) : null;
	}
	
	
	
	/**
	 * パッケージ名に対応するメインクラスを返します。存在しない場合はnullが返ります
	 * @param packageName
	 * @return
	 */
	public static String getMainClass(String packageName) {
		int idx = ArrayUtil.indexOf(PACKAGE_NAMES, packageName);
		// Index 5 here yields "jp.dorrevex.breakblock.Main"; three entries share
		// "jp.dorrevex.Splash".
		return idx != -1 ? MAIN_CLASS[idx] : null;
	}
	
	
	/**
	 * パッケージ名に対応するアイコンのリソースIDを返します。
	 * 存在しない場合は0が返ります
	 * @param packageName
	 * @return
	 */
	public static int getIconResId(String packageName) {
		int idx = ArrayUtil.indexOf(PACKAGE_NAMES, packageName);
		// 0 is returned for an unknown package, so callers must test for 0 before using the value
		// as a drawable.
		return idx != -1 ? ICON_RES[idx] : 0;
	}

	
	
	
	
	private static String getStr(String jp, String en, boolean isJapan) {
		// Any false isJapan, whatever the locale, picks the English name.
		return !isJapan ? en : jp;
	}
	
}
