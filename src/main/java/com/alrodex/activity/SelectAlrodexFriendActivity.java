/*
 * Hosts MyFriendsFragment in friend-choosing mode below a custom action-bar title. onCreate builds
 * the custom title first, then sets its text and icon. It restores the fragment that
 * onSaveInstanceState stored under "mContent", or creates one with the "IsChooseFriend" flag. It
 * then places that fragment in R.id.container. Tapping the title icon goes back.
 */
package com.alrodex.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.fragments.MyFriendsFragment;

public class SelectAlrodexFriendActivity extends FragmentActivity {

    private Fragment mContent;

    private TextView mTitleView;
    private ImageView mTitleIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the two setters below, since setActionBarTitle and setActionBarIcon do
        // nothing while their views are null.
        bindTitleView();
        setActionBarTitle(R.string.user_zone_friend);
        setActionBarIcon(R.drawable.back);
        // After recreation the fragment manager hands back the saved instance, so the
        // choose-friend argument is only set on a newly created fragment.
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(
                    savedInstanceState, "mContent");
        setContentView(R.layout.activity_main);
        if (mContent == null) {
            mContent = new MyFriendsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsChooseFriend", true);
            mContent.setArguments(bundle);
        }
        // commitAllowingStateLoss lets the commit go ahead even after state was saved, at the cost
        // that this replace may not be kept.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mContent)
                .commitAllowingStateLoss();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * Inflates the custom title layout, makes its icon call onBackPressed, and turns off the
     * standard home, logo and title so only the custom view shows.
     */
    private void bindTitleView() {
        View mCustomTitleView = getLayoutInflater().inflate(
                R.layout.custom_actionbar_title, null);
        mTitleView = (TextView) mCustomTitleView
                .findViewById(R.id.actionbar_title);
        mTitleIcon = (ImageView) mCustomTitleView.findViewById(R.id.actionbar_icon);
        mTitleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        getActionBar().setCustomView(mCustomTitleView, lp);
        getActionBar().setDisplayShowCustomEnabled(true);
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
}
