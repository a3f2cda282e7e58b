/*
 * Exercises BelvevoHttpBiz against a local HTTP server started once for the class: parsing of the
 * publisher and advertiser lists, install notices the server accepts or refuses, and reading a
 * device ID through a publisher's content provider.
 */
package jp.co.belvevo.rewardsdk.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belvevo.rewardsdk.android.bean.Advertiser;
import jp.co.belvevo.rewardsdk.android.bean.Publisher;
import jp.co.belvevo.rewardsdk.android.db.UUIDDao;
import jp.dorrevex.zooparkclassic.R;
import jp.dorrevex.zooparkclassic.provider.BelvevoCP;
import standin.StandInServer;

/** The SDK's requests and the parsing of each answer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BelvevoHttpBizTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The media ID and security key come from the app's string resources, so the requests carry
     * the same values the app would.
     */
    private final String mediaId = context.getString(R.string.belvevo_media_id);
    private final String key = context.getString(R.string.belvevo_security_key);
    private final BelvevoHttpBiz biz = new BelvevoHttpBiz(context);

    @Test
    public void publisherListIsParsedAndAnErrorStatusGivesNull() {
        List<Publisher> list = biz.getPublisherList(new Param(mediaId));
        assertEquals(1, list.size());
        assertEquals(mediaId, list.get(0).getPublisherCode());

        // An unknown publisher gives null, not an empty list.
        assertNull(biz.getPublisherList(new Param("no-such-publisher")));
    }

    @Test
    public void advertiserListIsParsed() {
        List<Advertiser> list = biz.getAdvertiserList(new Param(mediaId, "dev", "user", key), true);
        assertEquals(3, list.size());
        // Checks all three fields of the second entry, so the entries must arrive in a fixed
        // order.
        Advertiser quiz = list.get(1);
        assertEquals("RW0002", quiz.getProgramCode());
        assertEquals("com.example.offer.quiz", quiz.getPackageName());
        assertEquals("rwquiz", quiz.getUrlScheme());
    }

    @Test
    public void installNoticeIsAcceptedOnlyWithTheVerifierOfTheSecureKey() {
        assertTrue(biz.advertiserNotice(new AdvertiserNoticeParam(mediaId, "dev-a", "user-a", key, "RW0001,RW0003")));
        // Appending "x" changes the key at the end of the verifier input, so the server refuses
        // the notice.
        assertFalse(biz.advertiserNotice(new AdvertiserNoticeParam(mediaId, "dev-b", "user-b", key + "x", "RW0001")));
        // An empty user ID is refused as well, even with the right key.
        assertFalse(biz.advertiserNotice(new AdvertiserNoticeParam(mediaId, "dev-c", "", key, "RW0001")));
    }

    @Test
    public void deviceIdIsSharedThroughAListedPublishersProvider() {
        // With no provider registered, the answer is the empty string.
        assertEquals("", biz.getUUIDFromPublisher(new Param(mediaId)));

        // Registers BelvevoCP under "jp.co.belvevo.android.reward." plus the publisher code; with
        // nothing saved it still answers "", and after a save the same call returns the saved ID.
        Robolectric.buildContentProvider(BelvevoCP.class).create("jp.co.belvevo.android.reward." + mediaId);
        assertEquals("", biz.getUUIDFromPublisher(new Param(mediaId)));
        UUIDDao dao = new UUIDDao(context);
        dao.open();
        dao.save("shared-device-id");
        dao.close();
        assertEquals("shared-device-id", biz.getUUIDFromPublisher(new Param(mediaId)));

        // A publisher the server does not list gives null.
        assertNull(biz.getUUIDFromPublisher(new Param("no-such-publisher")));
    }
}
