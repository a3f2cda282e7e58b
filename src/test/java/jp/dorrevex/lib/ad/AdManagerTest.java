/*
 * Drives AdManager on a freshly created AdGame and checks how it picks interstitial, wall, exit
 * and reward ads by network state, manager language, readiness and turn order. Each test registers
 * ad bodies with add, calls a show method, then reads back what appeared. Ads drawn as dialogs are
 * read as the message of the latest AlertDialog, and ads with their own screen are read as the
 * class of the next started activity. The tests rely on the starting language picking the Japanese
 * ads, and switch to English with setManagerLanguage to check the other choice.
 */
package jp.dorrevex.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.purplebrain.adbuddiz.sdk.AdBuddizActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.ad.body.AppC;
import jp.dorrevex.lib.ad.body.FullAdBuddiz;
import jp.dorrevex.lib.ad.body.FullNend;
import jp.dorrevex.lib.ad.body.Gamefeat;
import jp.dorrevex.lib.ad.body.Imobile;
import jp.dorrevex.lib.ad.body.WallAst;
import jp.maru.mrd.astawall.MrdAstaWallActivity;
import net.app_c.cloud.sdk.AppCActivity;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
    /**
     * A new game and AdManager are built before every test, so ad bodies added in one test never
     * reach another.
     */
    private AdGame game;
    private AdManager ad;

    @Before
    public void setUp() {
        // Only onCreate runs, which is enough for AdGame to register its AdManager.
        game = Robolectric.buildActivity(AdGame.class).create().get();
        ad = game.ad;
    }

    /**
     * Robolectric keeps only the most recent AlertDialog here, so each check must come right after
     * the show call that opened it.
     */
    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles the main looper after the click so any work the click posted has run before the test
     * asserts on showing flags.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void interstitialIsAReadyAdOfTheLanguageAndStopsGameTimeWhileShown() {
        // i-mobile with no full-screen spot is never ready
        ad.add(new Imobile(R.string.imobile_publisher_id, R.string.imobile_media_id, game));
        ad.add(new FullNend(R.string.nend_full_sopt_id, R.string.nend_full_api_key, game));
        ad.add(new FullAdBuddiz(R.string.adbuddiz_id, game));

        // With no active network, showInterstitial must open nothing even though ready ads are
        // registered; the original network info is put back afterwards so later calls see a
        // connection.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ad.showInterstitial();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(cm).setActiveNetworkInfo(online);

        // ja: nend, the one ready Japanese interstitial; the game loop reads isInterstitialShowing
        for (int i = 0; i < 3; i++) {
            // Repeated three times to show that the same ready ad is chosen on every call, and
            // that the negative button clears the showing flag each time.
            ad.showInterstitial();
            AlertDialog shown = dialog();
            assertEquals("nend", message(shown));
            assertTrue(ad.isInterstitialShowing());
            click(shown, AlertDialog.BUTTON_NEGATIVE);
            assertFalse(ad.isInterstitialShowing());
        }

        // any other language: AdBuddiz, the worldwide one
        game.setManagerLanguage("en");
        // In English the dialog ad no longer qualifies, so the choice falls to AdBuddiz, which
        // starts its own activity.
        ad.showInterstitial();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AdBuddizActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(ad.isInterstitialShowing());
        // The flag stays true until the started AdBuddizActivity is built from the same intent and
        // its close button is clicked.
        Robolectric.buildActivity(AdBuddizActivity.class, started).setup().get()
                .findViewById(android.R.id.closeButton).performClick();
        assertFalse(ad.isInterstitialShowing());
    }

    @Test
    public void wallsTakeTurns() {
        // Walls are taken in the order they were added. getNextStartedActivity consumes the
        // intent, so the third check sees only the third call's start.
        ad.add(new WallAst(R.string.ast_wall_id, game));
        ad.add(new Gamefeat(true, true, game));

        ad.showWall();
        assertEquals(MrdAstaWallActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        ad.showWall();
        assertEquals("GameFeat wall", message(dialog()));
        ad.showWall();
        assertEquals(MrdAstaWallActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallTurnGoesOnWhenTheLanguageLeavesFewerWalls() {
        ad.add(new WallAst(R.string.ast_wall_id, game));
        ad.add(new Gamefeat(true, true, game));
        ad.add(new AppC(false, false));
        // Two calls move the turn past WallAst and Gamefeat; clearing the started activities keeps
        // WallAst's intent from being read as the next one.
        ad.showWall();
        ad.showWall();
        shadowOf(game).clearNextStartedActivities();

        // the turn stands at the third wall; in English appC's is the only one left
        game.setManagerLanguage("en");
        // AppC is the only wall left in English, and the call must still open it rather than show
        // nothing.
        ad.showWall();
        assertEquals(AppCActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitTriesEachExitAdThenFallsBackToThePlainDialog() {
        ad.add(new AppC(false, false));     // no cut-in prepared: its exit shows nothing
        ad.add(new Gamefeat(true, true, game));

        // whichever comes first, the GameFeat exit popup is the one shown
        ad.showExit();
        // The exit ad's dialog keeps isExitShowing true until its negative button is clicked.
        AlertDialog shown = dialog();
        assertEquals("GameFeat", message(shown));
        assertTrue(ad.isExitShowing());
        click(shown, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ad.isExitShowing());

        // no exit ad for other languages: the plain dialog, whose "終了" ends the game
        game.setManagerLanguage("en");
        ad.showExit();
        shown = dialog();
        assertEquals("終了しますか？", message(shown));
        // The plain dialog's positive button finishes the game, seen through isFinishing.
        click(shown, AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void appCRewardIsCreditedOnlyForACompletedService() {
        // The reward is 500 points, registered for the Japanese language under the given key.
        AppC appC = new AppC(true, true);
        appC.addIncentive("ja", "zoo_ja", 500);
        ad.add(appC);

        // closed without completing: nothing
        rewardScreen(android.R.id.closeButton);
        assertEquals(0, appC.getIncentivePoint());

        // button1 completes the service and credits 500; closing the screen afterwards adds
        // nothing.
        rewardScreen(android.R.id.button1);
        assertEquals(500, appC.getIncentivePoint());
        // the service is cleared, so it is credited once
        rewardScreen(android.R.id.closeButton);
        assertEquals(500, appC.getIncentivePoint());
    }

    /**
     * Makes one round trip of the reward screen. showReward starts AppCActivity for a result, and
     * the test builds that activity from the same intent and clicks a button. It then hands the
     * screen's result code and data back to the game, as the platform does on return.
     */
    private void rewardScreen(int button) {
        ad.showReward(AppC.class);
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // Pins the request code that the returning result is matched by.
        assertEquals(33582, request.requestCode);
        AppCActivity screen = Robolectric.buildActivity(AppCActivity.class, request.intent).setup().get();
        screen.findViewById(button).performClick();
        shadowOf(game).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
