// Stand-in for Google Play games services' com.google.android.gms.games.achievement.AchievementBuffer (see README, "Stand-ins").
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer
{
    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements)
    {
        this.achievements = achievements;
    }

    public int getCount()
    {
        return achievements.size();
    }

    public Achievement get(int position)
    {
        return achievements.get(position);
    }

    /** The real buffer frees its data here; the stand-in's list needs nothing. */
    public void release()
    {
    }
}
