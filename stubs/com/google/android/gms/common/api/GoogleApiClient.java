// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (see README,
// "Stand-ins"): connected while the stand-in player is signed in (GameHelper connects it).
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient
{
    private final Context context;
    private volatile boolean connected;

    public GoogleApiClient(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public Context getContext()
    {
        return context;
    }

    public void connect()
    {
        connected = true;
    }

    public void disconnect()
    {
        connected = false;
    }

    public boolean isConnected()
    {
        return connected;
    }
}
