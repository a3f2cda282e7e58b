/*
 * Tests PushManager against a local HTTP handler for "localhost", which records the path and form
 * body of each request it receives. Registration must post the id and extra pairs to the register
 * URL. With no network, registration must post nothing. A c2dm RECEIVE broadcast handled by a
 * PushReceiver must post a notification built from the title and message extras.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest
{
    /** What the app's own push server (here at localhost) was sent: path and form. */
    private static final List<String> received = new CopyOnWriteArrayList<String>();

    private ManagerActivity main;
    private PushManager pm;

    @BeforeClass
    public static void server()
    {
        // Replies 200 with -1 as the length, meaning no response body.
        StandInServer.handle("localhost", ex -> {
            received.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
        });
        // The handler is registered before the server starts, so the first request is already
        // routed to it.
        StandInServer.start();
    }

    @Before
    public void setUp()
    {
        // received outlives each test, so it is emptied before each test adds its own requests.
        received.clear();
        main = ManagerActivity.start(a -> new Manager[] {
                new PushManager("sender-1", "http://localhost/push/register", "http://localhost/push/unregister") });
        pm = (PushManager) main.getManager(PushManager.class);
    }

    @Test
    public void registrationIsSentToTheRegisterUrl()
    {
        pm.regist(false, new BasicNameValuePair("user", "u1"));
        ManagerActivity.waitFor(() -> !received.isEmpty());
        String post = received.get(0);
        // The id starts with the package name and a URL-encoded colon, followed by hex digits and
        // dashes, and the extra pair comes after it as user=u1.
        assertTrue(post, post.matches("/push/register push_reg_id=jp\\.dorrevex\\.zooparkclassic%3A[-0-9a-f]+&user=u1"));
    }

    @Test
    public void registrationWithoutNetworkSendsNothing()
    {
        ManagerActivity.goOffline();
        // The background task runs at once, so it has ended when regist returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pm.regist(true, new BasicNameValuePair("user", "u1"));
        // Runs anything the task posted back to the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }

    @Test
    public void messageShowsNotification()
    {
        // The receiver chooses the activity to open, the notification id and the icon; the id 7 is
        // read back below.
        main.registerReceiver(new PushManager.PushReceiver()
        {
            @Override
            public Class<? extends Activity> getMainActivityClass()
            {
                return ManagerActivity.class;
            }

            @Override
            public int getNotificationId()
            {
                return 7;
            }

            @Override
            public int getNotifyIcon(ResultType type, android.os.Bundle extras, Context context)
            {
                return android.R.drawable.star_on;
            }
        }, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
        // An ordered broadcast is used, matching how the RECEIVE intent is delivered to the
        // receiver.
        main.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Zoo").putExtra("message", "New animals arrived"), null);
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Zoo", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New animals arrived", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
