package jp.dorrevex.lib.ad;

/**
 * Incentive広告
 *
 */
public interface Incentive {
	/** ポイントの加算 */
	public void addIncentivePoint(int addPoint);
	/** ポイントの設定 */
	public void setIncentivePoint(int setPoint);
	/** ポイントをクリアする */
	public void clearIncentivePoint();
	/** ポイントの取得 */
	public int getIncentivePoint();
	/** ポイントの更新 */
	public void refreshIncentive();
	/** 待機してポイントの更新 */
	public void refreshIncentiveForWait();
}
