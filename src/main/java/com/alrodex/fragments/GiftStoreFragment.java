/*
 * Shows a paged grid of stores that the user can filter by three dropdown menus, and fetches each
 * page in the background from StoreService. onCreate starts a location client and, when hosted by
 * MainActivity, sets up the action bar gift menu. onCreateView wires the grid and the dropdowns,
 * then starts the first StoreListTask. Each task sends the shared fields cbd, tag, order_by, lat,
 * lng, currentStorePage and version, then replaces or appends grid rows. The first successful
 * answer after a view is created also builds the dropdown contents through initialFilter, and
 * every filter choice then starts a new first-load task.
 */
package com.alrodex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.torviro.view.ILoadingLayout;
import com.torviro.view.PullToRefreshBase;
import com.torviro.view.PullToRefreshGridView;
import com.alrodex.JsonHelper;
import com.alrodex.R;
import com.alrodex.activity.ChooseGiftActivity;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.activity.StoreDetailActivity;
import com.alrodex.activity.UsingGiftActivity;
import com.alrodex.adapter.PopUpMenuChildAdapter;
import com.alrodex.adapter.PopUpMenuParentAdapter;
import com.alrodex.adapter.StoreListAdapter;
import com.alrodex.models.ApiResult;
import com.alrodex.models.PopUpMenuChild;
import com.alrodex.models.PopUpMenuParent;
import com.alrodex.models.Store;
import com.alrodex.services.MemberService;
import com.alrodex.services.StoreService;
import com.alrodex.utils.StringUtils;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.PopUpMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the three filter header layouts, and onClick toggles the matching
 * dropdown.
 */
public class GiftStoreFragment extends Fragment implements View.OnClickListener {
	static final int MENU_SET_MODE = 0;

	private Activity mActivity;
	private ProgressDialog progressDialog;

	/**
	 * Is 0 until initialFilter has run for the current view, and only its comparison with 0 is
	 * used.
	 */
	private int executeTimes = 0;

	private RelativeLayout rtlChoice;
	private PopUpMenu popupChoice;
	private TextView txtChoice;

	private RelativeLayout rtlAll;
	private PopUpMenu popupAll;
	private TextView txtAll;

	private RelativeLayout rtlSmart;
	private PopUpMenu popupSmart;
	private TextView txtSmart;
	/**
	 * Half of the screen height left under a 50dp bar; for example, if 50dp is 150px on a 1920px
	 * screen, each dropdown is (1920 - 150) / 2 = 885px high.
	 */
	private int popupWindowHeight;

	private PullToRefreshGridView storeRefreshGridView;
	private GridView storeGridView;
	private StoreListAdapter storeAdapter;
	/**
	 * One-based page sent with every request; a pull-up raises it before the request, and a failed
	 * answer lowers it back.
	 */
	private int currentStorePage = 1;

	private DisplayMetrics dm;

	/**
	 * Written only by the location callback, so both stay null until the first fix, and those
	 * nulls are sent with the request.
	 */
	private String lat;
	private String lng;

	/**
	 * All four stay null until the matching menu choice is made, and each request sends whatever
	 * values are current.
	 */
	private String cbd;
	private String tag;
	private String order_by;
	private String version;

	private LocationClient locationClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mActivity = getActivity();
		// One location client for the fragment's life; onDestroy stops it.
		getLocation();

		// Action bar title, icon and gift menu are set only when the host is MainActivity; any
		// other host gets none of them.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setActionBarTitle(R.string.user_zone_store);
			((MainActivity) mActivity).setActionViewLayoutVisible(true);
			((MainActivity) mActivity).setMenuCountVisible(false);
			((MainActivity) mActivity).setMenuIcon(R.drawable.menu_gift);
			((MainActivity) mActivity).addPopuMenu(R.menu.gifts_menu);
			((MainActivity) mActivity).setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_view_gift:
						((MainActivity) mActivity).switchToPanel(4, "");
						break;
					case R.id.menu_exchange_gift:
						// Exchanging a gift needs a signed-in member; otherwise login starts with
						// request code 8, which onActivityResult sends to its default branch.
						MemberService ms = new MemberService();
						if (!ms.isSignIn()) {
							Toast.makeText(mActivity, R.string.msg_login_first, Toast.LENGTH_SHORT).show();
							Intent loginIntent = new Intent(mActivity, LoginActivity.class);
							loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
							startActivityForResult(loginIntent, 8);
							break;
						}

						Intent usingGiftIntent = new Intent(mActivity, UsingGiftActivity.class);
						// Request code 800 is the one onActivityResult acts on.
						startActivityForResult(usingGiftIntent, 800);
						break;
					}

					return true;
				}

			});
		}

		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindowHeight = (dm.heightPixels - UIUtils.dip2px(mActivity, 50)) / 2;// action bar height: 50dp
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_gift_shop, null);
		// A new view has new filter menus, which the next answer builds.
		executeTimes = 0;

		rtlChoice = (RelativeLayout) rootView.findViewById(R.id.rtl_choice);
		rtlChoice.setOnClickListener(this);
		popupChoice = (PopUpMenu) rootView.findViewById(R.id.popup_choice);
		txtChoice = (TextView) rootView.findViewById(R.id.text_choice);

		rtlAll = (RelativeLayout) rootView.findViewById(R.id.rtl_all);
		rtlAll.setOnClickListener(this);
		popupAll = (PopUpMenu) rootView.findViewById(R.id.pop_all);
		txtAll = (TextView) rootView.findViewById(R.id.text_all);

		rtlSmart = (RelativeLayout) rootView.findViewById(R.id.rtl_smart);
		rtlSmart.setOnClickListener(this);
		popupSmart = (PopUpMenu) rootView.findViewById(R.id.pop_smart);
		txtSmart = (TextView) rootView.findViewById(R.id.text_smart);

		storeRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_store);
		storeGridView = storeRefreshGridView.getRefreshableView();
		initGrid(storeRefreshGridView);

		new StoreListTask(true).execute();

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 800 with RESULT_OK does anything: every extra of the returned intent is copied
		// to ChooseGiftActivity, so on that path data must not be null.
		switch (requestCode) {
		case 800:
			if (resultCode == Activity.RESULT_OK) {
				Intent chooseGiftIntent = new Intent(mActivity, ChooseGiftActivity.class);
				chooseGiftIntent.putExtras(data.getExtras());
				startActivity(chooseGiftIntent);
			}
			break;
		default:
			break;
		}
	};

	/**
	 * 关闭所有已打开的PopupMenu窗口
	 */
	public void closeOpenedWindow() {
		// Reads the popup fields set in onCreateView, so it must not be called before the view
		// exists.
		if (popupChoice.getPopupWindow() != null) {
			popupChoice.getPopupWindow().dismiss();
		}

		if (popupAll.getPopupWindow() != null) {
			popupAll.getPopupWindow().dismiss();
		}

		if (popupSmart.getPopupWindow() != null) {
			popupSmart.getPopupWindow().dismiss();
		}
	}

	/**
	 * 通过百度地图获取地理位置。
	 */
	private void getLocation() {

		// Called from onCreate, so getActivity already returns the host here.
		locationClient = new LocationClient(getActivity()); // 声明LocationClient类

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType(getString(R.string.baidumap_coordinate_type)); // 设置坐标类型
		option.setProdName(getString(R.string.app_name)); // 设置产品线名称
		// The refresh rate resource is parsed as an int; a non-numeric value throws
		// NumberFormatException out of onCreate.
		option.setScanSpan(Integer.valueOf(getString(R.string.baidumap_loacation_refresh_rate))); // 定位刷新频率
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored, so the last known coordinates stay in use.
				if (location != null) {
					lat = String.valueOf(location.getLatitude());
					lng = String.valueOf(location.getLongitude());
				}
			}
		});
		if (locationClient != null) {
			locationClient.start(); // 启动定位服务
			locationClient.requestLocation(); // 发起定位请求
		}
	}

	private void initGrid(PullToRefreshGridView refreshGrid) {
		TextView tv = new TextView(mActivity);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.msg_store_no_data));
		refreshGrid.setEmptyView(tv);

		refreshGrid.setOnRefreshListener(new OnStoreRefreshListener2());
		storeGridView.setOnItemClickListener(new OnStoreItemClickListener());
		storeAdapter = new StoreListAdapter(mActivity);
		// An empty list is set at once so that onPostExecute can add to getList() without a null
		// check on the first page.
		storeAdapter.setList(new ArrayList<Store>());
		storeGridView.setAdapter(storeAdapter);

		// The (true, false) proxy labels the pull-down header; the (false, true) proxy below
		// labels the pull-up footer.
		ILoadingLayout startLabels = refreshGrid.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_load_more));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.pull_down_loading));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.pull_down_release));// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = refreshGrid.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_load_more));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.pull_up_loading));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.pull_up_release));// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();

		// The client is stopped and dropped only if it was started; a client that never started is
		// left as it is.
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
				locationClient = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rtl_choice:
			popupChoice.toggle();
			break;
		case R.id.rtl_all:
			popupAll.toggle();
			break;
		case R.id.rtl_smart:
			popupSmart.toggle();
			break;
		}

	}

	/**
	 * Each dropdown's items come from the JSON text of one key in filter, so a missing "cbd",
	 * "tags" or "order_by" key makes get return null and throws NullPointerException. The first
	 * two menus have two levels (parents with children), and the sort menu is one flat child list.
	 * Every pick stores a filter field and starts StoreListTask(true), which resets to page 1.
	 */
	public void initialFilter(JsonNode filter) {
		String neighbor = filter.get("cbd").toString();
		List<PopUpMenuParent> neighborhoodDataListLeft = new ArrayList<PopUpMenuParent>();
		neighborhoodDataListLeft = StringUtils.ConvertToMenuParent(neighbor, false, null, txtChoice);

		String all = filter.get("tags").toString();
		List<PopUpMenuParent> allDataListLeft = new ArrayList<PopUpMenuParent>();
		allDataListLeft = StringUtils.ConvertToMenuParent(all, false, null, txtAll);

		String smart = filter.get("order_by").toString();
		List<PopUpMenuChild> smartDataListLeft = new ArrayList<PopUpMenuChild>();
		smartDataListLeft = StringUtils.ConvertToMenuChild(smart, true, txtSmart);

		popupChoice.init(rtlChoice, popupWindowHeight, true, neighborhoodDataListLeft, null);
		// Opening one menu unchecks the other two, so at most one dropdown is checked at a time.
		popupChoice.setOnMenuCheckedChangedListener(new PopUpMenu.OnMenuCheckedChangedListener() {
			@Override
			public void menuCheckedChanged(boolean checked) {
				if (checked) {
					popupAll.setChecked(false);
					popupSmart.setChecked(false);
				}
			}
		});
		popupChoice.getPopUpMenuParentAdapter().setOnItemClickListener(new PopUpMenuParentAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuParent item, boolean hasChild, int selectedPositon) {
				// A parent that has children selects nothing here, and a leaf parent counts only
				// while its window is showing.
				if (!hasChild) {
					if (popupChoice.getPopupWindow() != null && popupChoice.getPopupWindow().isShowing()) {
						popupChoice.getPopupWindow().dismiss();
						popupChoice.setPrePosition(selectedPositon);
						txtChoice.setText(item.getItemName());

						cbd = item.getItemName();
						new StoreListTask(true).execute();
					}
				}
			}
		});
		popupChoice.getPopUpMenuParentAdapter().setOnChildItemClickListener(new PopUpMenuChildAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuChild item, int parentPosition) {
				// Unlike a leaf parent, a child pick applies even if the window is no longer
				// showing.
				if (popupChoice.getPopupWindow() != null && popupChoice.getPopupWindow().isShowing()) {
					popupChoice.getPopupWindow().dismiss();
				}
				popupChoice.setPrePosition(parentPosition);
				txtChoice.setText(item.getItemName());

				cbd = item.getItemName();
				new StoreListTask(true).execute();
			}
		});

		popupAll.init(rtlAll, popupWindowHeight, true, allDataListLeft, null);
		popupAll.setOnMenuCheckedChangedListener(new PopUpMenu.OnMenuCheckedChangedListener() {
			@Override
			public void menuCheckedChanged(boolean checked) {
				if (checked) {
					popupChoice.setChecked(false);
					popupSmart.setChecked(false);
				}
			}
		});
		popupAll.getPopUpMenuParentAdapter().setOnItemClickListener(new PopUpMenuParentAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuParent item, boolean hasChild, int selectedPositon) {
				if (!hasChild) {
					if (popupAll.getPopupWindow() != null && popupAll.getPopupWindow().isShowing()) {
						popupAll.getPopupWindow().dismiss();
						popupAll.setPrePosition(selectedPositon);
						txtAll.setText(item.getItemName());

						tag = item.getItemName();
						new StoreListTask(true).execute();
					}
				}
			}
		});
		popupAll.getPopUpMenuParentAdapter().setOnChildItemClickListener(new PopUpMenuChildAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuChild item, int parentPosition) {
				if (popupAll.getPopupWindow() != null && popupAll.getPopupWindow().isShowing()) {
					popupAll.getPopupWindow().dismiss();
				}
				popupAll.setPrePosition(parentPosition);
				txtAll.setText(item.getItemName());

				tag = item.getItemName();
				new StoreListTask(true).execute();
			}
		});

		// false with a null parent list makes this a single-level menu, so clicks come through
		// getPopUpMenuChildAdapter rather than the parent adapter.
		popupSmart.init(rtlSmart, popupWindowHeight, false, null, smartDataListLeft);
		popupSmart.setOnMenuCheckedChangedListener(new PopUpMenu.OnMenuCheckedChangedListener() {
			@Override
			public void menuCheckedChanged(boolean checked) {
				if (checked) {
					popupChoice.setChecked(false);
					popupAll.setChecked(false);
				}
			}
		});
		popupSmart.getPopUpMenuChildAdapter().setOnItemClickListener(new PopUpMenuChildAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuChild item, int parentPosition) {
				if (popupSmart.getPopupWindow() != null && popupSmart.getPopupWindow().isShowing()) {
					popupSmart.getPopupWindow().dismiss();
					txtSmart.setText(item.getItemName());

					// The sort sends the item's value, while cbd and tag send the shown item name.
					order_by = item.getItemValue();

					// version is filled only here, so requests made before any sort choice send
					// null for it.
					version = getVersion();
					new StoreListTask(true).execute();
				}
			}

			// Returns the installed versionName; on any exception it returns the text of
			// msg_more_not_found in its place.
			public String getVersion() {
				String version = "";
				try {
					PackageManager manager = mActivity.getPackageManager();
					PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
					version = info.versionName;
				} catch (Exception e) {
					e.printStackTrace();
					version = mActivity.getString(R.string.msg_more_not_found);
				}
				return version;
			}
		});
	}

	private class OnStoreItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// position indexes the adapter's own list, and only the store's vid goes to the detail
			// screen.
			StoreListAdapter adapter = (StoreListAdapter) adapterView.getAdapter();
			Store selected = adapter.getList().get(position);
			Intent detailIntent = new Intent(mActivity, StoreDetailActivity.class);
			detailIntent.putExtra("vid", selected.getVid());
			startActivity(detailIntent);
		}
	}

	private class OnStoreRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<GridView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Page 1 with isFirstLoad false gives no dialog, but onPostExecute still replaces the
			// list because the page is 1.
			currentStorePage = 1;
			new StoreListTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// For example, page 3 becomes 4 here; if the answer fails, onPostExecute sets it back
			// to 3.
			currentStorePage++;
			new StoreListTask(false).execute();
		}
	}

	private class StoreListTask extends AsyncTask<String, ApiResult, ApiResult> {
		/**
		 * True for the view's first load and for every filter change: these show a dialog and
		 * restart at page 1.
		 */
		private boolean isFirstLoad = false;
		private StoreService mStoreService = new StoreService();

		/**
		 * The boxed flag is unboxed on assignment, so passing null throws NullPointerException.
		 */
		public StoreListTask(Boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			// Act like a processing dialog
			if (isFirstLoad) {
				// Only first loads show a blocking dialog; pull refreshes rely on the grid's own
				// loading header. A first load, or a new filter, starts from page 1.
				currentStorePage = 1;
				// Kept in a field so that onPostExecute can dismiss it whichever task showed it.
				progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_store_list_loading));
			}
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			// Runs off the main thread and reads the shared fields as they are when it starts.
			return mStoreService.getStoreList(cbd, tag, order_by, lat, lng, currentStorePage, version);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result != null) {
				String status = result.getStatus();
				// A null status would throw NullPointerException in this string switch; "0" is a
				// failure with a server message, "1" carries data, and other values fall to the
				// default branch.
				switch (status) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
					// Undoes the pull-up increment so the same page is asked for again next time.
					if (currentStorePage > 1) {
						currentStorePage--;
					}
					storeRefreshGridView.onRefreshComplete();
					return;
				case "1":
					// data holds "stores" and "filter" ("cbd", "tags", "order_by")
					JsonNode rootJsonNode = result.getData();
					// Success with no data or an empty object clears the grid and leaves the
					// filter menus unbuilt.
					if (rootJsonNode != null && rootJsonNode.size() > 0) {
						String content = rootJsonNode.get("stores").toString();
						JsonNode filter = rootJsonNode.get("filter");

						// Load store list
						if (storeAdapter.getList() == null || currentStorePage == 1 || isFirstLoad) {
							storeAdapter.setList(new ArrayList<Store>());
						}
						List<Store> tempStores = JsonHelper.convert(content, new TypeReference<List<Store>>() {
						});
						storeAdapter.getList().addAll(tempStores);
						storeAdapter.notifyDataSetChanged();

						// Load filter menu for the first time.
						if (executeTimes == 0) {
							executeTimes++;
							initialFilter(filter);
						}
					} else {
						storeAdapter.setList(new ArrayList<Store>());
						storeAdapter.notifyDataSetChanged();
					}
					storeRefreshGridView.onRefreshComplete();
					return;
				default:
					break;
				}
				// Any other status leaves the rows and the page unchanged, and only a pull refresh
				// is told to stop its loading indicator.
				if (!isFirstLoad && storeRefreshGridView != null) {
					storeRefreshGridView.onRefreshComplete();
				}
			} else {
				// A null result means the call gave no answer; the page rolls back as it does for
				// status "0".
				Toast.makeText(mActivity, R.string.msg_store_load_failed, Toast.LENGTH_SHORT).show();
				if (currentStorePage > 1) {
					currentStorePage--;
				}
				storeRefreshGridView.onRefreshComplete();
			}

		}
	}

}
