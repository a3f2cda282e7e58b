// Stand-in for the i-mobile SDK (jp.co.imobile.sdkads.android.ImobileSdkAd): a started spot is
// ready at once and tells its listener; a full-screen spot shows a plain dialog with a close
// button, an inline spot a label with the network's name. activityDestory is the SDK's spelling.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class ImobileSdkAd
{
    private static class Spot
    {
        boolean started;
        ImobileSdkAdListener listener;
    }

    private static final HashMap<String, Spot> spots = new HashMap<String, Spot>();

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        spots.put(spotId, new Spot());
    }

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
        spots.put(spotId, new Spot());
    }

    public static void start(String spotId) {
        Spot spot = spots.get(spotId);
        if (spot != null) {
            // No ad is fetched here; the real SDK first loads one over the network.
            spot.started = true;
            if (spot.listener != null) spot.listener.onAdReadyCompleted();
        }
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        Spot spot = spots.get(spotId);
        if (spot != null) {
            spot.listener = listener;
            if (spot.started) listener.onAdReadyCompleted();
        }
    }

    public static void startAll() {
    }

    public static void stopAll() {
    }

    public static void activityDestory() {
        spots.clear();
    }

    public static void setShowAdIntervalTime(String spotId, int sec) {
        // the stand-in's ads never change
    }

    /** full-screen spot: a dialog */
    public static void showAd(Activity activity, String spotId) {
        final Spot spot = spots.get(spotId);
        if (spot == null || !spot.started) return;
        new AlertDialog.Builder(activity)
            .setMessage("i-mobile")
            .setCancelable(false)
            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (spot.listener != null) spot.listener.onAdCloseCompleted();
                }
            })
            .show();
        if (spot.listener != null) spot.listener.onAdShowCompleted();
    }

    /** inline spot: a banner label in the container */
    public static void showAd(Activity activity, String spotId, ViewGroup container) {
        if (!spots.containsKey(spotId)) return;
        TextView label = label(activity, 0xFF1565C0);
        label.setTextColor(Color.WHITE);
        label.setMinimumWidth(dp(activity, 320));
        label.setMinimumHeight(dp(activity, 50));
        container.addView(label);
    }

    /** inline spot: icon labels in the container */
    public static void showAd(Activity activity, String spotId, ViewGroup container, ImobileIconParams params) {
        if (!spots.containsKey(spotId)) return;
        for (int i = 0; i < params.iconNumber; i++) {
            TextView label = label(activity, 0xFF90CAF9);
            label.setTextSize(params.titleFontSize);
            label.setTextColor(Color.parseColor(params.titleFontColor));
            if (!params.titleEnable) label.setText("");
            int size = dp(activity, params.iconSize);
            container.addView(label, new LinearLayout.LayoutParams(size, size));
        }
    }

    private static TextView label(Activity activity, int color) {
        TextView label = new TextView(activity);
        label.setText("i-mobile");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(color);
        return label;
    }

    private static int dp(Activity activity, int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
}
