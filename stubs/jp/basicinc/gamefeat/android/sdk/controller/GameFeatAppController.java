// Stand-in for the GameFeat SDK's controller
// (jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController): popups and the wall are
// plain dialogs with the network's name; a popup reports onViewSuccess on the calling (UI) thread
// before it returns, and its buttons call back as the SDK's do.
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import java.util.ArrayList;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.basicinc.gamefeat.android.sdk.view.listener.GameFeatPopupListener;

public class GameFeatAppController
{
    private final ArrayList<GameFeatIconView> icons = new ArrayList<GameFeatIconView>();
    private int iconTextColor = Color.BLACK;
    private boolean iconTextDisplay = true;

    public void init(Context context) {
    }

    public void activateGF(Activity activity, boolean flag, boolean useIcon, boolean useFull) {
    }

    public void startIconAd() {
    }

    public void stopIconAd() {
    }

    public void setRefreshInterval(int sec) {
        // the stand-in's icons never change
    }

    public void setIconTextColor(int color) {
        iconTextColor = color;
        updateIcons();
    }

    public void setIconTextDisplay(boolean display) {
        iconTextDisplay = display;
        updateIcons();
    }

    /** called by GameFeatIconView.addLoader */
    public void addIconView(GameFeatIconView icon) {
        icons.add(icon);
        icon.setTitle(iconTextColor, iconTextDisplay);
    }

    private void updateIcons() {
        for (int i = 0; i < icons.size(); i++) {
            icons.get(i).setTitle(iconTextColor, iconTextDisplay);
        }
    }

    public void showPopupAdDialog(Activity activity, GameFeatPopupListener listener) {
        popup(activity, listener, false);
    }

    public void showExitPopupAdDialog(Activity activity, GameFeatPopupListener listener) {
        popup(activity, listener, true);
    }

    /** the offer wall; may be called off the UI thread */
    public void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                    .setMessage("GameFeat wall")
                    .setNegativeButton("Close", null)
                    .show();
            }
        });
    }

    private void popup(Activity activity, final GameFeatPopupListener listener, boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setMessage("GameFeat")
            .setCancelable(false)
            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClickClosed();
                }
            });
        if (exit) {
            builder.setPositiveButton("Finish", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClickFinished();
                }
            });
        }
        builder.show();
        listener.onViewSuccess();
    }
}
