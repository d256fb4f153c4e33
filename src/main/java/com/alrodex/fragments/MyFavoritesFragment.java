/*
 * Shows the signed-in member's favorite gifts and favorite stores in two pull-to-refresh grids,
 * switched by two tab buttons. onCreate sets up MainActivity's action bar menu, and onCreateView
 * wires both grids and then either sends the user to login (request 8) or starts the first gift
 * load. Each list pages through FavoriteService with an AsyncTask that reads a shared page
 * counter, steps it back on failure and shares one progressDialog field. The store list is fetched
 * only when its tab is first pressed. Request 800 chains the exchange-gift screen into
 * ChooseGiftActivity.
 */
package com.alrodex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.torviro.view.ILoadingLayout;
import com.torviro.view.PullToRefreshBase;
import com.torviro.view.PullToRefreshGridView;
import com.alrodex.R;
import com.alrodex.activity.ChooseGiftActivity;
import com.alrodex.activity.GiftDetailActivity;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.activity.StoreDetailActivity;
import com.alrodex.activity.UsingGiftActivity;
import com.alrodex.adapter.MyFavoriteGiftAdapter;
import com.alrodex.adapter.MyFavoriteStoreAdapter;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.MyFavoriteGift;
import com.alrodex.models.MyFavoriteStore;
import com.alrodex.services.FavoriteService;
import com.alrodex.services.MemberService;

import java.util.ArrayList;

public class MyFavoritesFragment extends Fragment implements View.OnClickListener {

	private Activity mActivity;
	private MyFavoriteGiftAdapter giftAdapter;
	private MyFavoriteStoreAdapter storeAdapter;
	/**
	 * Shared by both list tasks and assigned only when a task runs with isFirstLoad true; every
	 * onPostExecute dismisses whatever dialog the field still holds.
	 */
	private ProgressDialog progressDialog;
	/**
	 * One-based page number sent to the server. Pull-down and manual refresh set it to 1, pull-up
	 * adds one, and failed loads take one back. For example, at page 2 a pull-up asks for page 3;
	 * if the server answers "0", the counter returns to 2, so the next pull-up asks for page 3
	 * again.
	 */
	private int currentGiftPage = 1;
	private int currentStorePage = 1;

	private PullToRefreshGridView giftRefreshGridView;
	private PullToRefreshGridView storeRefreshGridView;
	private GridView giftGridView;
	private GridView storeGridView;
	private Button favoriteGiftButton;
	private Button favoriteShopButton;
	/**
	 * Store favorites are not fetched in onCreateView. The first press of the shop tab clears this
	 * flag and starts a load with the progress dialog, and later presses only switch visibility.
	 */
	private boolean isStoreFirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);// 开启菜单

		mActivity = getActivity();

		// The action bar title, menu icon and popup menu are set only when the host is
		// MainActivity.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity)
					.setActionBarTitle(R.string.user_zone_favorite);
			((MainActivity) mActivity).setActionViewLayoutVisible(true);
			((MainActivity) mActivity).setMenuCountVisible(false);
			((MainActivity) mActivity).setMenuIcon(R.drawable.menu_gift);
			((MainActivity) mActivity).addPopuMenu(R.menu.gifts_menu);
			((MainActivity) mActivity)
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_view_gift:
								((MainActivity) mActivity).switchToPanel(
										4, "");
								break;
							case R.id.menu_exchange_gift:
								Intent usingGiftIntent = new Intent(mActivity,
										UsingGiftActivity.class);
								// Request code 800 is handled in onActivityResult, which opens
								// ChooseGiftActivity only on RESULT_OK.
								startActivityForResult(usingGiftIntent, 800);
								break;
							default:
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
		View mView = inflater.inflate(R.layout.fragment_main_my_favorites,
				null);

		favoriteGiftButton = (Button) mView
				.findViewById(R.id.btn_favorite_gift);
		favoriteGiftButton.setOnClickListener(this);
		favoriteShopButton = (Button) mView
				.findViewById(R.id.btn_favorite_shop);
		favoriteShopButton.setOnClickListener(this);
		giftRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.pull_refresh_gift);
		giftGridView = giftRefreshGridView.getRefreshableView();

		storeRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.pull_refresh_store);
		storeGridView = storeRefreshGridView.getRefreshableView();

		// Both grids must be looked up first, because initGrid wires the giftGridView and
		// storeGridView fields directly rather than the view passed in.
		initGrid(giftRefreshGridView, true);
		initGrid(storeRefreshGridView, false);

		 // When no member is signed in, no list is loaded here. Request code 8 returns to
		 // onActivityResult, which either loads gifts after a successful login or switches to
		 // panel 0 when login is cancelled.
		 if (!new MemberService().isSignIn()){
	      	Toast.makeText(mActivity, R.string.msg_login_first, Toast.LENGTH_SHORT).show();
	      
	      	Intent loginIntent = new Intent(mActivity, LoginActivity.class);
	      
	          loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
	          			
	  		startActivityForResult(loginIntent, 8);
		 }else{
			 // 获取礼物收藏
			 new FavoriteGiftListTask(true).execute();
		 }

		return mView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 8 is the login screen, started both here and from the tasks' "-1" branch.
		// Request code 800 is the exchange-gift screen started from the popup menu.
		switch (requestCode) {
		case 8:
			// 取消登陆，跳转到首页面
			if(resultCode==Activity.RESULT_CANCELED){
				 ((MainActivity) mActivity).switchToPanel(0, "");
			}else{
				// 成功登陆，获取收藏
				 new FavoriteGiftListTask(true).execute();
			}
			break;
		case 800:
			if (resultCode == Activity.RESULT_OK) {
				// 把使用的礼品兑换码传回
				Intent chooseGiftIntent = new Intent(mActivity,
						ChooseGiftActivity.class);
				// The extras returned by UsingGiftActivity are forwarded to ChooseGiftActivity.
				chooseGiftIntent.putExtras(data.getExtras());
				startActivity(chooseGiftIntent);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Gives a grid a centered empty-view message, refresh and click listeners, an adapter that
	 * starts with an empty list, and labels for both pull directions. isGift selects which fields
	 * and strings are used.
	 */
	private void initGrid(PullToRefreshGridView refreshGridView, Boolean isGift) {
		// 空白格子
		TextView tv = new TextView(mActivity);
		tv.setGravity(Gravity.CENTER);
		tv.setText(isGift ? getString(R.string.label_friend_no_favorite_gift)
				: getString(R.string.label_friend_no_favorite_store));
		refreshGridView.setEmptyView(tv);

		if (isGift) {
			// 获取礼品数据
			refreshGridView.setOnRefreshListener(new OnGiftRefreshListener2());
			// item点击事件
			giftGridView.setOnItemClickListener(new OnGiftItemClickListener());
			giftAdapter = new MyFavoriteGiftAdapter(mActivity, this);
			// Starting with an empty list means getList() holds a list before the first load
			// finishes.
			giftAdapter.setList(new ArrayList<MyFavoriteGift>());
			giftGridView.setAdapter(giftAdapter);
		} else {
			// 获取商家数据
			refreshGridView
					.setOnRefreshListener(new OnStoreRefreshListener2());
			// item点击事件
			storeGridView
					.setOnItemClickListener(new OnStoreItemClickListener());
			storeAdapter = new MyFavoriteStoreAdapter(mActivity, this);
			storeAdapter.setList(new ArrayList<MyFavoriteStore>());
			storeGridView.setAdapter(storeAdapter);
		}

		// 下拉时标签
		ILoadingLayout startLabels = refreshGridView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_load_more));
		startLabels.setRefreshingLabel(getString(R.string.pull_down_loading));
		startLabels.setReleaseLabel(getString(R.string.pull_down_release));

		// 上拉时标签
		ILoadingLayout endLabels = refreshGridView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.pull_up_load_more));
		endLabels.setRefreshingLabel(getString(R.string.pull_up_loading));
		endLabels.setReleaseLabel(getString(R.string.pull_up_release));

	}

	/**
	 * 添加菜单选项
	 */
	static final int MENU_SET_MODE = 0;

	/**
	 * 获取礼品收藏任务
	 * 
	 */
	private class FavoriteGiftListTask
			extends
			AsyncTask<String, ApiListResponse<MyFavoriteGift>, ApiListResponse<MyFavoriteGift>> {

		private FavoriteService favoriteService = new FavoriteService();
		/**
		 * True for the initial load and manual refreshes, which show a blocking dialog. False for
		 * pull gestures, whose success path must call onRefreshComplete to end the pull animation.
		 */
		private boolean isFirstLoad = false;

		public FavoriteGiftListTask(boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}

		// 任务启动，可以在这里显示一个对话框，这里简单处理提示用户“正在加载”
		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "",
						getString(R.string.msg_favorite_gift_loading));
			}
		}

		// 接收输入参数，执行任务中耗时的方法，这里是调用服务器接口
		@Override
		protected ApiListResponse<MyFavoriteGift> doInBackground(
				String... params) {
			// 此处获取礼品收藏
			return favoriteService
					.getMyFavoriteGift(String.valueOf(currentGiftPage));
		}

		// 任务执行完毕，需要更新UI显示结果
		@Override
		protected void onPostExecute(ApiListResponse<MyFavoriteGift> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result != null) {
				switch (result.getStatus()) {
				// 数据获取成功
				case "1":
					// Page 1 replaces the list and later pages append to it. For example, page 1
					// with 10 gifts followed by a pull-up for page 2 with 10 more shows 20 gifts.
					if (giftAdapter.getList() == null
							|| currentGiftPage == 1) {
						giftAdapter.setList(new ArrayList<MyFavoriteGift>());
					}
					giftAdapter.getList().addAll(result.getData());
					giftAdapter.notifyDataSetChanged();

					if (!isFirstLoad) {
						// 设置已经刷新完成
						giftRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新
					}

					break;
				// 数据获取失败（数据访问正常，但无结果返回）
				case "0":
					// 返回错误消息提示
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					// Taking the failed page back means the next pull-up asks for the same page
					// again. The check keeps the counter at 1 or above.
					if (currentGiftPage > 1) {
						currentGiftPage--;
					}

					// 设置已经刷新完成
					giftRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新
					break;
				// Besides the toast and page rollback, a status of "-1" opens LoginActivity
				// through the activity with request code 8, without the "LogoutOrFirstLogin" extra
				// that onCreateView sends.
				case "-1":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentGiftPage > 1) {
						currentGiftPage--;
					}
					// 设置已经刷新完成
					giftRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新

					// 需要重新登录
					Intent loginIntent = new Intent(mActivity,
							LoginActivity.class);
					mActivity
							.startActivityForResult(
									loginIntent,
									8);
					break;
				default:
					break;
				}
			} else {
				// A null response gets the same rollback and refresh completion as a server error,
				// with a local failure message instead of the server's.
				Toast.makeText(mActivity, R.string.msg_favorite_gift_load_failed,
						Toast.LENGTH_SHORT).show();
				if (currentGiftPage > 1) {
					currentGiftPage--;
				}

				// 设置已经刷新完成
				giftRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新
			}

		}
	}

	/**
	 * 更新礼品收藏（手工更新，先重置当前页码）
	 */
	public void RefreshFavoriteGift() {
		// Resetting to page 1 before the task runs makes the success branch replace the list
		// instead of appending to it. The progress dialog is shown because isFirstLoad is true.
		currentGiftPage = 1;
		new FavoriteGiftListTask(true).execute();
	}

	/**
	 * 更新商店收藏（手工更新，先重置当前页码）
	 */
	public void RefreshFavoriteStore() {
		currentStorePage = 1;
		new FavoriteStoreListTask(true).execute();
	}

	// 礼品刷新事件
	private class OnGiftRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Page 1 makes a successful pull-down replace the whole gift list.
			currentGiftPage = 1;
			new FavoriteGiftListTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// 加载下一页数据，页码自增
			currentGiftPage++;
			new FavoriteGiftListTask(false).execute();
		}

	}

	private class OnGiftItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked grid's adapter supplies the item, so position indexes the same list the
			// grid is showing.
			MyFavoriteGift selectedGift = ((MyFavoriteGiftAdapter) parent
					.getAdapter()).getList().get(position);

			Intent intent = new Intent();
			// Only the gift id is passed to the detail screen, under the key "gift_id".
			intent.putExtra("gift_id", selectedGift.getGift_id());
			intent.setClass(mActivity, GiftDetailActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 获取商家收藏任务
	 * 
	 */
	private class FavoriteStoreListTask
			extends
			AsyncTask<String, ApiListResponse<MyFavoriteStore>, ApiListResponse<MyFavoriteStore>> {

		private FavoriteService favoriteService = new FavoriteService();
		private boolean isFirstLoad = false;

		public FavoriteStoreListTask(boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}

		// 任务启动，可以在这里显示一个对话框，这里简单处理提示用户“正在加载”
		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "",
						getString(R.string.msg_favorite_store_loading));
			}

		}

		// 接收输入参数，执行任务中耗时的方法，这里是调用服务器接口
		@Override
		protected ApiListResponse<MyFavoriteStore> doInBackground(
				String... params) {
			// 此处获取商家收藏
			return favoriteService
					.getMyFavoriteStore(String.valueOf(currentStorePage));
		}

		// 任务执行完毕，需要更新UI显示结果
		@Override
		protected void onPostExecute(ApiListResponse<MyFavoriteStore> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result != null) {
				switch (result.getStatus()) {
				// 数据获取成功
				case "1":
					// As with gifts, page 1 replaces the store list and later pages are appended
					// to it.
					if (storeAdapter.getList() == null
							|| currentStorePage == 1) {
						storeAdapter.setList(new ArrayList<MyFavoriteStore>());
					}
					storeAdapter.getList().addAll(result.getData());
					storeAdapter.notifyDataSetChanged();

					if (!isFirstLoad) {
						// 设置已经刷新完成
						storeRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新
					}

					break;
				// 数据获取失败（数据访问正常，但无结果返回）
				case "0":
					// 返回错误消息提示
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();

					// Rolling the store page back keeps a failed pull-up retryable, and the
					// counter never drops below 1.
					if (currentStorePage > 1) {
						currentStorePage--;
					}

					storeAdapter.notifyDataSetChanged();

					// 设置已经刷新完成
					storeRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新
					break;
				// Handled like the gift list: a toast, page rollback and refresh completion, then
				// LoginActivity is opened with request code 8.
				case "-1":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentStorePage > 1) {
						currentStorePage--;
					}
					// 设置已经刷新完成
					storeRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新

					// 需要重新登录
					Intent loginIntent = new Intent(mActivity,
							LoginActivity.class);
					mActivity
							.startActivityForResult(
									loginIntent,
									8);
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(mActivity,
						R.string.msg_favorite_store_load_failed,
						Toast.LENGTH_SHORT).show();
				if (currentStorePage > 1) {
					currentStorePage--;
				}

				// 设置已经刷新完成
				storeRefreshGridView.onRefreshComplete();// 这里一定要调用，否则无法刷新
			}

		}
	}

	// 商家刷新事件
	private class OnStoreRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Page 1 makes a successful pull-down replace the whole store list.
			currentStorePage = 1;
			new FavoriteStoreListTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// 加载下一页数据，页码自增
			currentStorePage++;
			new FavoriteStoreListTask(false).execute();
		}

	}

	private class OnStoreItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The store is looked up from the clicked grid's adapter list by position.
			MyFavoriteStore selectedStore = ((MyFavoriteStoreAdapter) parent
					.getAdapter()).getList().get(position);

			Intent storeDetailIntent = new Intent(mActivity,
					StoreDetailActivity.class);
			// Only the store's vid is passed to StoreDetailActivity.
			storeDetailIntent.putExtra("vid", selectedStore.getVid());
			startActivity(storeDetailIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab press swaps the pressed and normal backgrounds of the two buttons and shows
		// only the matching grid. The gift grid needs no load here, because onCreateView or the
		// login result already started one.
		switch (v.getId()) {
		case R.id.btn_favorite_gift:
			favoriteGiftButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_all_pressed));
			favoriteShopButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_used_normal));
			giftRefreshGridView.setVisibility(View.VISIBLE);
			storeRefreshGridView.setVisibility(View.GONE);
			break;
		case R.id.btn_favorite_shop:
			favoriteGiftButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_all_normal));
			favoriteShopButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_used_pressed));
			giftRefreshGridView.setVisibility(View.GONE);
			storeRefreshGridView.setVisibility(View.VISIBLE);
			// The flag is cleared before the task starts, so repeated taps on the shop tab start
			// at most one initial store load.
			if (isStoreFirstLoad) {
				isStoreFirstLoad = false;
				new FavoriteStoreListTask(true).execute();
			}
			break;
		}
	}
}
