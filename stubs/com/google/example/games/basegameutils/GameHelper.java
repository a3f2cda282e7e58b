// Stand-in for Google's sample com.google.example.games.basegameutils.GameHelper (see README,
// "Stand-ins"). Signing in connects the local stand-in player when the user asks, or at start when
// connect-on-start is set (as after an earlier sign-in); it fails with no network. The listener is
// told later on the main thread, as on a device. Signing out ends it.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper
{
    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static class SignInFailureReason
    {
        final int serviceErrorCode;

        SignInFailureReason(int serviceErrorCode)
        {
            this.serviceErrorCode = serviceErrorCode;
        }
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleApiClient client;
    private GameHelperListener listener;
    private boolean connectOnStart = true;
    private int maxAutoSignInAttempts = 3;
    private int autoSignInAttempts;
    private SignInFailureReason signInFailureReason;

    /**
     * clientsToUse is ignored here; the real helper uses it to choose which APIs the client
     * connects to.
     */
    public GameHelper(Activity activity, int clientsToUse)
    {
        this.activity = activity;
    }

    public void setup(GameHelperListener listener)
    {
        this.listener = listener;
        if (client == null) {
            client = new GoogleApiClient(activity);
        }
    }

    public GoogleApiClient getApiClient()
    {
        return client;
    }

    public void setMaxAutoSignInAttempts(int max)
    {
        maxAutoSignInAttempts = max;
    }

    public void setConnectOnStart(boolean connectOnStart)
    {
        this.connectOnStart = connectOnStart;
    }

    public void onStart(Activity act)
    {
        if (connectOnStart && !client.isConnected() && autoSignInAttempts < maxAutoSignInAttempts) {
            autoSignInAttempts++;
            connect();
        }
    }

    public void onStop()
    {
        client.disconnect();
    }

    /**
     * Empty here, since this stub never starts a sign-in screen; the real helper finishes a
     * sign-in resolution here.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
    }

    public boolean isSignedIn()
    {
        return client != null && client.isConnected();
    }

    public void beginUserInitiatedSignIn()
    {
        autoSignInAttempts = 0;
        connectOnStart = true;
        connect();
    }

    public void signOut()
    {
        connectOnStart = false;
        client.disconnect();
    }

    public String getInvitationId()
    {
        // Always null in this stub; the real helper gives the id of the invitation the game was
        // started from.
        return null;
    }

    public boolean hasSignInError()
    {
        return signInFailureReason != null;
    }

    public SignInFailureReason getSignInError()
    {
        return signInFailureReason;
    }

    private void connect()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    signInFailureReason = null;
                    client.connect();
                    listener.onSignInSucceeded();
                } else {
                    signInFailureReason = new SignInFailureReason(ConnectionResult.NETWORK_ERROR);
                    connectOnStart = false;
                    listener.onSignInFailed();
                }
            }
        });
    }
}
