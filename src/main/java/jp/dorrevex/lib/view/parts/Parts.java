package jp.dorrevex.lib.view.parts;

import jp.dorrevex.lib.event.TouchEvent;
import jp.dorrevex.lib.graphics.Graphics;

/**
 * Base of every part placed on a view. A hidden part gets no touches and is not painted, but its
 * onMainLoop still runs so it can drop its state while hidden.
 */
public abstract class Parts {
	private int x, y;
	private boolean isVisible = true;

	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}

	public void setLocation(int x, int y) {
		setX(x);
		setY(y);
	}

	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public void touch(TouchEvent e) {
		if (isVisible()) {
			onTouch(e);
		}
	}

	public void mainLoop() {
		onMainLoop();
	}

	public void paint(Graphics g) {
		if (isVisible()) {
			onPaint(g);
		}
	}

	public void onTouch(TouchEvent e) {
	}

	public void onMainLoop() {
	}

	public abstract void onPaint(Graphics g);
}
