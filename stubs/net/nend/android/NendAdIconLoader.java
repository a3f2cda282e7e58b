// Stand-in for the nend SDK's icon loader (net.nend.android.NendAdIconLoader): loads at once and
// tells the receive listener for each icon view it fills. The misspelt names are the SDK's.
package net.nend.android;

import android.content.Context;

import java.util.ArrayList;

public class NendAdIconLoader
{
    public interface OnReceiveListner
    {
        void onReceiveAd(NendAdIconView view);
    }

    public interface OnFailedListner
    {
        void onFailedToReceiveAd(NendIconError error);
    }

    private final ArrayList<NendAdIconView> views = new ArrayList<NendAdIconView>();
    private OnReceiveListner receiveListener;
    private boolean loaded;

    public NendAdIconLoader(Context context, int spotId, String apiKey) {
    }

    public void setOnReceiveLisner(OnReceiveListner listener) {
        receiveListener = listener;
    }

    public void setOnFailedListner(OnFailedListner listener) {
        // loading never fails here
    }

    public void loadAd() {
        loaded = true;
        for (int i = 0; i < views.size(); i++) {
            received(views.get(i));
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void addIconView(NendAdIconView view) {
        views.add(view);
        if (loaded) {
            received(view);
        }
    }

    private void received(NendAdIconView view) {
        if (receiveListener != null) {
            receiveListener.onReceiveAd(view);
        }
    }
}
