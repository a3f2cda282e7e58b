// Part of the Google Play games services stand-in (see README, "Stand-ins"): the plain screen that
// the achievements and leaderboard intents start, listing what the stand-in keeps.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

public class GamesListActivity extends Activity
{
    public static final String EXTRA_LEADERBOARD = "leaderboard";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences state = Games.getStandInState(this);
        String leaderboard = getIntent().getStringExtra(EXTRA_LEADERBOARD);
        StringBuilder text = new StringBuilder();
        if (leaderboard != null) {
            text.append("Leaderboard ").append(leaderboard).append("\n\n");
            if (state.contains("leaderboard:" + leaderboard)) {
                text.append("1. ").append(Players.STANDIN_PLAYER.getDisplayName()).append("  ")
                        .append(state.getLong("leaderboard:" + leaderboard, 0)).append('\n');
            }
        } else {
            text.append("Achievements unlocked\n\n");
            for (Map.Entry<String, ?> e : new TreeMap<String, Object>(state.getAll()).entrySet()) {
                if (e.getKey().startsWith("achievement:")) {
                    text.append(e.getKey().substring("achievement:".length())).append('\n');
                }
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(24, 24, 24, 24);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
