package jp.dorrevex.lib.manager;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class BGMManager extends Manager implements MediaPlayer.OnCompletionListener {

	private MediaPlayer mediaPlayer;
	private int bgmResId;
	private float volume;

	public BGMManager() {
		volume = 1.0f;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onDestroy() {
		releaseBgm();
	}

	@Override
	public void onResume() {
		resumeBgm();
	}

	@Override
	public void onPause() {
		pauseBgm();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Zeroing the id stops resumeBgm from restarting a finished track and makes the next
		// playBgm reload it.
		bgmResId = 0;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		mediaPlayer.setVolume(volume, volume);
	}

	public final void playBgm(int resId, boolean isLoop) {
		int oldResId = bgmResId;
		if (mediaPlayer.isPlaying()) {
			// Paused, not stopped: a stopped player needs prepare again before seekTo and start.
			mediaPlayer.pause();
		}
		// Only a different id resets and reloads the player. The same id reuses the loaded source.
		// The reset clears bgmResId, which is set again only after prepare succeeds.
		if (oldResId != resId) {
			mediaPlayer.reset();
			bgmResId = 0;
			try {
				Uri uri = Uri.parse("android.resource://"
						+ getMain().getPackageName() + "/" + resId);
				mediaPlayer.setDataSource(getMain(), uri);
				mediaPlayer.prepare();
				bgmResId = resId;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A source that failed to load is not started.
		if (!mediaPlayer.isPlaying() && bgmResId == resId) {
			mediaPlayer.setLooping(isLoop);
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
	}

	public final void resumeBgm() {
		// An id of 0 means nothing is loaded, or playback was stopped or finished.
		if (mediaPlayer.isPlaying() == false && bgmResId != 0) {
			mediaPlayer.start();
		}
	}

	public final void pauseBgm() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public final void stopBgm() {
		// Pauses rather than stops the player. The cleared id keeps onResume from restarting it.
		pauseBgm();
		bgmResId = 0;
	}

	public final void releaseBgm() {
		pauseBgm();
		mediaPlayer.release();
	}

}
