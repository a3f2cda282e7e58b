package jp.dorrevex.lib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {

    @Test
    public void aRectangleOfZeroWidthIsHitOnlyNearIt() {
        // its top and bottom edges are segments whose two ends coincide
        assertFalse(GameUtil.isHitCircleAndRect(500, 500, 10, 0, 0, 0, 50));
        assertTrue(GameUtil.isHitLineAndCircle(5, 5, 5, 5, 0, 0, 10));
    }
}
