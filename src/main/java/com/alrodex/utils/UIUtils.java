package com.alrodex.utils;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.android.tpush.XGPushManager;

import java.io.File;

public class UIUtils {

	/** Binds this device's push messages to the signed-in account (its uid). */
	public static void BindXGPush(Context context, String account) {
		XGPushManager.registerPush(context, account);
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The status bar's height in px, read from the system's resources; 0 when it has none. */
	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** Path, without trailing separator, of the app's folder dirName, created when missing. */
	public static String makeFilePath(Context context, String dirName) {
		File root = context.getExternalFilesDir(null);
		if (root == null)
			root = context.getFilesDir();
		File dir = new File(root, dirName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Side in px of a square image shown two to a row, the screen width less paddingDp shared. */
	public static int getSideLength(Context context, int paddingDp) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		return (width - dip2px(context, paddingDp)) / 2;
	}
}
