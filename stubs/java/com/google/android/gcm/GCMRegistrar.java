// Stand-in for the push service's GCMRegistrar: register issues a new id at once, as the push
// service would hand one back, and keeps it in the app's preferences until unregister.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String senderId) {
		prefs(context).edit().putString(KEY_REG_ID, senderId + ":" + UUID.randomUUID()).commit();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(KEY_REG_ID).commit();
	}
}
