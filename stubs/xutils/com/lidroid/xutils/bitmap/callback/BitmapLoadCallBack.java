/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Told on the main thread of the end of a load; it sets the image itself, BitmapUtils does not.
 */
public abstract class BitmapLoadCallBack<T extends View> {
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    /** drawable is the configured failed image, or null. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
