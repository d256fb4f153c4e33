/*
 * Replaces the standard action bar with an inflated custom title view that holds a title, a left
 * icon, a menu icon and an action view area. The view is bound in onCreate, so the setters only
 * take effect after super.onCreate; before that their null checks make them do nothing. Tapping
 * the left icon calls a registered listener if there is one, and otherwise acts like the back
 * button.
 */
package com.alrodex.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.R;

public class BaseActivity extends FragmentActivity {
	protected ListFragment mFrag;

	private ImageView mTitleIcon;
	private ImageView mMenuIcon;
	private FrameLayout mActionViewLayout;
	private TextView mTitleView;

	private OnAtionBarIconClickListener onAtionBarIconClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindTitleView();
	}

	private void bindTitleView() {
		View mCustomTitleView = getLayoutInflater().inflate(
				R.layout.custom_actionbar_title, null);
		mTitleView = (TextView) mCustomTitleView
				.findViewById(R.id.actionbar_title);
		mTitleIcon = (ImageView) mCustomTitleView
				.findViewById(R.id.actionbar_icon);
		mMenuIcon = (ImageView) mCustomTitleView.findViewById(R.id.menu_icon);
		mActionViewLayout = (FrameLayout) mCustomTitleView
				.findViewById(R.id.action_view_layout);

		mTitleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the icon acts as back, so a subclass such as AddFriendActivity
				// runs its own onBackPressed and sets its result code.
				if(onAtionBarIconClickListener!=null){
					onAtionBarIconClickListener.onCilck();
				}else{
					onBackPressed();
				}
			}
		});

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		getActionBar().setCustomView(mCustomTitleView, lp);

		getActionBar().setDisplayShowCustomEnabled(true);
		// Turns off the default home, logo and title so only the custom view shows.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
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

	public void setMenuIcon(int iconId) {
		if (mMenuIcon != null) {
			mMenuIcon.setImageResource(iconId);
			// Setting a menu icon also makes the action view layout visible; nothing in this class
			// hides it again.
			mActionViewLayout.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();

		}
	}
	
	public void hideActionBar(){
		getActionBar().hide();
	}

	public void setOnAtionBarIconClickListener(
			OnAtionBarIconClickListener onAtionBarIconClickListener) {
		this.onAtionBarIconClickListener = onAtionBarIconClickListener;
	}
	
	public interface OnAtionBarIconClickListener{
		void onCilck();
	}
}
