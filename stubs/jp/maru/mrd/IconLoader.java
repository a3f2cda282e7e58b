// Stand-in for the Asta SDK's icon loader (jp.maru.mrd.IconLoader): loads at once when
// startLoading is called and tells its listener; the cells show the network's name.
package jp.maru.mrd;

import android.content.Context;

public class IconLoader<T>
{
    public interface OnLoadListener
    {
        void onReceiveAd(IconLoader<?> loader);

        void onFailedToReceiveAd(IconLoader<?> loader);
    }

    private OnLoadListener listener;

    public IconLoader(String mediaCode, Context context) {
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int sec) {
    }

    public void startLoading() {
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public void stopLoading() {
    }
}
