package jp.co.belvevo.rewardsdk.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.belvevo.rewardsdk.android.util.Log;

/**
 * <b>ProgramCodeDao</b><br>
 * <br>
 * <b>概説</b><br>
 * - プログラムコード(pcode)を programCode テーブルに保存・参照する
 * Dao クラス<br>
 * 
 */

public class ProgramCodeDao extends BaseDao implements Tables.UUID {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            Activity で利用している Context
	 */
	public ProgramCodeDao(Context context) {
		super(context);

	}

	/**
	 * databaseに取得したpcodeを挿入する。
	 * 
	 * @param pcode
	 *            対象の広告
	 */
	public void insert(String pcode) {
		ContentValues cv = new ContentValues();
		cv.put("pcode", pcode);
		getSqLiteDatabase().insert("programCode", null, cv);
	}

	/**
	 * pcodeを保存する。
	 * 
	 * @param pcode
	 *            対象の広告
	 */
	public void save(String pcode) {
			Log.d("", "save save programCode ====" + pcode);
			insert(pcode);
	}
	/**
	 * ローカルから pcode を取得
	 * 
	 * @return pcode
	 */
	public String getPCODE() {
		Cursor cursor = getSqLiteDatabase().query("programCode",
				null, null, null, null, null, null);
		String pcode = "";
		while (cursor.moveToNext()) {
			pcode = cursor.getString(cursor
					.getColumnIndex("pcode"));
			Log.d("", "getPcode中的：：："+pcode);
		}
		cursor.close();
		return pcode;
	}
	/**
	 * ローカルに pcode が存在するかをチェック
	 * @param pcode 確認対象
	 * @return 存在する場合 true
	 */
	public boolean hasPCODE(String pcode){
		boolean ret = false;
		Cursor cursor = null;
		try {
		cursor = getSqLiteDatabase()
			.query("programCode"
					,null
					,"pcode = ?"
					, new String[] { pcode }
					, null
					, null
					, null
					);
		for(String str : cursor.getColumnNames()){
			Log.d("", "str str str====" + str);
			}
			Log.d("", "cursor.getCount===" + cursor.getColumnCount());
			if(cursor.getCount() > 0){
				ret = true;
			}

		} catch(Exception e){
				// 例外時はその時点の結果を返す
		} finally{
				cursor.close();
		}
			return ret;
		}

}
