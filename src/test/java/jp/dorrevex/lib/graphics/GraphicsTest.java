/*
 * Draws with Graphics onto a 50 by 50 ImageCanvas under Robolectric's native graphics, then reads
 * the bitmap back pixel by pixel. Anti-aliasing is off so that edges land on exact pixels, and red
 * is the drawing color, so each check compares a pixel with Color.RED.
 */
package jp.dorrevex.lib.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drawing through Graphics onto an offscreen image, read back pixel by pixel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    /**
     * JUnit makes a new instance for each test, so every test draws on its own blank canvas with
     * the settings from the block below.
     */
    private final ImageCanvas target = new ImageCanvas(50, 50, 1f);
    private final Graphics g = new Graphics();

    {
        g.setCanvas(target.getCanvas());
        g.setAntiAlias(false);
        g.setColor(Color.RED);
    }

    private int pixel(int x, int y) {
        return target.getBitmap().getPixel(x, y);
    }

    @Test
    public void polygonOutlineIsClosed() {
        // Triangle (10,10), (40,10), (10,40); the point (10,25) lies only on the closing edge from
        // (10,40) back to (10,10).
        g.drawPolygon(new int[] {10, 40, 10}, new int[] {10, 10, 40}, 0, 0);

        // the edge from the last point back to the first
        assertEquals(Color.RED, pixel(10, 25));
    }

    @Test
    public void textNarrowerThanOneCharacterStillEnds() throws Exception {
        g.setFont(20, 0);
        // The text is given a width narrower than one character. It draws on a daemon thread so a
        // hang cannot keep the JVM alive, and join waits at most 5 seconds.
        Thread drawing = new Thread(() -> g.drawText("ab", 5, 20, 1, 20, Graphics.LEFT));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(5000);

        assertFalse("drawText hangs", drawing.isAlive());
    }

    @Test
    public void quarterTurnedImageKeepsItsShapeWhenRotated() {
        Image img = new ImageCanvas(20, 10, 1f);
        img.getBitmap().eraseColor(Color.RED);
        g.setFlipMode(Graphics.FLIP_ROTATE_LEFT);
        // A red 20 by 10 image turned left must come out 10 wide and 20 high, so (5,15) is inside
        // it and (15,5) is outside.
        g.drawImageRotation(img, 0, 0, 20, 10, 0, 0, 0);

        // standing: 10 wide and 20 high
        assertEquals(Color.RED, pixel(5, 15));
        assertNotEquals(Color.RED, pixel(15, 5));
    }
}
