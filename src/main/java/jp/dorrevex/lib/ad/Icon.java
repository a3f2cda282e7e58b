/*
 * Ad kind that supplies icon Views by group index, with setters for size, label visibility, label
 * color and refresh interval.
 */
package jp.dorrevex.lib.ad;

import android.view.View;

public interface Icon extends AdInterface{
	/** アイコンビューの取得 */
	public View getIcon(int groupIdx);
	/** アイコンサイズの変更 */
	public void setIconSize(int width, int height);
	/** テキストビューの可視設定 */
	public void setIconTextVisible(boolean visibleFlg);
	/**アイコンテキストの文字色設定 */
	public void setIconTextColor(int color);
	/** アイコンの更新スパンを設定する */
	public void setIconRefreshInterval(int interval);
}
