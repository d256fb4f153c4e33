/*
 * Stand-in for Baidu mobile statistics (com.baidu.mobstat), not the real service: it sends
 * nothing and only logs each page view it is told of.
 */
package com.baidu.mobstat;

import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {

	public static void onResume(Fragment fragment) {
		Log.i("StatService", "page view: " + fragment.getClass().getName());
	}
}
