// Stand-in for the Facebook SDK 3.x com.facebook.widget.WebDialog (see README, "Stand-ins"): the
// requests dialog is a plain dialog that names the recipients; Send records the request in
// StandInGraph.REQUESTS and answers its id, Cancel (or back) answers a cancellation.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInGraph;

public class WebDialog extends AlertDialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    private OnCompleteListener listener;
    private boolean answered;

    private WebDialog(Context context, final Bundle params)
    {
        super(context);
        setTitle(params.getString("title"));
        setMessage(params.getString("message") + "\n\n" + params.getString("to"));
        setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Bundle values = new Bundle(params);
                values.putString("request", String.valueOf(StandInGraph.REQUESTS.size() + 1));
                StandInGraph.REQUESTS.add(values);
                answer(values, null);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                answer(null, new FacebookOperationCanceledException("User canceled the request"));
            }
        });
    }

    private void answer(Bundle values, FacebookException error)
    {
        if (!answered && listener != null) {
            answered = true;
            listener.onComplete(values, error);
        }
    }

    public static class RequestsDialogBuilder
    {
        private final WebDialog dialog;

        public RequestsDialogBuilder(Context context, Session session, Bundle params)
        {
            // The session is ignored, so a null or closed session still builds a dialog, whereas
            // the SDK's builder refuses a session that is not open.
            dialog = new WebDialog(context, params);
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            dialog.listener = listener;
            return this;
        }

        public WebDialog build()
        {
            return dialog;
        }
    }
}
