/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), not the real sign-in service: it
 * asks nobody. Authorizing a platform hands back a user id and token made once on this device
 * and kept in its preferences, so the same platform gives the same ones each time.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private final Context context;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context.getApplicationContext();
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		SharedPreferences prefs = context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE);
		if (!prefs.contains("userId")) {
			prefs.edit().putString("userId", UUID.randomUUID().toString())
					.putString("token", UUID.randomUUID().toString()).commit();
		}
		db.userId = prefs.getString("userId", null);
		db.token = prefs.getString("token", null);
		if (listener != null) listener.onComplete(this, ACTION_AUTHORIZING, null);
	}

	public PlatformDb getDb() {
		return db;
	}
}
