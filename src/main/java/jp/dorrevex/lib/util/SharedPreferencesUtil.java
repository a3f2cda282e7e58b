package jp.dorrevex.lib.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

import jp.dorrevex.lib.beans.StringNode;
import jp.dorrevex.lib.beans.StringTree;
import jp.dorrevex.lib.view.parts.Map;

/**
 * SharedPreferences用のユーティリティ
 *
 */
public class SharedPreferencesUtil {

	/**
	 * byte型配列をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param byteArray byte型配列
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final void putByteArray(final String key,
			final byte[] byteArray, final Editor editor) {

		// Stored as "bytes={" plus comma-separated decimal values and "}", so {1,-2} becomes
		// "bytes={1,-2}". A null array is stored as the literal "null", which getByteArray turns
		// back into null.
		if (byteArray != null) {

			StringBuilder sb = new StringBuilder();

			sb.append("bytes={");

			for (int i = 0; i < byteArray.length; i++) {

				if (i != 0) {
					sb.append(",");
				}

				sb.append(byteArray[i]);
			}

			sb.append("}");

			editor.putString(key, sb.toString());

		} else {
			editor.putString(key, "null");
		}
	}

	/**
	 * byte型配列をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param sp {@link SharedPreferences}
	 * @return byte型配列
	 */
	public static final byte[] getByteArray(final String key,
			final SharedPreferences sp) {
		byte[] result = null;

		String str = sp.getString(key, "null");

		// A missing key, the "null" marker, or any value without the "bytes={" prefix and closing
		// brace returns null instead of throwing.
		if (!"null".equals(str)
				&& str.startsWith("bytes={") && str.endsWith("}")) {

			String[] strAry = StringUtil.split(str.substring("bytes={".length(),
				str.length() - 1), ",");

			result = new byte[strAry.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = Byte.parseByte(strAry[i]);
			}
		}

		return result;
	}

	/**
	 * int型配列をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param intArray int型配列
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final void putIntArray(final String key,
			final int[] intArray, final Editor editor) {

		// Uses the same layout as putByteArray with the prefix "ints={", so {4,5} becomes
		// "ints={4,5}".
		if (intArray != null) {

			StringBuilder sb = new StringBuilder();

			sb.append("ints={");

			for (int i = 0; i < intArray.length; i++) {

				if (i != 0) {
					sb.append(",");
				}

				sb.append(intArray[i]);
			}

			sb.append("}");

			editor.putString(key, sb.toString());

		} else {
			editor.putString(key, "null");
		}
	}

	/**
	 * int型配列をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param sp {@link SharedPreferences}
	 * @return int型配列
	 */
	public static final int[] getIntArray(final String key,
			final SharedPreferences sp) {
		int[] result = null;

		String str = sp.getString(key, "null");

		if (!"null".equals(str)
				&& str.startsWith("ints={") && str.endsWith("}")) {

			String[] strAry = StringUtil.split(str.substring("ints={".length(),
				str.length() - 1), ",");

			result = new int[strAry.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = Integer.parseInt(strAry[i]);
			}
		}

		return result;
	}

	/**
	 * int型の2次元配列をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param intArray int型の2次元配列
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final void putIntArray2(final String key,
			final int[][] intArray, final Editor editor) {

		// Rows are joined with "},{" inside one "ints={...}" pair, so {{1,2},{3}} becomes
		// "ints={1,2},{3}". The prefix matches putIntArray's, so a reader's prefix check cannot
		// tell the two formats apart.
		if (intArray != null) {

			StringBuilder sb = new StringBuilder();

			sb.append("ints={");

			for (int i = 0; i < intArray.length; i++) {

				if (i != 0) {
					sb.append("},{");
				}

				for (int j = 0; j < intArray[i].length; j++) {

					if (j != 0) {
						sb.append(",");
					}

					sb.append(intArray[i][j]);
				}
			}

			sb.append("}");

			editor.putString(key, sb.toString());

		} else {
			editor.putString(key, "null");
		}
	}

	/**
	 * int型の2次元配列をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param sp {@link SharedPreferences}
	 * @return int型の2次元配列
	 */

	public static final int[][] getIntArray2(final String key,
			final SharedPreferences sp) {
		int[][] result = null;

		String str = sp.getString(key, "null");

		if (!"null".equals(str)
				&& str.startsWith("ints={") && str.endsWith("}")) {

			// Once the prefix and final brace are removed, "1,2},{3" splits on "},{" into the rows
			// "1,2" and "3". An empty row loads with no values, and "ints={}" has no rows.
			String[] strAry1 = StringUtil.split(str.substring("ints={".length(),
				str.length() - 1), "},{");

			result = new int[strAry1.length][];

			for (int i = 0; i < strAry1.length; i++) {

				String[] strAry2 = StringUtil.split(strAry1[i], ",");

				result[i] = new int[strAry2.length];

				for (int j = 0; j < strAry2.length; j++) {
					result[i][j] = Integer.parseInt(strAry2[j]);
				}
			}
		}

		return result;
	}

	/**
	 * {@link ShareableObject}をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param list {@link ShareableObject} のリスト
	 * @param param 保存するオブジェクトの状態
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final void putShareableObjectList(
			final String key, final ArrayList<? extends ShareableObject> list,
			final String param, final Editor editor) {

		// The stored value is "objects=" followed by brace-wrapped, comma-separated entries.
		// Loading strips this exact prefix, so it must stay in step with createTree.
		StringBuilder sb = new StringBuilder();

		sb.append("objects=");

		createSaveString(list, param, sb);

		editor.putString(key, sb.toString());
	}

	/**
	 * {@link ShareableObject}の配列をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param listArray {@link ShareableObject} のリストの配列
	 * @param param 保存するオブジェクトの状態
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final void putShareableObjectList(
			final String key, final ArrayList<? extends ShareableObject>[] listArray,
			final String param, final Editor editor) {

		StringBuilder sb = new StringBuilder();

		sb.append("objects=");

		createSaveString(listArray, param, sb);

		editor.putString(key, sb.toString());
	}

	/**
	 * {@link ShareableObject}の3次元配列をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} の3次元配列
	 * @param param 保存するオブジェクトの状態
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final <S extends ShareableObject> void putShareableObjectList(
			final String key, final S[][][] objList,
			final String param, final Editor editor) {

		StringBuilder sb = new StringBuilder();

		sb.append("objects=");

		createSaveString(objList, param, sb);

		editor.putString(key, sb.toString());
	}

	/**
	 * {@link ShareableObject}の2次元配列をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} の2次元配列
	 * @param param 保存するオブジェクトの状態
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final <S extends ShareableObject> void putShareableObjectList(
			final String key, final S[][] objList,
			final String param, final Editor editor) {

		StringBuilder sb = new StringBuilder();

		sb.append("objects=");

		createSaveString(objList, param, sb);

		editor.putString(key, sb.toString());
	}

	/**
	 * {@link ShareableObject}の配列をSharedPreferencesとして保存する。
	 * 文字列での保存になる。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} の配列
	 * @param param 保存するオブジェクトの状態
	 * @param editor {@link SharedPreferences.Editor}
	 */
	public static final void putShareableObjectList(
			final String key, final ShareableObject[] objList,
			final String param, final Editor editor) {

		StringBuilder sb = new StringBuilder();

		sb.append("objects=");

		createSaveString(objList, param, sb);

		editor.putString(key, sb.toString());
	}

	/**
	 * {@link ShareableObject}をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} のリスト
	 * @param sp {@link SharedPreferences}
	 * @param creator {@link SharedbleObjectCreator}
	 */
	public static final void loadShareableObjectList(
			final String key, final ArrayList<? extends ShareableObject> objList,
			final SharedPreferences sp, final SharedbleObjectCreator creator) {

		// A missing key reads as a saved null at the top level.
		final String str = sp.getString(key, "objects=null");

		final StringTree tree = createTree(str);

		createShareableObject(objList, tree, creator);
	}


	/**
	 * {@link ShareableObject}をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} のリストの配列
	 * @param sp {@link SharedPreferences}
	 * @param creator {@link SharedbleObjectCreator}
	 */
	public static final void loadShareableObjectList(
			final String key, final ArrayList<? extends ShareableObject>[] objList,
			final SharedPreferences sp, final SharedbleObjectCreator creator) {

		final String str = sp.getString(key, "objects=null");

		final StringTree tree = createTree(str);

		createShareableObject(objList, tree, creator);
	}

	/**
	 * {@link ShareableObject}の3次元配列をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} の3次元配列
	 * @param sp {@link SharedPreferences}
	 * @param creator {@link SharedbleObjectCreator}
	 */
	public static final <S extends ShareableObject> void loadShareableObjectList(
			final String key, final S[][][] objList,
			final SharedPreferences sp, final SharedbleObjectCreator creator) {

		final String str = sp.getString(key, "objects=null");

		final StringTree tree = createTree(str);

		createShareableObject(objList, tree, creator);
	}

	/**
	 * {@link ShareableObject}の2次元配列をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} の2次元配列
	 * @param sp {@link SharedPreferences}
	 * @param creator {@link SharedbleObjectCreator}
	 */
	public static final <S extends ShareableObject> void loadShareableObjectList(
			final String key, final S[][] objList,
			final SharedPreferences sp, final SharedbleObjectCreator creator) {

		final String str = sp.getString(key, "objects=null");

		final StringTree tree = createTree(str);

		createShareableObject(objList, tree, creator);
	}

	/**
	 * {@link ShareableObject}の配列をSharedPreferencesから取得する。
	 * SharedPreferencesから文字列で取得する。
	 * 
	 * @param key キー
	 * @param objList {@link ShareableObject} の配列
	 * @param sp {@link SharedPreferences}
	 * @param creator {@link SharedbleObjectCreator}
	 */
	public static final void loadShareableObjectList(
			final String key, final ShareableObject[] objList,
			final SharedPreferences sp, final SharedbleObjectCreator creator) {

		final String str = sp.getString(key, "objects=null");

		final StringTree tree = createTree(str);

		createShareableObject(objList, tree, creator);
	}

	/**
	 * Keeps only the text after "objects=". Each entry is decoded when it is read, so escaped
	 * commas do not split it.
	 */
	private static final StringTree createTree(final String str) {
		return StringTree.createRoot(str.substring("objects=".length(), str.length()));
	}

	private static final void createShareableObject(final ArrayList<? extends ShareableObject>[] objList,
			final StringTree tree, final SharedbleObjectCreator creator) {
		// Only the slots present in both the array and the saved data are filled. Surplus saved
		// entries are ignored, and surplus slots keep their current contents. Each child at this
		// depth must be a StringTree, or the cast fails.
		for (int i = 0; i < Math.min(objList.length, tree.getChildCount()); i++) {
			createShareableObject(objList[i], (StringTree) tree.getChild(i), creator);
		}
	}

	private static final <S extends ShareableObject> void createShareableObject(final ArrayList<S> objList,
			final StringTree tree, final SharedbleObjectCreator creator) {
		// Loaded objects are appended to whatever the list already holds, and saved nulls are
		// dropped. List indices therefore need not match saved positions.
		for (int i = 0; i < tree.getChildCount(); i++) {

			S obj = createShareableObject(tree.getChild(i), creator);

			if (obj != null) {
				objList.add(obj);
			}
		}
	}

	private static final <S extends ShareableObject> void createShareableObject(final S[][][] objList,
			final StringTree tree, final SharedbleObjectCreator creator) {
		for (int i = 0; i < Math.min(objList.length, tree.getChildCount()); i++) {
			createShareableObject(objList[i], (StringTree) tree.getChild(i), creator);
		}
	}

	private static final <S extends ShareableObject> void createShareableObject(final S[][] objList,
			final StringTree tree, final SharedbleObjectCreator creator) {
		for (int i = 0; i < Math.min(objList.length, tree.getChildCount()); i++) {
			createShareableObject(objList[i], (StringTree) tree.getChild(i), creator);
		}
	}

	private static final void createShareableObject(final ShareableObject[] objList,
			final StringTree tree, final SharedbleObjectCreator creator) {
		for (int i = 0; i < Math.min(objList.length, tree.getChildCount()); i++) {
			// An empty slot gets a new object from the creator, or stays null for a saved null. An
			// existing object is updated in place, and it receives the text "null" itself when the
			// saved entry is null.
			if (objList[i] == null) {
				objList[i] = createShareableObject(tree.getChild(i), creator);
			} else {
				objList[i].setShareData(decode(tree.getChild(i).getStr()), creator);
			}
		}
	}

	private static final <S extends ShareableObject> S createShareableObject(
			final StringNode node, final SharedbleObjectCreator creator) {
		// The saved marker "null" means no object. The creator picks the concrete type, and that
		// type must match S wherever the result is used.
		return "null".equals(node.getStr()) ? null
			: creator.<S>createSharedbleObject(decode(node.getStr()));
	}

	private static final void createSaveString(
			final ArrayList<? extends ShareableObject>[] objList,
			final String param, final StringBuilder sb) {

		sb.append("{");

		// A null container is written as "{null}" at its own depth.
		if (objList == null) {
			sb.append("null");
		} else {
			for (int i = 0; i < objList.length; i++) {
				if (i != 0) {
					sb.append(",");
				}

				createSaveString(objList[i], param, sb);
			}
		}

		sb.append("}");

	}

	private static final void createSaveString(
			final ArrayList<? extends ShareableObject> objList,
			final String param, final StringBuilder sb) {

		sb.append("{");

		if (objList == null) {
			sb.append("null");
		} else {
			for (int i = 0; i < objList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}

				createSaveString(objList.get(i), param, sb);
			}
		}

		sb.append("}");

	}

	private static final <S extends ShareableObject> void createSaveString(final S[][][] objList,
			final String param, final StringBuilder sb) {

		sb.append("{");

		if (objList == null) {
			sb.append("null");
		} else {
			for (int i = 0; i < objList.length; i++) {
				if (i != 0) {
					sb.append(",");
				}

				createSaveString(objList[i], param, sb);
			}
		}

		sb.append("}");

	}

	private static final <S extends ShareableObject> void createSaveString(final S[][] objList,
			final String param, final StringBuilder sb) {

		sb.append("{");

		if (objList == null) {
			sb.append("null");
		} else {
			for (int i = 0; i < objList.length; i++) {
				if (i != 0) {
					sb.append(",");
				}

				createSaveString(objList[i], param, sb);
			}
		}

		sb.append("}");

	}

	private static final <S extends ShareableObject> void createSaveString(final S[] objList,
			final String param, final StringBuilder sb) {

		sb.append("{");

		if (objList == null) {
			sb.append("null");
		} else {
			for (int i = 0; i < objList.length; i++) {
				if (i != 0) {
					sb.append(",");
				}

				createSaveString(objList[i], param, sb);
			}
		}

		sb.append("}");

	}

	private static final <S extends ShareableObject> void createSaveString(final S obj,
			final String param, final StringBuilder sb) {

		// A null element is written as "null" so it loads back as null. An object whose needSave
		// returns false writes nothing, which leaves an empty entry so later elements keep their
		// positions.
		if (obj == null) {
			sb.append("null");
		} else {
			if (obj.needSave(param)) {
				sb.append(encode(obj.getShareData()));
			}
		}

	}

	/**
	 * Ampersands are escaped before commas so the "&" inside "&cmm&" is not escaped again; for
	 * example, "a,b&c" becomes "a&cmm&b&amp&c". Commas are escaped because they separate entries
	 * in the saved string.
	 */
	private static String encode(final String str) {
		return str.replaceAll("&", "&amp&").replaceAll(",", "&cmm&");
	}

	private static String decode(final String str) {
		// Reverses encode, replacing in the opposite order.
		return str.replaceAll("&cmm&", ",").replaceAll("&amp&", "&");
	}

	/**
	 * {@link ShareableObject}を実装するオブジェクトを作成するためのインターフェース
	 */
	public static interface SharedbleObjectCreator {

		/**
		 * {@link ShareableObject}を実装するオブジェクトを生成する。
		 * 
		 * @param stateStr 設定する状態
		 * @return {@link ShareableObject}
		 */
		public <S extends ShareableObject> S createSharedbleObject(final String stateStr);

		/**
		 * {@link Map.MapItem}を取得する。
		 * 
		 * @param key {@link Map.MapItem}を一意に定めるキー
		 * @return {@link Map.MapItem}
		 */
		public Map.MapItem getMapItem(final String key);
	}

	/**
	 * SharedPreferencesの共有と読み取りに対応しているインターフェース
	 */
	public static interface ShareableObject {

		/**
		 * このオブジェクトの状態を保存する。
		 * 保存形式は文字列となる。
		 * 
		 * @return 保存する状態
		 */
		public String getShareData();

		/**
		 * このオブジェクトに指定された状態を設定する。
		 * @param state 設定する状態
		 * @param creator {@link SharedbleObjectCreator}
		 */
		public void setShareData(final String state, 
				final SharedbleObjectCreator creator);

		public void afterLoadCompleted();

		/**
		 * 指定された状態でこのオブジェクトを保存するかどうかを返す。
		 * 
		 * @param param 保存するオブジェクトの状態
		 * @return 保存する場合true
		 */
		public boolean needSave(String param);

	}
}
