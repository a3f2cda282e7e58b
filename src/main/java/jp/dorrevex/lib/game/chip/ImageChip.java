/*
 * Draws a fixed rectangle of an image at a given position, and the one-argument constructor takes
 * the whole image.
 */
package jp.dorrevex.lib.game.chip;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;

public class ImageChip implements Chip {

	/**
	 * 左右上下反転モード.
	 */
	private int flipMode = 0;

	/**
	 * 画像.
	 */
	private Image img;
	
	/**
	 * 画像のX座標.
	 */
	private int inX;
	
	/**
	 * 画像のY座標.
	 */
	private int inY;
	
	/**
	 * 画像のW座標.
	 */
	private int inW;
	
	/**
	 * 画像のH座標.
	 */
	private int inH;
	
	public ImageChip(Image img, int inX, int inY, int inW, int inH) {
		this.img = img;
		this.inX = inX;
		this.inY = inY;
		this.inW = inW;
		this.inH = inH;
	}
	
	public ImageChip(Image img) {
		this(img, 0, 0, img.getWidth(), img.getHeight());
	}

	@Override
	public void draw(Graphics g, int x, int y) {
		// A non-zero flip mode is set on g only for this draw and reset to 0 afterwards, so later
		// draws are unflipped.
		if (flipMode != 0) {
			g.setFlipMode(flipMode);
		}

		g.drawImage(img, x, y, inX, inY, inW, inH);

		if (flipMode != 0) {
			g.setFlipMode(0);
		}
	}
}
