// Stand-in for Google Play games services' com.google.android.gms.games.leaderboard.Leaderboards
// (see README, "Stand-ins"): keeps the player's best score per leaderboard.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesListActivity;

public class Leaderboards
{
    public void submitScore(GoogleApiClient client, String leaderboardId, long score)
    {
        SharedPreferences state = Games.checkConnected(client);
        String key = "leaderboard:" + leaderboardId;
        if (!state.contains(key) || state.getLong(key, 0) < score) {
            // Stored only on the device, where the real call sends the score to the Play Games
            // servers; a higher score always wins here.
            state.edit().putLong(key, score).commit();
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
    {
        Games.checkConnected(client);
        return new Intent(client.getContext(), GamesListActivity.class)
                .putExtra(GamesListActivity.EXTRA_LEADERBOARD, leaderboardId);
    }
}
