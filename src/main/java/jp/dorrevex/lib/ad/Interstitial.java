/*
 * Full-screen ad kind; AdManager picks one at random and queries its showing state.
 */
package jp.dorrevex.lib.ad;

public interface Interstitial {
	/** インタースティシャル広告の表示 */
	public void showInterstitial();
	/** インタースティシャル広告の表示状態の取得 */
	public boolean isInterstitialShowing();
}
