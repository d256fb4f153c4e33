/*
 * Setters for a loading header: label text for the pull, release, refreshing and last-updated
 * states, plus its drawable and text typeface.
 */
package com.torviro.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLastUpdatedLabel(CharSequence updateLabel);

	public void setLoadingDrawable(Drawable drawable);

	public void setTextTypeface(Typeface tf);
}
