/*
 * Network helpers: a connectivity check through ConnectivityManager, and blocking HTTP GET and
 * form-encoded POST calls that return the response body as a String. Both HTTP calls create a
 * fresh DefaultHttpClient per request and collapse every failure to an empty string.
 */
package jp.dorrevex.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * ネットワークに関するユーティリティクラスです
 */
public class NetworkUtil
{

	/**
	 * ネットワークに接続しているかどうかを調べます
	 * @param context
	 * @return
	 */
	public static boolean canConnectionNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null test before
		// isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		if (info != null && info.isConnected()) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * HTTP GETを使用してデータを取得します。
	 * 取得に失敗した場合は空の文字列が返ります。
	 * @param url
	 * @return
	 */
	public static String getHttp(String url) {
		
		// Starting from "" and resetting to "" in the catch means an empty body and a failed
		// request look the same to callers.
		String result = "";
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		
		try {
			
			HttpResponse response = httpClient.execute(request);
			
			HttpEntity responseEntity = response.getEntity();
			
			// Without an explicit charset, EntityUtils uses the charset from the response headers
			// or its own default.
			result = EntityUtils.toString(responseEntity);
			
			// The entity is consumed after reading, then the client's connection manager is shut
			// down, as this client is not reused.
			responseEntity.consumeContent();
			
			httpClient.getConnectionManager().shutdown();
			
		} catch (Exception e) {
			// Any exception, including a bad URL, an I/O error or a null entity, ends here and
			// yields the empty string.
			result = "";
		}
		
		return result;
		
	}
	
	/**
	 * HTTP POSTを使用してデータを取得します。
	 * 取得に失敗した場合は空の文字列が返ります。
	 * @param url
	 * @param nameValuePairs
	 * @param charset
	 * @return
	 */
	public static String postHttp(String url, List<NameValuePair> nameValuePairs, String charset) {
		
		String result = "";
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		
		try {
			
			// The pairs are URL-encoded as the request body using charset; an unsupported charset
			// name throws and falls into the catch.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, charset);
			
			request.setEntity(entity);
			
			HttpResponse response = httpClient.execute(request);
			
			HttpEntity responseEntity = response.getEntity();
			
			// The response is decoded with the same charset used for the request body, not one
			// read from the reply.
			result = EntityUtils.toString(responseEntity, charset);
			
			responseEntity.consumeContent();
			
			httpClient.getConnectionManager().shutdown();
			
			
		} catch (Exception e) {
			// As with GET, every failure returns "", so callers cannot tell an error from an empty
			// reply.
			result = "";
		}
		
		return result;
	}

}
