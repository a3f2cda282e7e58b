/*
 * Each test builds a part on its own, drives it with touch events or paint calls, and checks the
 * lines touched, the list's y, or a pixel of the shared 50 by 50 target. Anti-aliasing is off so
 * that the checked pixels hold exactly the colour that was painted.
 */
package jp.dorrevex.lib.view.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import jp.dorrevex.lib.activity.GameActivityTouchTest;
import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.ImageCanvas;
import jp.dorrevex.lib.manager.ImageManager;
import jp.dorrevex.lib.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ListView in a ScrollPanel, and Map, touched and painted alone onto an offscreen image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {
    private final ImageCanvas target = new ImageCanvas(50, 50, 1f);
    private final Graphics g = new Graphics();

    {
        g.setCanvas(target.getCanvas());
        g.setAntiAlias(false);
    }

    /** Two lines, 50 by 10, that paint nothing and note the lines touched. */
    static class TwoLines extends ListView {
        /**
         * Holds line indexes in the order onTouchLine received them.
         */
        final List<Integer> touched = new ArrayList<>();

        TwoLines() {
            // Width 50 and line height 10, so the two lines cover y 0 to 19 and the list ends at
            // 20.
            super(50, 10);
        }

        @Override
        public void onTouchLine(int lineIndex, TouchEvent event) {
            touched.add(lineIndex);
        }

        public void onPaintLineBack(int lineIndex, Graphics g) { }
        public void onPaintLineFront(int lineIndex, Graphics g) { }
        public void onPaintNoData(Graphics g) { }
        public int getLineCount() { return 2; }
    }

    @Test
    public void touchOnTheListsBottomEdgeReachesNoLine() {
        TwoLines list = new TwoLines();
        ScrollPanel panel = new ScrollPanel(50, 50, list);

        // This touch is at y 20, just past the second line, so no line may claim it.
        panel.touch(new TouchEvent(0, 0, 10, 20));

        assertTrue(list.touched.isEmpty());
    }

    @Test
    public void borderFillsTheGapBelowItsLine() {
        TwoLines list = new TwoLines();
        new ScrollPanel(50, 50, list);
        // The border is set after the panel takes the list and before the paint.
        list.setBorder(2, Color.BLUE);

        list.paint(g);

        // The first line's ten rows end before y 10, so blue there comes from the border below it.
        assertEquals(Color.BLUE, target.getBitmap().getPixel(25, 10));
    }

    @Test
    public void dragFromOutsideAfterATapDoesNotScroll() {
        TwoLines list = new TwoLines();
        // The panel is 15 tall, shorter than the list's 20, so a scroll is possible; it sits at y
        // 100.
        ScrollPanel panel = new ScrollPanel(50, 15, list);
        panel.setLocation(0, 100);
        // A press and release at y 110, inside the panel, make a tap.
        panel.touch(new TouchEvent(0, 0, 10, 110));
        panel.touch(new TouchEvent(0, 1, 10, 110));

        // This press is at y 60, above the panel's top at 100, so the drag to y 40 starts outside
        // it; after the frame step the list must still be at y 0.
        panel.touch(new TouchEvent(0, 0, 10, 60));
        panel.touch(new TouchEvent(0, 2, 10, 40));
        panel.mainLoop();

        assertEquals(0, list.getY());
    }

    private Map map() {
        // The Map needs a running game activity with an ImageManager added.
        GameActivityTouchTest.TestGame game = Robolectric.buildActivity(GameActivityTouchTest.TestGame.class).create().get();
        game.addManager(new ImageManager());
        return new Map(48, 48, 1f, 24, 24, 2, 2, 1, game);
    }

    private static Map.MapItem redItem() {
        ImageCanvas red = new ImageCanvas(24, 24, 1f);
        // A solid red 24 by 24 image, so any pixel the item covers reads as red.
        red.getBitmap().eraseColor(Color.RED);
        return new Map.MapItem("red", red, 0, 1, 1);
    }

    @Test
    public void firstPaintShowsWhatWasPut() {
        Map map = map();
        // The anonymous subclass supplies afterLoadCompleted.
        map.putItem(new Map.MapObject(redItem()) {
            public void afterLoadCompleted() { }
        }, 1, 1);

        // No repaintMap call comes first, so this first paint alone must draw the item.
        map.paint(g);

        assertEquals(Color.RED, target.getBitmap().getPixel(36, 36));
    }

    @Test
    public void humanWithoutAnimationIsNotDrawn() {
        Map map = map();
        // Here the map is drawn before the human is put, so the painted pixel shows the ground
        // unless the human itself gets drawn.
        map.repaintMap();
        map.putItem(new Map.MapHuman(redItem(), map) {
            public void afterLoadCompleted() { }
        }, 1, 1);

        map.paint(g);

        // the ground alone
        assertEquals(Color.BLACK, target.getBitmap().getPixel(36, 36));
    }
}
