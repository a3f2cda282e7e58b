/*
 * Ad kind that supplies a banner View for the caller to place.
 */
package jp.dorrevex.lib.ad;

import android.view.View;

public interface Banner extends AdInterface{
	/** バナービューの取得 */
	public View getBanner();
}
