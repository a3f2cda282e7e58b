/*
 * Rewarded ad kind; AdManager shows the first ready one matching the requested class.
 */
package jp.dorrevex.lib.ad;

public interface Reward {
	public void showReward();
}
