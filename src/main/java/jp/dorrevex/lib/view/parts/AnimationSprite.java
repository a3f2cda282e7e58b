/*
 * Plays a list of sprites as a frame animation. addFrame appends a sprite and its display time in
 * ticks to two parallel lists. onMainLoop counts ticks and moves the current index forward, and
 * onPaint draws the current sprite offset by this part's position.
 */
package jp.dorrevex.lib.view.parts;

import java.util.ArrayList;

import jp.dorrevex.lib.graphics.Graphics;

public class AnimationSprite extends Parts {

	/**
	 * アニメーション
	 */
	private ArrayList<Sprite> frames = new ArrayList<Sprite>();
	/**
	 * Parallel to frames: the entry at the same index is how many onMainLoop ticks that frame
	 * stays on screen.
	 */
	private ArrayList<Integer> waitTimes = new ArrayList<Integer>();
	private int currentIdx;
	private int time;
	private boolean isLoop;

	/**
	 * アニメーションループするかを取得します
	 * @return true:ループする false:ループしない
	 */
	public boolean isLoop() {
		return isLoop;
	}
	/**
	 * アニメーションループするかを設定します
	 * @param isLoop true:ループする false:ループしない
	 */
	public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	/**
	 * アニメーションのフレーム数を取得
	 * @return フレーム数
	 */
	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * フレームに対応するスプライトを取得
	 * @param index フレーム
	 * @return 対応するスプライト
	 */
	public Sprite getFrame(int index) {
		return frames.get(index);
	}

	/**
	 * フレームを表示する時間を取得
	 * @param index フレーム
	 * @return フレーム数
	 */
	public int getWaitTime(int index) {
		return waitTimes.get(index);
	}

	/**
	 * アニメーションのフレームを追加
	 * @param frameSprite アニメーションの画像
	 * @param frameCount アニメーションの画像を表示する時間
	 */
	public void addFrame(Sprite frameSprite, int frameCount) {
		frames.add(frameSprite);
		waitTimes.add(frameCount);
	}

	@Override
	public void onMainLoop() {
		time++;

		// Needs at least one frame, since it reads the time at currentIdx. With times 3 and 5,
		// frame 0 shows for ticks 1 to 3, then time resets and frame 1 begins.
		if (time >= waitTimes.get(currentIdx)) {
			time = 0;
			if (isLoop) {
				// Looping wraps from the last frame back to 0; without looping, the index stops at
				// the last frame, which then stays shown.
				currentIdx = (currentIdx+1) % waitTimes.size();
			} else {
				currentIdx = Math.min(currentIdx+1, waitTimes.size()-1);
			}
		}
	}

	@Override
	public void onPaint(Graphics g) {
		if (frames.size() > 0 && currentIdx < frames.size()) {
			Sprite sp = frames.get(currentIdx);
			int orgX = sp.getX();
			int orgY = sp.getY();
			// The sprite's own position is used as an offset from this part and is set back after
			// painting, so the stored frame keeps its relative coordinates.
			sp.setLocation(getX()+orgX, getY()+orgY);
			sp.paint(g);
			sp.setLocation(orgX, orgY);
		}
	}
}
