// Stand-in for the GameFeat SDK's icon view (jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView):
// a plain square label whose title is the network's name, styled by its controller.
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;

public class GameFeatIconView extends TextView
{
    public GameFeatIconView(Context context) {
        super(context);
        setText("GameFeat");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFCE93D8);
    }

    public void addLoader(GameFeatAppController controller) {
        controller.addIconView(this);
    }

    /** the controller's title settings */
    public void setTitle(int color, boolean display) {
        setTextColor(color);
        setText(display ? "GameFeat" : "");
    }
}
