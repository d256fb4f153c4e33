/*
 * Shows a paged grid of gifts that the user narrows with three drop-down filters: business
 * district (cbd), tag and sort order. onCreate starts a location client whose listener fills lat
 * and lng. onCreateView wires the filter headers and the grid, then runs the first GiftListTask.
 * Each task sends the current filters, coordinates and currentGiftPage to GiftService. The first
 * successful answer after a view is created also builds the three filter menus from its "filter"
 * node. Picking a menu item updates one filter field and reloads page 1. Pulling down reloads page
 * 1, pulling up fetches the next page, and a failed load moves the page counter back.
 */
package com.alrodex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.alrodex.JsonHelper;
import com.alrodex.R;
import com.alrodex.activity.ChooseGiftActivity;
import com.alrodex.activity.GiftDetailActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.activity.SearchGiftActivity;
import com.alrodex.adapter.GiftListAdapter;
import com.alrodex.adapter.PopUpMenuChildAdapter;
import com.alrodex.adapter.PopUpMenuParentAdapter;
import com.alrodex.models.ApiResult;
import com.alrodex.models.DefaultMenu;
import com.alrodex.models.GiftList;
import com.alrodex.models.PopUpMenuChild;
import com.alrodex.models.PopUpMenuParent;
import com.alrodex.services.GiftService;
import com.alrodex.utils.StringUtils;
import com.alrodex.utils.UIUtils;
import com.alrodex.views.PopUpMenu;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ChooseGiftFragment extends Fragment implements View.OnClickListener {

	/**
	 * Written by the location listener; both stay null until the first fix arrives, and requests
	 * sent before then carry null coordinates.
	 */
	private String lat;
	private String lng;
	/**
	 * cbd and tag hold the display name of the chosen menu item; tag can also be preset from the
	 * fragment's "tag" argument.
	 */
	private String cbd;
	private String tag;
	private Activity mActivity;

	private DisplayMetrics dm;
	/**
	 * Height passed to every PopUpMenu.init; computed once in onCreate.
	 */
	private int popupWindowHeight;

	private PopUpMenu popupChoice;
	private TextView txtChoice;
	private RelativeLayout rtlChoice;
	private PopUpMenu popupAll;
	private TextView txtAll;
	private RelativeLayout rtlAll;
	private PopUpMenu popupSmart;
	private TextView txtSmart;
	private RelativeLayout rtlSmart;

	/**
	 * Unlike cbd and tag, this holds the chosen item's value, not its name.
	 */
	private String order_by;
	/**
	 * 1-based page sent with every request; pull-up raises it before loading, and a failed load
	 * lowers it again.
	 */
	private int currentGiftPage = 1;
	private GridView giftGridView;
	private GiftListAdapter giftAdapter;
	private PullToRefreshGridView giftRefreshGridView;

	private ProgressDialog progressDialog;
	static final int MENU_SET_MODE = 0;
	/**
	 * Zero means the filter menus for the current view have not been built yet; the first
	 * successful answer sets it to 1.
	 */
	private int executeTimes = 0;

	// 定位客户端
	private LocationClient locationClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		mActivity = getActivity();
		// One location client for the fragment's life; onDestroy stops it.
		getLocation();
		// Action bar setup only applies when the host is MainActivity; other hosts skip it.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setActionBarTitle(R.string.user_zone_pick);
			((MainActivity) mActivity).setActionViewLayoutVisible(true);
			((MainActivity) mActivity).setMenuCountVisible(false);
			((MainActivity) mActivity).setMenuIcon(R.drawable.search_icon);
			((MainActivity) mActivity).setActionViewClickListioner(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent searchIntent = new Intent(mActivity, SearchGiftActivity.class);
					startActivity(searchIntent);
				}
			});
		}

		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division, e.g. a 1920 px tall screen and 150 px from UIUtils.dip2px for 50 give
		// (1920 - 150) / 2 = 885.
		popupWindowHeight = (dm.heightPixels - UIUtils.dip2px(mActivity, 50)) / 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 800 with RESULT_OK forwards the returned extras unchanged to
		// ChooseGiftActivity.
		case 800:
			if (resultCode == Activity.RESULT_OK) {
				Intent chooseGiftIntent = new Intent(mActivity, ChooseGiftActivity.class);
				chooseGiftIntent.putExtras(data.getExtras());
				startActivity(chooseGiftIntent);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_choose_gift, null);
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

		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments Bundle; a non-empty "tag" presets the tag filter and its header text.
		if (!StringUtils.IsNullOrEmpty(getArguments().getString("tag"))) {
			tag = getArguments().getString("tag");
			txtAll.setText(tag);
		}

		giftRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_gift);
		giftGridView = giftRefreshGridView.getRefreshableView();
		// initGrid uses the giftGridView field, so the assignment above must come first.
		initGrid(giftRefreshGridView);

		// 加载第一页礼品列表
		GiftListTask giftListTask = new GiftListTask(true);
		giftListTask.execute();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a started client is stopped; the field is cleared so it is not stopped twice.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop(); // 退出时销毁定位
			locationClient = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Each header only toggles its own menu; keeping one menu open at a time is handled by the
		// checked listeners set in initialFilter.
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
	 * Dismisses the popup window of each menu that has one; menus without a window are skipped.
	 */
	public void closeOpenedWindow() {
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

	private void getLocation() {
		// 实例化定位服务，LocationClient类必须在主线程中声明
		locationClient = new LocationClient(getActivity());
		// 需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType(getString(R.string.baidumap_coordinate_type)); // 设置坐标类型
		// 设置产品线名称。服务器通过该短串区分不同的客户端。
		option.setProdName(getString(R.string.app_name));
		// Integer.valueOf throws NumberFormatException if the refresh-rate resource is not a plain
		// integer string.
		option.setScanSpan(Integer.valueOf(getString(R.string.baidumap_loacation_refresh_rate))); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		locationClient.setLocOption(option);
		// 注册位置监听器，定位结果将通过该监听器返回，可以注册多个监听器接收同一个定位结果。
		// 定位结果包括定位时间、经纬度、精度、定位类型、网络类型等信息。定位结果通过BDLocationListener异步返回。
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location leaves the previous coordinates in place.
				if (location != null) {
					// 在该函数中可以对定位返回的数据进行处理。定位结果可以由参数中的BDLocation类对象获取到。
					lat = String.valueOf(location.getLatitude());
					lng = String.valueOf(location.getLongitude());
				}
			}
		});
		if (locationClient != null) {
			// 调用start方法，启动定位服务，而定位结果可通过BDLocationListener异步返回。
			locationClient.start();
			locationClient.requestLocation(); // 通过其他方式发起对位置的检索，该方式不影响已经开启的自动定位功能。
		}
	}

	/**
	 * 初始化Grid, 设置OnRefreshListener2，通过方法回调实现下拉刷新和加载更多数据的请求与接收
	 * 
	 * @param refreshGridView
	 */
	private void initGrid(PullToRefreshGridView refreshGridView) {
		TextView tv = new TextView(mActivity);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.msg_gift_no_data));
		// Shown by the grid whenever the adapter has no items.
		refreshGridView.setEmptyView(tv);

		// 使用OnRefreshListener2 分别监听上拉和下拉的刷新
		refreshGridView.setOnRefreshListener(new OnGiftRefreshListener2());
		giftGridView.setOnItemClickListener(new OnGiftItemClickListener());

		giftAdapter = new GiftListAdapter(mActivity);
		// The adapter starts with an empty list so later loads can append to getList() directly.
		giftAdapter.setList(new ArrayList<GiftList>());
		giftGridView.setAdapter(giftAdapter);
		// 设置刷新Item的初始文本，start表示下拉，end表示上拉
		ILoadingLayout startLabels = refreshGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_load_more));// 刚下拉时
		startLabels.setRefreshingLabel(getString(R.string.pull_down_loading));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.pull_down_release));// 下拉达到一定距离时
		ILoadingLayout endLabels = refreshGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_load_more));// 刚上拉时
		endLabels.setRefreshingLabel(getString(R.string.pull_up_loading));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.pull_up_release));// 上拉达到一定距离时
	}

	/**
	 * Builds the three filter menus from the server's filter node and installs their listeners.
	 * The node must contain "cbd", "tags" and "order_by", because each get(...) result is
	 * dereferenced. Each one is turned back into JSON text for StringUtils.
	 */
	public void initialFilter(JsonNode filter) {
		// cbd: 商圈列表/ tags: 标签列表/ order_by: 排序列表
		String neighbor = filter.get("cbd").toString();
		List<PopUpMenuParent> neighborhoodDataListLeft = new ArrayList<PopUpMenuParent>();
		neighborhoodDataListLeft = StringUtils.ConvertToMenuParent(neighbor, false, null, txtChoice);

		String all = filter.get("tags").toString();
		List<PopUpMenuParent> allDataListLeft;
		DefaultMenu allDefaultMenu = new DefaultMenu();
		// With no preset tag, txtAll is passed so the converter can use it for the header. With a
		// tag, the header text was already set in onCreateView, and the tag is handed over through
		// allDefaultMenu, whose parent position is read back before popupAll.init.
		if (TextUtils.isEmpty(tag)) {
			allDataListLeft = StringUtils.ConvertToMenuParent(all, false, allDefaultMenu, txtAll);
		} else {
			allDefaultMenu.setChildString(tag);
			allDataListLeft = StringUtils.ConvertToMenuParent(all, false, allDefaultMenu, null);
		}

		String smart = filter.get("order_by").toString();
		List<PopUpMenuChild> smartDataListLeft = new ArrayList<PopUpMenuChild>();
		smartDataListLeft = StringUtils.ConvertToMenuChild(smart, true, txtSmart);

		// The district and tag menus are built from parent lists and passed true; the sort menu
		// below takes a flat child list and false.
		popupChoice.init(rtlChoice, popupWindowHeight, true, neighborhoodDataListLeft, null);
		// Opening one menu unchecks the other two, so only one filter header is checked at a time.
		popupChoice.setOnMenuCheckedChangedListener(new PopUpMenu.OnMenuCheckedChangedListener() {
			@Override
			public void menuCheckedChanged(boolean isChecked) {
				if (isChecked) {
					popupAll.setChecked(false);
					popupSmart.setChecked(false);
				}
			}
		});
		popupChoice.getPopUpMenuParentAdapter().setOnItemClickListener(new PopUpMenuParentAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuParent selectedParent, boolean hasChild, int selectedPositon) {
				// A parent with children only expands; a childless parent is selected directly.
				// This happens only while its window is showing, otherwise the click changes
				// nothing.
				if (!hasChild) {
					if (popupChoice.getPopupWindow() != null && popupChoice.getPopupWindow().isShowing()) {
						popupChoice.getPopupWindow().dismiss();
						popupChoice.setPrePosition(selectedPositon);
						txtChoice.setText(selectedParent.getItemName());
						cbd = selectedParent.getItemName();
						new GiftListTask(true).execute();
					}
				}
			}
		});
		popupChoice.getPopUpMenuParentAdapter().setOnChildItemClickListener(new PopUpMenuChildAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuChild selectedChild, int parentPosition) {
				// Unlike a parent click, a child click is applied even if the window is not
				// showing; dismissing is the only step guarded by the check.
				if (popupChoice.getPopupWindow() != null && popupChoice.getPopupWindow().isShowing()) {
					popupChoice.getPopupWindow().dismiss();
				}
				popupChoice.setPrePosition(parentPosition);
				txtChoice.setText(selectedChild.getItemName());
				cbd = selectedChild.getItemName();
				// Any filter change reloads from page 1 with the dialog, through
				// GiftListTask(true).
				new GiftListTask(true).execute();
			}
		});

		// Only a position above 0 is preset, and it must be set before init; position 0 is left to
		// the menu's own default.
		if (allDefaultMenu.getParentPosition() > 0) {
			popupAll.setPrePosition(allDefaultMenu.getParentPosition());
		}
		popupAll.init(rtlAll, popupWindowHeight, true, allDataListLeft, null);
		popupAll.setOnMenuCheckedChangedListener(new PopUpMenu.OnMenuCheckedChangedListener() {
			@Override
			public void menuCheckedChanged(boolean isChecked) {
				if (isChecked) {
					popupChoice.setChecked(false);
					popupSmart.setChecked(false);
				}
			}
		});
		popupAll.getPopUpMenuParentAdapter().setOnItemClickListener(new PopUpMenuParentAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuParent selectedParent, boolean hasChild, int selectedPositon) {
				if (!hasChild) {
					if (popupAll.getPopupWindow() != null && popupAll.getPopupWindow().isShowing()) {
						popupAll.getPopupWindow().dismiss();
						popupAll.setPrePosition(selectedPositon);
						txtAll.setText(selectedParent.getItemName());
						tag = selectedParent.getItemName();
						new GiftListTask(true).execute();
					}
				}
			}
		});
		popupAll.getPopUpMenuParentAdapter().setOnChildItemClickListener(new PopUpMenuChildAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuChild selectedChild, int parentPosition) {
				if (popupAll.getPopupWindow() != null && popupAll.getPopupWindow().isShowing()) {
					popupAll.getPopupWindow().dismiss();
				}
				popupAll.setPrePosition(parentPosition);
				txtAll.setText(selectedChild.getItemName());
				tag = selectedChild.getItemName();
				new GiftListTask(true).execute();
			}
		});

		popupSmart.init(rtlSmart, popupWindowHeight, false, null, smartDataListLeft);
		popupSmart.setOnMenuCheckedChangedListener(new PopUpMenu.OnMenuCheckedChangedListener() {
			@Override
			public void menuCheckedChanged(boolean isChecked) {
				if (isChecked) {
					popupChoice.setChecked(false);
					popupAll.setChecked(false);
				}
			}
		});
		popupSmart.getPopUpMenuChildAdapter().setOnItemClickListener(new PopUpMenuChildAdapter.OnItemClickListener() {
			@Override
			public void ItemClick(PopUpMenuChild selectedChild, int parentPosition) {
				if (popupSmart.getPopupWindow() != null && popupSmart.getPopupWindow().isShowing()) {
					popupSmart.getPopupWindow().dismiss();
					txtSmart.setText(selectedChild.getItemName());
					// The sort filter sends the item's value, while its name goes to the header
					// text.
					order_by = selectedChild.getItemValue();
					new GiftListTask(true).execute();
				}
			}
		});
	}

	/**
	 * 异步加载商品
	 */
	private class GiftListTask extends AsyncTask<String, ApiResult, ApiResult> {

		private GiftService giftService;
		/**
		 * Chooses between a page-1 load with a dialog and a silent pull load that keeps the page
		 * set by the refresh listener.
		 */
		private boolean isFirstLoad;

		public GiftListTask(Boolean isFirstLoad) {
			giftService = new GiftService();
			this.isFirstLoad = isFirstLoad;
		}

		/**
		 * 该方法运行在UI线程中，可以对UI进行设置
		 */
		@Override
		protected void onPreExecute() {
			// Only loads started with isFirstLoad show a blocking dialog. Pull refreshes rely on
			// the grid's own indicator. A first load, or a new filter, starts from page 1.
			if (isFirstLoad) {
				currentGiftPage = 1;
				// Kept in a field so onPostExecute can dismiss it.
				progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_gift_list_loading));
			}
		}

		/**
		 * 运行在后台线程中，请求礼品列表
		 */
		@Override
		protected ApiResult doInBackground(String... params) {
			// Runs on a background thread and reads the fragment's filter, coordinate and page
			// fields as they are at that moment.
			return this.giftService.getGiftList(cbd, tag, order_by, lat, lng, currentGiftPage);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			// Runs for every load, including pull loads, where it reaches the dialog left from the
			// last first load.
			if (progressDialog != null)
				progressDialog.dismiss();

				// Only the dismiss call belongs to the preceding if; the result handling below
				// always runs.
				if (result != null) {
					// Status "1" is success and "0" is a failure carrying a server message; any
					// other status string matches no case and the answer is ignored.
					switch (result.getStatus()) {
					case "1":
						JsonNode rootJsonNode = result.getData();
						System.out.println(rootJsonNode);
						List<GiftList> tempGifts = null;
						// An empty or missing data node leaves tempGifts null, so the list stays
						// as it was and only the refresh ends.
						if (rootJsonNode != null && rootJsonNode.size() > 0) {
							String content = rootJsonNode.get("gifts").toString();
							JsonNode filter = rootJsonNode.get("filter");

							// Page 1 replaces the list and later pages append, e.g. 20 items on
							// page 1 and then 20 on page 2 leave 40 in the grid.
							if (giftAdapter.getList() == null || currentGiftPage == 1) {
								giftAdapter.setList(new ArrayList<GiftList>());
							}
							tempGifts = JsonHelper.convert(content, new TypeReference<List<GiftList>>() {
							});
							
							// 初始化筛选
							if (executeTimes == 0) {
								executeTimes++;
								initialFilter(filter);
							}
						}

						// 装载数据
						if (tempGifts != null) {
							giftAdapter.getList().addAll(tempGifts);
						}
						giftAdapter.notifyDataSetChanged();
						giftRefreshGridView.onRefreshComplete();
						break;
					case "0":
						Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
						// Rolling back means the next pull-up asks for the same page again, e.g. a
						// failed page 3 leaves the counter at 2.
						if (currentGiftPage > 1)
							currentGiftPage--;
						giftRefreshGridView.onRefreshComplete();
						break;
					}
				} else {
					Toast.makeText(mActivity, R.string.msg_gift_load_failed, Toast.LENGTH_SHORT).show();
					if (currentGiftPage > 1)
						currentGiftPage--;
					giftRefreshGridView.onRefreshComplete();
				}
		}
	}

	private class OnGiftItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * 点击礼品时打开礼品详情
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			GiftListAdapter giftListAdapter = (GiftListAdapter) adapterView.getAdapter();
			// position indexes the adapter's own list, so the clicked cell maps straight to its
			// GiftList.
			GiftList selectedGift = giftListAdapter.getList().get(position);
			Intent intent = new Intent();
			intent.putExtra("gift_id", selectedGift.getGift_id());
			intent.setClass(mActivity, GiftDetailActivity.class);
			startActivity(intent);
		}
	}

	private class OnGiftRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<GridView> {
		/**
		 * 下拉时触发
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull loads pass false, so onPreExecute does not reset the page; it is reset here
			// instead.
			currentGiftPage = 1;
			new GiftListTask(false).execute();
		}

		/**
		 * 上拉时触发
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Raised before the request; onPostExecute lowers it again if the load fails.
			currentGiftPage++;
			new GiftListTask(false).execute();
		}
	}

	/**
	 * When the fragment becomes visible, calls super.onResume() and then asks XGPushManager
	 * whether a push notification click opened the activity.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			super.onResume(); // 为了正常的页面生命周期
			// 取得XGPushClickedResult
			XGPushClickedResult click = XGPushManager.onActivityStarted(getActivity());

			if (click != null) { // 判断是否来自信鸽的打开方式
				// 获取自定义key-value
				String customContent = click.getCustomContent();
				if (customContent != null && customContent.length() != 0) {
					try {
						// The custom content must be a JSON object; getString throws JSONException
						// when the "URL" key is missing, and the catch below only prints it.
						JSONObject customJson = new JSONObject(customContent);
						// URL为前台配置的key
						String giftId = customJson.getString("URL");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
