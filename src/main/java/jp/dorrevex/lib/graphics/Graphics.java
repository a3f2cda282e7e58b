/*
 * Wraps an Android Canvas and one shared Paint so callers can draw text, shapes and Images in
 * logical coordinates. Each coordinate is offset by a start point and multiplied by a per-axis
 * scale before it reaches the canvas. setCanvas must be called before any draw method, because
 * every draw goes through the stored canvas. Colour, transfer mode, text size, style and stroke
 * width all live on the one Paint, so each call leaves state that the next call inherits.
 * convertPoint and convertRect write into reused Point, Rect and RectF fields, so a result is
 * valid only until the next conversion.
 */
package jp.dorrevex.lib.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics
{	
	/**
	 * Flip modes index Image's bitmap cache directly, so they must stay contiguous from 0 to 7;
	 * modes 4 to 7 turn the image a quarter and swap its width and height.
	 */
	public static final int FLIP_NONE = 0;
	public static final int FLIP_HORIZONTAL = 1;
	public static final int FLIP_VERTICAL = 2;
	public static final int FLIP_ROTATE = 3;
	public static final int FLIP_ROTATE_LEFT = 4;
	public static final int FLIP_ROTATE_RIGHT = 5;
	public static final int FLIP_ROTATE_RIGHT_HORIZONTAL = 6;
	public static final int FLIP_ROTATE_RIGHT_VERTICAL = 7;
	
	/**
	 * Alignment bits for drawString, with one horizontal and one vertical flag ORed together, e.g.
	 * RIGHT | TOP is 0x14. LEFT and BOTTOM are never tested, so they behave as the defaults: left
	 * edge at x and baseline at y.
	 */
	public static final int LEFT = 0x2;
	public static final int RIGHT = 0x4;
	public static final int HORIZONTAL_CENTER = 0x1;
	public static final int TOP = 0x10;
	public static final int VERTICAL_CENTER = 0x8;
	public static final int BOTTOM = 0x20;
	public static final int CENTER = HORIZONTAL_CENTER | VERTICAL_CENTER;
	
	/**
	 * Logical origin, added to every coordinate before scaling.
	 */
	private int startX;
	private int startY;
	
	/**
	 * Logical-to-canvas multipliers; text size uses the larger of the two so glyphs keep their
	 * aspect ratio.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	
	private Paint paint;
	
	/**
	 * Passed to the Image draws that take a flip argument; it starts as 0, which is FLIP_NONE.
	 */
	private int flipMode;
	
	/**
	 * Null removes any transfer mode from the Paint, so drawing falls back to the Paint's default
	 * compositing.
	 */
	public static final PorterDuffXfermode DUFF_NONE           = null;		
	public static final PorterDuffXfermode DUFF_CLEAR          = new PorterDuffXfermode(Mode.CLEAR);		
	public static final PorterDuffXfermode DUFF_DARKEN         = new PorterDuffXfermode(Mode.DARKEN);		
	public static final PorterDuffXfermode DUFF_DST            = new PorterDuffXfermode(Mode.DST);		
	public static final PorterDuffXfermode DUFF_DST_ATOP       = new PorterDuffXfermode(Mode.DST_ATOP);		
	public static final PorterDuffXfermode DUFF_DST_IN         = new PorterDuffXfermode(Mode.DST_IN);		
	public static final PorterDuffXfermode DUFF_DST_OUT        = new PorterDuffXfermode(Mode.DST_OUT);		
	public static final PorterDuffXfermode DUFF_DST_OVER       = new PorterDuffXfermode(Mode.DST_OVER);		
	public static final PorterDuffXfermode DUFF_LIGHTEN        = new PorterDuffXfermode(Mode.LIGHTEN);		
	public static final PorterDuffXfermode DUFF_MULTIPLY       = new PorterDuffXfermode(Mode.MULTIPLY);		
	public static final PorterDuffXfermode DUFF_SCREEN         = new PorterDuffXfermode(Mode.SCREEN);		
	public static final PorterDuffXfermode DUFF_SRC            = new PorterDuffXfermode(Mode.SRC);		
	public static final PorterDuffXfermode DUFF_SRC_ATOP       = new PorterDuffXfermode(Mode.SRC_ATOP);		
	public static final PorterDuffXfermode DUFF_SRC_IN         = new PorterDuffXfermode(Mode.SRC_IN);		
	public static final PorterDuffXfermode DUFF_SRC_OUT        = new PorterDuffXfermode(Mode.SRC_OUT);		
	public static final PorterDuffXfermode DUFF_SRC_OVER       = new PorterDuffXfermode(Mode.SRC_OVER);		
	public static final PorterDuffXfermode DUFF_XOR            = new PorterDuffXfermode(Mode.XOR);		
	
	public boolean isAntiAlias()
	{
		return paint.isAntiAlias();
	}
	
	public void setAntiAlias(boolean isAntiAlias)
	{
		paint.setAntiAlias(isAntiAlias);
	}
	
	public int getStartX()
	{
		return startX;
	}
	
	public int getStartY()
	{
		return startY;
	}
	
	public void setStartPoint(int x, int y)
	{
		startX = x;
		startY = y;
	}
	
	public float getScaleX()
	{
		return scaleX;
	}
	
	public float getScaleY()
	{
		return scaleY;
	}
	
	public void setScale(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	
	private Canvas c;
	
	/**
	 * Anti-aliasing is on from the start; the Paint is otherwise left at its defaults.
	 */
	public Graphics()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public void setCanvas(Canvas c)
	{
		this.c = c;
	}
	
	public void setColor(int color)
	{
		// Setting a colour also clears the transfer mode, so setDuffMode only takes effect if it
		// is called after setColor.
		paint.setXfermode(null);		paint.setColor(color);
	}
	
	public void setColor(int r, int g, int b)
	{
		setColor(r, g, b, 255);
	}
	
	public void setColor(int r, int g, int b, int alpha)
	{
		// Color.argb takes alpha first, and each channel is expected in the range 0 to 255.
		setColor(Color.argb(alpha, r, g, b));
	}
	
	
	public void setDuffMode(PorterDuffXfermode duffMode)		{		paint.setXfermode(duffMode);		}	
	public void drawString(CharSequence str, int x, int y)
	{
		// Fully transparent text is skipped. x and y give the baseline start in logical units, and
		// the text alignment is whatever the Paint last held, which the aligned overload may have
		// changed.
		if (paint.getAlpha() == 0)
		{					return;
		}
		
		convertPoint(x, y);
		c.drawText(str, 0, str.length(), this.point.x, this.point.y, paint);
	}
	
	public void drawString(CharSequence str, int x, int y, int align)
	{
		if (paint.getAlpha() == 0)
		{					return;
		}
		
		if ((align & TOP) == TOP)
		{
			// ascent is negative, so subtracting it moves the baseline down so that the glyph tops
			// sit at y. It is divided by scaleY because y is still logical, e.g. ascent -24 at
			// scaleY 2 adds 12.
			y -= paint.ascent() / this.scaleY;
		}
		else if ((align & VERTICAL_CENTER) == VERTICAL_CENTER)
		{
			// Centres the ascent-to-descent box on y: with ascent -20 and descent 6 the height is
			// 26, so the baseline moves down 13 - 6 = 7 canvas pixels, divided by scaleY.
			Paint.FontMetrics fm = paint.getFontMetrics();
			float fh = (fm.descent - fm.ascent);
			y += (fh /2 - fm.descent)/this.scaleY;
		}
		
		if ((align & RIGHT) == RIGHT)
		{
			// The Paint's alignment makes x the right end or the centre of the string, and it
			// stays set for later drawString calls.
			paint.setTextAlign(Paint.Align.RIGHT);
		}
		else if ((align & HORIZONTAL_CENTER) == HORIZONTAL_CENTER)
		{
			paint.setTextAlign(Paint.Align.CENTER);
		}
		else
		{
			paint.setTextAlign(Paint.Align.LEFT);
		}
		
		convertPoint(x, y);
		c.drawText(str, 0, str.length(), this.point.x, this.point.y, paint);
	}
	public void drawStringAutoSize(String str, int x, int y, float fontSize, int max, int align)
	{
		// Text size is set in canvas pixels, as the logical size times the larger scale.
		// Afterwards it is reset to the unshrunk size so later text is not left small.
		paint.setTextSize(Math.max(this.scaleX, this.scaleY) * getAutoSize(str, fontSize, max));
		this.drawString(str, x, y, align);
		paint.setTextSize(Math.max(this.scaleX, this.scaleY) * fontSize);
	}	
	public void drawStringBorderAutoSize(String str, int x, int y, int align,
			float fontSize, float weight,
			float borderWeight, int fontColor, int borderColor, int max)
	{
		// The fitted size is passed as a logical fontSize, because drawStringBorder multiplies it
		// by the scale itself.
		this.drawStringBorder(str, x, y, align, 
				getAutoSize(str, fontSize, max), weight,
				borderWeight, fontColor, borderColor);
		
		// Restores the requested size, since the fill pass in drawStringBorder left the Paint at
		// the fitted size.
		paint.setTextSize(Math.max(this.scaleX, this.scaleY) * fontSize);
	}	
	public void drawStringBorder(String str, int x, int y, int align,
			float fontSize, float weight,
			float borderWeight, int fontColor, int borderColor)
	{
		// Draws the outline first and then the fill on top, so the fill covers the inner part of
		// the stroke; each pass is skipped when its colour has alpha 0.
		this.setColor(borderColor);
		if (paint.getAlpha() != 0)
		{			
			paint.setTextSize(Math.max(this.scaleX, this.scaleY) * fontSize);
			paint.setStyle(Paint.Style.STROKE);
			// borderWeight goes to the stroke unscaled, unlike the weight that setFont multiplies
			// by the scale.
			paint.setStrokeWidth(borderWeight);
			this.drawString(str, x, y, align);
		}		
		
		this.setColor(fontColor);
		if (paint.getAlpha() != 0)
		{
			// setFont resets the size and chooses FILL_AND_STROKE or FILL, so the fill pass does
			// not inherit the outline's STROKE style.
			this.setFont(fontSize, weight);
			this.drawString(str, x, y, align);
		}
	}
	
	
	
	public void drawStringBorderAutoSize(String str, int x, int y, int align, float fontSize,
			float borderWeight, int fontColor, int borderColor, int max)
	{
		this.drawStringBorder(str, x, y, align, 
				getAutoSize(str, fontSize, max),
				borderWeight, fontColor, borderColor);
		
		paint.setTextSize(Math.max(this.scaleX, this.scaleY) * fontSize);
	}	
	public void drawStringBorder(String str, int x, int y, int align, float fontSize,
			float borderWeight, int fontColor, int borderColor)
	{
		this.setColor(borderColor);
		if (paint.getAlpha() != 0)
		{			
			paint.setTextSize(Math.max(this.scaleX, this.scaleY) * fontSize);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWeight);
			this.drawString(str, x, y, align);
		}	

		this.setColor(fontColor);
		if (paint.getAlpha() != 0)
		{
			// A weight of 0 makes setFont choose plain FILL with stroke width 0.
			this.setFont(fontSize, 0);
			this.drawString(str, x, y, align);
		}
	}	
	

	public void drawStringBorderAutoSize(String str, int x, int y, int align,
			int fontColor, int borderColor , float fontSize, int max)
	{
		// Only the text size is set here; the outline's stroke width is whatever the Paint already
		// holds.
		paint.setTextSize(Math.max(this.scaleX, this.scaleY) * getAutoSize(str, fontSize, max));
		this.drawStringBorder(str, x, y, align, fontColor, borderColor);
		
		paint.setTextSize(Math.max(this.scaleX, this.scaleY) * fontSize);
	}	
	
	public void drawStringBorder(String str, int x, int y, int align,
			int fontColor, int borderColor)
	{
		// Uses the current text size and stroke width. The fill pass zeroes the width and then
		// restores it, so the next outline draws at the same width, and the style is left at FILL.
		this.setColor(borderColor);
		if (paint.getAlpha() != 0)
		{			
			paint.setStyle(Paint.Style.STROKE);
			this.drawString(str, x, y, align);
		}	

		this.setColor(fontColor);
		if (paint.getAlpha() != 0)
		{
			paint.setStyle(Paint.Style.FILL);
			float tmp = paint.getStrokeWidth();
			paint.setStrokeWidth(0);
			this.drawString(str, x, y, align);
			paint.setStrokeWidth(tmp);
		}
	}	
	
	// Shrinks the font size until the text fits into max; the paint's text size is restored afterwards
	private float getAutoSize(String str, float fontSize, int max)
	{
		float org = 0;
		float strW = 0;

		// Paint sizes are the logical size times the scale, while stringWidths divides by scaleX,
		// so the widths compared with max are logical.
		float scale = Math.max(this.scaleX, this.scaleY);

		org = fontSize;

		paint.setTextSize(fontSize * scale);
		
		strW = stringWidths(str);
		// Takes one proportional step first, since width grows roughly linearly with size: a width
		// of 240 against a max of 200 multiplies the size by 200/240.
		if (strW > max)
		{
			float s = (float)max/(float)strW;

			fontSize *= s;
			

			paint.setTextSize(fontSize * scale);		
			strW = stringWidths(str);
		}
		
		// Then shrinks by a step chosen from the overshoot: 10 when it is above 100 units, 5 above
		// 50, the per-character overshoot when that exceeds 1, 0.5 when it exceeds 0.5, otherwise
		// 0.05. An empty string has width 0 and never enters the loop.
		while (strW > max)
		{
			if (strW - max > 100) fontSize -= 10;
			else if (strW - max > 50) fontSize -= 5;
			else if ((strW - max) / str.length() > 1) fontSize -= (strW - max) / str.length();
			else if ((strW - max) / str.length() > 0.5) fontSize -= .5f;
			else fontSize-= .05f;
			paint.setTextSize(fontSize * scale);
			strW = stringWidths(str);
		}		
		
		paint.setTextSize(org * scale);
		
		return fontSize;
	}
	
	
	/**
	 * Draws multi-line text from baseline y, adding inc to y for each row. Newlines start new
	 * rows, and rows wider than width (in logical units) wrap by character; an empty line still
	 * draws an empty row and advances y.
	 */
	public void drawText(String str, int x, int y, int width, int inc, int align)
	{
		String[] lines = str.split("\\n");
	    
		// row holds the current row's text, and carry collects the overflow that becomes the next
		// row.
		StringBuffer row = new StringBuffer();
		StringBuffer carry = new StringBuffer();
		
		for (int i = 0; i < lines.length; i++)
		{
            row.append(lines[i]);
			// Wraps the line, carrying the characters that do not fit over to the next row
			do
			{
				// Characters move one at a time from the end into the carry buffer, so breaks can
				// fall mid-word. Inserting at 0 keeps their order. The first character always
				// stays, so a width narrower than one character still draws a character a row.
				while (row.length() > 1 && stringWidths(row.toString()) > width)
				{
					carry.insert(0, row.charAt(row.length() - 1));
	                row.deleteCharAt(row.length() - 1);	
				}
				drawString(row.toString(), x, y, align);
				y += inc;
	            row.setLength(0);
	            row.append(carry.toString());
	            carry.setLength(0);
			}
			while (row.length() > 0);
		}
	}
	
	public float stringWidths(String text)
	{
		// measureText returns canvas pixels; dividing by scaleX gives the logical width, in the
		// same units as x and max.
		return paint.measureText(text) / this.scaleX;
	}
	
	public float getFontHeight()
	{
		// Line height from ascent to descent, without leading, in logical units.
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return (fontMetrics.descent - fontMetrics.ascent) / this.scaleY;
	}
	
	/**
	 * Font size is logical and multiplied by the larger scale. A weight of 0.1 or less means no
	 * extra stroke; a higher weight thickens the glyphs with a scaled stroke.
	 */
	public void setFont(float fontSize, float weight)
	{
		float scale = Math.max(this.scaleX, this.scaleY);
		
		paint.setTextSize(fontSize * scale);
		if (weight > 0.1f)
		{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(weight * scale);
		}
		else
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
		}
	}
	
	/**
	 * Applies the same weight rule as setFont but leaves the text size alone.
	 */
	public void setWeight(float weight)
	{
		if (weight > 0.1f)
		{
			float scale = Math.max(this.scaleX, this.scaleY);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(weight * scale);
		}
		else
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
		}
	}
	

	public int getFlipMode()
	{
		return flipMode;
	}
	
	public void setFlipMode(int flipMode)
	{
		this.flipMode = flipMode;
	}
	
	
	/**
	 * Float copy of rect, filled by convertRect for the round-rect calls that need a RectF.
	 */
	private RectF rectF = new RectF();
	
	public void drawCircle(int x, int y, int radius)
	{
		// The radius is passed as both width and height, so left and top hold the converted centre
		// and right - left is the radius times scaleX; scaleY does not affect the radius.
		convertRect(x, y, radius, radius);
		if (radius > 0)
		{
			paint.setStyle(Paint.Style.STROKE);
			c.drawCircle(this.rect.left, this.rect.top, 
					 this.rect.right - this.rect.left, paint);
		}
	}
	
	public void fillCircle(int x, int y, int radius)
	{
		convertRect(x, y, radius, radius);
		if (radius > 0)
		{
			paint.setStyle(Paint.Style.FILL);
			c.drawCircle(this.rect.left, this.rect.top, 
					 this.rect.right - this.rect.left, paint);
		}
	}
	
	
	public void fillRect(int x, int y, int width, int height)
	{
		convertRect(x, y, width, height);
		// A zero or negative size draws nothing, but the conversion still runs and overwrites
		// rect.
		if (width > 0 && height > 0)
		{
			paint.setStyle(Paint.Style.FILL);
			c.drawRect(this.rect, paint);
		}
	}
	
	public void fillRoundRect(int x, int y, int width, int height, float roundSize)
	{
		convertRect(x, y, width, height);
		if (width > 0 && height > 0)
		{
			paint.setStyle(Paint.Style.FILL);
			c.drawRoundRect(this.rectF, roundSize, roundSize, paint);
		}
	}
	
	
	public void drawRect(int x, int y, int width, int height)
	{
		
		convertRect(x, y, width, height);
		// Pulls the right and bottom edges in by one canvas pixel before stroking, so a 10x10 box
		// at scale 1 is outlined from left to left + 9.
		this.rect.right--;
		this.rect.bottom--;
		if (width > 0 && height > 0)
		{
			paint.setStyle(Paint.Style.STROKE);
			c.drawRect(this.rect, paint);
		}
	}
	
	public void drawRoundRect(int x, int y, int width, int height, float roundSize)
	{
		
		convertRect(x, y, width, height);
		// Only rectF is pulled in, because drawRoundRect draws from the float rectangle.
		this.rectF.right -= 1;
		this.rectF.bottom -= 1;
		if (width > 0 && height > 0)
		{
			paint.setStyle(Paint.Style.STROKE);
			c.drawRoundRect(this.rectF, roundSize, roundSize, paint);
		}
	}
	
	
	/**
	 * Fills the rectangle, then draws a bevel with translucent white on the left and top edges and
	 * translucent black on the right and bottom. It then restores the fill colour, which also
	 * clears any transfer mode.
	 */
	public void drawBox(int x, int y, int width, int height)
	{
		fillRect(x, y, width, height);

		int color = paint.getColor();
		
		setColor(255, 255, 255, 120);
		drawLine(x, y, x, y + height);
		drawLine(x, y, x + width, y);		
		
		setColor(0, 0, 0, 120);
		drawLine(x + width, y, x + width, y + height);	
		drawLine(x, y + height, x + width, y + height);		
		
		setColor(color);
	}
	
	
	
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// The first point is copied out before the second conversion, because both conversions
		// reuse the same Point.
		convertPoint(x1, y1);
		int cx1 = this.point.x;
		int cy1 = this.point.y;
		convertPoint(x2, y2);
		int cx2 = this.point.x;
		int cy2 = this.point.y;
		
		c.drawLine(cx1, cy1, cx2, cy2, paint);
	}

	
	public void drawLine(int x1, int y1, int x2, int y2, float weight)
	{
		convertPoint(x1, y1);
		int cx1 = this.point.x;
		int cy1 = this.point.y;
		convertPoint(x2, y2);
		int cx2 = this.point.x;
		int cy2 = this.point.y;

		// The stroke width is in canvas pixels and unscaled; afterwards it is set to 0, not to its
		// earlier value.
		paint.setStrokeWidth(weight);
		
		c.drawLine(cx1, cy1, cx2, cy2, paint);
		
		paint.setStrokeWidth(0);
	}
	
	
	/**
	 * Coordinates pair up by index; extra entries in the longer array are ignored.
	 */
	public void drawPolygon(int[] x, int[] y, int offsetX, int offsetY)
	{
		paint.setStyle(Paint.Style.STROKE);
		polygon(x, y, offsetX, offsetY);
	}
	
	public void fillPolygon(int[] x, int[] y, int offsetX, int offsetY)
	{
		// FILL_AND_STROKE also traces the outline at the current stroke width around the fill.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		polygon(x, y, offsetX, offsetY);
	}
	

	/**
	 * Reused for every polygon and reset before each one.
	 */
	private Path path = new Path();
	
	private void polygon(int[] xPoints, int[] yPoints, int offsetX, int offsetY)
	{
		int points = Math.min(xPoints.length, yPoints.length);
		
		if (points == 0) return;
		// One point draws a single dot and two points draw a plain line; three or more form a
		// closed path.
		if (points == 1)
		{
			convertPoint(xPoints[0] + offsetX, yPoints[0] + offsetY);
			c.drawPoint(this.point.x, this.point.y, paint);
			
			return;
		}
		else if (points == 2)
		{
			convertPoint(xPoints[0] + offsetX, yPoints[0] + offsetY);
			int cx1 = this.point.x;
			int cy1 = this.point.y;
			convertPoint(xPoints[1] + offsetX, yPoints[1] + offsetY);
			int cx2 = this.point.x;
			int cy2 = this.point.y;
			
			c.drawLine(cx1, cy1, cx2, cy2, paint);
			
			return;
		}
		
		path.reset();
		
		for (int i = 0; i < points; i++)
		{
			convertPoint(xPoints[i] + offsetX, yPoints[i] + offsetY);
			
			if (i == 0)
			{
				path.moveTo(this.point.x, this.point.y);
			}
			else
			{
				path.lineTo(this.point.x, this.point.y);
			}
		}
		// Adds the edge from the last vertex back to the first.
		path.close();
		
		c.drawPath(path, paint);
	}
	
	
	
	public void drawImage(Image img, int x, int y)
	{
		if (img == null) return;
		
		convertPoint(x, y);
		// The image works out its own size from its bitmap and draw scale, so only the position is
		// converted here.
		img.draw(c, this.point.x, this.point.y, paint, flipMode);
	}
	
	public void drawImage(Image img, int x, int y, int w, int h)
	{
		if (img == null) return;
		convertRect(x, y, w, h);
		img.draw(c, this.rect.left, this.rect.top, 
				 this.rect.right - this.rect.left, 
				 this.rect.bottom - this.rect.top, 
				 paint, flipMode);
	}
	
	public void drawImage(Image img, int x, int y, int inX, int inY, int inW, int inH)
	{
		if (img == null) return;
		
		 
		// The destination size stays logical and goes through convertRect. The source rectangle is
		// multiplied by the scale directly, without the start offset, and the int compound
		// assignments truncate: inX 15 at scaleX 1.5 becomes 22.
		int w = inW;
	    int h = inH;
		
		inX *= this.scaleX;
		inY *= this.scaleY;
		inW *= this.scaleX;
		inH *= this.scaleY;
	    
		convertRect(x, y, w, h);
		// Always drawn unflipped, whatever flipMode holds.
		img.draw(c, this.rect.left, this.rect.top, 
				 this.rect.right - this.rect.left, 
				 this.rect.bottom - this.rect.top, 
				 inX, inY, inW, inH, paint, FLIP_NONE);
	}
	
	
	public void drawImageRotation(Image img, int x, int y, int width, int height, 
			float baseX, float baseY, int angle)
	{
		if (img == null) return;
		convertRect(x, y, width, height);
		// The pivot is scaled but not offset by the start point, because Image applies the
		// rotation before translating the image to its position.
		img.draw(c, this.rect.left, this.rect.top, 
				 this.rect.right - this.rect.left, 
				 this.rect.bottom - this.rect.top, 		
				 baseX * this.scaleX, baseY * this.scaleY,
				 paint, flipMode, angle);
	}
	
	/**
	 * Scratch objects shared by every conversion; callers must read them before converting again.
	 */
	private Point point = new Point();
	private Rect rect = new Rect();
	
	private Point convertPoint(int x, int y)
	{
		// Offsets, then scales, then truncates to int: start 10, x 5 and scale 1.5 give 22.
		point.x = (int)((this.startX + x) * this.scaleX);
		point.y = (int)((this.startY + y) * this.scaleY);
		
		return point;
	}
	
	private Rect convertRect(int x, int y, int width, int height)
	{
		rect.left = (int)((this.startX + x) * this.scaleX);
		rect.top = (int)((this.startY + y) * this.scaleY);
		// Right and bottom are the left and top edges plus the scaled size, so the size ignores
		// the offset: x 0, width 10 and scale 1.5 give left 0 and right 15.
		rect.right = (int)(rect.left + width * this.scaleX);
		rect.bottom = (int)(rect.top + height * this.scaleY);

		// Mirrors the integer rectangle so the round-rect draws see the same bounds.
		rectF.left = rect.left;
		rectF.top = rect.top;
		rectF.right = rect.right;
		rectF.bottom = rect.bottom;
		
		return rect;
	}
}
