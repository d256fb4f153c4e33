package com.torviro.view;

import android.view.View;

/**
 * 请注意，一定要实现这两个方法
 */
public interface EmptyViewMethodAccessor {

	/**
	 * 请实现该方法，并添加@Override注释
	 */
	void setEmptyViewInternal(View emptyView);

	/**
	 * 请实现该方法，并添加@Override注释
	 */
	void setEmptyView(View emptyView);
}
