package jp.dorrevex.lib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * アプリ内ファイル、アセット、ダウンロードのユーティリティです。
 */
public class FileUtil {

	/**
	 * Whole content of the app-private file name, or null when it is missing or unreadable.
	 */
	public static byte[] openLocalFile(String name, Context context) {
		try {
			return read(context.openFileInput(name));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Replaces the app-private file name with data. Null data writes nothing.
	 */
	public static void saveLocalFile(String name, byte[] data, Context context) {
		if (data == null) return;
		try {
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean existsLocalFile(String name, Context context) {
		return context.getFileStreamPath(name).exists();
	}

	public static boolean existsAssetsFile(String dir, String fileName, Context context) {
		try {
			context.getAssets().open(dir + "/" + fileName).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Whole content of the asset at path, or null when it cannot be read.
	 */
	public static byte[] openAssetsFile(String path, Context context) {
		try {
			return read(context.getAssets().open(path));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Body of an HTTP GET of url, or null unless the server answers 200. Runs on the calling thread.
	 */
	public static byte[] downloadFile(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toByteArray(response.getEntity());
		} catch (IOException e) {
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
