/*
 * Answers every query with a one-column, one-row cursor holding the stored device ID, opening a
 * fresh UUIDDao for each call; every write operation is a no-op.
 */
package jp.co.belvevo.rewardsdk.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import jp.co.belvevo.rewardsdk.android.db.Tables;
import jp.co.belvevo.rewardsdk.android.db.UUIDDao;

/**
 * <b>BelvevoUUIDContentProvider</b><br>
 * <br>
 * <b>概説</b><br>
 * - この端末の UUID を他の Belvevo 導入アプリに渡す ContentProvider<br>
 * - authority は "jp.co.belvevo.android.reward." + パブリッシャコード。uuid カラム 1 行を返す (未保存なら空文字)<br>
 * 
 */
public class BelvevoUUIDContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI, projection, selection and sort order are all ignored, so any path under the
		// provider's authority gets the same row.
		UUIDDao dao = new UUIDDao(getContext());
		try {
			dao.open();
			MatrixCursor c = new MatrixCursor(new String[] { Tables.UUID.COLUMN_UUID });
			c.addRow(new Object[] { dao.getUUID() });
			return c;
		} finally {
			// Closing the database here does not affect the returned cursor, because MatrixCursor
			// keeps its row in memory.
			dao.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
