/*
 * Drives GoogleManager, built with CLIENT_GAMES, through sign-in, unlocking an achievement,
 * submitting scores, showing the achievement and leaderboard screens, and sign-out. An adapter
 * records four of the listener callbacks as strings in told, and waitFor polls that list. shown()
 * takes the next activity the manager started for a result and checks its request code. It then
 * builds that GamesListActivity and reads its text, so each screen must be checked in the order it
 * was started.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.games.GamesListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.dorrevex.lib.manager.listener.GoogleGameAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleManagerTest
{
    private ManagerActivity main;
    private GoogleManager gm;
    private final List<String> told = new ArrayList<String>();

    @Before
    public void setUp()
    {
        main = ManagerActivity.start(a -> new Manager[] { new GoogleManager(a, GoogleManager.CLIENT_GAMES) });
        gm = (GoogleManager) main.getManager(GoogleManager.class);
        // The adapter lets the test override only the callbacks it records; all others keep the
        // adapter's behaviour.
        gm.setGoogleListener(new GoogleGameAdapter()
        {
            @Override
            public void googleSignInSucceeded(GoogleManager m)
            {
                told.add("in");
            }

            @Override
            public void googleSignInFailed(GoogleManager m)
            {
                told.add("failed");
            }

            @Override
            public void googleSignOut(GoogleManager m)
            {
                told.add("out");
            }

            @Override
            public void googleAchievementsLoaded(HashMap<String, Boolean> map, GoogleManager m)
            {
                told.add("loaded " + map);
            }
        });
    }

    @Test
    public void signInUnlockSubmitShowAndSignOut()
    {
        gm.signIn();
        // Sign-in gives "in" and one more recorded callback, so the size check waits for that
        // second callback as well.
        ManagerActivity.waitFor(() -> told.contains("in") && told.size() == 2);
        assertTrue(gm.isSignIn());

        gm.doCompleteAchievement("ach_all_animals");
        gm.submitGoogleLeaderboard("lb_normal", 1200);
        // The lower 900 comes after 1200, and the shown leaderboard must still contain 1200.
        gm.submitGoogleLeaderboard("lb_normal", 900);
        // The unlock completes asynchronously, so the test polls the achievement state before
        // opening the screens.
        ManagerActivity.waitFor(() -> gm.isCompleteAchievement("ach_all_animals"));

        gm.showGoogleAchievements();
        // shown pops the started activity, so this call must come before showGoogleLeaderboard
        // starts the next one.
        assertTrue(shown(333).contains("ach_all_animals"));
        gm.showGoogleLeaderboard("lb_normal");
        assertTrue(shown(222).contains("1200"));

        gm.signOut();
        assertFalse(gm.isSignIn());
        // Sign-out is reported at once, with no waitFor, as the last recorded callback.
        assertEquals("out", told.get(told.size() - 1));
    }

    @Test
    public void leaderboardWhileSignedOutDoesNothing()
    {
        gm.submitGoogleLeaderboard("lb_normal", 1200);
        gm.showGoogleLeaderboard("lb_normal");
        // Neither call may start a screen while signed out, so nothing is queued for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void signInWithoutNetworkFails()
    {
        ManagerActivity.goOffline();
        gm.signIn();
        ManagerActivity.waitFor(() -> told.contains("failed"));
        assertFalse(gm.isSignIn());
    }

    /** The text of the screen that the manager started with the request code given. */
    private String shown(int requestCode)
    {
        // Takes the next activity started for a result and removes it from the queue; it is null
        // if none was started.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        GamesListActivity screen = Robolectric.buildActivity(GamesListActivity.class, started.intent).setup().get();
        ScrollView root = (ScrollView) shadowOf(screen).getContentView();
        // The screen's content view is a ScrollView whose first child is the TextView holding the
        // listed entries.
        return ((TextView) root.getChildAt(0)).getText().toString();
    }
}
