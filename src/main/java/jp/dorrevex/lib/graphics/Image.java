/*
 * Holds a bitmap together with a logical size and a resource scale, and draws it onto a Canvas
 * with optional mirroring or quarter turns. setBitmap stores the original in slot 0 and clears the
 * other slots. createFlipBitmap fills those slots lazily with transformed copies the first time
 * each flip mode is drawn. Every draw overload ends in one of two workers: a source-to-destination
 * rectangle copy, or a matrix draw that scales, rotates around a pivot and translates. The
 * rectangles and matrix are static, shared by every instance, and reset or set before each use.
 */
package jp.dorrevex.lib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image
{
	private static final Rect srcRect = new Rect();
	private static final Rect dispRect = new Rect();
	private static final Matrix MATRIX = new Matrix();

	/**
	 * Indexed by flip mode; slot 0 is the unflipped original and the only slot set directly.
	 */
	private Bitmap[] bitmaps = new Bitmap[8];
	private int width, height;
	private float scale;
	/**
	 * Bitmap width divided by the resource scale, then by the logical width, e.g. a 200-pixel
	 * bitmap at scale 2 with width 50 gives 2.
	 */
	private float drawScale = 1;
	private boolean isAntiAlias;
	/**
	 * Applied to the Paint only for the length of each draw; the Paint is then reset to opaque.
	 */
	private int alpha = 255;
	
	public Image(int width, int height, float scale)
	{
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	public int getWidth()
	{
		return width;
	}
			
	public int getHeight()
	{
		return height;
	}
	
	public float getResourceScale()
	{
		return scale;
	}
	
	void setDrawScale(float drawScale)
	{
		this.drawScale = drawScale;
	}
	
	public Bitmap getBitmap()
	{
		return bitmaps[0];
	}
	
	public void setBitmap(Bitmap bmp)
	{
		// Recycles the old original and every cached flip, since the flips derive from it. A null
		// bmp empties the image and leaves drawScale at its last value.
		if (bitmaps[0] != null && !bitmaps[0].isRecycled()) bitmaps[0].recycle();
		bitmaps[0] = bmp;

		for (int i = 1; i < bitmaps.length; i++)
		{
			if (bitmaps[i] != null && !bitmaps[i].isRecycled()) bitmaps[i].recycle();
			bitmaps[i] = null;
		}
		
		if (bmp != null)
		{
			float w = bmp.getWidth() / scale;
			drawScale = w / this.width;
		}
	}
	
	public boolean isAntiAlias()
	{
		return isAntiAlias;
	}

	public void setAntiAlias(boolean isAntiAlias)
	{
		this.isAntiAlias = isAntiAlias;
	}	
	
	public int getAlpha()
	{
		return alpha;
	}

	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}	
	
	public void draw(Canvas c, int x, int y, Paint paint, int flipMode)
	{
		if (bitmaps[0] == null) return;
			
		// Draws the whole bitmap at its pixel size times drawScale.
		this.draw(c, x, y, 
				(int)(bitmaps[0].getWidth() * drawScale),
				(int)(bitmaps[0].getHeight() * drawScale), 
				0, 0, 
				bitmaps[0].getWidth(),
				bitmaps[0].getHeight(), 
				paint, flipMode);
	}
	
	public void draw(Canvas c, int x, int y, int w, int h, Paint paint, int flipMode)
	{
		if (bitmaps[0] == null) return;
				this.draw(c, x, y, w, h, 0, 0, 
				bitmaps[0].getWidth(), 
				bitmaps[0].getHeight(), 
				paint, flipMode);
	}
	
	public void draw(Canvas c, int x, int y, int w, int h, 
			int inX, int inY, int inW, int inH, Paint paint, int flipMode)
	{
		if (bitmaps[0] == null) return;
		
		// Builds and caches the flipped copy on first use; a flipMode outside 0 to 7 throws
		// ArrayIndexOutOfBoundsException.
		if (bitmaps[flipMode] == null) createFlipBitmap(flipMode);
		Bitmap bitmap = bitmaps[flipMode];

		if (flipMode == Graphics.FLIP_ROTATE_LEFT || 
			flipMode == Graphics.FLIP_ROTATE_RIGHT || 
			flipMode == Graphics.FLIP_ROTATE_RIGHT_HORIZONTAL || 
			flipMode == Graphics.FLIP_ROTATE_RIGHT_VERTICAL)
		{
			// A quarter-turned bitmap has its width and height exchanged, so the source and
			// destination sizes are swapped to match it.
			int tmp = inW;
			inW = inH;
			inH = tmp;
			
			tmp = w;
			w = h;
			h = tmp;
		}
		

		// srcRect is in bitmap pixels and dispRect is in canvas pixels.
		srcRect.set(inX, inY, inX + inW, inY + inH);
		dispRect.set(x, y, x + w, y + h);
		
		paint.setAlpha(this.alpha);
		c.drawBitmap(bitmap, srcRect, dispRect, paint);
		paint.setAlpha(255);
	}
	
	public void draw(Canvas c, int x, int y, int w, int h,
			float baseX, float baseY,
			Paint paint, int flipMode, int angle)
	{
		if (bitmaps[0] == null) return;
		
		if (bitmaps[flipMode] == null) createFlipBitmap(flipMode);
		Bitmap bitmap = bitmaps[flipMode];
		
		// The quarter-turn modes, FLIP_ROTATE_LEFT to FLIP_ROTATE_RIGHT_VERTICAL, swap width and
		// height, as in the draw above.
		if (flipMode >= Graphics.FLIP_ROTATE_LEFT)
		{
			int tmp = w;
			w = h;
			h = tmp;
		}

		// Scales the transformed bitmap to w by h. Because the rotation follows the scale, the
		// pivot baseX, baseY lies in the scaled image's own frame, before the translation to x, y.
		float sx = (float)w / ((float)bitmap.getWidth());
		float sy = (float)h / ((float)bitmap.getHeight());
		
		MATRIX.reset();
		MATRIX.postScale(sx, sy);
		MATRIX.postRotate(angle, baseX, baseY);
		MATRIX.postTranslate(x, y);	
		
		paint.setAlpha(this.alpha);
		c.drawBitmap(bitmap, MATRIX, paint);
		paint.setAlpha(255);

	}
	
	
	/**
	 * Builds one mode's copy of the original from a matrix. The two mirrored quarter-turn modes
	 * apply the 90-degree turn first and then mirror the result, and a mode with no matching
	 * branch keeps the identity matrix.
	 */
	private void createFlipBitmap(int flipMode)
	{
		MATRIX.reset();
		if (flipMode == Graphics.FLIP_HORIZONTAL)
		{
			MATRIX.postScale(-1, 1);
			MATRIX.postTranslate(bitmaps[0].getWidth(), 0);
		}
		if (flipMode == Graphics.FLIP_VERTICAL)
		{
			MATRIX.postScale(1, -1);
			MATRIX.postTranslate(0, bitmaps[0].getHeight());
		}
		if (flipMode == Graphics.FLIP_ROTATE)
		{
			MATRIX.postRotate(180, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getWidth(), bitmaps[0].getHeight());	
		}
		if (flipMode == Graphics.FLIP_ROTATE_LEFT)
		{
			MATRIX.postRotate(270, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());	
		}
		if (flipMode == Graphics.FLIP_ROTATE_RIGHT)
		{
			MATRIX.postRotate(90, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());
		}
		if (flipMode == Graphics.FLIP_ROTATE_RIGHT_HORIZONTAL)
		{
			MATRIX.postRotate(90, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());
			MATRIX.postScale(-1, 1);
			MATRIX.postTranslate(bitmaps[0].getHeight(), 0);
		}
		if (flipMode == Graphics.FLIP_ROTATE_RIGHT_VERTICAL)
		{
			MATRIX.postRotate(90, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());
			MATRIX.postScale(1, -1);
			MATRIX.postTranslate(0, bitmaps[0].getWidth());
		}
		
		// The final false turns off filtering while the transformed copy is built.
		bitmaps[flipMode] = Bitmap.createBitmap(bitmaps[0], 0, 0, 
				bitmaps[0].getWidth(), bitmaps[0].getHeight(), MATRIX, false);
	}
}
