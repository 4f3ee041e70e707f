/*
 * Stores a Sina weibo access token and its expiry in a private preferences file, and reads them
 * back as a Token whose isSessionValid checks the expiry against the device clock. Both keep and
 * clear use commit, which writes synchronously, so a readAccessToken call right after them sees
 * the change.
 */
package com.beldano.kankannews.account4weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the Sina weibo access token and its expiry (epoch milliseconds) in SharedPreferences.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES_TIME = "expiresTime";

	/**
	 * Only this package can build one, because the constructor is package-private.
	 */
	public static class Token {
		private String token;
		private long expiresTime;

		Token(String token, long expiresTime) {
			this.token = token;
			this.expiresTime = expiresTime;
		}

		/**
		 * Valid only while the token is non-empty and the expiry is strictly later than now, so a
		 * token is already invalid at its exact stored millisecond.
		 */
		public boolean isSessionValid() {
			return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
		}
	}

	public static void keep(Context context, String token, long expiresTime) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_TOKEN, token).putLong(KEY_EXPIRES_TIME, expiresTime).commit();
	}

	public static Token readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Never returns null: with nothing stored, the token is empty and the expiry 0, which
		// isSessionValid always rejects.
		return new Token(pref.getString(KEY_TOKEN, ""), pref.getLong(KEY_EXPIRES_TIME, 0));
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Clears every key in the sina_weibo file, not only the two this class writes.
		pref.edit().clear().commit();
	}
}
