/*
 * Checks with Robolectric that the manifest declares BelvevoCP as an exported provider whose
 * authority is "jp.co.belvevo.android.reward." followed by the app's belvevo_media_id string. It
 * then checks that a query to that authority returns exactly one row holding the UUID saved just
 * before through UUIDDao.
 */
package jp.dorrevex.zooparkclassic.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belvevo.rewardsdk.android.db.UUIDDao;
import jp.dorrevex.zooparkclassic.R;

@RunWith(RobolectricTestRunner.class)
public class BelvevoCPTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void providerAnswersTheDeviceUuidUnderTheMediaIdAuthority() throws Exception {
        String authority = "jp.co.belvevo.android.reward." + context.getString(R.string.belvevo_media_id);
        ProviderInfo info = context.getPackageManager().getProviderInfo(
                new android.content.ComponentName(context, BelvevoCP.class), PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(authority, info.authority);
        assertTrue(info.exported);

        // The provider has to be created under the same authority before the query. Otherwise
        // Robolectric's content resolver has no provider to send the content URI to.
        Robolectric.buildContentProvider(BelvevoCP.class).create(authority);
        UUIDDao dao = new UUIDDao(context);
        dao.open();
        // The provider is expected to read the store that UUIDDao writes, so saving "device-1"
        // here is what the single returned row must hold.
        dao.save("device-1");
        dao.close();

        Cursor c = context.getContentResolver().query(Uri.parse("content://" + authority), new String[] { "uuid" },
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("device-1", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
    }
}
