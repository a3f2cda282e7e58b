/*
 * Reads and replaces the single stored device ID; callers must open before either method and close
 * afterwards.
 */
package jp.co.belvevo.rewardsdk.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * <b>UUIDDao</b><br>
 * <br>
 * <b>概説</b><br>
 * - 端末固有ID (UUID) を uuid テーブルに保存・参照する Dao クラス<br>
 * 
 */
public class UUIDDao extends BaseDao implements Tables.UUID {

	public UUIDDao(Context context) {
		super(context);
	}

	/**
	 * @return 保存済みの UUID。未保存なら空文字
	 */
	public String getUUID() {
		Cursor c = getSqLiteDatabase().query(TABLE_UUID, new String[] { COLUMN_UUID }, null, null, null, null,
				null);
		try {
			// Only the first row is read; a missing row and a stored null both give "", so callers
			// cannot tell them apart.
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/**
	 * UUID を保存する (既存の値は置き換える)
	 */
	public void save(String uuid) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_UUID, uuid);
		// Deleting every row before the insert keeps at most one row: save("first") then
		// save("second") leaves only "second".
		getSqLiteDatabase().delete(TABLE_UUID, null, null);
		getSqLiteDatabase().insert(TABLE_UUID, null, cv);
	}
}
