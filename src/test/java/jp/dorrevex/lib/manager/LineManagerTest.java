/*
 * Checks that LineManager.sendMessage starts an ACTION_VIEW intent whose URI carries the message
 * form-encoded in the msg/text path.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineManagerTest
{
    @Test
    public void shareOpensLineWithTheEncodedText()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LineManager.sendMessage("Zoo 園", activity);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The space becomes "+" and the non-ASCII character is percent-encoded from its UTF-8
        // bytes.
        assertEquals("http://line.naver.jp/R/msg/text/?Zoo+%E5%9C%92", sent.getDataString());
    }
}
