/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), not the real service: it
 * receives no pushes. It keeps the account this device is bound to, and reads a notification
 * click's custom content from the intent that opened an activity.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

	private static final String PREFS = "xg_push_stand_in";
	private static final String KEY_ACCOUNT = "account";
	/** The intent extra a push notification's click would carry. */
	private static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	/** Binds push delivery for this device to the account. */
	public static void registerPush(Context context, String account) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCOUNT, account).commit();
	}

	/** Stops push delivery for this device: the bound account is forgotten. */
	public static void unregisterPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.remove(KEY_ACCOUNT).commit();
	}

	/** The click that opened the activity, or null when it was not opened from a notification. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		if (activity == null || activity.getIntent() == null
				|| !activity.getIntent().hasExtra(EXTRA_CUSTOM_CONTENT))
			return null;
		return new XGPushClickedResult(activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT));
	}
}
