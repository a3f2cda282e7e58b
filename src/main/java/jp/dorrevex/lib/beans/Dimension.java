package jp.dorrevex.lib.beans;

/**
 * A width and a height.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
