/*
 * Lists the signed-in member's friends by username, sorted with PinyinComparator. A tap either
 * opens the friend's page or, in choose mode, returns the friend to the host. FriendListTask does
 * the loading: it starts when the view is created if the user is signed in, and again from
 * onActivityResult after login or a change reported by the friend or add screens. friends and the
 * adapter are refilled together in the same order, so a list position indexes straight into
 * friends.
 */
package com.alrodex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.activity.AddFriendActivity;
import com.alrodex.activity.FriendInfoActivity;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.ContactMember;
import com.alrodex.services.ContactMemberService;
import com.alrodex.services.MemberService;
import com.alrodex.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The member's friends, sorted by pinyin. A friend opens FriendInfoActivity, and the add button
 * opens AddFriendActivity; the list reloads when either reports a change. With the argument
 * "IsChooseFriend" true, a tap picks the friend instead: the host finishes with RESULT_OK and
 * the friend's uid, username and avatar.
 */
public class MyFriendsFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request codes that onActivityResult matches to decide whether to reload. The login code is
	 * also used when the server answers "-1".
	 */
	private static final int REQUEST_CODE_LOGIN = 8;
	private static final int REQUEST_CODE_FRIEND_INFO = 102;
	private static final int REQUEST_CODE_ADD_FRIEND = 103;

	private Activity mActivity;
	private boolean isChooseFriend;
	/**
	 * Kept in the same order as the adapter's usernames, so onItemClick can use the tapped
	 * position as an index.
	 */
	private List<ContactMember> friends = new ArrayList<ContactMember>();
	private ArrayAdapter<String> adapter;
	private ProgressDialog progressDialog;

	public MyFriendsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setActionBarTitle(R.string.user_zone_friend);
		}
		// No arguments means browsing; only an explicit true switches to picking a friend.
		isChooseFriend = getArguments() != null
				&& getArguments().getBoolean("IsChooseFriend");

		View mView = inflater.inflate(R.layout.fragment_main_my_friends, null);
		mView.findViewById(R.id.btn_add).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		ListView listFriends = (ListView) mView.findViewById(R.id.list_friends);
		listFriends.setAdapter(adapter);
		listFriends.setOnItemClickListener(this);

		// When the user is not signed in, nothing loads here. The list loads once the login screen
		// returns any result other than cancel.
		if (!new MemberService().isSignIn()) {
			Toast.makeText(mActivity, R.string.msg_login_first, Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
			startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
		} else {
			new FriendListTask().execute();
		}
		return mView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add) {
			startActivityForResult(new Intent(mActivity, AddFriendActivity.class),
					REQUEST_CODE_ADD_FRIEND);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactMember friend = friends.get(position);
		if (isChooseFriend) {
			Intent data = new Intent();
			data.putExtra("uid", friend.getFriend_uid());
			data.putExtra("username", friend.getUsername());
			data.putExtra("avatar", friend.getAvatar());
			// In choose mode the hosting activity itself finishes with the friend, so the host
			// must be the screen that expects this result.
			mActivity.setResult(Activity.RESULT_OK, data);
			mActivity.finish();
		} else {
			Intent detailIntent = new Intent(mActivity, FriendInfoActivity.class);
			detailIntent.putExtra("uid", friend.getFriend_uid());
			startActivityForResult(detailIntent, REQUEST_CODE_FRIEND_INFO);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login: anything but cancel loads the list. FriendInfoActivity returns 1 and
		// AddFriendActivity RESULT_OK or 1 when the friend list changed.
		if ((requestCode == REQUEST_CODE_LOGIN && resultCode != Activity.RESULT_CANCELED)
				|| (requestCode == REQUEST_CODE_FRIEND_INFO && resultCode == 1)
				|| (requestCode == REQUEST_CODE_ADD_FRIEND
						&& (resultCode == Activity.RESULT_OK || resultCode == 1))) {
			// Creates a new task each time, because an AsyncTask instance can run only once.
			new FriendListTask().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class FriendListTask extends
			AsyncTask<String, ApiListResponse<ContactMember>, ApiListResponse<ContactMember>> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.msg_friend_loading));
		}

		@Override
		protected ApiListResponse<ContactMember> doInBackground(String... params) {
			return new ContactMemberService().getContactMemberList();
		}

		@Override
		protected void onPostExecute(ApiListResponse<ContactMember> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null result means the request failed; the list keeps what it already showed.
			if (result == null) {
				Toast.makeText(mActivity, R.string.msg_friend_load_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			switch (result.getStatus()) {
			case "1":
				// A "1" reply without data becomes an empty list, so the adapter is cleared rather
				// than left stale.
				friends = result.getData() == null ? new ArrayList<ContactMember>()
						: result.getData();
				// Sorts friends in place before the adapter is refilled, so the username at list
				// position n is friends.get(n).
				Collections.sort(friends, new PinyinComparator());
				// Clearing first keeps a reload from appending a second copy of every name.
				adapter.clear();
				for (ContactMember friend : friends) {
					adapter.add(friend.getUsername());
				}
				break;
			case "-1":
				Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
				// On a token error the user logs in again, and a non-cancel return reloads through
				// onActivityResult.
				startActivityForResult(new Intent(mActivity, LoginActivity.class), REQUEST_CODE_LOGIN);
				break;
			default:
				// Any other status, such as "0", only shows the server message and leaves the list
				// as it was.
				Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
