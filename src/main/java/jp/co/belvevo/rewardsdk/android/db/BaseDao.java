/*
 * Owns one SQLiteOpenHelper and at most one open handle: open must run before subclasses call
 * getSqLiteDatabase, and close releases the handle and resets it to null.
 */
package jp.co.belvevo.rewardsdk.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;

/**
 * <b>BaseDao</b><br>
 * <br>
 * <b>概説</b><br>
 * - SDK のデータベース (belvevo_reward_sdk.sqlite) を開閉する Dao の基底クラス<br>
 * 
 */
public class BaseDao {

	private final DbHelper mHelper;
	private SQLiteDatabase mDb;

	public BaseDao(Context context) {
		mHelper = new DbHelper(context.getApplicationContext());
	}

	/**
	 * 書き込み可能で開く
	 * 
	 * @throws android.database.SQLException
	 *             開けない場合
	 */
	public void open() {
		// The first call creates or upgrades the database file, running DbHelper.onCreate or
		// onUpgrade.
		mDb = mHelper.getWritableDatabase();
	}

	/**
	 * 閉じる (開いていなくてもよい)
	 */
	public void close() {
		// The null check lets close run when open never did, and nulling the field makes a second
		// close do nothing.
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	protected SQLiteDatabase getSqLiteDatabase() {
		return mDb;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, BelvevoRewardConstants.DB_NAME, null, BelvevoRewardConstants.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS on both tables lets onUpgrade rerun this method on a database that
			// already has the uuid table without failing or losing its rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.UUID.TABLE_UUID + " ("
					+ Tables.UUID.COLUMN_UUID + " TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS programCode (pcode TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// バージョン 2 で programCode テーブルが加わった。既存のテーブルとデータはそのまま
			onCreate(db);
		}
	}
}
