/*
 * Exercises DorrevexReward's list of vendor apps. setUp gives VENDOR_APP a launcher entry, calls
 * showReward and keeps the intent it started. rowButton builds AppliList from that intent on every
 * call and asks its adapter for a row, so each call sees the reward state as it stands then.
 * Clicking an installed app's row button credits points and disables the row until resetAppliList.
 * The row at position 1 belongs to an app without a launcher entry, and its button opens the
 * market.
 */
package jp.dorrevex.lib.ad.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.zooparkclassic.R;

@RunWith(RobolectricTestRunner.class)
public class DorrevexRewardTest {

    private static final String VENDOR_APP = "jp.dorrevex.catoncleaner";

    private GameActivity game;
    private DorrevexReward reward;
    private Intent listIntent;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(BelvevoTest.TestGame.class).get();
        Translator.initialize(game.getString(R.string.project_name), game);
        // Each launch is worth 100 points.
        reward = new DorrevexReward(R.string.label_money, 100);
        reward.setGameActivity(game);
        reward.onCreate(null);

        // Only VENDOR_APP gets a launcher entry, so it is the one vendor app that resolves as
        // launchable.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = VENDOR_APP;
        launcher.activityInfo.name = VENDOR_APP + ".Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        reward.showReward();
        listIntent = shadowOf(game).getNextStartedActivity();
    }

    /** Opens the vendor-app list and returns the row button of the app at the given position. */
    private Button rowButton(int position, DorrevexReward.AppliList[] list) {
        // The one-element array hands the built activity back to the caller along with the button;
        // a null convertView makes the adapter inflate a new row.
        list[0] = Robolectric.buildActivity(DorrevexReward.AppliList.class, listIntent).setup().get();
        ListView lv = list[0].getListView();
        return (Button) lv.getAdapter().getView(position, null, lv).findViewById(R.id.reward_item_button);
    }

    @Test
    public void launchingAnInstalledVendorAppCreditsItsPointsOnceUntilTheDailyReset() {
        DorrevexReward.AppliList[] list = new DorrevexReward.AppliList[1];
        Button start = rowButton(0, list);
        assertEquals(VENDOR_APP, list[0].getListAdapter().getItem(0));
        assertTrue(start.isEnabled());
        start.performClick();
        // The first launch credits 100 points, and the vendor app is started from the list
        // activity.
        assertEquals(100, reward.getIncentivePoint());
        assertEquals(VENDOR_APP, shadowOf(list[0]).getNextStartedActivity().getComponent().getPackageName());

        Button again = rowButton(0, list);
        assertFalse(again.isEnabled());

        // After resetAppliList the row is enabled again, and a second launch brings the total to
        // 200.
        reward.resetAppliList(game);
        Button nextDay = rowButton(0, list);
        assertTrue(nextDay.isEnabled());
        nextDay.performClick();
        assertEquals(200, reward.getIncentivePoint());
    }

    @Test
    public void anAppThatIsNotInstalledOffersTheStoreAndNoPoints() {
        DorrevexReward.AppliList[] list = new DorrevexReward.AppliList[1];
        Button install = rowButton(1, list);
        install.performClick();
        assertEquals(0, reward.getIncentivePoint());
        Intent market = shadowOf(list[0]).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
    }

    @Test
    public void aRowScrolledFromAUsedAppToOneNotInstalledStillOffersTheStore() {
        DorrevexReward.AppliList[] list = new DorrevexReward.AppliList[1];
        rowButton(0, list).performClick();
        Button used = rowButton(0, list);
        assertFalse(used.isEnabled());

        // the list reuses the used app's row for the app that is not installed
        ListView lv = list[0].getListView();
        View row = (View) used.getParent();
        // Passing the used row as convertView makes the adapter reuse it for position 1, and the
        // button must not keep the disabled state it had for the earlier app.
        Button install = (Button) lv.getAdapter().getView(1, row, lv).findViewById(R.id.reward_item_button);
        assertTrue(install.isEnabled());
    }
}
