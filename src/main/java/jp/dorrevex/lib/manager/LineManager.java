/*
 * Opens a text-share web URL with the message URL-encoded as UTF-8, using an ACTION_VIEW intent
 * from a static method that needs no manager state.
 */
package jp.dorrevex.lib.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LineManager extends Manager {
	
	public static void sendMessage(String msg, Activity activity){
		try {
			msg = URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// fall back to the unencoded message
		}
		
        Uri uri = Uri.parse("http://line.naver.jp/R/msg/text/?"+msg);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // NEW_TASK starts the viewer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 
        activity.startActivity(intent);
	}
	

}
