/*
 * Checks that Translator, once initialized, picks the language stored in "translator_setting" and
 * reads its locally saved file, whose lines hold "key=text" pairs.
 */
package jp.dorrevex.lib.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import jp.dorrevex.lib.manager.Manager;
import jp.dorrevex.lib.manager.ManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    @Test
    public void aLanguageFileWithABlankLineIsRead() throws Exception {
        // An activity with no managers is enough Context for the file and the preferences.
        ManagerActivity a = ManagerActivity.start(x -> new Manager[0]);
        // The blank line sits between the two entries, so "Park" is found only if reading goes
        // past it.
        FileUtil.saveLocalFile("en", "Zoo=Zoo [en]\n\nPark=Park [en]\n".getBytes("UTF-8"), a);
        a.getSharedPreferences("translator_setting", Context.MODE_PRIVATE).edit().putString("language", "en").commit();
        Translator.initialize("zooparkclassic", a);
        assertEquals("Park [en]", Translator.translate("Park"));
    }
}
