/*
 * Drives TwitterManager against the server that StandInServer runs, with TwitterApi holding the
 * tweets, users, followers and direct messages. signIn() starts the OAuth screen, waits for its
 * WebView to load the authorize URL, and follows the user's answer to the callback redirect. It
 * then hands the callback to the WebViewClient and passes the screen's result back to the main
 * activity. The tests cover tweeting, loading followers over more than one page, direct messages,
 * loading while signed out, loading again after a failed load, and a refused sign-in. Callbacks
 * are recorded in told and polled with waitFor.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jp.dorrevex.lib.manager.listener.TwitterAdapter;
import jp.dorrevex.lib.manager.listener.TwitterFollowerLoadListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;
import standin.TwitterApi;

@RunWith(RobolectricTestRunner.class)
public class TwitterManagerTest
{
    private ManagerActivity main;
    private TwitterManager tm;
    private final List<String> told = new ArrayList<String>();

    @BeforeClass
    public static void server()
    {
        // Started once per class; the tests reach the Twitter API through it.
        StandInServer.start();
    }

    @Before
    public void setUp()
    {
        // The arguments are the callback URL and the consumer key and secret; signIn expects the
        // authorize page to redirect to that callback.
        main = ManagerActivity.start(a -> new Manager[] {
                new TwitterManager("http://callback.example/twitter", "consumer-key", "consumer-secret") });
        tm = (TwitterManager) main.getManager(TwitterManager.class);
        tm.setListener(new TwitterAdapter()
        {
            @Override
            public void twitterTrySignIn(TwitterManager m)
            {
            }

            @Override
            public void twitterSignInSuccessed(TwitterUser user, TwitterManager m)
            {
                told.add("in " + user.getName());
            }

            @Override
            public void twitterSignInFailed(String msg, TwitterManager m)
            {
                told.add("failed " + msg);
            }

            @Override
            public void twitterSendMessageSuccessed(TwitterManager m)
            {
                told.add("tweeted");
            }

            @Override
            public void twitterSendDirectMessageSuccessed(TwitterManager m)
            {
                told.add("dm");
            }
        });
    }

    @Test
    public void signInTweetFollowersAndDirectMessage() throws IOException
    {
        signIn("allow");
        ManagerActivity.waitFor(() -> told.contains("in standin_player"));
        assertTrue(tm.isSignIn());

        tm.sendMessage("Opened a zoo");
        ManagerActivity.waitFor(() -> told.contains("tweeted"));
        // TwitterApi records each tweet as "@" plus the author's screen name, a colon and the
        // text.
        assertTrue(TwitterApi.TWEETS.contains("@standin_player: Opened a zoo"));

        // More followers than one page, so the cursor is followed.
        for (int i = 0; i < 25; i++) {
            // Adds a user named fan0 to fan24 and records each one as a follower through
            // TwitterApi.follow.
            TwitterApi.follow(TwitterApi.addUser("fan" + i), 1);
        }
        final List<String> followers = new ArrayList<String>();
        tm.loadFollowers(new TwitterFollowerLoadListener()
        {
            @Override
            public void twitterLoadFollower(TwitterUser user, TwitterManager m)
            {
            }

            @Override
            public void twitterLoadFollowerCompleted(TwitterUser[] users, TwitterManager m)
            {
                for (TwitterUser u : users) {
                    followers.add(u.getName());
                }
            }
        });
        ManagerActivity.waitFor(() -> !followers.isEmpty());
        assertEquals(25, followers.size());
        // The last of the 25 names is fan24, so the pages were joined in the order the users were
        // added.
        assertEquals("fan24", followers.get(24));

        tm.sendDirectMessage("fan3", "Come and see");
        ManagerActivity.waitFor(() -> told.contains("dm"));
        // Direct messages are recorded as sender>recipient: text.
        assertTrue(TwitterApi.DIRECT_MESSAGES.contains("@standin_player>@fan3: Come and see"));
    }

    @Test
    public void followersWhileSignedOutLoadNothing()
    {
        // The background task runs at once, so it has ended when loadFollowers returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final List<TwitterUser[]> loaded = new ArrayList<TwitterUser[]>();
        tm.loadFollowers(new Followers(loaded));
        // Signed out, the completion callback never runs, not even with an empty array.
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void followersThatFailedToLoadAreFetchedAgain() throws IOException
    {
        signIn("allow");
        ManagerActivity.waitFor(() -> told.contains("in standin_player"));
        // The first followers call fails, as on a dropped connection.
        final TwitterApi api = new TwitterApi();
        final AtomicInteger calls = new AtomicInteger();
        // Replaces the handler for the API host. The first followers request gets a 503, and every
        // other request goes to api.
        StandInServer.handle("api.twitter.example", ex -> {
            if (ex.getRequestURI().getPath().contains("followers") && calls.incrementAndGet() == 1) {
                ex.sendResponseHeaders(503, -1);
            } else {
                api.handle(ex);
            }
        });
        try {
            final List<TwitterUser[]> loaded = new CopyOnWriteArrayList<TwitterUser[]>();
            tm.loadFollowers(new Followers(loaded));
            ManagerActivity.waitFor(() -> loaded.size() == 1);
            // The failed load still completes, with an empty array.
            assertEquals(0, loaded.get(0).length);

            // The next load asks the server again instead of replaying the failed one.
            tm.loadFollowers(new Followers(loaded));
            ManagerActivity.waitFor(() -> loaded.size() == 2);
            // More than one followers request shows the second load went to the server again.
            assertTrue(calls.get() > 1);
        } finally {
            // Restores the normal API handler, even when an assertion fails, so later tests see a
            // working server.
            StandInServer.handle("api.twitter.example", api);
        }
    }

    @Test
    public void refusedSignInFails() throws IOException
    {
        signIn("deny");
        // A refused sign-in reaches the listener with a null message.
        ManagerActivity.waitFor(() -> told.contains("failed null"));
        assertFalse(tm.isSignIn());
    }

    /** Keeps each completed load's users. */
    private static class Followers implements TwitterFollowerLoadListener
    {
        private final List<TwitterUser[]> loaded;

        Followers(List<TwitterUser[]> loaded)
        {
            this.loaded = loaded;
        }

        @Override
        public void twitterLoadFollower(TwitterUser user, TwitterManager m)
        {
        }

        @Override
        public void twitterLoadFollowerCompleted(TwitterUser[] users, TwitterManager m)
        {
            loaded.add(users);
        }
    }

    /** Signs in through TwitterOAuthActivity, where the user answers the authorize page. */
    private void signIn(String answer) throws IOException
    {
        tm.signIn();
        IntentForResult oauth = shadowOf(main).getNextStartedActivityForResult();
        TwitterOAuthActivity screen = Robolectric.buildActivity(TwitterOAuthActivity.class, oauth.intent).setup().get();
        WebView page = (WebView) shadowOf(screen).getContentView();
        // The authorize URL loads asynchronously, so the test waits for the page's first load.
        ManagerActivity.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);

        // The user's click on the page: the link answers with a redirect to the callback URL.
        HttpURLConnection link = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&" + answer + "=1").openConnection();
        link.setInstanceFollowRedirects(false);
        String back = link.getHeaderField("Location");
        link.disconnect();
        // The WebViewClient must claim the callback URL itself, which finishes the screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));

        ManagerActivity.waitFor(screen::isFinishing);
        int result = shadowOf(screen).getResultCode();
        // Allow gives RESULT_OK and deny gives RESULT_CANCELED.
        assertEquals("allow".equals(answer) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        // Hands the screen's result back to the main activity, as the system would, so the manager
        // can finish or fail the sign-in.
        shadowOf(main).receiveResult(oauth.intent, result, shadowOf(screen).getResultIntent());
    }
}
