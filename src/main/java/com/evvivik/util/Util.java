/*
 * Static helpers: a string store in the app's private shared preferences, a check for an active
 * connected network, and a blocking form POST that returns the response body.
 */
package com.evvivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

public class Util {

	/**
	 * Returns the stored string, or "" when the key was never written.
	 */
	public static String ReadSharePrefrence(Context context, String key) {
		return context.getSharedPreferences(Constant.SHRED_PR.SHARE_PREF, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void WriteSharePrefrence(Context context, String key, String value) {
		// commit writes before it returns, so a read straight after sees the value.
		context.getSharedPreferences(Constant.SHRED_PR.SHARE_PREF, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active; that case counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * POSTs the pairs form-encoded to the url and returns the response body, or "" on a failure,
	 * which the callers' JSON parsing rejects.
	 */
	public static String postData(List<NameValuePair> params, String url) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				// The separator goes before every pair but the first. For example, pairs a=1 and
				// b=x y encode as a=1&b=x+y.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token; an empty body has no token, hence the hasNext check.
			Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
			String response = in.hasNext() ? in.next() : "";
			in.close();
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
