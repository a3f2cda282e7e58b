/*
 * Drives FacebookManager inside a ManagerActivity and checks its effects through the static
 * StandInGraph lists and the listener callbacks. The callbacks are recorded as strings in told,
 * and the tests poll those strings with ManagerActivity.waitFor until the asynchronous work has
 * finished. The tests cover sign-in, then a text post and a photo post, where the first post has
 * to obtain the publish permission. They also cover a photo posted before sign-in, loading
 * friends, sending an invite through a dialog, and sign-in failing without a network.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.StandInGraph;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import jp.dorrevex.lib.manager.listener.FacebookFriendLoadListener;
import jp.dorrevex.lib.manager.listener.FacebookListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest
{
    /**
     * The manager registered by setUp and fetched back from the activity by its class.
     */
    private FacebookManager fm;
    /**
     * Each recorded callback in arrival order, written by Recorder and polled by waitFor;
     * assertions match whole strings such as "sent".
     */
    private final List<String> told = new ArrayList<String>();

    @Before
    public void setUp()
    {
        // The active session and the FEED and FRIENDS lists are static and outlive a test.
        // Resetting them here makes each test start signed out and lets it read its own posts from
        // index 0. REQUESTS is not cleared, which is why friendsListAndInvite reads its last
        // entry.
        Session.setActiveSession(null);
        StandInGraph.FEED.clear();
        StandInGraph.FRIENDS.clear();
        ManagerActivity main = ManagerActivity.start(a -> new Manager[] { new FacebookManager() });
        fm = (FacebookManager) main.getManager(FacebookManager.class);
        // The listener must be set before any call, or early callbacks would reach nothing and
        // waitFor would time out.
        fm.setListener(new Recorder());
    }

    @Test
    public void signInThenPostStatusAndPhoto()
    {
        fm.signIn();
        // Recorder turns the success callback into "in " plus the user's name, so this waits until
        // sign-in has fully finished.
        ManagerActivity.waitFor(() -> told.contains("in Stand-in Player"));
        assertTrue(fm.isSignIn());

        // The first post asks for the publish permission and is sent once it is granted.
        fm.sendMessage("I opened a zoo");
        ManagerActivity.waitFor(() -> told.contains("sent"));
        assertTrue(fm.hasPermissions());
        assertEquals("I opened a zoo", StandInGraph.FEED.get(0).getString("message"));

        fm.sendMessage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "My zoo");
        // "sent" is already in told from the first post, so waiting on it would return at once;
        // the test waits for the second feed entry instead.
        ManagerActivity.waitFor(() -> StandInGraph.FEED.size() == 2);
        Bundle photo = StandInGraph.FEED.get(1);
        assertEquals("My zoo", photo.getString("message"));
        assertNotNull(photo.getParcelable("picture"));
    }

    @Test
    public void photoPostedWhileSignedOutIsSentAfterSignIn()
    {
        // No signIn call is made here, so the manager itself must sign in and then send the photo
        // it was holding.
        fm.sendMessage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "My zoo");
        ManagerActivity.waitFor(() -> told.contains("sent"));
        assertEquals("My zoo", StandInGraph.FEED.get(0).getString("message"));
        assertNotNull(StandInGraph.FEED.get(0).getParcelable("picture"));
    }

    @Test
    public void friendsListAndInvite()
    {
        StandInGraph.FRIENDS.add(new GraphUser("200", "hanako", "Hanako", "Sato", null));
        fm.signIn();
        ManagerActivity.waitFor(() -> fm.isSignIn());
        final List<String> friends = new ArrayList<String>();
        // The friend list is asserted straight after this call with no waitFor, so the completion
        // callback has to run before loadFriends returns.
        fm.loadFriends(new FacebookFriendLoadListener()
        {
            @Override
            public void facebookLoadFriend(FacebookUser user, FacebookManager m)
            {
            }

            @Override
            public void facebookLoadFriendCompleted(FacebookUser[] users, FacebookManager m)
            {
                for (FacebookUser u : users) {
                    friends.add(u.getId() + " " + u.getName());
                }
            }
        });
        // The list shows the id and name of each friend; the name is built from the first and last
        // name, giving "Hanako Sato".
        assertEquals("[200 Hanako Sato]", friends.toString());

        fm.showSendApplicationRequestDialog("Zoo", "Come and see my zoo", "invite", true, "200");
        ManagerActivity.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button stands for the user confirming the invite, which is what triggers
        // the send.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ManagerActivity.waitFor(() -> told.contains("sent"));
        // The last request, not the first, is read because REQUESTS keeps entries from earlier
        // tests.
        assertEquals("200", StandInGraph.REQUESTS.get(StandInGraph.REQUESTS.size() - 1).getString("to"));
    }

    @Test
    public void signInWithoutNetworkFails()
    {
        ManagerActivity.goOffline();
        fm.signIn();
        // The failure reason reaches the listener as its message, and Recorder prefixes it with
        // "failed ".
        ManagerActivity.waitFor(() -> told.contains("failed No network connection"));
        assertFalse(fm.isSignIn());
    }

    /**
     * Records only the callbacks the tests wait on; the try and sign-out callbacks are ignored.
     */
    private class Recorder implements FacebookListener
    {
        public void facebookTrySignIn(FacebookManager m)
        {
        }

        public void facebookSignInSuccessed(FacebookUser user, FacebookManager m)
        {
            told.add("in " + user.getName());
        }

        public void facebookSignInFailed(String errorMessage, FacebookManager m)
        {
            told.add("failed " + errorMessage);
        }

        public void facebookSignOut(FacebookManager m)
        {
        }

        public void facebookTrySendMessage(FacebookManager m)
        {
        }

        public void facebookSendMessageSuccessed(FacebookManager m)
        {
            told.add("sent");
        }

        public void facebookSendMessageFailed(String errorMessage, FacebookManager m)
        {
            told.add("not sent " + errorMessage);
        }
    }
}
