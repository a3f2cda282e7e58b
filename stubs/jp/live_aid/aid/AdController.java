// Stand-in for the AID SDK (jp.live_aid.aid.AdController): showDialog opens a plain dialog with
// the network's name on the calling (UI) thread, so isDialogShown reports it at once; the exit
// dialog's "Exit" finishes the activity.
package jp.live_aid.aid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AdController
{
    public enum DialogType
    {
        ON_DEMAND, ON_EXIT
    }

    private final Activity activity;
    private AlertDialog dialog;

    public AdController(String mediaCode, Activity activity) {
        this.activity = activity;
    }

    public void startPreloading() {
    }

    public void stopPreloading() {
    }

    public boolean isDialogShown() {
        return dialog != null && dialog.isShowing();
    }

    public void showDialog(DialogType type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setMessage("AID")
            .setCancelable(false)
            .setNegativeButton("Close", null);
        if (type == DialogType.ON_EXIT) {
            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    activity.finish();
                }
            });
        }
        dialog = builder.show();
    }
}
