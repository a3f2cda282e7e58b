/*
 * Holds drawing settings only; it overrides nothing from Parts, so each subclass still supplies
 * onPaint.
 */
package jp.dorrevex.lib.view.parts;

/**
 * Colour, fill and border settings shared by the shape parts.
 */
public abstract class Shape extends Parts {
	/**
	 * Defaults are fill and border colour 0xFF000000, filled, and border weight 0; the setters
	 * store values unchecked.
	 */
	private int color = 0xFF000000;
	private boolean isFill = true;
	private int borderColor = 0xFF000000;
	private float borderWeight;

	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}

	public boolean isFill() {
		return isFill;
	}
	public void setFill(boolean isFill) {
		this.isFill = isFill;
	}

	public int getBorderColor() {
		return borderColor;
	}
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getBorderWeight() {
		return borderWeight;
	}
	public void setBorderWeight(float borderWeight) {
		this.borderWeight = borderWeight;
	}
}
