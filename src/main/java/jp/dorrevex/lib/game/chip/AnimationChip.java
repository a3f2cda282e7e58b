/*
 * Plays a frame counter over a set of image layers, each visible for an inclusive frame range and
 * drawn at its own offset. addAnimation registers layers and widens lastFrame to the largest end
 * given. setFrame, next and prev keep currentFrame within 0..lastFrame, wrapping when looping and
 * stopping at the ends otherwise. draw then paints every layer whose range holds the current
 * frame.
 */
package jp.dorrevex.lib.game.chip;

import java.util.ArrayList;

import jp.dorrevex.lib.graphics.Graphics;

public class AnimationChip implements Chip {

	/**
	 * ループアニメーションフラグ.
	 */
	private boolean isLoop = true;
	
	/**
	 * 現在の再生フレーム.
	 */
	private int currentFrame;
	
	/**
	 * 最後のフレーム数.
	 */
	private int lastFrame;
	
	/**
	 * アニメーションデータ.
	 */
	private ArrayList<AnimationData> animations = new ArrayList<AnimationData>();
	
	public boolean isLoop() {
		return isLoop;
	}
	
	public void setLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}
	
	public int getFrame() {
		return currentFrame;
	}
	
	public void setFrame(int frame) {
		currentFrame = Math.min(Math.max(frame, 0), lastFrame);
	}
	
	public void next() {
		// Example: with lastFrame 5, next from frame 5 gives 0 when looping and stays at 5
		// otherwise.
		currentFrame++;
		if (currentFrame > lastFrame) {
			if (isLoop) {
				currentFrame = 0;
			} else {
				currentFrame = lastFrame;
			}
		}
	}
	
	public void prev() {
		currentFrame--;
		if (currentFrame < 0) {
			if (isLoop) {
				currentFrame = lastFrame;
			} else {
				currentFrame = 0;
			}
		}
	}
	
	public void addAnimation(ImageChip chip, int begin, int end) {
		addAnimation(chip, begin, end, 0, 0);
	}
	
	public void addAnimation(ImageChip chip, int begin, int end, int x, int y) {
		AnimationData data = new AnimationData(chip, begin, end, x, y);
		animations.add(data);
		// lastFrame starts at 0 and only grows, so it is the largest end among all layers.
		lastFrame = Math.max(lastFrame, end);
	}
	
	@Override
	public void draw(Graphics g, int x, int y) {
		// Layers are drawn in the order they were added.
		for (int i = 0; i < animations.size(); i++) {
			AnimationData animation = animations.get(i);
			animation.draw(g, x, y);
		}
	}
	
	public class AnimationData {
		
		/**
		 * チップデータ.
		 */
		private ImageChip imageChip;
		
		/**
		 * アニメーションが開始するフレーム数.
		 */
		private int startFrame;

		/**
		 * アニメーションが終了するフレーム数.
		 */
		private int endFrame;
		
		/**
		 * チップのX座標.
		 */
		private int addX;

		/**
		 * チップのY座標.
		 */
		private int addY;

		private AnimationData(ImageChip chip, int begin, int end, int x, int y) {
			this.imageChip = chip;
			this.startFrame = begin;
			this.endFrame = end;
			this.addX = x;
			this.addY = y;
		}

		public void draw(Graphics g, int x, int y) {
			// Reads the enclosing chip's currentFrame, and both ends of the range are inclusive.
			if (startFrame > currentFrame)
				return;
			if (endFrame < currentFrame)
				return;
			
			imageChip.draw(g, addX + x, addY + y);
		}
	}
}
