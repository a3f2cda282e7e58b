// Stand-in for Google Play games services' com.google.android.gms.games.achievement.Achievements
// (see README, "Stand-ins"): the stand-in knows the achievements the player has unlocked.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesListActivity;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.List;

public class Achievements
{
    public interface LoadAchievementsResult extends Result
    {
        AchievementBuffer getAchievements();
    }

    public void unlock(GoogleApiClient client, String id)
    {
        Games.checkConnected(client).edit().putBoolean("achievement:" + id, true).commit();
    }

    public Intent getAchievementsIntent(GoogleApiClient client)
    {
        Games.checkConnected(client);
        return new Intent(client.getContext(), GamesListActivity.class);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
    {
        SharedPreferences state = Games.checkConnected(client);
        final List<Achievement> list = new ArrayList<Achievement>();
        // Only unlocked achievements are listed, all as STATE_UNLOCKED, whereas the real load
        // returns every achievement of the game with its own state.
        for (String key : state.getAll().keySet()) {
            if (key.startsWith("achievement:")) {
                list.add(new Achievement(key.substring("achievement:".length()), Achievement.STATE_UNLOCKED));
            }
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
        {
            @Override
            public Status getStatus()
            {
                return new Status(GamesStatusCodes.STATUS_OK);
            }

            @Override
            public AchievementBuffer getAchievements()
            {
                return new AchievementBuffer(list);
            }
        });
    }
}
