package com.alrodex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alrodex.R;
import com.alrodex.fragments.HomePageFragment;
import com.alrodex.fragments.MenuItemsFragment;

/**
 * Main screen: the sliding menu (MenuItemsFragment, made by the base class) behind, and the
 * chosen panel fragment in R.id.container. It opens on the home panel, whose menu row is
 * highlighted from the start. Results of the requests the panels start through it (800, 8, 9,
 * 101, ...) go on to the asking fragment through FragmentActivity's own onActivityResult.
 */
public class MainActivity extends BaseSlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After recreation the fragment manager has already put the last panel back.
		if (savedInstanceState == null) {
			switchContent(new HomePageFragment());
		}
	}

	/**
	 * Shows the panel in the container and slides the menu away.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment)
				.commitAllowingStateLoss();
		getSlidingMenu().showContent();
	}

	public void switchToPanel(int position, String tag) {
		((MenuItemsFragment) mFrag).switchToPanel(position, tag);
	}

	public void refreshMenuItems() {
		((MenuItemsFragment) mFrag).refreshMenuItems();
	}

}
