/*
 * Draws a rectangle at the position inherited from Shape, using its own width and height, with
 * rounded corners when roundSize is at least 0.1. onPaint chooses a filled or outline draw, and a
 * filled shape gets a border only when its border weight reaches 0.1.
 */
package jp.dorrevex.lib.view.parts;

import jp.dorrevex.lib.graphics.Graphics;

public class ShapeRect extends Shape {
	private int width, height;
    /**
     * Corner size passed to the round-rect calls; any value below 0.1, including the default 0,
     * gives square corners.
     */
    private float roundSize;
	
	public ShapeRect() {}
	
	public ShapeRect( int x, int y, int width, int height ) {
		setBounds( x, y, width, height );
	}

	public int  getWidth() {
		return width;
	}
	public void setWidth( int width ) {
		this.width = width;
	}
	
	public int  getHeight() {
		return height;
	}
	public void setHeight( int height ) {
		this.height = height;
	}
	
	public void setSize( int width, int height ) {
		setWidth( width );
		setHeight( height );
	}
	public void setBounds( int x, int y, int width, int height ) {
		setX( x );
		setY( y );
		setWidth( width );
		setHeight( height );
	}

    public float getRoundSize() {
        return roundSize;
    }

    public void setRoundSize( float roundSize ) {
        this.roundSize = roundSize;
    }

	@Override
	public void onPaint( Graphics g ) {
		g.setColor( getColor() );

        if( roundSize >= 0.1f ) {
            if (isFill()) {
                g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), roundSize);
                // The border is drawn over the fill in the border color, and the weight is reset
                // to 0 afterwards so later drawing on the same Graphics starts from 0.
                if (getBorderWeight() >= 0.1f) {
                    g.setColor(getBorderColor());
                    g.setWeight(getBorderWeight());
                    g.drawRoundRect(getX(), getY(), getWidth(), getHeight(), roundSize);
                    g.setWeight(0);
                }
            } else {
                // Outline mode draws in the shape's color at the current weight and ignores the
                // border color and border weight.
                g.drawRoundRect(getX(), getY(), getWidth(), getHeight(), roundSize);
            }
        }else{
            if (isFill()) {
                g.fillRect(getX(), getY(), getWidth(), getHeight());
                if (getBorderWeight() >= 0.1f) {
                    g.setColor(getBorderColor());
                    g.setWeight(getBorderWeight());
                    g.drawRect(getX(), getY(), getWidth(), getHeight());
                    g.setWeight(0);
                }
            } else {
                // Square-cornered outline, drawn the same way as the rounded one above.
                g.drawRect(getX(), getY(), getWidth(), getHeight());
            }
        }
	}

}
