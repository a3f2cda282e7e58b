/*
 * Checks RotateBanner and RotateIconController on an AdGame with a one-second period. Ads are
 * added before start and resume, so the rotation begins with all of them registered. watch polls
 * each ad view's visibility every 20 ms, idling the main looper so that posted rotation steps run.
 * It records each change of the shown name and checks that at most one view per slot is visible
 * and that all slots agree. assertTakeTurns then allows two or three changes in 2.5 s and only
 * names from the allowed set, so unready ads never show.
 */
package jp.dorrevex.lib.ad.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.ad.AdGame;

/**
 * The rotations, with a one-second period in place of Main's 15 s and 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class RotateTest
{
    private ActivityController<AdGame> controller;
    private AdGame game;

    @Before
    public void setUp() {
        // Only created here; each test adds its ads and then drives start and resume itself.
        controller = Robolectric.buildActivity(AdGame.class).create();
        game = controller.get();
    }

    /**
     * The names shown over ms milliseconds, an entry per change; each slot holds one view per name,
     * and every slot must show the same one, or none.
     */
    private List<String> watch(long ms, String[] names, View[]... slots) throws InterruptedException {
        // seen gets a name only when it differs from the last entry, so A, A, B gives [A, B] and
        // A, B, A gives [A, B, A]; polls that show nothing are skipped.
        List<String> seen = new ArrayList<String>();
        // Wall-clock time, because the rotation wakes on its own real-time sleeps.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String[] shown = new String[slots.length];
            for (int s = 0; s < slots.length; s++) {
                for (int i = 0; i < names.length; i++) {
                    if (slots[s][i].getVisibility() == View.VISIBLE) {
                        // A second visible view in the same slot fails here.
                        assertEquals("one at a time", null, shown[s]);
                        shown[s] = names[i];
                    }
                }
                // Slot 0's name, possibly null, is the one every other slot must match.
                assertEquals("every slot alike", shown[0], shown[s]);
            }
            if (shown[0] != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown[0]))) {
                seen.add(shown[0]);
            }
            Thread.sleep(20);
        }
        return seen;
    }

    private static void assertTakeTurns(List<String> seen, String... names) {
        // about one change a second
        assertTrue(seen.toString(), seen.size() >= 2 && seen.size() <= 3);
        assertTrue(seen.toString(), Arrays.asList(names).containsAll(seen));
    }

    @Test
    public void bannerRotatesAmongTheReadyBannersOfTheLanguage() throws InterruptedException {
        BannerAdMob adMob = new BannerAdMob(R.string.admob_banner, game);
        BannerNend nend = new BannerNend(R.string.nend_spot_id, R.string.nend_api_key, game);
        AppC appC = new AppC(true, true);
        // no banner spot: never ready
        Imobile imobile = new Imobile(R.string.imobile_publisher_id, R.string.imobile_media_id, game);
        // Period 1 here, where the overview above says Main uses longer ones.
        RotateBanner banner = new RotateBanner(1, game);
        banner.addBanner(adMob);
        banner.addBanner(nend);
        banner.addBanner(appC);
        banner.addBanner(imobile);
        game.ad.add(banner);
        // Starting after all banners are added means the rotation sees every one of them from its
        // first step.
        controller.start().resume();
        String[] names = { "AdMob", "nend", "appC", "i-mobile" };
        View[] views = { adMob.getBanner(), nend.getBanner(), appC.getBanner(), imobile.getBanner() };

        assertTakeTurns(watch(2500, names, views), "nend", "appC");

        // AdMob is the banner for other languages
        game.setManagerLanguage("en");
        // With AdMob the only eligible banner, exactly one entry is seen.
        assertEquals(Arrays.asList("AdMob"), watch(1500, names, views));

        // hidden once the game pauses
        controller.pause();
        // The first 300 ms lets the pause take effect; the next 100 ms must show no banner at all.
        watch(300, names, views);
        assertEquals(Arrays.asList(), watch(100, names, views));
    }

    @Test
    public void aQuickPauseAndResumeLeavesOneRotation() throws InterruptedException {
        BannerNend nend = new BannerNend(R.string.nend_spot_id, R.string.nend_api_key, game);
        AppC appC = new AppC(true, true);
        RotateBanner banner = new RotateBanner(1, game);
        banner.addBanner(nend);
        banner.addBanner(appC);
        game.ad.add(banner);
        // resumed again before the first rotation wakes from its 100 ms sleep
        controller.start().resume().pause().resume();

        String[] names = { "nend", "appC" };
        assertTakeTurns(watch(2500, names, new View[] { nend.getBanner(), appC.getBanner() }), "nend", "appC");
    }

    @Test
    public void iconSlotsRotateTogetherAmongTheReadyIcons() throws InterruptedException {
        Gamefeat gamefeat = new Gamefeat(true, true, game);
        IconNend nend = new IconNend(R.string.nend_icon_spot_id, R.string.nend_icon_api_key, game);
        IconAst ast = new IconAst(R.string.ast_icon_id, game);
        // as in Main, the ads of several spaces are added on their own first
        game.ad.add(gamefeat);
        // Icons are registered in this order, and the names array below follows it.
        RotateIconController icon = new RotateIconController(1, game);
        icon.addIcon(gamefeat);
        icon.addIcon(nend);
        icon.addIcon(ast);
        icon.setTextColor(Color.BLACK);
        icon.setTextVisible(true);
        icon.setIconSize(120, 120);
        game.ad.add(icon);
        // Two slots are requested, so each ad has an icon at index 0 and 1 to watch.
        icon.getIconView(0);
        icon.getIconView(1);
        controller.start().resume();
        String[] names = { "GameFeat", "nend", "Asta" };
        View[][] slots = new View[2][];
        for (int s = 0; s < 2; s++) {
            slots[s] = new View[] { gamefeat.getIcon(s), nend.getIcon(s), ast.getIcon(s) };
        }

        assertTakeTurns(watch(2500, names, slots), "GameFeat", "nend", "Asta");
    }

    @Test
    public void astaIconsShowOnceLoaded() throws InterruptedException {
        IconAst ast = new IconAst(R.string.ast_icon_id, game);
        RotateIconController icon = new RotateIconController(1, game);
        icon.addIcon(ast);
        game.ad.add(icon);
        icon.getIconView(0);
        controller.start().resume();

        // With a single ad there is no switch; the one entry must appear within 500 ms, once the
        // icon has loaded.
        assertEquals(Arrays.asList("Asta"), watch(500, new String[] { "Asta" }, new View[] { ast.getIcon(0) }));
    }
}
