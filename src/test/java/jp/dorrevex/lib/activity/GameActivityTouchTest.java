/*
 * Drives a Robolectric GameActivity with synthetic MotionEvents and waits on counters bumped from
 * the game's loop thread: the topmost visible button under a tap gets the click, an open dialog
 * takes touches and stops the view's main loop, every queued touch arrives exactly once, and a
 * progress dialog halts the view and discards taps made meanwhile.
 */
package jp.dorrevex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicInteger;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.view.Dialog;
import jp.dorrevex.lib.view.View;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.lib.view.parts.listener.ButtonAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Touches go from GameActivity's MotionEvent handling, through its loop thread, to the parts of
 * the front view.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTouchTest {

    /**
     * Public and static with a no-argument constructor so Robolectric can instantiate it; the
     * three numbers go to GameActivity's constructor unchanged.
     */
    public static class TestGame extends GameActivity {
        public TestGame() {
            super(320, 470, 100);
        }
    }

    static class TestView extends View {
        /**
         * AtomicInteger because the loop thread increments while the test thread reads.
         */
        final AtomicInteger loops = new AtomicInteger();
        final AtomicInteger touches = new AtomicInteger();
        public void onTouch(TouchEvent e) { touches.incrementAndGet(); }
        public void onMainLoop() { loops.incrementAndGet(); }
        public void onPaintBack(Graphics g) { }
        public void onPaintFront(Graphics g) { }
    }

    static class TestDialog extends Dialog {
        final AtomicInteger loops = new AtomicInteger();
        public int getOpenAnimationFrames() { return 0; }
        public int getCloseAnimationFrames() { return 0; }
        public void onOpenAnimationPaint(Graphics g) { }
        public void onCloseAnimationPaint(Graphics g) { }
        public void onTouch(TouchEvent e) { }
        public void onMainLoop() { loops.incrementAndGet(); }
        public void onPaintBack(Graphics g) { }
        public void onPaintFront(Graphics g) { }
    }

    private final ActivityController<TestGame> controller = Robolectric.buildActivity(TestGame.class);
    /**
     * Created and started but not resumed; each test resumes once its views are in place.
     */
    private final TestGame game = controller.create().start().get();

    @After
    public void stopLoop() {
        // Pauses the activity after each test, the counterpart of the resume each test makes.
        controller.pause();
    }

    private static Button button(final AtomicInteger clicks) {
        // A 50 by 50 image at (100, 100) covers x and y from 100 to 150, so tap(120, 130) lands
        // inside every button built here.
        Button b = new Button(new Image(50, 50, 1f));
        b.setLocation(100, 100);
        b.setPartsListener(new ButtonAdapter() {
            @Override
            public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
                clicks.incrementAndGet();
            }
        });
        return b;
    }

    private void tap(int x, int y) {
        // Converts game coordinates to screen pixels by adding the start offset and then
        // multiplying by the scale; with startX 10 and scale 2, x 120 becomes 260.
        float rawX = (x + game.getStartX()) * game.getScale();
        float rawY = (y + game.getStartY()) * game.getScale();
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rawX, rawY, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, rawX, rawY, 0));
    }

    private static void await(AtomicInteger counter, int atLeast) throws InterruptedException {
        // Polls every 10 ms, at most 300 times (about three seconds), before failing.
        for (int i = 0; i < 300 && counter.get() < atLeast; i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", counter.get() >= atLeast);
    }

    @Test
    public void tapClicksOnlyTheTopmostVisibleButton() throws Exception {
        AtomicInteger backClicks = new AtomicInteger();
        AtomicInteger frontClicks = new AtomicInteger();
        AtomicInteger hiddenClicks = new AtomicInteger();
        Button hidden = button(hiddenClicks);
        hidden.setVisible(false);
        TestView view = new TestView();
        // All three buttons overlap; the front one, added after the back one, takes the click and
        // consumes the event, and the hidden one, though added last, is skipped because it is not
        // visible.
        view.addViewParts(button(backClicks), button(frontClicks), hidden);
        game.changeView(view);
        controller.resume();
        await(view.loops, 1);

        tap(120, 130);
        await(frontClicks, 1);

        assertEquals(0, hiddenClicks.get());
        assertEquals(0, backClicks.get());
    }

    @Test
    public void openDialogTakesTouchesAndPausesTheViewBelow() throws Exception {
        AtomicInteger viewClicks = new AtomicInteger();
        AtomicInteger dialogClicks = new AtomicInteger();
        TestView view = new TestView();
        view.addViewParts(button(viewClicks));
        TestDialog dialog = new TestDialog();
        dialog.addViewParts(button(dialogClicks));
        game.changeView(view);
        game.showDialog(dialog);
        controller.resume();
        await(dialog.loops, 1);

        tap(120, 130);
        await(dialogClicks, 1);
        // Three more dialog loops give any stray view click or view loop time to show up before
        // the asserts.
        await(dialog.loops, dialog.loops.get() + 3);

        assertEquals(0, viewClicks.get());
        // The view's main loop never ran while the dialog was open.
        assertEquals(0, view.loops.get());
    }

    @Test
    public void everyTouchQueuedWhileTheLoopRunsArrives() throws Exception {
        TestView view = new TestView();
        game.changeView(view);
        controller.resume();
        await(view.loops, 1);

        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 20000; i++) {
            // Queues 20000 moves at (10, 10) from the test thread while the loop is running.
            game.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
        }
        await(view.touches, 20000);
        await(view.loops, view.loops.get() + 3);

        // Exactly 20000 after three more loops, so no touch was dropped or delivered twice.
        assertEquals(20000, view.touches.get());
    }

    @Test
    public void progressDialogLocksTheViewsAndDropsTheirTouches() throws Exception {
        AtomicInteger clicks = new AtomicInteger();
        TestView view = new TestView();
        view.addViewParts(button(clicks));
        game.addManager(new ImageManager());
        game.changeView(view);
        controller.resume();
        await(view.loops, 1);

        game.showProgressDialog();
        Thread.sleep(50);
        int loops = view.loops.get();
        tap(120, 130);
        Thread.sleep(200);
        // No view loop ran in 200 ms, so the view was halted.
        assertEquals(loops, view.loops.get());
        game.hideProgressDialog();
        await(view.loops, loops + 3);

        // Still zero after the view ran three more loops, so the tap made during the lock was
        // discarded, not delivered late.
        assertEquals(0, clicks.get());
    }
}
