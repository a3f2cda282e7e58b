// Stand-in for the nend SDK's interstitial (net.nend.android.NendAdInterstitial): loads at once,
// and shows a plain dialog with the network's name and a close button.
package net.nend.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * In this stub loadAd succeeds at once and reports SUCCESS synchronously, unlike the nend SDK,
 * which fetches the ad over the network; showAd only opens a plain dialog whose Close button
 * reports CLOSE.
 */
public class NendAdInterstitial
{
    public enum NendAdInterstitialStatusCode
    {
        SUCCESS
    }

    public enum NendAdInterstitialClickType
    {
        CLOSE, DOWNLOAD
    }

    public enum NendAdInterstitialShowResult
    {
        AD_SHOW_SUCCESS, AD_LOAD_INCOMPLETE
    }

    public interface OnCompletionListener
    {
        void onCompletion(NendAdInterstitialStatusCode statusCode);
    }

    public interface OnClickListener
    {
        void onClick(NendAdInterstitialClickType clickType);
    }

    private static OnCompletionListener listener;
    private static boolean loaded;

    public static void setListener(OnCompletionListener completionListener) {
        listener = completionListener;
    }

    public static void loadAd(Context context, String apiKey, int spotId) {
        loaded = true;
        if (listener != null) {
            listener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
        }
    }

    public static NendAdInterstitialShowResult showAd(Activity activity, final OnClickListener clickListener) {
        if (!loaded) {
            return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        }
        new AlertDialog.Builder(activity)
            .setMessage("nend")
            .setCancelable(false)
            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clickListener.onClick(NendAdInterstitialClickType.CLOSE);
                }
            })
            .show();
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }
}
