// Stand-in for the Asta SDK's icon cell (jp.maru.mrd.IconCell): a plain square label whose title
// is the network's name.
package jp.maru.mrd;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class IconCell extends TextView
{
    public IconCell(Context context) {
        super(context);
        setText("Asta");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF80CBC4);
    }

    public void addToIconLoader(IconLoader<?> loader) {
    }

    public void setTitleColor(int color) {
        setTextColor(color);
    }

    public void setShouldDrawTitle(boolean draw) {
        setText(draw ? "Asta" : "");
    }
}
