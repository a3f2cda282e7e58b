// Stand-in for the nend SDK's icon view (net.nend.android.NendAdIconView): a plain square label
// whose title is the network's name.
package net.nend.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdIconView extends TextView
{
    public NendAdIconView(Context context) {
        super(context);
        setText("nend");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF81C784);
    }

    public void setTitleColor(int color) {
        setTextColor(color);
    }

    public void setTitleVisible(boolean visible) {
        setText(visible ? "nend" : "");
    }

    public void setIconSpaceEnabled(boolean enabled) {
        // the label has no margin around the icon
    }
}
