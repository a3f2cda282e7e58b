// Stand-in for Google Play games services' com.google.android.gms.games.Players (see README, "Stand-ins").
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
    /** The local stand-in player, the only one that signs in. */
    public static final Player STANDIN_PLAYER = new Player("standin-player", "Stand-in Player");

    public Player getCurrentPlayer(GoogleApiClient client)
    {
        return client.isConnected() ? STANDIN_PLAYER : null;
    }
}
