/*
 * Common drawing contract: a chip paints itself on g at pixel x, y.
 */
package jp.dorrevex.lib.game.chip;

import jp.dorrevex.lib.graphics.Graphics;

public interface Chip {
	public void draw(Graphics g, int x, int y);
}
