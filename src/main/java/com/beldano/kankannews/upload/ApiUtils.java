/*
 * Builds the URL-encoded form body for upload requests from a sorted parameter map, adding a
 * "time" parameter corrected by the clock offset kept in the TIME_SYNC_PREFERENCE file, which it
 * reads through SampleListFragment's context.
 */
package com.beldano.kankannews.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldano.kankannews.slidingmenu.SampleListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;

public class ApiUtils {

	/**
	 * The url-encoded form body of params plus "time", the request time in the server's epoch
	 * seconds: local seconds less the delta SampleListFragment stored when the clocks were apart.
	 */
	public static String decorateParams(SortedMap<String, String> params) throws UnsupportedEncodingException {
		// For example, local 1000 s with a stored delta of 30 and isSyncTime false gives 970.
		long time = System.currentTimeMillis() / 1000;
		Context context = SampleListFragment.getContext();
		// With no context the uncorrected local time is sent.
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("TIME_SYNC_PREFERENCE", Context.MODE_PRIVATE);
			// The flag defaults to true, so the delta is applied only once something has stored
			// false.
			if (!sp.getBoolean("isSyncTime", true)) {
				time -= sp.getLong("delta", 0);
			}
		}
		// Writes into the caller's map, replacing any "time" entry it already held.
		params.put("time", String.valueOf(time));
		StringBuilder sb = new StringBuilder();
		// A SortedMap iterates in key order, so {b=2, a=1} gives a=1&b=2&time=...; every key and
		// value must be non-null, or URLEncoder throws.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
