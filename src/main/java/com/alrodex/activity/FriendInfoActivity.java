/*
 * Shows another member's profile page with two paged grids, one of the member's favorite gifts and
 * one of their favorite stores, and lets a signed-in user add or remove that member as a friend.
 * onCreate reads the member id from the intent, builds the grids and starts loading the first gift
 * page; that first successful response also fills the header with name, birthday, avatar and the
 * friend button label. The store grid loads only when its tab is first opened, and pulls on either
 * grid reset or advance a shared page counter before starting a new background task. The tasks
 * share one progress dialog field. A successful add or remove sets a flag so that leaving the page
 * returns result 1 to the caller.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torviro.view.ILoadingLayout;
import com.torviro.view.PullToRefreshBase;
import com.torviro.view.PullToRefreshGridView;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.adapter.FavoriteFansAdapter;
import com.alrodex.adapter.FavoriteGiftAdapter;
import com.alrodex.adapter.FavoriteStoreAdapter;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ContactMember;
import com.alrodex.models.FavoriteStore;
import com.alrodex.models.FriendsFavFans;
import com.alrodex.models.FriendsFavGift;
import com.alrodex.models.FriendsFavStore;
import com.alrodex.models.RelGift;
import com.alrodex.models.StatusResult;
import com.alrodex.services.ContactMemberService;
import com.alrodex.services.FavoriteService;
import com.alrodex.services.MemberService;
import com.alrodex.utils.DateUtils;
import com.alrodex.utils.StringUtils;
import com.alrodex.views.CircularImage;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons, so a single onClick handles back, add or remove
 * friend, and the two tab buttons.
 */
public class FriendInfoActivity extends BaseActivity implements View.OnClickListener {


	static final int MENU_SET_MODE = 0;
	/**
	 * Shared by every background task: each task's onPostExecute dismisses whatever dialog the
	 * field holds at that moment, not only the one it opened itself.
	 */
	private ProgressDialog progressDialog;

	private ImageButton btnBack;
	private Button btnAddFriend;
	private CircularImage imgHead;
	private TextView txtUsername;
	private TextView txtBirth;

	private Button favoriteGiftButton;
	private Button favoriteShopButton;
	
	private GridView giftGridView;
	private PullToRefreshGridView giftRefreshGridView;
	private FavoriteGiftAdapter giftAdapter;

	private GridView storeGridView;
	private PullToRefreshGridView storeRefreshGridView;
	private FavoriteStoreAdapter storeAdapter;
	
	private GridView fansGridView;
	private PullToRefreshGridView fansRefreshGridView;
	private FavoriteFansAdapter fansAdapter;
	
	
	/**
	 * Read from the "uid" intent extra, and null if that extra is absent; sent with the gift and
	 * store queries and with the add and remove requests.
	 */
	private String uid;
	/**
	 * Page numbers start at 1: pull-down sets it to 1, pull-up raises it before the request, and a
	 * rejected response lowers it again.
	 */
	private int currentGiftPage = 1;
	private int currentStorePage = 1;
	
	/**
	 * Starts true, so the first switch to the shop tab sends exactly one initial store request.
	 */
	private boolean isStoreFirstLoad = true;
	private boolean isFansFirstLoad = true;
	
	private int currentFansPage = 1;
	
	/**
	 * Stays null until a gift page loads successfully; the header is filled only while it is null,
	 * so later pages don't redraw it.
	 */
	private ContactMember friend;
	private int screenWidth;
	/**
	 * Set only after an add or remove that returns status "1"; the back button and back key then
	 * report result 1 and clear it.
	 */
	private boolean needRefreshFriendList = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info);
		this.hideActionBar();

		txtUsername = (TextView) findViewById(R.id.txt_username);
		txtBirth = (TextView) findViewById(R.id.txt_birth);
		imgHead = (CircularImage) findViewById(R.id.img_head);
		btnAddFriend = (Button)findViewById(R.id.btn_add_friend);
		
		btnBack = (ImageButton) findViewById(R.id.back);
		
		uid = this.getIntent().getStringExtra("uid");

		btnBack.setOnClickListener(this);
		btnAddFriend.setOnClickListener(this);

		favoriteGiftButton = (Button) findViewById(R.id.btn_friend_favorite_gift);
		favoriteGiftButton.setOnClickListener(this);
		
		favoriteShopButton = (Button) findViewById(R.id.btn_friend_favorite_shop);
		favoriteShopButton.setOnClickListener(this);
		
		// Must run before initGrid, because the adapters take their item width from screenWidth;
		// before this call it is 0, which would give (0-58)/2 = -29.
		initFormViewSize();
		
		giftRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_gift);

		// getRefreshableView returns the inner GridView; the gift and store grid fields have to be
		// set before initGrid, which puts listeners and adapters on those fields rather than on
		// its argument.
		giftGridView = giftRefreshGridView.getRefreshableView();

		storeRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_store);
		storeGridView = storeRefreshGridView.getRefreshableView();

		fansRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_fans);
		fansGridView = fansRefreshGridView.getRefreshableView();
		
		initGrid(giftRefreshGridView, true);
		initGrid(storeRefreshGridView, false);
		initGrid(fansRefreshGridView, false);
		
		
		// Only the gift list loads at start, with isFirstLoad true so a progress dialog covers the
		// screen.
		new FavoriteGiftListTask(true).execute();

	
	}
	
	/**
	 * Sets the empty-list text, the refresh and item-click listeners, and a new adapter backed by
	 * an empty list, choosing gift or store by the flag. Items are half the screen width minus 58
	 * px, so a 1080 px screen gives (1080-58)/2 = 511.
	 */
	private void initGrid(PullToRefreshGridView refreshGridView,Boolean isGift) {

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText(isGift ? 
				getString(R.string.label_friend_no_favorite_gift) : 
					getString(R.string.label_friend_no_favorite_store));
		refreshGridView.setEmptyView(tv);

		if(isGift)
		{
			refreshGridView.setOnRefreshListener(new OnGiftRefreshListener2());

			giftGridView.setOnItemClickListener(new OnGiftItemClickListener());
			giftAdapter = new FavoriteGiftAdapter(this, (screenWidth-58)/2);
			giftAdapter.setList(new ArrayList<RelGift>());
			giftGridView.setAdapter(giftAdapter);
		}
		else
		{
			refreshGridView.setOnRefreshListener(new OnStoreRefreshListener2());
			storeGridView.setOnItemClickListener(new OnStoreItemClickListener());
			storeAdapter = new FavoriteStoreAdapter(this, (screenWidth-58)/2);
			storeAdapter.setList(new ArrayList<FavoriteStore>());
			storeGridView.setAdapter(storeAdapter);
		}

		// The proxy for (true, false) changes only the pull-down header labels; the one for
		// (false, true) changes only the pull-up footer labels.
		ILoadingLayout startLabels = refreshGridView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_load_more));
		startLabels.setRefreshingLabel(getString(R.string.pull_down_loading));
		startLabels.setReleaseLabel(getString(R.string.pull_down_release));

		ILoadingLayout endLabels = refreshGridView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_load_more));
		endLabels.setRefreshingLabel(getString(R.string.pull_up_loading));
		endLabels.setReleaseLabel(getString(R.string.pull_up_release));
		
		

	}
	
	private void initFormViewSize(){
		
		DisplayMetrics dm = new DisplayMetrics();
		// widthPixels is the display width in pixels, which is the unit the adapter item width is
		// computed in.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_add_friend:
			MemberService memberService=new MemberService();
			
			// Adding or removing needs a signed-in member; otherwise the user sees a toast and
			// LoginActivity opens with request code 8.
			if(memberService.isSignIn())
			{
				// The button's current text decides the action. It shows the add label unless a
				// gift load found is_friend "1" or an earlier add succeeded.
				if(btnAddFriend.getText().equals(getString(R.string.label_add_friend))){
					new AddFriendTask(uid).execute();
				}
				else{
					new RemoveFriendTask(uid).execute();
				}
				return;
			} else {
				Toast.makeText(this, R.string.msg_login_first,
						Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
				startActivityForResult(loginIntent,8);
				return;
			}
		case R.id.btn_friend_favorite_gift:
			
			
			// The gift list was already requested in onCreate, so this tab only swaps the pressed
			// and normal backgrounds and switches which grid is visible.
			favoriteGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_all_pressed));
			favoriteShopButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_used_normal));
			giftRefreshGridView.setVisibility(View.VISIBLE);
			storeRefreshGridView.setVisibility(View.GONE);
			
		
			break;
		case R.id.btn_friend_favorite_shop:
			favoriteGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_all_normal));
			favoriteShopButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_used_pressed));
			giftRefreshGridView.setVisibility(View.GONE);
			storeRefreshGridView.setVisibility(View.VISIBLE);
			
			// store list is loaded lazily on first switch to the shop tab
			if (isStoreFirstLoad) {
				isStoreFirstLoad = false;
				new FavoriteStoreListTask(true).execute();
			}
			break;
			
		case R.id.back:
			// Result 1 is reported only after a successful add or remove, and the flag is cleared
			// so the result is set once.
			if(needRefreshFriendList){
				needRefreshFriendList = false;
				this.setResult(1);
			}
			this.onBackPressed();
			break;
		}
	}

	/**
	 * Handles the back key with the same result logic as the back button, then finishes. It
	 * returns false for every key, including back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(needRefreshFriendList){
				needRefreshFriendList = false;
				this.setResult(1);
			}
			finish();
		}
		return false;
	}
	
	
	/**
	 * Sends an add-friend request for the given id in the background. On "0" it only shows the
	 * server message; on "1" it flags the friend list for refresh and switches the button to the
	 * remove label; on "-1" it opens LoginActivity.
	 */
	private class AddFriendTask extends
	AsyncTask<String, StatusResult, StatusResult> {
		
		private String friend_uid;
		
		public AddFriendTask(String friend_uid){
			this.friend_uid = friend_uid;
		}

		@Override
		protected void onPreExecute() {
			// A new dialog is opened only when none is showing, so a list-load dialog that is
			// still up is reused rather than stacked.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(FriendInfoActivity.this, "",
						getString(R.string.msg_adding_friend));
			}
		}

		@Override
		protected StatusResult doInBackground(String... params) {
			ContactMemberService memberService = new ContactMemberService();
			return memberService
					.addFriend(friend_uid);
		}

		@Override
		protected void onPostExecute(StatusResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The server's message is shown for every non-null result, including statuses other
			// than "0", "1" and "-1", which get nothing more.
			if (result != null) {
				Toast.makeText(FriendInfoActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":
					return;
				case "1":
					needRefreshFriendList = true;
					btnAddFriend.setText(getString(R.string.label_remove_friend));
					return;
				case "-1":
					
					FriendInfoActivity.this
							.startActivity(new Intent(FriendInfoActivity.this,
									LoginActivity.class));
					return;
				}
			} else {
				Toast.makeText(FriendInfoActivity.this,
						R.string.msg_add_friend_failed, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

	}
	
	/**
	 * Works like AddFriendTask but calls removeFriend, and on status "1" puts the button back to
	 * the add label.
	 */
	private class RemoveFriendTask extends
	AsyncTask<String, StatusResult, StatusResult> {
		
		private String friend_uid;
		
		public RemoveFriendTask(String friend_uid){
			this.friend_uid = friend_uid;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(FriendInfoActivity.this, "",
						getString(R.string.msg_removing_friend));
			}
		}

		@Override
		protected StatusResult doInBackground(String... params) {
			ContactMemberService memberService = new ContactMemberService();
			return memberService
					.removeFriend(friend_uid);
		}

		@Override
		protected void onPostExecute(StatusResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(FriendInfoActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				switch (result.getStatus()) {
				case "0":
					return;
				case "1":
					needRefreshFriendList = true;
					btnAddFriend.setText(getString(R.string.label_add_friend));
					return;
				case "-1":
					
					FriendInfoActivity.this
							.startActivity(new Intent(FriendInfoActivity.this,
									LoginActivity.class));
					return;
				}
			} else {
				Toast.makeText(FriendInfoActivity.this,
						R.string.msg_remove_friend_failed, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

	}
	
	/**
	 * Fetches the current store page for uid and either replaces the store adapter's list or adds
	 * to it, depending on the page number.
	 */
	private class FavoriteStoreListTask extends
			AsyncTask<String, ApiResponse<FriendsFavStore>, ApiResponse<FriendsFavStore>> {
		private FavoriteService favoriteService;
		private boolean isFirstLoad;

		public FavoriteStoreListTask(boolean isFirstLoad) {
			this.favoriteService = new FavoriteService();
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown only for the first load; pull refreshes rely on the grid's own
			// header or footer indicator.
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(FriendInfoActivity.this, "",
						getString(R.string.msg_favorite_store_loading));
			}
		}

		@Override
		protected ApiResponse<FriendsFavStore> doInBackground(String... params) {
			return this.favoriteService
					.getFavoriteStore(uid,
							String.valueOf(currentStorePage));
		}

		@Override
		protected void onPostExecute(ApiResponse<FriendsFavStore> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				// Status "0" and any unrecognised status are handled alike: show the message, step
				// the page back once (not below 1), and end the refresh.
				case "0":
				default:
					Toast.makeText(FriendInfoActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentStorePage > 1) {
						currentStorePage--;
					}
					storeAdapter.notifyDataSetChanged();
					storeRefreshGridView.onRefreshComplete();
					return;
				case "1":
					// Page 1 (first load or pull-down) starts a new list and later pages add to
					// it. A second page of 10 stores after a first of 10 leaves 20 items.
					if (storeAdapter.getList() == null
							|| currentStorePage == 1) {
						storeAdapter.setList(new ArrayList<FavoriteStore>());
					}
					storeAdapter.getList().addAll(
							result.getData().getStore());
					storeAdapter.notifyDataSetChanged();
					// A first load is not started by a pull, so there is no refresh indicator to
					// stop.
					if (!isFirstLoad) {
						storeRefreshGridView.onRefreshComplete();
					}
					return;
				}
			} else {
				Toast.makeText(FriendInfoActivity.this,
						R.string.msg_favorite_store_load_failed,
						Toast.LENGTH_SHORT).show();
				storeRefreshGridView.onRefreshComplete();
				return;
			}
		}

	}
	
/**
 * Background task that calls getFavoriteFans and reports its result through the fans adapter and
 * the grids' refresh indicators.
 */
private class FavoriteFansListTask extends
	AsyncTask<String, ApiResponse<FriendsFavFans>, ApiResponse<FriendsFavFans>> {
	private FavoriteService favoriteService;
	private boolean isFirstLoad;
	String friend_uid;

	/**
	 * With this constructor isFirstLoad keeps its default false, so no progress dialog is shown.
	 */
	public FavoriteFansListTask(String friend_uid) {
		this.favoriteService = new FavoriteService();
		this.friend_uid = friend_uid;
	}

	/**
	 * With this constructor friend_uid stays null.
	 */
	public FavoriteFansListTask(boolean isFirstLoad) {
		this.favoriteService= new FavoriteService();
		this.isFirstLoad = isFirstLoad;
	}
	@Override
	protected void onPreExecute() {
		if (isFirstLoad) {
			progressDialog = ProgressDialog.show(FriendInfoActivity.this, "",
					getString(R.string.msg_favorite_store_loading));
		}
	}

	@Override
	protected ApiResponse<FriendsFavFans> doInBackground(String... params) {
		return this.favoriteService
				.getFavoriteFans(friend_uid,
						String.valueOf(currentStorePage));
	}

	@Override
	protected void onPostExecute(ApiResponse<FriendsFavFans> result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result != null) {
			switch (result.getStatus()) {
			case "0":
				Toast.makeText(FriendInfoActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				if (currentStorePage > 1) {
					currentStorePage--;
				}
				fansAdapter.notifyDataSetChanged();
				fansRefreshGridView.onRefreshComplete();
				return;
			case "1":
				if (fansAdapter.getList() != null) {
				}
				fansAdapter.notifyDataSetChanged();
				if (!isFirstLoad) {
					storeRefreshGridView.onRefreshComplete();
				}
				return;
			}
		} else {
			Toast.makeText(FriendInfoActivity.this,
					R.string.msg_favorite_store_load_failed,
					Toast.LENGTH_SHORT).show();
			storeRefreshGridView.onRefreshComplete();
			return;
		}
	}
}	
	

	/**
	 * Fetches the current gift page for uid and fills the gift grid; the first successful response
	 * also fills the profile header from the user record it carries.
	 */
	private class FavoriteGiftListTask extends
			AsyncTask<String, ApiResponse<FriendsFavGift>, ApiResponse<FriendsFavGift>> {
		private FavoriteService favoriteService;
		private boolean isFirstLoad;

		public FavoriteGiftListTask(boolean isFirstLoad) {
			this.favoriteService = new FavoriteService();
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(FriendInfoActivity.this, "",
						getString(R.string.msg_favorite_gift_loading));
			}
		}

		@Override
		protected ApiResponse<FriendsFavGift> doInBackground(String... params) {
			return this.favoriteService
					.getFavoriteGift(uid,
							String.valueOf(currentGiftPage));
		}

		@Override
		protected void onPostExecute(ApiResponse<FriendsFavGift> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				case "0":
				default:
					Toast.makeText(FriendInfoActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					// A pull-up has already advanced the page before the request. Rolling back on
					// any status but "1" lets the next pull-up retry the same page, and the page
					// never drops below 1. For example, a failed page 3 leaves currentGiftPage at 2.
					if (currentGiftPage > 1) {
						currentGiftPage--;
					}
					giftRefreshGridView.onRefreshComplete();
					return;
				case "1":
					// Same replace-or-append rule as the store list: page 1 clears the list, and
					// later pages extend it.
					if (giftAdapter.getList() == null
							|| currentGiftPage == 1) {
						giftAdapter.setList(new ArrayList<RelGift>());
					}
					giftAdapter.getList().addAll(
							result.getData().getGift());

					giftAdapter.notifyDataSetChanged();

					// The initial load in onCreate is not a pull, so only pull-triggered loads end
					// the refresh indicator.
					if (!isFirstLoad) {
						giftRefreshGridView.onRefreshComplete();
					}
					// the friend's profile comes with the first gift page
					if(friend == null){
						friend = result.getData().getUser();	
						
						
						// The birthday text comes from DateUtils.toString, given the
						// year-month-day format and a month-day output format.
						txtUsername.setText(friend.getUsername());
						txtBirth.setText(DateUtils.toString(friend.getBirth(), DateUtils.FORMAT_YYYY_MM_DD, DateUtils.FORMAT_CHINESE_MM_DD));
						// The avatar is loaded only when a URL is present; otherwise the layout's
						// default image stays.
						if (!StringUtils.IsNullOrEmpty(friend.getAvatar())) {
							AlrodexApp.squareImg.display(imgHead, friend.getAvatar());
						}
						// Comparing from the literal side keeps a null is_friend from throwing.
						// Any value other than "1" leaves the button on its layout text.
						if("1".equals(friend.getIs_friend())){
							btnAddFriend.setText(getString(R.string.label_remove_friend));
						}

					}
					return;
				}
			} else {
				// A null response gets a generic failure toast and the pull indicator is stopped,
				// so the grid doesn't stay in its loading state.
				Toast.makeText(FriendInfoActivity.this,
						R.string.msg_favorite_gift_load_failed,
						Toast.LENGTH_SHORT).show();
				giftRefreshGridView.onRefreshComplete();
				return;
			}
		}
	}

	/**
	 * Opens the store detail page for the tapped store, passing the store's vid under the extra
	 * key "vid".
	 */
	private class OnStoreItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the adapter's backing list directly.
			FavoriteStore selectedStore = ((FavoriteStoreAdapter) parent
					.getAdapter()).getList().get(position);
			Intent storeDetailIntent = new Intent(FriendInfoActivity.this,
					StoreDetailActivity.class);

			storeDetailIntent.putExtra("vid", selectedStore.getVid());
			startActivity(storeDetailIntent);
		}

	}
	
	
	/**
	 * Opens the gift detail page for the tapped gift, passing its id under the extra key
	 * "gift_id".
	 */
	private class OnGiftItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position indexes the adapter's backing list.
			RelGift selectedGift = ((FavoriteGiftAdapter) parent
					.getAdapter()).getList().get(position);
			Intent intent = new Intent();
			intent.putExtra("gift_id", selectedGift.getGift_id());
			intent.setClass(FriendInfoActivity.this, GiftDetailActivity.class);
			startActivity(intent);
		}

	}
	

	/**
	 * Drives paging of the store grid: pull-down reloads from page 1 and pull-up asks for the next
	 * page, each through a task without a progress dialog.
	 */
	private class OnStoreRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Setting page 1 makes the task replace the list instead of adding to it.
			currentStorePage = 1;
			new FavoriteStoreListTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Advanced before the request; the task rolls it back if the server returns any
			// status but "1".
			currentStorePage++;
			new FavoriteStoreListTask(false).execute();
		}

	}

	/**
	 * Drives paging of the gift grid in the same way as the store listener, using currentGiftPage.
	 */
	private class OnGiftRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Page 1 makes FavoriteGiftListTask replace the gift list; friend is already set by
			// then, so the header is left as it is.
			currentGiftPage = 1;
			new FavoriteGiftListTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Advanced before the request; FavoriteGiftListTask rolls it back on any status but "1".
			currentGiftPage++;
			new FavoriteGiftListTask(false).execute();
		}

	}
	
}
