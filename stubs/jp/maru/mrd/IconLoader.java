// Stand-in for the Asta SDK's icon loader (jp.maru.mrd.IconLoader): nothing to load; the cells
// show the network's name.
package jp.maru.mrd;

import android.content.Context;

public class IconLoader<T>
{
    public IconLoader(String mediaCode, Context context) {
    }

    public void setRefreshInterval(int sec) {
    }

    public void startLoading() {
    }

    public void stopLoading() {
    }
}
