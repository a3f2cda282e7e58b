// Stand-in for the nend SDK's banner view (net.nend.android.NendAdView): a plain label with the
// network's name that loads at once and tells its listener.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView
{
    private NendAdListener listener;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        setText("nend");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF2E7D32);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public void resume() {
    }

    public void pause() {
    }
}
