/*
 * A thin wrapper over the weibo_account preferences file: getters take defaults, and putString,
 * putInt and remove each commit right away. getInstance builds a new wrapper on every call, but
 * all wrappers open the same file, so a value written through one is seen by all the others.
 */
package com.beldano.kankannews.account4weibo.tencentweibo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Tencent weibo token (TX_ACCESS_TOKEN, TX_EXPIRES_TIME) and the signed-in user's UID
 * in one SharedPreferences file.
 */
public class PreferenceUtil {

	private static final String PREFERENCES_NAME = "weibo_account";
	private SharedPreferences sp;

	private PreferenceUtil(Context context) {
		sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putString(String key, String value) {
		// commit blocks until the write is done, so a call on the main thread waits for storage.
		sp.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
