/*
 * Checks the ArrayUtil helpers: lookup in "key=value" entries, finding an element by the value one
 * of its getters returns, and clearing arrays in place, including nested ones.
 */
package jp.dorrevex.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ArrayUtil forms that saving and loading a game rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrayUtilTest {

    /**
     * Gives indexOf a getName getter to call on each element.
     */
    public static class Named {
        private final String name;
        public Named(String name) { this.name = name; }
        public String getName() { return name; }
    }

    @Test
    public void getHashValueReadsKeyValueEntriesAndGivesNullWhenAbsent() {
        String[] entries = "class=AnimalData;item=a1;row=3;".split(";");
        assertEquals("AnimalData", ArrayUtil.getHashValue(entries, "class", "="));
        // "ro" is only a prefix of "row", so the key must match a whole key and the lookup gives
        // null.
        assertNull(ArrayUtil.getHashValue(entries, "ro", "="));
        // Splitting "" yields one empty entry, which holds no key, so the result is null.
        assertNull(ArrayUtil.getHashValue("".split(";"), "class", "="));
    }

    @Test
    public void indexOfByGetterFindsTheElementWhoseGetterMatches() {
        Named[] skills = { new Named("a"), null, new Named("b") };
        // The null element is skipped, and "b" is found at index 2.
        assertEquals(2, ArrayUtil.indexOf(skills, "getName", "b"));
        // A null value matches no element, even though one element is itself null.
        assertEquals(-1, ArrayUtil.indexOf(skills, "getName", null));
    }

    @Test
    public void clearEmptiesNestedArraysInPlace() {
        String[][] rows = { { "a", "b" }, { "c" } };
        String[] first = rows[0];
        int[] counts = { 4, 5 };
        ArrayUtil.clear(rows);
        ArrayUtil.clear(counts);
        // The inner arrays are kept; only their elements are cleared, to null for objects and 0
        // for ints.
        assertSame(first, rows[0]);
        assertArrayEquals(new String[] { null, null }, rows[0]);
        assertArrayEquals(new String[] { null }, rows[1]);
        assertArrayEquals(new int[] { 0, 0 }, counts);
    }
}
