package jp.dorrevex.lib.view.parts;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;

/**
 * Draws one image at the part's location; the frames of an AnimationSprite.
 */
public class Sprite extends Parts {
	private Image image;

	public Sprite(Image image) {
		this.image = image;
	}

	@Override
	public void onPaint(Graphics g) {
		g.drawImage(image, getX(), getY());
	}
}
