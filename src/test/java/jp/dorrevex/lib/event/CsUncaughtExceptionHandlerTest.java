/*
 * Follows a crash report from capture to mail. The crash handler writes a BugReport file holding a
 * version line and the exception. A second ManagerActivity, with Japanese stored as its language,
 * runs sendBugReport, and the positive button of the dialog it shows starts an ACTION_SENDTO
 * intent carrying the report. The file is deleted once it has been sent.
 */
package jp.dorrevex.lib.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import jp.dorrevex.lib.manager.Manager;
import jp.dorrevex.lib.manager.ManagerActivity;
import jp.dorrevex.lib.util.Translator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CsUncaughtExceptionHandlerTest
{
    @Test
    public void crashIsWrittenAndTheNextStartOffersToMailIt() throws Exception
    {
        // start takes a factory of managers; none are needed for this test.
        ManagerActivity first = ManagerActivity.start(a -> new Manager[0]);
        // Calling the handler directly, instead of throwing, records the crash without ending the
        // test thread.
        ManagerActivity.crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("keeper lost"));
        File report = first.getFileStreamPath("BugReport");
        String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(text, text.contains("version:") && text.contains("IllegalStateException: keeper lost"));

        ManagerActivity next = ManagerActivity.start(a -> new Manager[0]);
        // commit writes the language synchronously, so Translator.initialize reads it on the next
        // line.
        next.getSharedPreferences("translator_setting", Context.MODE_PRIVATE).edit().putString("language", "ja").commit();
        Translator.initialize("zooparkclassic", next);
        next.sendBugReport();
        // Runs the posted work that shows the offer dialog before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent mail = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("keeper lost"));
        assertFalse(report.exists());
    }
}
