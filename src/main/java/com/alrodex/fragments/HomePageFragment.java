/*
 * Shows the home grid of gifts, fetched from GiftService.home() in a background task each time the
 * fragment resumes, and keeps the shared AlrodexApp.giftCount and the host's menu badge in step
 * with the server's count. Tapping a gift either opens webView with a link taken from the gift or
 * asks MainActivity to switch to panel 1 with the gift's tag. The action-bar popup, set up once in
 * onCreate, leads to panel 4 or to UsingGiftActivity, whose OK result onActivityResult forwards to
 * ChooseGiftActivity. mActivity is captured in onCreate and used by every later callback.
 */
package com.alrodex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.ChooseGiftActivity;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.activity.UsingGiftActivity;
import com.alrodex.activity.webView;
import com.alrodex.adapter.HomePageAdapter;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.Gift;
import com.alrodex.services.GiftService;
import com.alrodex.services.MemberService;

public class HomePageFragment extends Fragment {

	private GridView giftGrid;

	private Activity mActivity;
	private ProgressDialog progressDialog;
	private HomePageAdapter homePageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mActivity = getActivity();
		// The action bar, badge and popup are set up only when the host is MainActivity; with any
		// other host the fragment shows the grid without the popup.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setActionBarTitle(R.string.app_name);
			((MainActivity) mActivity).setActionViewLayoutVisible(true);
			((MainActivity) mActivity).setMenuCountVisible(false);
			((MainActivity) mActivity).setMenuIcon(R.drawable.menu_gift);

			((MainActivity) mActivity).addPopuMenu(R.menu.gifts_menu);
			((MainActivity) mActivity).setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					// Index 4 is the slot MenuItemsFragment.switchToPanel fills with
					// MyGiftFragment; the empty string means no tag.
					case R.id.menu_view_gift:
						System.out.print("查看礼物");

						((MainActivity) mActivity).switchToPanel(4, "");

						break;
					case R.id.menu_exchange_gift:
						MemberService memberService = new MemberService();
						// Exchanging needs a session: a signed-out user goes to LoginActivity
						// under request code 8, which onActivityResult does not handle, so they
						// must pick the menu item again after logging in.
						if (!memberService.isSignIn()) {
							Toast.makeText(
									mActivity,
									R.string.msg_login_first,
									Toast.LENGTH_SHORT).show();
							Intent loginIntent = new Intent(mActivity,
									LoginActivity.class);
							loginIntent.putExtra("LogoutOrFirstLogin",
									"LogoutOrFirstLogin");
							startActivityForResult(loginIntent, 8);
						} else {
							Intent usingGiftIntent = new Intent(mActivity,
									UsingGiftActivity.class);
							startActivityForResult(usingGiftIntent, 800);
						}
						break;
					}
					return true;
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_main_home_page, null);
		giftGrid = (GridView) rootView.findViewById(R.id.gift_list);

		giftGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long rowid) {
				// The gift's getGift_name value is used as a link: when non-empty it goes to
				// webView as webUrl with getVenue as thumb; when null or empty the host switches
				// to panel 1, passing the gift's tag.
				Gift selectedGift = (Gift) adapter.getItemAtPosition(position);
				String web_url = selectedGift.getGift_name();
				if (web_url != null && !web_url.isEmpty()) {
					Intent intent = new Intent(mActivity, webView.class);
					intent.putExtra("webUrl", web_url);
					intent.putExtra("thumb", selectedGift.getVenue());
					System.out.println("asadada" + selectedGift.getVenue());
					startActivity(intent);
				} else {
					((MainActivity) mActivity).switchToPanel(1,
							selectedGift.getTag());
				}

			}
		});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 800:
			if (resultCode == Activity.RESULT_OK) {
				Intent chooseGiftIntent = new Intent(mActivity,
						ChooseGiftActivity.class);
				// All extras returned by UsingGiftActivity are copied unchanged to
				// ChooseGiftActivity; other request codes and cancelled results are ignored.
				chooseGiftIntent.putExtras(data.getExtras());
				startActivity(chooseGiftIntent);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// A new task runs on every resume, so coming back from any activity reloads the grid and
		// the gift count.
		new GetGiftListTask().execute();
	}

	private class GetGiftListTask extends
			AsyncTask<String, Void, ApiListResponse<Gift>> {
		private GiftService mGiftService;

		public GetGiftListTask() {
			mGiftService = new GiftService();
		}

		@Override
		protected void onPreExecute() {
			// An already showing dialog is reused so overlapping loads do not stack dialogs; the
			// single progressDialog field then holds only that one.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(mActivity, "",
						getString(R.string.msg_member_gift));
			}
		}

		@Override
		protected ApiListResponse<Gift> doInBackground(String... params) {
			return mGiftService.home();
		}

		@Override
		protected void onPostExecute(ApiListResponse<Gift> apiResponse) {
			// The dialog is closed before the status check, so a null response or an unknown
			// status only closes it and leaves the grid as it was.
			if (progressDialog != null)
				progressDialog.dismiss();

			if (apiResponse != null) {
				switch (apiResponse.getStatus()) {
				case "0":
					Toast.makeText(mActivity, apiResponse.getMessage(),
							Toast.LENGTH_SHORT).show();
					break;
				case "1":
					// Status 1 replaces the adapter instead of updating it, so the grid holds just
					// the latest list.
					homePageAdapter=new HomePageAdapter(mActivity);
					homePageAdapter.setList(apiResponse.getData());
					giftGrid.setAdapter(homePageAdapter);
					
					// Integer.valueOf throws NumberFormatException when gift_count is not a
					// decimal integer; the value is stored app-wide because MenuItemsAdapter reads
					// it when drawing row 4.
					AlrodexApp.giftCount=Integer.valueOf(apiResponse.getGift_count());
					// refreshMenuItems redraws the sliding menu so its row badge matches the new
					// count, shown or hidden.
					if (AlrodexApp.giftCount > 0) {
						((MainActivity) mActivity).setMenuCountVisible(true);
						((MainActivity) mActivity).setMenuCount(AlrodexApp.giftCount);
						((MainActivity) mActivity).refreshMenuItems();
					} else {
						((MainActivity) mActivity)
								.setMenuCountVisible(false);
						((MainActivity) mActivity).refreshMenuItems();
					}
					break;
				}
			}
		}

	}
}
