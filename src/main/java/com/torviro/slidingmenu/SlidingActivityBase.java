/*
 * Contract for an activity that hosts a SlidingMenu: set the view shown behind the content, reach
 * the menu, and switch between content, menu and secondary menu.
 */
package com.torviro.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void setBehindContentView(int id);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public void setBehindContentView(View v);
	
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

}
