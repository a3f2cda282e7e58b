/*
 * Checks StringUtil's splitting and joining, and its lookups of named values in "name=value" text.
 */
package jp.dorrevex.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void splitTakesTheDelimiterLiterallyAndKeepsEmptyPieces() {
        // Here "." is a literal delimiter, not a regex wildcard. Doubled and trailing delimiters
        // leave empty pieces, and an empty input gives no pieces.
        assertArrayEquals(new String[] { "a", "", "b", "" }, StringUtil.split("a..b.", "."));
        assertArrayEquals(new String[0], StringUtil.split("", ","));
        // The piece that is not a number reads as 0.
        assertArrayEquals(new int[] { 1, 0, 3 }, StringUtil.splitInt("1,x,3", ","));
        assertEquals("1,0,3", StringUtil.joinInt(new int[] { 1, 0, 3 }, ","));
    }

    @Test
    public void splitParamsReadNamedValuesWithFallbacks() {
        // A value that is not a number, such as "cat" or "x=y", makes the int lookup return the
        // fallback, -1.
        String data = "hp=12;name=cat;bad=x=y;on=t";
        assertEquals("cat", StringUtil.getSplitParamString(data, "name", ";"));
        assertEquals(12, StringUtil.getSplitParamInt(data, "hp", ";", -1));
        assertEquals(-1, StringUtil.getSplitParamInt(data, "name", ";", -1));
        assertEquals(-1, StringUtil.getSplitParamInt(data, "bad", ";", -1));
        // "t" reads as true, and a name that is absent reads as false.
        assertTrue(StringUtil.getSplitParamBoolean(data, "on", ";"));
        assertFalse(StringUtil.getSplitParamBoolean(data, "off", ";"));
    }
}
