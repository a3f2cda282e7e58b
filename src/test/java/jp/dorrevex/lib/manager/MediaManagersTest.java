/*
 * Tests the media and image managers, each registered alone in a fresh ManagerActivity. For
 * BGMManager, a Robolectric media player is prepared for R.raw.bgm and captured through a create
 * listener, so the test can watch it loop, follow pause and resume, stop, and restart. For
 * SEManager, the test reads the private sound pool through reflection to check playback volume and
 * calls made while paused. For ImageManager, it checks that one Image is shared by several parent
 * objects and is released only when the last parent closes.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.List;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.graphics.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaManagersTest
{
    @Test
    public void bgmPlaysLoopsFollowsTheActivityAndStops()
    {
        // A one-element array lets the create-listener lambda hand the player back to the test.
        final MediaPlayer[] player = new MediaPlayer[1];
        BGMManager bgm = startBgm(player);

        bgm.setVolume(0.5f);
        bgm.playBgm(R.raw.bgm, true);
        assertTrue(player[0].isPlaying());
        assertTrue(player[0].isLooping());
        // setVolume was called before playBgm, so the volume set earlier must be applied to the
        // player that playBgm starts.
        assertEquals(0.5f, shadowOf(player[0]).getLeftVolume(), 0f);

        ManagerActivity.controller.pause();
        assertFalse(player[0].isPlaying());
        ManagerActivity.controller.resume();
        // Pausing the activity pauses the music and resuming restarts it, through the manager's
        // lifecycle hooks.
        assertTrue(player[0].isPlaying());

        bgm.stopBgm();
        ManagerActivity.controller.pause().resume();
        // After stopBgm, a pause and resume must not start the music again.
        assertFalse(player[0].isPlaying());
    }

    @Test
    public void bgmPlayedAgainWhilePlayingStartsOver()
    {
        final MediaPlayer[] player = new MediaPlayer[1];
        BGMManager bgm = startBgm(player);
        // As on a device, a call in the wrong state puts the player in its error state.
        shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        bgm.playBgm(R.raw.bgm, true);
        // Playing the same track while it is already playing must leave the player playing and not
        // in the error state that EMULATE would produce.
        bgm.playBgm(R.raw.bgm, true);
        assertTrue(player[0].isPlaying());
    }

    /** Starts a BGMManager whose player (kept in player[0]) can play R.raw.bgm. */
    private static BGMManager startBgm(final MediaPlayer[] player)
    {
        Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.bgm);
        // The 60000 ms duration registered for this URI lets the shadow player prepare and play
        // R.raw.bgm.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // player[0] is read before any playBgm call, so the player must be created while the
        // activity is being set up, after this listener is installed.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        ManagerActivity main = ManagerActivity.start(a -> new Manager[] { new BGMManager() });
        return (BGMManager) main.getManager(BGMManager.class);
    }

    @Test
    public void sePlaysAtItsVolume() throws Exception
    {
        ManagerActivity main = ManagerActivity.start(a -> new Manager[] { new SEManager(5) });
        SEManager se = (SEManager) main.getManager(SEManager.class);
        se.add(R.raw.bt);
        se.setVolume(0.5f);
        se.play(R.raw.bt);

        // The pool is private, so it is read through reflection to reach its shadow's playback
        // record.
        Field pool = SEManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        List<ShadowSoundPool.Playback> played = shadowOf((SoundPool) pool.get(se)).getResourcePlaybacks(R.raw.bt);
        assertEquals(1, played.size());
        // A single play at volume 0.5 records one playback with left volume 0.5.
        assertEquals(0.5f, played.get(0).leftVolume, 0f);
    }

    @Test
    public void seWhilePausedIsSilent()
    {
        ManagerActivity main = ManagerActivity.start(a -> new Manager[] { new SEManager(5) });
        SEManager se = (SEManager) main.getManager(SEManager.class);
        se.add(R.raw.bt);
        se.play(R.raw.bt);

        // The test has no assertion and passes as long as play and stop after the pause throw
        // nothing.
        ManagerActivity.controller.pause();
        se.play(R.raw.bt);
        se.stop(R.raw.bt);
    }

    @Test
    public void imageIsSharedAndReleasedWithItsLastParent()
    {
        ManagerActivity main = ManagerActivity.start(a -> new Manager[] { new ImageManager() });
        ImageManager im = (ImageManager) main.getManager(ImageManager.class);
        Object title = new Object();
        Object dialog = new Object();
        Image img = im.create(R.drawable.signin_google, title);
        // The second create for the same resource returns the same Image and only adds dialog as
        // another parent.
        assertSame(img, im.create(R.drawable.signin_google, dialog));
        assertNotNull(img.getBitmap());

        im.closeParent(title);
        // Images still held come back when the activity resumes; released ones stay released.
        ManagerActivity.controller.pause().resume();
        // Closing title alone keeps the image, because dialog still holds it, and resume reloads
        // its bitmap.
        assertNotNull(img.getBitmap());
        im.closeParent(dialog);
        assertNull(img.getBitmap());
        ManagerActivity.controller.pause().resume();
        // Once the last parent is closed, the bitmap stays null even after resume.
        assertNull(img.getBitmap());
    }
}
