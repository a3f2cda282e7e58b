// Part of the Facebook SDK 3.x stand-in (see README, "Stand-ins"): the stand-in's own account state,
// which the Session, Request and WebDialog stand-ins read and change instead of Facebook's servers.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public final class StandInGraph
{
    /** The local stand-in player that every sign-in signs in as. */
    public static final GraphUser ME = new GraphUser("100001", "standin.player", "Stand-in", "Player", "01/01/2000");
    public static final List<GraphUser> FRIENDS = new ArrayList<GraphUser>();
    /** Posts made to ME's feed, oldest first: "message", and "picture" (a Bitmap) for photos. */
    public static final List<Bundle> FEED = new ArrayList<Bundle>();
    /** App requests sent from the requests dialog: its parameters and the "request" id. */
    public static final List<Bundle> REQUESTS = new ArrayList<Bundle>();

    private StandInGraph()
    {
    }

    static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
