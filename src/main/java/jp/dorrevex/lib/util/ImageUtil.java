/*
 * Loads bitmaps and bitmap facts from app resources or from an HTTP URL. The two loadBitmap
 * variants share one path: decode a source bitmap, build a uniform scale Matrix, create the scaled
 * copy with optional filtering, and recycle the source only when a distinct bitmap was produced.
 * getImageSize reads dimensions without decoding pixels, and getId turns a file-style name into a
 * drawable resource ID.
 */
package jp.dorrevex.lib.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

import jp.dorrevex.lib.beans.Dimension;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUtil {
	
	//-------------------------
	//画像情報を取得
	//-------------------------
	public static Dimension getImageSize(Resources res, int bitmapResId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
		// allocates no pixels, which is why its return value is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, bitmapResId, options);
		
		return new Dimension(options.outWidth, options.outHeight);
	}
	
	public static int getId(String imgFileName, Activity activity) {
		String imgName = imgFileName;
		
		//res/***.pngの場合は拡張子を除いたファイル名のみにする
		if (imgFileName.startsWith("res/")) {
			// Example: "res/drawable/icon.png" becomes "icon", the text between the last slash and
			// the last dot; names not starting with "res/" are used unchanged.
			imgName = imgFileName.substring(imgFileName.lastIndexOf("/") + 1, imgFileName.lastIndexOf("."));
		}
		
		// getIdentifier returns 0 when no drawable of that name exists in the activity's package.
		return activity.getResources().getIdentifier(
				imgName, "drawable", activity.getPackageName());

	}
	
	//-------------------------
	//ローカルから画像をBitmapとして読み込む
	//-------------------------
	public static Bitmap loadBitmap(Resources res, int bitmapResId, float scale, boolean isAntiAlias) {
		Bitmap	src = BitmapFactory.decodeResource(res, bitmapResId);
		Matrix	m = new Matrix();
		m.postScale(scale, scale);
		// A scale of 1.0 gives an identity matrix, in which case createBitmap can hand back the
		// source object itself.
		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, isAntiAlias);
		
		// Recycling only a distinct source matters: recycling when bmp is the same object would
		// free the bitmap being returned.
		if (!bmp.equals(src)) {
			src.recycle();
		}
		
		return bmp;
	}
	
	public static Bitmap loadBitmap(String url, float scale, boolean isAntiAlias){
		
		Bitmap	bmp = null;
		
		HttpGet httpRequest = new HttpGet(url);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			Bitmap src = httpClient.execute(
					httpRequest, new ResponseHandler<Bitmap>(){

						@Override
						public Bitmap handleResponse(HttpResponse response)
								throws ClientProtocolException, IOException {
							Bitmap bitmap = null;
							
							// Only status 200 decodes the body; any other status leaves bitmap
							// null, which the caller treats as nothing loaded.
							switch (response.getStatusLine().getStatusCode()) {
							case HttpStatus.SC_OK:
								
								bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
								
								break;
								
							default:
								break;
							}
							
							return bitmap;
							
							
						}
				
			});
			
			// A null src means a non-200 status or an undecodable body, so no scaling is attempted
			// and null is returned.
			if (src != null) {
				Matrix	m = new Matrix();
				m.postScale(scale, scale);
				bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, isAntiAlias);
				
				if (!bmp.equals(src)) {
					src.recycle();
				}
			}
			
		} catch (ClientProtocolException e) {
			// Errors are only printed; the method still returns bmp, which stays null after any
			// failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bmp;
		
		

		
	}

}
