package com.alrodex.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stack of open activities. It holds them weakly, so a finished activity is not kept alive.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null)
			instance = new ScreenManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
			if (it.next().get() == null)
				it.remove();
		}
		activities.add(new WeakReference<Activity>(activity));
	}
}
