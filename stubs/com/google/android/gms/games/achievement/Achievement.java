// Stand-in for Google Play games services' com.google.android.gms.games.achievement.Achievement (see README, "Stand-ins").
package com.google.android.gms.games.achievement;

/**
 * In Play games services, Achievement is an interface.
 */
public class Achievement
{
    public static final int STATE_UNLOCKED = 0;

    private final String achievementId;
    private final int state;

    Achievement(String achievementId, int state)
    {
        this.achievementId = achievementId;
        this.state = state;
    }

    public String getAchievementId()
    {
        return achievementId;
    }

    public int getState()
    {
        return state;
    }
}
