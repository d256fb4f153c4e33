/*
 * Provides a sliding side menu for subclasses: it places a MenuItemsFragment behind the content,
 * configures the SlidingMenu, and installs the same custom title view as BaseActivity plus a popup
 * menu and a count badge. The left title icon calls a registered listener or else toggles the side
 * menu. Subclasses fill the popup with addPopuMenu and get item clicks through
 * setOnMenuItemClickListener. The action view's click either opens that popup or runs a listener
 * from setActionViewClickListioner, whichever was set last.
 */
package com.alrodex.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torviro.slidingmenu.SlidingFragmentActivity;
import com.torviro.slidingmenu.SlidingMenu;
import com.alrodex.R;
import com.alrodex.fragments.MenuItemsFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseSlidingMenuActivity extends SlidingFragmentActivity {
	private TextView mMenuCountView;
	private ImageView mTitleIcon;
	private ImageView mMenuIcon;
	private FrameLayout mActionViewLayout;

	private TextView mTitleView;
	private PopupMenu popup;

	protected ListFragment mFrag;

	private OnAtionBarIconClickListener onAtionBarIconClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.activity_menu_frame);
		// A fresh start creates and adds the menu fragment; after recreation the fragment manager
		// has already restored it, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuItemsFragment(this);
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (ListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere on the content drag the menu open.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		bindTitleView();
	}

	private void bindTitleView() {
		View mCustomTitleView = getLayoutInflater().inflate(
				R.layout.custom_actionbar_title, null);
		mTitleView = (TextView) mCustomTitleView
				.findViewById(R.id.actionbar_title);
		mTitleIcon = (ImageView) mCustomTitleView
				.findViewById(R.id.actionbar_icon);
		mTitleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAtionBarIconClickListener != null) {
					onAtionBarIconClickListener.onCilck();
				} else {
					toggle();
				}
			}
		});

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		getActionBar().setCustomView(mCustomTitleView, lp);

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		mActionViewLayout = (FrameLayout) mCustomTitleView
				.findViewById(R.id.action_view_layout);
		mMenuIcon = (ImageView) mCustomTitleView.findViewById(R.id.menu_icon);
		mMenuCountView = (TextView) mCustomTitleView
				.findViewById(R.id.menu_count);

		ContextThemeWrapper wrapper = new ContextThemeWrapper(this,
				R.style.CustomPopupMenu);

		// The popup is anchored to the action view layout.
		popup = new PopupMenu(wrapper, mActionViewLayout);
		// Force the popup menu to show item icons via its hidden helper
		try {
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				// Uses the first field named mPopup and looks up its helper's public
				// setForceShowIcon(boolean) by name; any failure is printed, and the popup still
				// works without icons.
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class
							.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addPopuMenu(int resId) {
		if (popup != null && mActionViewLayout != null) {
			// Clearing first makes repeated calls replace the items instead of appending to them.
			if (popup.getMenu() != null)
				popup.getMenu().clear();
			popup.getMenuInflater().inflate(resId, popup.getMenu());

			// This listener replaces any listener set by setActionViewClickListioner, and a later
			// call to that method replaces this one in turn.
			mActionViewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.show();
				}
			});
		}
	}

	public void setActionViewClickListioner(View.OnClickListener clickListener) {
		if (mActionViewLayout != null) {
			mActionViewLayout.setOnClickListener(clickListener);
		}
	}

	public void setActionViewLayoutVisible(boolean show) {
		if (mActionViewLayout != null) {
			mActionViewLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			invalidateOptionsMenu();
		}
	}


	public void setMenuIcon(int resId) {
		if (mMenuIcon != null) {
			mMenuIcon.setImageResource(resId);
			invalidateOptionsMenu();
		}
	}

	public void setMenuCount(int count) {
		if (mMenuCountView != null) {
			// A positive count only updates the text and never makes the badge visible again; zero
			// or less hides it and keeps the old text. For example, 3 then 0 then 2 shows "3",
			// hides the badge, then sets "2" while it stays hidden until
			// setMenuCountVisible(true).
			if (count > 0)
				mMenuCountView.setText(String.valueOf(count));
			else
				setMenuCountVisible(false);
			invalidateOptionsMenu();
		}
	}

	public void setMenuCountVisible(boolean visible) {
		if (mMenuCountView != null) {
			mMenuCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
			invalidateOptionsMenu();
		}
	}

	public void setActionBarTitle(int titleId) {
		if (mTitleView != null) {
			mTitleView.setText(titleId);
			invalidateOptionsMenu();
		}
	}

	public void setActionBarIcon(int iconId) {
		if (mTitleIcon != null) {
			mTitleIcon.setImageResource(iconId);
			invalidateOptionsMenu();
		}
	}

	public void setOnAtionBarIconClickListener(
			OnAtionBarIconClickListener onAtionBarIconClickListener) {
		this.onAtionBarIconClickListener = onAtionBarIconClickListener;
	}

	public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
		if (popup != null) {
			popup.setOnMenuItemClickListener(listener);
			invalidateOptionsMenu();
		}
	}

	public interface OnAtionBarIconClickListener {
		void onCilck();
	}

}
