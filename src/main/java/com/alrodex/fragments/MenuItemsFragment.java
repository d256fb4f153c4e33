/*
 * Drives the sliding menu: a header with the signed-in member's nickname, avatar and exit button,
 * and a list whose rows pair the sliding_menu_items strings with menuIcons by index. Picking a
 * row, or a call from elsewhere to switchToPanel, builds the matching fragment and hands it to
 * MainActivity.switchContent, remembering it in mFragment for closePopupWindow. onResume reads the
 * login state from MemberService to fill the header, and LogoutTask signs out, then opens
 * LoginActivity under request code 9, whose result returns the host to panel 0. Row 4 carries a
 * badge read from AlrodexApp.giftCount, redrawn through refreshMenuItems.
 */
package com.alrodex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.activity.UserInfoActivity;
import com.alrodex.models.Member;
import com.alrodex.models.StatusResult;
import com.alrodex.services.MemberService;
import com.alrodex.utils.StringUtils;

/**
 * ValidFragment is suppressed for the Activity constructor. A fragment recreated by the system
 * goes through the no-argument constructor, so onActivityCreated takes mActivity from the host.
 */
@SuppressLint("ValidFragment")
public class MenuItemsFragment extends ListFragment implements View.OnClickListener {
	/**
	 * Last fragment built by switchToPanel; null until the first switch.
	 */
	private Fragment mFragment = null;
	private Activity mActivity;
	private ImageView mIcon;
	private TextView mNickName;
	private MemberService memberService;
	private MenuItemsAdapter mAdapter;
	/**
	 * One icon per menu row, in order; the sliding_menu_items array must have at most eight
	 * entries or bindData indexes past the end of this array.
	 */
	private int[] menuIcons = new int[] { R.drawable.home, R.drawable.pick,
			R.drawable.store, R.drawable.friends, R.drawable.pick_gift,
			R.drawable.indent, R.drawable.favorites_gray,
			R.drawable.more };

	public MenuItemsFragment() {
	}

	public MenuItemsFragment(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_list, null);
		mNickName = (TextView) view.findViewById(R.id.user_nickname);
		mIcon = (ImageView) view.findViewById(R.id.user_icon);
		view.findViewById(R.id.btn_exit).setOnClickListener(this);
		mIcon.setOnClickListener(this);
		memberService = new MemberService();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		Member loginUser = memberService.getLoginUser();
		setLogined(loginUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		bindData();
	}

	private void bindData() {
		mAdapter = new MenuItemsAdapter(getActivity());
		String[] menuItems = getResources().getStringArray(
				R.array.sliding_menu_items);
		if (menuItems != null && menuItems.length > 0) {
			for (int i = 0; i < menuItems.length; i++) {
				mAdapter.add(new MenuItem(menuItems[i], menuIcons[i]));
			}
		}
		// Starts with row 0 highlighted, matching the home panel.
		mAdapter.setSelectId(0);
		setListAdapter(mAdapter);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switchToPanel(position, "");
	}
	
	public void switchToPanel(int position, String tag) {
		// The highlight and the host's header are reset before the new fragment is made;
		// HomePageFragment.onCreate turns the action view back on for the home panel.
		mAdapter.setSelectId(position);
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setActionViewLayoutVisible(false);
			((MainActivity) mActivity).setMenuCountVisible(false);

			// Position 1 passes the tag to ChooseGiftFragment and position 3 opens
			// MyFriendsFragment with IsChooseFriend false. A position outside 0 to 7 leaves
			// mFragment unchanged, so the previous fragment, or null on the first call, is passed
			// to switchContent.
			switch (position) {
			case 0:
				mFragment = new HomePageFragment();
				break;
			case 1:
				mFragment = new ChooseGiftFragment();
				Bundle tagArgs = new Bundle();
				tagArgs.putString("tag",tag);
				mFragment.setArguments(tagArgs);
				break;
			case 2:
				mFragment = new GiftStoreFragment();
				break;
			case 3:
				mFragment = new MyFriendsFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsChooseFriend", false);
				mFragment.setArguments(bundle);
				break;
			case 4:
				mFragment = new MyGiftFragment();
				break;
			case 5:
				mFragment = new MyIndentFragment();
				break;
			case 6:
				mFragment = new MyFavoritesFragment();
				break;
			case 7:
				mFragment = new MoreFragment();
				break;
			}

			((MainActivity) mActivity).switchContent(mFragment);
		}
		
	}

	/**
	 * Only these two fragment types are asked to close an open window; any other current fragment
	 * is left alone.
	 */
	public void closePopupWindow() {
		if (mFragment instanceof GiftStoreFragment) {
			((GiftStoreFragment) mFragment).closeOpenedWindow();
		}
		if (mFragment instanceof ChooseGiftFragment) {
			((ChooseGiftFragment) mFragment).closeOpenedWindow();
		}
	}
	
	public void refreshMenuItems() {
		mAdapter.refreshGiftsCount();
	}

	private class MenuItem {
		public int iconRes;
		public String tag;

		public MenuItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	public class MenuItemsAdapter extends ArrayAdapter<MenuItem> {
		/**
		 * -1 highlights no row until bindData selects row 0.
		 */
		private int selectId = -1;

		public MenuItemsAdapter(Context context) {
			// Resource id 0 is passed because getView inflates menu_list_row itself.
			super(context, 0);
		}

		public void setSelectId(int selectId) {
			this.selectId = selectId;
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so background and badge visibility are set on both branches below
			// to clear state left from another position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);

			title.setText(getItem(position).tag);
			icon.setImageResource(getItem(position).iconRes);

			if (position == selectId) {
				convertView.setBackgroundResource(R.drawable.item_bg_highlight);
			} else {
				convertView.setBackgroundResource(R.color.light_black);
			}

			TextView countView = (TextView) convertView.findViewById(R.id.menu_count);
			// Row 4 shows AlrodexApp.giftCount, e.g. 3 shows "3". Zero or less hides the badge.
			if (position == 4&&AlrodexApp.giftCount>0) {
				countView.setVisibility(View.VISIBLE);
				countView.setText(String.valueOf(AlrodexApp.giftCount));
			}else{
				countView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Call this after AlrodexApp.giftCount changes so the row 4 badge redraws.
		 */
		public void refreshGiftsCount(){
			notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_icon:
			// Signed-in members open their profile; otherwise LoginActivity opens under request
			// code 101, whose returned data updates the header through onActivityResult.
			if (memberService.isSignIn()) {
				startActivity(new Intent(getActivity(), UserInfoActivity.class));
			} else {
				Intent loginIntent = new Intent(mActivity, LoginActivity.class);
				loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
				startActivityForResult(loginIntent, 101);
			}
			break;
		case R.id.btn_exit:
			new LogoutTask().execute();
			break;
		}
	}

	public void setLogined(Member member) {
		// A null member resets the header to the signed-out nickname and icon. An empty avatar
		// keeps whatever image mIcon already shows. The exit button is looked up through the host
		// activity's view tree, so this fragment's view must already be attached.
		if (member != null) {
			mNickName.setText(member.getUsername());
			if (!StringUtils.IsNullOrEmpty(member.getAvatar())) {
				AlrodexApp.squareImg.display(mIcon, member.getAvatar());
			}
			getActivity().findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
		} else {
			mNickName.setText(R.string.label_default_login_nickname);
			mIcon.setImageResource(R.drawable.user);
			getActivity().findViewById(R.id.btn_exit).setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Code 9 comes from LogoutTask, so once that login screen closes the host goes back to the
		// home panel.
		case 9:
			((MainActivity) mActivity).switchToPanel(0, "");
			break;
		}
		// Any result that carries data, whatever its code, updates the header from the member
		// extra; a missing extra gives null and the signed-out look.
		if (data != null) {
			Member member = (Member) data.getExtras().getSerializable("member");
			setLogined(member);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class LogoutTask extends AsyncTask<String, Void, StatusResult> {
		public LogoutTask() {
		}

		@Override
		protected StatusResult doInBackground(String... params) {
			return memberService.signOut();
		}

		@Override
		protected void onPostExecute(StatusResult apiResponse) {
			// The header is reset and login is opened whatever signOut returned; apiResponse is
			// not read.
			mNickName.setText(R.string.label_default_login_nickname);
			mIcon.setImageResource(R.drawable.user);

			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
			startActivityForResult(loginIntent, 9);

			getActivity().findViewById(R.id.btn_exit).setVisibility(View.GONE);

			// The push registration for this device is dropped last, using the application
			// context.
			XGPushManager.unregisterPush(mActivity.getApplicationContext());
		}

	}
}
