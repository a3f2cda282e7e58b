/*
 * Runs Belvevo with the real reward SDK classes against a local HTTP server, started once for the
 * class through StandInServer.start. The SDK obtains its device id and measures conversions in
 * background work that onResume starts, so tests poll with resumeUntil before acting on it.
 * openedOfferWall shows the reward wall, builds BelvevoShowOfferActivity from its intent and
 * downloads the page its WebView loaded, so assertions read the offer HTML the server sent. Points
 * are credited through refreshIncentive on a separate thread.
 */
package jp.dorrevex.lib.ad.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.belvevo.rewardsdk.android.sdk.BelvevoRewardWebExecute;
import jp.co.belvevo.rewardsdk.android.sdk.BelvevoShowOfferActivity;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.util.NetworkUtil;
import jp.dorrevex.lib.util.SystemUtil;
import jp.dorrevex.zooparkclassic.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BelvevoTest {

    /**
     * A bare GameActivity built with 900, 1600 and 30; DorrevexRewardTest reuses it.
     */
    public static class TestGame extends GameActivity {
        public TestGame() {
            super(900, 1600, 30);
        }
    }

    private GameActivity game;
    private Belvevo belvevo;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // The activity is only built, not created; Belvevo's onCreate is called by hand right
        // after.
        game = Robolectric.buildActivity(TestGame.class).get();
        belvevo = new Belvevo(R.string.project_name, R.string.belvevo_media_id, R.string.belvevo_security_key, game);
        belvevo.onCreate(null);
    }

    /**
     * Resumes until the background work shows the expected result. Resumes again each second, as a measureCV run
     * still going from an earlier test makes a new one return at once.
     */
    private void resumeUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 100 ms apart, which is about 20 seconds. It resumes on polls 0,
        // 10, 20 and so on, so once a second.
        for (int i = 0; i < 200; i++) {
            if (i % 10 == 0) {
                belvevo.onResume();
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no result from measureCV");
    }

    /**
     * The SDK counts as ready once its UUID for the game is non-null and non-empty.
     */
    private boolean hasDeviceId() {
        String uuid = BelvevoRewardWebExecute.getInstance().getUUID(game);
        return uuid != null && !uuid.isEmpty();
    }

    /** Main.onResume refreshes the incentives on a background thread. */
    private void refreshOffUiThread() throws InterruptedException {
        // join waits at most 20 seconds and a timeout is not reported here, so a refresh that is
        // too slow shows up as a wrong point count.
        Thread t = new Thread(belvevo::refreshIncentive);
        t.start();
        t.join(20000);
    }

    private String openedOfferWall(Runnable show) {
        show.run();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BelvevoShowOfferActivity.class.getName(), started.getComponent().getClassName());
        // The wall must be asked to open with orientation extra 3; 0 is what a missing extra would
        // read as.
        assertEquals(3, started.getIntExtra(BelvevoShowOfferActivity.PARAM_KEY_ORIENTATION, 0));
        BelvevoShowOfferActivity wall = Robolectric.buildActivity(BelvevoShowOfferActivity.class, started).setup().get();
        // The WebView is the first child of the content view, and the URL it last loaded is
        // fetched again over HTTP to get the page's HTML.
        WebView view = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        return NetworkUtil.getHttp(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void offerCompletedOnTheWallIsCreditedOnceAndRemovedFromTheServer() throws Exception {
        resumeUntil(this::hasDeviceId);
        String wall = openedOfferWall(belvevo::showReward);
        // Captures the first link whose URL contains "click" and the number after it, so a link
        // followed by " 300 points" gives group 2 = 300.
        Matcher m = Pattern.compile("href=\"(https://[^\"]*click[^\"]*)\">[^<]*</a> (\\d+) points").matcher(wall);
        assertTrue(wall, m.find());
        int offerPoints = Integer.parseInt(m.group(2));

        // Requesting the click URL completes the offer on the server; a non-empty body shows that
        // the server answered.
        assertFalse(NetworkUtil.getHttp(m.group(1)).isEmpty());
        refreshOffUiThread();
        assertEquals(offerPoints, belvevo.getIncentivePoint());

        // The point page for this project and user returns an empty body once the credit has been
        // taken, and a second refresh must leave the total unchanged.
        String pointUrl = "http://ads.example/appli_ad/belvevo/point.php?project=" + game.getString(R.string.project_name)
                + "&user=" + SystemUtil.getUUID(game);
        assertEquals("", NetworkUtil.getHttp(pointUrl));
        refreshOffUiThread();
        assertEquals(offerPoints, belvevo.getIncentivePoint());
    }

    @Test
    public void resumeReportsAnInstalledAdvertiserApp() throws Exception {
        resumeUntil(this::hasDeviceId);
        String before = openedOfferWall(belvevo::showReward);
        assertTrue(before, before.contains("Animal Quiz"));

        // Installing the advertiser's package makes the next resume report it, after which the SDK
        // holds RW0002 and not RW0001 for the game.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.offer.quiz";
        shadowOf(game.getPackageManager()).installPackage(installed);
        BelvevoRewardWebExecute sdk = BelvevoRewardWebExecute.getInstance();
        resumeUntil(() -> sdk.hasProgramCode(game, "RW0002"));
        assertFalse(sdk.hasProgramCode(game, "RW0001"));

        // The reopened wall must drop the offer for the installed app and show a different one.
        String after = openedOfferWall(belvevo::showReward);
        assertFalse(after, after.contains("Animal Quiz"));
        assertTrue(after, after.contains("Puzzle Garden"));
    }
}
