package jp.co.belvevo.rewardsdk.android.db;

/**
 * <b>Tables</b><br>
 * <br>
 * <b>概説</b><br>
 * - SDK のデータベースのテーブル名・カラム名<br>
 * 
 */
public class Tables {

	/**
	 * 端末固有ID (UUID) を 1 行だけ保持するテーブル
	 */
	public interface UUID {
		String TABLE_UUID = "uuid";
		String COLUMN_UUID = "uuid";
	}

}
