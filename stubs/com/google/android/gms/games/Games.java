// Stand-in for Google Play games services' com.google.android.gms.games.Games (see README,
// "Stand-ins"). The stand-in keeps the player's unlocked achievements and best scores in the app's
// preferences (getStandInState); GamesListActivity shows them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games
{
    public static final Players Players = new Players();
    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards();
    public static final com.google.android.gms.games.achievement.Achievements Achievements =
            new com.google.android.gms.games.achievement.Achievements();

    private Games()
    {
    }

    /** Keys "achievement:ID" (true when unlocked) and "leaderboard:ID" (the best score). */
    public static SharedPreferences getStandInState(Context context)
    {
        return context.getSharedPreferences("com.google.android.gms.games.standin", Context.MODE_PRIVATE);
    }

    /** The calls the real API refuses without a signed-in player. */
    public static SharedPreferences checkConnected(GoogleApiClient client)
    {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return getStandInState(client.getContext());
    }
}
