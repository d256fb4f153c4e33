/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), not the real sharing service: it connects to no
 * service, so it needs neither the app key nor the platforms' settings; OnekeyShare (also a
 * stand-in) does the sharing.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	public static void initSDK(Context context, String appKey) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
	}
}
