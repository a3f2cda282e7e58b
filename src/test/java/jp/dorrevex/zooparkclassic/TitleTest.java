/*
 * Drives the title screen of Main end to end under Robolectric through a PlayDriver. Each test
 * starts Main and waits for the Title view. It then taps buttons or sends text steps to the driver
 * and checks the views, dialogs, intents, toasts and preferences that follow. The driver and main
 * are shared per test, and tearDown finishes the driver after each one. Helpers read private view
 * fields by reflection and wait with timeouts, failing with a message when nothing appears.
 * intentAfter and toastAfter index the driver's recorded lists, so tests note a list's size before
 * an action to pick out what that action caused.
 */
package jp.dorrevex.zooparkclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesListActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import jp.dorrevex.lib.ad.AdManager;
import jp.dorrevex.lib.event.CsUncaughtExceptionHandler;
import jp.dorrevex.lib.manager.GoogleManager;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.Splash;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.zooparkclassic.dialog.LoadDialog;
import jp.dorrevex.zooparkclassic.dialog.MsgDialog;
import jp.dorrevex.zooparkclassic.dialog.RankingDialog;
import jp.dorrevex.zooparkclassic.dialog.YesNoDialog;

/** The title screen's jobs, each from the start of Main, through the Play driver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayDriver.QUALIFIERS, shadows = BitmapSurfaceViewShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
    /**
     * Indexes into the Title's private buttons array as titleButton reads it, so they must follow
     * the order in which the Title builds its buttons.
     */
    private static final int START = 0, CONTINUE = 1, RANKING = 2, ACHIEVEMENTS = 3, OTHER = 4, EXIT = 5;

    /**
     * Boolean.getBoolean reads the system property, so the driver gets System.out only when
     * play.verbose is set to true, and null otherwise.
     */
    private final PlayDriver driver = new PlayDriver(Boolean.getBoolean("play.verbose") ? System.out : null);
    private Main main;

    @After
    public void tearDown() {
        // Finishing after every test lets the next test's driver.start begin from a fresh Main.
        driver.finish();
    }

    @Test
    public void splashThenTitle() {
        main = driver.start();
        // The Splash must be seen within 3 seconds, and only after that is the Title awaited.
        assertTrue(driver.waitUntil(() -> driver.view() instanceof Splash, 3000));
        assertTrue(driver.waitForTitle(15000));
        assertNotNull(driver.frame());
    }

    @Test
    public void crashReportIsOfferedAtStartAndMailed() {
        // the handler that GameActivity installs writes the report of a crash
        new CsUncaughtExceptionHandler(RuntimeEnvironment.getApplication())
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The report is a file named BugReport in the application's private files. It exists here
        // because the handler wrote it, and its absence at the end shows that mailing it removes
        // it.
        File report = RuntimeEnvironment.getApplication().getFileStreamPath("BugReport");
        assertTrue(report.exists());

        toTitle();
        alert();
        // The count is taken before confirming, so intentAfter(n) returns the intent started by
        // the positive button rather than an earlier one.
        int n = driver.intents().size();
        driver.step("alert positive");
        Intent mail = intentAfter(n);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertFalse(report.exists());
    }

    @Test
    public void newGameWithTheChosenLevel() {
        toTitle();
        Game game = newGame(2);
        assertEquals(2, (int) ReflectionHelpers.getField(game, "level"));
    }

    @Test
    public void continueFromTheAutoSlot() {
        toTitle();
        Game game = newGame(1);
        ReflectionHelpers.setField(game, "money", 12345);
        // Saving to slot 3 and then finishing means the second toTitle starts a new Main that must
        // read the save back. Tapping index 3 of LoadDialog's slot buttons has to load it, and
        // money 12345 proves the state came from that save.
        game.doSave(3);
        driver.finish();

        toTitle();
        tap(titleButton(CONTINUE));
        tap(((Button[]) field(front(LoadDialog.class), "slot"))[3]);
        assertTrue(driver.waitForView(Game.class, 20000));
        Game loaded = (Game) main.getCurrentView();
        assertEquals(1, (int) ReflectionHelpers.getField(loaded, "level"));
        assertEquals(12345, (int) ReflectionHelpers.getField(loaded, "money"));
    }

    @Test
    public void longPressDeletesASlot() {
        toTitle();
        // Writing a systime makes slot 1 count as used without playing a game. Index 1 of the slot
        // buttons is the second button.
        main.getSlotEd(1).putLong("systime", System.currentTimeMillis()).putInt("level", 0).commit();
        tap(titleButton(CONTINUE));
        Button slot2 = ((Button[]) field(front(LoadDialog.class), "slot"))[1];
        // Long press at the button's centre, in the "x y" form that centre builds.
        driver.step("hold " + centre(slot2) + " 1000");
        alert();
        driver.step("alert positive");
        // The default of -1 would be returned for a missing key, so expecting 0 shows that
        // deleting the slot writes systime 0 rather than removing it.
        assertEquals(0, main.getSlotSp(1).getLong("systime", -1));
    }

    @Test
    public void rankingSubmitsTheSelectedLevelsBestAndShowsTheLeaderboard() {
        toTitle();
        // Two scores go under first argument 0 and one under 2. texts[0] lists 700 before 500, so
        // it holds the rows for first argument 0, best score first, and texts[1] stays empty.
        main.insertScoreSp(0, 0, 1, 500, 3, 40, 1000, 1);
        main.insertScoreSp(0, 0, 2, 700, 4, 50, 2000, 2);
        main.insertScoreSp(2, 0, 3, 900, 5, 60, 3000, 3);
        tap(titleButton(RANKING));
        RankingDialog ranking = front(RankingDialog.class);
        String[][][] texts = ReflectionHelpers.getField(ranking, "texts");
        assertEquals(5, texts[0].length);
        assertTrue(texts[0][0][2].contains("700"));
        assertTrue(texts[0][1][2].contains("500"));
        assertNull(texts[1][0][6]);

        tap(field(ranking, "btGoogle"));
        GoogleManager gm = (GoogleManager) main.getManager(GoogleManager.class);
        // Sending needs a signed-in account, so the test waits for sign-in before choosing a
        // level.
        assertTrue(driver.waitUntil(gm::isSignIn, 5000));
        tap(((Button[]) field(ranking, "levelBt"))[0]);
        int n = driver.intents().size();
        tap(field(ranking, "btSend"));
        // With levelBt[0] selected, Send submits that level's best, 700 rather than 500, and opens
        // the LB_EASY leaderboard.
        assertEquals("LB_EASY", intentAfter(n).getStringExtra(GamesListActivity.EXTRA_LEADERBOARD));
        assertEquals(700, Games.getStandInState(main).getLong("leaderboard:LB_EASY", -1));

        driver.step("open");
        driver.step("close");
        tap(((Button[]) field(ranking, "levelBt"))[2]);
        n = driver.intents().size();
        tap(field(ranking, "btView"));
        assertEquals("LB_HARD", intentAfter(n).getStringExtra(GamesListActivity.EXTRA_LEADERBOARD));
        // View only opens LB_HARD and submits nothing, even though the score under 2 is 900.
        assertFalse(Games.getStandInState(main).contains("leaderboard:LB_HARD"));
    }

    @Test
    public void achievementsNeedSignInThenOpen() {
        toTitle();
        tap(titleButton(ACHIEVEMENTS));
        // Before sign-in, Achievements only shows this toast; index 0 because no toast came
        // before.
        assertEquals(Translator.translate(R.string.msg_need_signin_google), toastAfter(0));
        tap(field(title(), "btGoogle"));
        GoogleManager gm = (GoogleManager) main.getManager(GoogleManager.class);
        assertTrue(driver.waitUntil(gm::isSignIn, 5000));
        int n = driver.intents().size();
        tap(titleButton(ACHIEVEMENTS));
        assertEquals(GamesListActivity.class.getName(), intentAfter(n).getComponent().getClassName());
    }

    @Test
    public void otherShowsAWallOnlineAndAMessageOffline() {
        toTitle();
        tap(titleButton(OTHER));
        // Online, Other starts an activity, which is the first intent of this test.
        assertNotNull("no wall", intentAfter(0));
        driver.step("net off");
        tap(titleButton(OTHER));
        // With the network off, the same button shows an Android dialog carrying the network
        // failure message.
        assertEquals(Translator.translate(R.string.msg_network_faild), shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void exitShowsAnExitAdWhenOneIsReady() {
        toTitle();
        tap(titleButton(EXIT));
        AdManager ad = (AdManager) main.getManager(AdManager.class);
        // When an exit ad is ready, Exit shows it instead of the exit question.
        assertTrue("no exit ad", driver.waitUntil(ad::isExitShowing, 5000));
    }

    @Test
    public void exitWithNoAdAsksAndFinishes() {
        toTitle();
        // The network is turned off so that no exit ad can be ready, which leads to the exit
        // dialog.
        driver.step("net off");
        tap(titleButton(EXIT));
        assertEquals(Translator.translate(Const.DIALOG_MSG_EXIT), shadowOf(alert()).getMessage().toString());
        driver.step("alert positive");
        assertTrue(main.isFinishing());
    }

    @Test
    public void languageChangesThroughTheServerAndRebuildsTheTitle() {
        toTitle();
        Title before = title();
        tap(field(before, "btTranslate"));
        alert();
        Translator.Language[] langs = Translator.getSupportLanguages();
        int en = 0;
        // Finds the position of "en" in the supported languages, which the alert item step uses as
        // the list index. The loop runs past the end of the array if "en" is missing.
        while (!"en".equals(langs[en].getCode())) {
            en++;
        }
        driver.step("alert item " + en);
        // The wait ends only on a new Title instance whose screen effect has finished, so the old
        // title cannot satisfy it.
        assertTrue(driver.waitUntil(() -> driver.view() instanceof Title && driver.view() != before
                && !main.isScreenEffect(), 20000));
        assertEquals("en", Translator.getLanguage().getCode());
        // the title's labels come from the language file that the server sent
        assertEquals("[en] " + main.getString(R.string.label_title_start), field(titleButton(START), "label"));
    }

    @Test
    public void googleSignInAndSignOut() {
        toTitle();
        GoogleManager gm = (GoogleManager) main.getManager(GoogleManager.class);
        Button google = field(title(), "btGoogle");
        tap(google);
        // Sign-in and sign-out each add one toast, hence indexes 0 and 1.
        assertEquals(Translator.translate(GoogleManager.MSG_SIGNIN_SUCCESS), toastAfter(0));
        assertTrue(gm.isSignIn());
        tap(google);
        assertEquals(Translator.translate(GoogleManager.MSG_SIGNOUT), toastAfter(1));
        assertFalse(gm.isSignIn());
    }

    @Test
    public void hintsOpenTheHintsPage() {
        toTitle();
        tap(field(title(), "btHints"));
        Intent page = intentAfter(0);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://hints.example/zoopark_classic/"), page.getData());
    }

    @Test
    public void reviewIsAskedOnTheSeventhReturnFromAGame() {
        toTitle();
        for (int i = 0; i < 6; i++) {
            // Six calls show nothing; the seventh comes on the return from the game below.
            main.showRequestReview();
        }
        assertNull(driver.alert());
        newGame(0);
        front(MsgDialog.class);
        // Dismisses at most three dialogs that may cover the game's opening message.
        for (int i = 0; i < 3 && driver.alert() != null; i++) {
            // an interstitial ad shown as a dialog: its close button
            driver.step("alert negative");
        }
        // back closes the game's opening message, and then asks whether to go back to the title
        driver.step("back");
        assertTrue(driver.waitUntil(() -> driver.front() instanceof Game, 5000));
        driver.step("back");
        tap(field(front(YesNoDialog.class), "ok"));
        assertTrue(driver.waitForTitle(15000));
        alert();
        int n = driver.intents().size();
        driver.step("alert positive");
        // The positive answer opens the market page and stores requestReviewNever, so the question
        // is not asked again.
        assertEquals(Uri.parse(main.getString(R.string.market_url)), intentAfter(n).getData());
        assertTrue(main.getSp().getBoolean("requestReviewNever", false));
    }

    /**
     * Sets main, which every test except splashThenTitle reaches only through this method.
     */
    private void toTitle() {
        main = driver.start();
        assertTrue("the title did not show", driver.waitForTitle(15000));
    }

    private Title title() {
        return (Title) main.getCurrentView();
    }

    private Button titleButton(int i) {
        return ((Button[]) ReflectionHelpers.getField(title(), "buttons"))[i];
    }

    /** Starts a new game from the title with the given level and waits until it shows. */
    private Game newGame(int level) {
        // The driver picks the level in the new-game flow; the helper then waits up to 20 seconds
        // for the Game view.
        driver.chooseNewGame(level);
        assertTrue(driver.waitForView(Game.class, 20000));
        return (Game) main.getCurrentView();
    }

    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    private static String centre(Button b) {
        // Integer division gives the middle pixel as "x y", the form the hold step takes.
        return (b.getX() + b.getWidth() / 2) + " " + (b.getY() + b.getHeight() / 2);
    }

    private void tap(Button b) {
        driver.tap(b);
    }

    private <T> T front(Class<T> cls) {
        // Waits up to 5 seconds for the frontmost dialog or view to be of cls, then casts it.
        assertTrue("no " + cls.getSimpleName() + " in front", driver.waitUntil(() -> cls.isInstance(driver.front()), 5000));
        return cls.cast(driver.front());
    }

    private AlertDialog alert() {
        assertTrue("no Android dialog", driver.waitUntil(() -> driver.alert() != null, 5000));
        return driver.alert();
    }

    /** The intent started after the first n, waiting for it. */
    private Intent intentAfter(int n) {
        assertTrue("no intent", driver.waitUntil(() -> driver.intents().size() > n, 5000));
        // Index n is zero-based, so with n intents already recorded this is the first one started
        // after them.
        return driver.intents().get(n);
    }

    /** The toast shown after the first n, waiting for it. */
    private String toastAfter(int n) {
        assertTrue("no toast", driver.waitUntil(() -> driver.toasts().size() > n, 5000));
        return driver.toasts().get(n);
    }
}
