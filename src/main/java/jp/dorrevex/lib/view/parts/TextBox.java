/*
 * Draws one string at the part's position with its own color, weight, font size and alignment,
 * with an optional outline and optional fitting to a fixed width. onPaint chooses one of four
 * Graphics calls, based on whether width is 0 and whether borderWeight reaches 0.01.
 */
package jp.dorrevex.lib.view.parts;

import jp.dorrevex.lib.graphics.Graphics;

public class TextBox extends Parts {
	/**
	 * When this is null, onPaint draws nothing.
	 */
	private String text;
	private float fontSize = 30;
	/**
	 * 0 draws the text at fontSize; any other value is passed as the fitting width.
	 */
	private int width = 0;
	private int align = 18;
	private int color = 0xFF000000;
	private float weight = 1f;
	private int borderColor = 0xFFFFFFFF;
	/**
	 * Values below 0.01 mean no outline is drawn.
	 */
	private float borderWeight = 0;
	
	public TextBox() {}
	public TextBox( String text ) {
		setText( text );
	}
	public TextBox( String text, float fontSize ) {
		setText( text );
		setFontSize( fontSize );
	}
	public TextBox( String text, float fontSize, int color ) {
		setText( text );
		setFontSize( fontSize );
		setColor( color );
	}
	public TextBox( String text, float fontSize, int color, float borderWeight, int borderColor ) {
		setText( text );
		setFontSize( fontSize );
		setColor( color );
		setBorderWeight( borderWeight );
		setBorderColor( borderColor );
	}

	public String getText() {
		return text;
	}
	public void setText( String text ) { 
		this.text = text;
	}
	
	public float getFontSize() {
		return fontSize;
	}
	public void setFontSize( float fontSize ) {
		this.fontSize = fontSize;
	}
	
	public int getWidth() {
		return width;
	}
	public void setWidth( int width ) {
		this.width = width;
	}
	
	public int  getAlign() {
		return align;
	}
	public void setAlign( int align ) {
		this.align = align;
	}
	
	public int  getColor() {
		return color;
	}
	public void setColor( int color ) {
		this.color = color;
	}
	
	public float getWeight() {
		return weight;
	}
	public void  setWeight( float weight ) {
		this.weight = weight;
	}

	public int   getBorderColor() {
		return borderColor;
	}
	public void  setBorderColor( int borderColor ) {
		this.borderColor = borderColor;
	}
	
	public float getBorderWeight() {
		return borderWeight;
	}
	public void  setBorderWeight( float borderWeight ) {
		this.borderWeight = borderWeight;
	}
	
	@Override
	public void onPaint( Graphics g ) {
		if( text == null ) return;
		
		// width 0 means no fitting to a fixed width
		if( width == 0 ) {
			if( borderWeight < 0.01f ) {
				g.setColor( color );
				// setFont takes the weight here, so the weight is reset to 0 after drawing for
				// whatever draws next on this Graphics.
				g.setFont( fontSize, weight );
				g.drawString( text, getX(), getY(), align );
				g.setWeight( 0 );
			} else {
				g.drawStringBorder( text, getX(), getY(), align, fontSize, weight,
										borderWeight, color, borderColor );
			}
		} else {
			if( borderWeight < 0.01f ) {
				g.setColor( color );
				g.setWeight( weight );
				// fontSize and width are both handed to the auto-size call, which receives width
				// as the space to fit into.
				g.drawStringAutoSize( text, getX(), getY(), fontSize, width, align );
				g.setWeight( 0 );
			} else {
				// Outlined and fitted text: the colors and border weight go in as arguments
				// instead of being set on the Graphics first.
				g.drawStringBorderAutoSize( text, getX(), getY(), align, fontSize,
										borderWeight, color, borderColor, width );
			}
		}
	}
}
