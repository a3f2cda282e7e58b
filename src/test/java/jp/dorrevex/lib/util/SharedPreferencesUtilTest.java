/*
 * Checks SharedPreferencesUtil by writing values through an Editor, committing, and reading them
 * back from the same "test" preferences. Object grids and lists are loaded into fresh containers
 * of the same shape, with CREATOR making an object for each slot that is still null. The last test
 * covers plain byte and int arrays, including arrays with no elements.
 */
package jp.dorrevex.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import jp.dorrevex.lib.view.parts.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Objects saved as a share string load back in the same places, as Map's save data does.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    /**
     * Shares nothing but its string: setShareData swaps in the loaded text and ignores the
     * creator, and needSave answers true for any param.
     */
    static class Saved implements SharedPreferencesUtil.ShareableObject {
        String data;
        Saved(String data) { this.data = data; }
        public String getShareData() { return data; }
        public void setShareData(String state, SharedPreferencesUtil.SharedbleObjectCreator creator) { data = state; }
        public void afterLoadCompleted() { }
        public boolean needSave(String param) { return true; }
    }

    /**
     * getMapItem answers null for every key, so these tests depend on no map item.
     */
    private static final SharedPreferencesUtil.SharedbleObjectCreator CREATOR =
            new SharedPreferencesUtil.SharedbleObjectCreator() {
                // An empty list is saved as "{}", which loads as one empty entry: like the game's
                // creator, this one makes nothing from it.
                @SuppressWarnings("unchecked")
                public <S extends SharedPreferencesUtil.ShareableObject> S createSharedbleObject(String stateStr) {
                    // Any non-empty string becomes a Saved holding it; the cast to S is unchecked
                    // and relies on the callers here wanting Saved.
                    return stateStr.isEmpty() ? null : (S) new Saved(stateStr);
                }
                public Map.MapItem getMapItem(String key) { return null; }
            };

    @Test
    public void gridsAndListsRoundTripThroughTheShareString() {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE);
        // Only two of the eight cells are filled; the test checks that two of the empty cells load
        // back as null rather than as objects.
        Saved[][][] grid = new Saved[2][2][2];
        grid[0][1][0] = new Saved("row=1;col=0;");
        // The ampersand must come back unchanged, so the share string has to carry it.
        grid[1][1][1] = new Saved("name=a&b;");
        // Java cannot create an array of a generic type, so this uses a raw ArrayList array, which
        // is unchecked.
        ArrayList<Saved>[] lists = new ArrayList[] { new ArrayList<Saved>(), new ArrayList<Saved>() };
        lists[1].add(new Saved("id=7;"));
        // After loading, the list holds two entries and "id=8;" is at index 1, so this null entry
        // is not kept.
        lists[1].add(null);
        lists[1].add(new Saved("id=8;"));
        // Both containers go through one editor, and nothing reaches the preferences until commit.
        SharedPreferences.Editor ed = sp.edit();
        SharedPreferencesUtil.putShareableObjectList("grid", grid, "field", ed);
        SharedPreferencesUtil.putShareableObjectList("lists", lists, "object", ed);
        ed.commit();

        // Loading fills these arrays in place rather than returning new ones, so they need the
        // saved shape.
        Saved[][][] loadedGrid = new Saved[2][2][2];
        ArrayList<Saved>[] loadedLists = new ArrayList[] { new ArrayList<Saved>(), new ArrayList<Saved>() };
        SharedPreferencesUtil.loadShareableObjectList("grid", loadedGrid, sp, CREATOR);
        SharedPreferencesUtil.loadShareableObjectList("lists", loadedLists, sp, CREATOR);

        assertEquals("row=1;col=0;", loadedGrid[0][1][0].data);
        assertEquals("name=a&b;", loadedGrid[1][1][1].data);
        assertNull(loadedGrid[0][0][0]);
        assertNull(loadedGrid[1][1][0]);
        // The empty list stays empty, because CREATOR returns null for its one empty entry.
        assertEquals(0, loadedLists[0].size());
        assertEquals(2, loadedLists[1].size());
        assertEquals("id=8;", loadedLists[1].get(1).data);
    }

    @Test
    public void commasInShareDataStayInTheirEntry() {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        SharedPreferencesUtil.putShareableObjectList("row",
                new Saved[] { new Saved("name=a,b;"), new Saved("id=9;") }, "object", ed);
        ed.commit();

        // the first slot is updated in place, the second made by the creator
        Saved[] loaded = { new Saved(""), null };
        SharedPreferencesUtil.loadShareableObjectList("row", loaded, sp, CREATOR);

        assertEquals("name=a,b;", loaded[0].data);
        assertEquals("id=9;", loaded[1].data);
    }

    @Test
    public void emptyArraysAndRowsLoadBackEmpty() {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE);
        // Empty rows at both ends, around a one-element row, check that empty inner arrays keep
        // their place and length.
        int[][] rows = { {}, { 3 }, {} };
        SharedPreferences.Editor ed = sp.edit();
        SharedPreferencesUtil.putByteArray("bytes", new byte[0], ed);
        SharedPreferencesUtil.putIntArray("ints", new int[0], ed);
        SharedPreferencesUtil.putIntArray2("rows", rows, ed);
        ed.commit();

        assertArrayEquals(new byte[0], SharedPreferencesUtil.getByteArray("bytes", sp));
        assertArrayEquals(new int[0], SharedPreferencesUtil.getIntArray("ints", sp));
        assertArrayEquals(rows, SharedPreferencesUtil.getIntArray2("rows", sp));
    }
}
