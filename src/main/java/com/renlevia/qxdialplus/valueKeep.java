package com.renlevia.qxdialplus;

import android.content.Context;

// Keeps a string under a key across starts of the app, in the app's SharedPreferences.
public class valueKeep {
	private static final String PREFS = "valueKeep";

	public static String readString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		// commit() writes before returning, so a read right after, even from a new start, sees the
		// value.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
