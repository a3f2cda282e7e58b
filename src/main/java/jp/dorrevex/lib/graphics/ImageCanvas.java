/*
 * Backs an image with an ARGB_8888 bitmap of the given size, draws into it through one Canvas made
 * on first use, starts fully transparent and can export its pixels as PNG bytes.
 */
package jp.dorrevex.lib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCanvas extends Image {

	private Canvas canvas;
	/**
	 * Shared by every instance, so any mode set on it must be undone after use.
	 */
	private static final Paint paint = new Paint();

	public ImageCanvas(int width, int height, float scale) {
		super(width, height, scale);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		setBitmap(bitmap);
		setDrawScale(scale);
		clearAll();
	}

	public Canvas getCanvas() {
		if (canvas == null) {
			canvas = new Canvas(getBitmap());
		}
		return canvas;
	}

	public byte[] getBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored.
		getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] data = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
		}
		return data;
	}

	public void clearAll() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		Canvas c = getCanvas();
		c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);
		paint.setXfermode(null);
	}

}
