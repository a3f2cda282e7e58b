package jp.dorrevex.zooparkclassic;

import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, "Play"): {@code mvn -B test -Dtest=Play -Dplay.script=FILE}. Its name is outside
 * surefire's default patterns, so a plain {@code mvn test} leaves it out. With no script it waits
 * until the title shows and writes target/play/title.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayDriver.QUALIFIERS, shadows = BitmapSurfaceViewShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    private final PlayDriver driver = new PlayDriver(System.out);

    @Test
    public void play() throws Exception {
        driver.start();
        String script = System.getProperty("play.script");
        if (script == null || script.isEmpty()) {
            assertTrue("the title did not show", driver.waitForTitle(20000));
            driver.step("wait 500");
            driver.step("shot title");
        } else {
            driver.run(Paths.get(script));
        }
    }

    @After
    public void tearDown() {
        driver.finish();
    }
}
