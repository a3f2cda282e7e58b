/*
 * Checks that both Dao classes share one database file whose contents outlive closing and
 * reopening, and that close needs no prior open.
 */
package jp.co.belvevo.rewardsdk.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;

@RunWith(RobolectricTestRunner.class)
public class UUIDDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uuidAndProgramCodesSurviveReopening() {
        UUIDDao uuid = new UUIDDao(context);
        uuid.open();
        // A fresh database gives the empty string, not null.
        assertEquals("", uuid.getUUID());
        uuid.save("first");
        // The second save replaces the first, so only "second" is read back later.
        uuid.save("second");
        uuid.close();

        ProgramCodeDao codes = new ProgramCodeDao(context);
        codes.open();
        codes.save("RW0001");
        codes.close();

        // New Dao instances after close show that the values come from the file, not from an open
        // handle.
        uuid = new UUIDDao(context);
        uuid.open();
        assertEquals("second", uuid.getUUID());
        uuid.close();
        codes = new ProgramCodeDao(context);
        codes.open();
        assertTrue(codes.hasPCODE("RW0001"));
        assertFalse(codes.hasPCODE("RW0002"));
        codes.close();

        assertTrue(context.getDatabasePath(BelvevoRewardConstants.DB_NAME).exists());
    }

    @Test
    public void closeWithoutOpenIsHarmless() {
        // Would throw if close did not guard against a handle that was never opened.
        new ProgramCodeDao(context).close();
    }
}
