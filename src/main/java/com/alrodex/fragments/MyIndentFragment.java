/*
 * Shows the signed-in user's orders in four tabbed pull-to-refresh grids: all, unpaid, paid, and
 * gifts given to others. Each tab keeps its own page counter, adapter and background task, and a
 * tab's grid is built only on first use, through initGrid. Every load task reads its tab's page
 * counter in doInBackground and then replaces or appends the adapter list depending on whether
 * that page is 1. The tasks share one progressDialog field, and login and voucher results come
 * back through onActivityResult with request codes 8 and 800. Given gifts can open gift details or
 * be shared to WeChat once the server returns a share URL.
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.wechat.friends.Wechat;

import com.torviro.view.ILoadingLayout;
import com.torviro.view.PullToRefreshBase;
import com.torviro.view.PullToRefreshGridView;
import com.alrodex.R;
import com.alrodex.activity.ChooseGiftActivity;
import com.alrodex.activity.FeedbackActivity;
import com.alrodex.activity.GiftDetailActivity;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.activity.UsingGiftActivity;
import com.alrodex.adapter.GivenGiftAdapter;
import com.alrodex.adapter.MyIndentAdapter;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.AppMore;
import com.alrodex.models.GivenGift;
import com.alrodex.models.MyIndent;
import com.alrodex.services.AppMoreService;
import com.alrodex.services.GiftService;
import com.alrodex.services.IndentService;
import com.alrodex.services.MemberService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单Fragement
 * 
 */
public class MyIndentFragment extends Fragment implements View.OnClickListener {
	/**
	 * The values 0 to 2 also serve as the order-type argument to IndentService.getMyIndent for the
	 * three order tabs. The given tab's 3 is used only to pick a branch here, because its data
	 * comes from GiftService.
	 */
	private static final int CURRENT_TAB_ALL = 0;
	private static final int CURRENT_TAB_UNPAID = 1;
	private static final int CURRENT_TAB_PAID = 2;
	private static final int CURRENT_TAB_GIVEN = 3;
	private Activity mActivity;
	private Button allIndentButton;
	private Button unpaidIndentButton;
	private Button paidIndentButton;
	private Button giveToOthersButton;
	private PullToRefreshGridView allIndentRefreshGridView;
	private PullToRefreshGridView unpaidIndentRefreshGridView;
	private PullToRefreshGridView paidIndentRefreshGridView;
	private PullToRefreshGridView givenRefreshGridView;
	private GridView allIndentGridView;
	private GridView unpaidIndentGridView;
	private GridView paidIndentGridView;
	private GridView givenGridView;
	private MyIndentAdapter allIndentAdapter;
	private MyIndentAdapter unpaidIndentAdapter;
	private MyIndentAdapter paidIndentAdapter;
	private GivenGiftAdapter givenAdapter;
	/**
	 * Each page counter starts at 1, is set back to 1 by pull-down and goes up by one on pull-up
	 * before its task runs. Any failed load steps it back down but never below 1. For example,
	 * page 3 becomes 4 on pull-up, and a status "0" reply returns it to 3, so the next pull-up
	 * asks for page 4 again.
	 */
	private int currentAllIndentPage = 1;
	private int currentUnpaidIndentPage = 1;
	/**
	 * The unpaid, paid and given tabs are built lazily: each flag lets onClick call initGrid once,
	 * on the first tap of that tab. The all tab has no flag because onCreateView or the login
	 * result builds it.
	 */
	private boolean isFirstUnpaid = true;
	private int currentPaidIndentPage = 1;
	private boolean isFirstPaid = true;
	private int currentGivenPage = 1;
	private boolean isFirstGiven = true;
	/**
	 * This starts as 0, which is CURRENT_TAB_ALL, and the item click listener reads it to decide
	 * which adapter type to cast to.
	 */
	private int currentTab;
	/**
	 * One dialog reference is shared by every task. A task that shows a dialog overwrites this
	 * field, and each onPostExecute dismisses whatever the field holds at that moment.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = getActivity();
		// The action bar title, menu icon and popup gift menu are set up only when the host is
		// MainActivity. Under any other host, the fragment shows its grids without this menu.
		if (mActivity instanceof MainActivity) {
			// 初始化window跟actionBar
			((MainActivity) mActivity).setActionBarTitle(R.string.user_zone_indent);// 我的订单标题
			((MainActivity) mActivity).setActionViewLayoutVisible(true);
			((MainActivity) mActivity).setMenuCountVisible(false);
			((MainActivity) mActivity).setMenuIcon(R.drawable.menu_gift);
			((MainActivity) mActivity).addPopuMenu(R.menu.gifts_menu);
			((MainActivity) mActivity)
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent;
							// Item ids other than the two handled here fall through, but the
							// method still returns true, so the click counts as consumed.
							switch (item.getItemId()) {
							case R.id.menu_view_gift:// 查看礼品
								((MainActivity) mActivity)
										.switchToPanel(4, ""); // 礼品坐标为4
								break;
							case R.id.menu_exchange_gift:// 使用兑换券
								intent = new Intent(mActivity,
										UsingGiftActivity.class);
								// The result comes back with request code 800, and
								// onActivityResult then forwards its extras to ChooseGiftActivity.
								startActivityForResult(intent, 800); // 使用兑换券
																		// requestCode
																		// 为800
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
		MemberService memberService = null;
		View mView = inflater
				.inflate(R.layout.fragment_main_my_indent, null);

		allIndentButton = (Button) mView
				.findViewById(R.id.btn_my_indent_all);
		allIndentButton.setOnClickListener(this);
		unpaidIndentButton = (Button) mView
				.findViewById(R.id.btn_my_indent_unpaid);
		unpaidIndentButton.setOnClickListener(this);
		paidIndentButton = (Button) mView
				.findViewById(R.id.btn_my_indent_paid);
		paidIndentButton.setOnClickListener(this);
		giveToOthersButton = (Button) mView
				.findViewById(R.id.btn_give_to_others);
		giveToOthersButton.setOnClickListener(this);
		allIndentRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.all_indent);
		allIndentGridView = allIndentRefreshGridView.getRefreshableView();
		unpaidIndentRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.unpaid_indent);
		unpaidIndentGridView = unpaidIndentRefreshGridView.getRefreshableView();
		paidIndentRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.paid_indent);
		paidIndentGridView = paidIndentRefreshGridView.getRefreshableView();
		givenRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.give_to_others);
		givenGridView = givenRefreshGridView.getRefreshableView();

		mView.findViewById(R.id.btn_instruction).setOnClickListener(this);

		memberService = new MemberService();
		// When no user is signed in, no grid is initialised here. The login screen is started with
		// request code 8 instead, and a RESULT_OK for that code later builds the all-orders tab in
		// onActivityResult.
		if (!memberService.isSignIn()) {// 判断用户是否有登录，没有登录出现提示
			Toast.makeText(mActivity, R.string.msg_login_first,
					Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			loginIntent.putExtra("LogoutOrFirstLogin",
					"LogoutOrFirstLogin");
			startActivityForResult(loginIntent, 8);
		} else {
			initGrid(allIndentRefreshGridView, CURRENT_TAB_ALL);
		}
		return mView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 8 and 800 with RESULT_OK cause any action. Cancelled results and any
		// other codes are ignored.
		switch (requestCode) {
		case 8:// 登录成功，初始化全部订单
			if (resultCode == Activity.RESULT_OK) {
				initGrid(allIndentRefreshGridView, CURRENT_TAB_ALL);
			}
			break;
		case 800:
			if (resultCode == Activity.RESULT_OK) {
				Intent chooseGiftIntent = new Intent(mActivity,
						ChooseGiftActivity.class);
				// All extras returned by the voucher screen are passed unchanged to the gift
				// chooser. This expects a non-null data intent whenever the result is RESULT_OK.
				chooseGiftIntent.putExtras(data.getExtras());
				startActivity(chooseGiftIntent);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// progressDialog is still null if no task has ever shown a dialog. The catch absorbs that
		// case, and also a dismiss on a window that has already gone.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * This callback is handed to GivenGiftAdapter in initGrid. Both handlers look up the gift
	 * through the clicked view's tag and do nothing when the tag is not a GivenGift.
	 */
	private GivenGiftAdapter.ClickCallBack mClickCallBack = new GivenGiftAdapter.ClickCallBack() {

		/**
		 * 点击分享至微信button
		 * 
		 * @param v
		 */
		@Override
		public void onWechatClick(View v) {
			if (v.getTag() instanceof GivenGift) {
				GivenGift mGivenGift = (GivenGift) v.getTag();
				// The share URL is fetched first; shareToWechat runs only if the server answers
				// with status "1".
				new GetWechatShareUrlTask(mGivenGift).execute();
			}
		}

		/**
		 * 点击查看礼品button
		 * 
		 * @param v
		 */
		@Override
		public void onViewGiftClick(View v) {
			if (v.getTag() instanceof GivenGift) {
				GivenGift mGivenGift = (GivenGift) v.getTag();
				Intent mIntent = new Intent();
				mIntent.putExtra("gift_id", mGivenGift.getGift_id());
				mIntent.setClass(mActivity, GiftDetailActivity.class);
				startActivity(mIntent);
			}
		}

	};

	/**
	 * 点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Each tab button gives its own button the pressed drawable and the others the normal one.
		// It shows its grid, hides the other three and records currentTab. The tab's first visit
		// also calls initGrid before the grid is shown.
		int id = v.getId();
		switch (id) {
		case R.id.btn_instruction:// 使用说明
			// The instruction button loads the tutorial address in the background and opens it in
			// FeedbackActivity.
			new MoreInfoTask().execute();
			break;
		case R.id.btn_my_indent_all:// 全部订单
			allIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_all_pressed));
			allIndentRefreshGridView.setVisibility(View.VISIBLE);
			unpaidIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_unused_normal));
			unpaidIndentRefreshGridView.setVisibility(View.GONE);
			paidIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_unused_normal));
			paidIndentRefreshGridView.setVisibility(View.GONE);
			giveToOthersButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_used_normal));
			givenRefreshGridView.setVisibility(View.GONE);
			// No initGrid call happens here, because the all tab was already built in onCreateView
			// or after login.
			currentTab = CURRENT_TAB_ALL;
			break;
		case R.id.btn_my_indent_unpaid:// 未付款订单
			// initGrid runs before the grid is made visible, so the grid already has its empty
			// view, adapter and first load under way when it appears.
			if (isFirstUnpaid) {
				initGrid(unpaidIndentRefreshGridView, CURRENT_TAB_UNPAID);
				isFirstUnpaid = false;
			}
			allIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_all_normal));
			allIndentRefreshGridView.setVisibility(View.GONE);
			unpaidIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_unused_pressed));
			unpaidIndentRefreshGridView.setVisibility(View.VISIBLE);
			paidIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_unused_normal));
			paidIndentRefreshGridView.setVisibility(View.GONE);
			giveToOthersButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_used_normal));
			givenRefreshGridView.setVisibility(View.GONE);
			currentTab = CURRENT_TAB_UNPAID;
			break;
		case R.id.btn_my_indent_paid:// 已付款订单
			if (isFirstPaid) {
				initGrid(paidIndentRefreshGridView, CURRENT_TAB_PAID);
				isFirstPaid = false;
			}
			allIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_all_normal));
			allIndentRefreshGridView.setVisibility(View.GONE);
			unpaidIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_unused_normal));
			unpaidIndentRefreshGridView.setVisibility(View.GONE);
			paidIndentButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_pressed));
			paidIndentRefreshGridView.setVisibility(View.VISIBLE);
			giveToOthersButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_used_normal));
			givenRefreshGridView.setVisibility(View.GONE);
			currentTab = CURRENT_TAB_PAID;
			break;
		case R.id.btn_give_to_others:// 赠与他人
			if (isFirstGiven) {
				initGrid(givenRefreshGridView, CURRENT_TAB_GIVEN);
				isFirstGiven = false;
			}
			allIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_all_normal));
			allIndentRefreshGridView.setVisibility(View.GONE);
			unpaidIndentButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_unused_normal));
			unpaidIndentRefreshGridView.setVisibility(View.GONE);
			paidIndentButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_normal));
			paidIndentRefreshGridView.setVisibility(View.GONE);
			currentTab = CURRENT_TAB_GIVEN;
			giveToOthersButton.setBackground(getResources().getDrawable(
					R.drawable.button_my_gift_used_pressed));
			givenRefreshGridView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * For the given tab, this sets the empty-view text, the refresh listener for both pull
	 * directions, the item click listener and a new adapter holding an empty list. It then starts
	 * the first page load with a progress dialog by passing true. Calling it again for the same
	 * tab replaces the adapter and loads whatever page the tab's counter currently holds.
	 */
	private void initGrid(PullToRefreshGridView refreshGridView, int tab) {
		TextView tv = new TextView(mActivity);
		tv.setGravity(Gravity.CENTER);
		switch (tab) {
		case CURRENT_TAB_ALL:// 全部订单
			tv.setText(getString(R.string.label_my_indent_all_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView
					.setOnRefreshListener(new OnAllIndentRefreshListener2());
			allIndentGridView.setOnItemClickListener(new OnIndentItemClickListener());
			allIndentAdapter = new MyIndentAdapter(mActivity);
			// Only the all-orders and unpaid adapters get a cancel listener; the paid adapter is
			// created without one. A successful cancel reloads the affected list from page 1.
			allIndentAdapter.setOnListenCancelOrder(new MyIndentAdapter.OnListenCancelOrder() {

				@Override
				public void cancelOrderSuccess() {
					// After a cancel, the all-orders list is loaded again from page 1 with a
					// progress dialog.
					currentAllIndentPage = 1;
					new GetAllMyIndentTask(true).execute();
				}
			});
			// The adapter starts with an empty list instead of null, so the empty view shows and
			// getList is usable before the first reply arrives.
			allIndentAdapter.setList(new ArrayList<MyIndent>());
			allIndentGridView.setAdapter(allIndentAdapter);
			new GetAllMyIndentTask(true).execute();
			break;
		case CURRENT_TAB_UNPAID:// 未付款订单
			tv.setText(getString(R.string.label_my_indent_unpaid_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView
					.setOnRefreshListener(new OnUnpaidIndentRefreshListener2());
			unpaidIndentGridView.setOnItemClickListener(new OnIndentItemClickListener());
			unpaidIndentAdapter = new MyIndentAdapter(mActivity);
			unpaidIndentAdapter.setOnListenCancelOrder(new MyIndentAdapter.OnListenCancelOrder() {

				@Override
				public void cancelOrderSuccess() {
					currentUnpaidIndentPage = 1;
					new GetUnpaidMyIndentTask(true).execute();
				}

			});
			unpaidIndentAdapter.setList(new ArrayList<MyIndent>());
			unpaidIndentGridView.setAdapter(unpaidIndentAdapter);
			new GetUnpaidMyIndentTask(true).execute();
			break;
		case CURRENT_TAB_PAID:// 已付款订单
			tv.setText(getString(R.string.label_my_indent_paid_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView
					.setOnRefreshListener(new OnPaidIndentRefreshListener2());
			paidIndentGridView.setOnItemClickListener(new OnIndentItemClickListener());
			paidIndentAdapter = new MyIndentAdapter(mActivity);
			paidIndentAdapter.setList(new ArrayList<MyIndent>());
			paidIndentGridView.setAdapter(paidIndentAdapter);
			new GetPaidMyIndentTask(true).execute();
			break;
		case CURRENT_TAB_GIVEN:// 赠与他人
			tv.setText(getString(R.string.label_give_to_others_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView
					.setOnRefreshListener(new OnGivenGiftRefreshListener2());
			givenGridView.setOnItemClickListener(new OnIndentItemClickListener());
			// The given-gift adapter receives mClickCallBack, which connects its per-item WeChat
			// and view-gift buttons to this fragment.
			givenAdapter = new GivenGiftAdapter(mActivity, mClickCallBack);
			givenAdapter.setList(new ArrayList<GivenGift>());
			givenGridView.setAdapter(givenAdapter);
			new GetGiveToOthersTask(true).execute();
			break;
		}
		// The first proxy is for the pull-down end and the second for the pull-up end, matching
		// the pull_down and pull_up label strings given to each.
		ILoadingLayout startLabels = refreshGridView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_load_more));
		startLabels.setRefreshingLabel(getString(R.string.pull_down_loading));
		startLabels.setReleaseLabel(getString(R.string.pull_down_release));

		ILoadingLayout endLabels = refreshGridView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.pull_up_load_more));
		endLabels.setRefreshingLabel(getString(R.string.pull_up_loading));
		endLabels.setReleaseLabel(getString(R.string.pull_up_release));
	}

	/**
	 * 刷新状态的Listener 刷新全部
	 * 
	 */
	private class OnAllIndentRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Going back to page 1 makes a successful reply replace the list instead of appending
			// to it.
			currentAllIndentPage = 1;// 重置为首页
			new GetAllMyIndentTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// The counter is raised before execute because doInBackground reads the field when it
			// runs, not when the task is created.
			currentAllIndentPage++;// 下一页
			new GetAllMyIndentTask(false).execute();
		}

	}

	/**
	 * 刷新状态的Listener 刷新未付款的
	 * 
	 */
	private class OnUnpaidIndentRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentUnpaidIndentPage = 1;// 重置为首页
			new GetUnpaidMyIndentTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentUnpaidIndentPage++;// 下一页
			new GetUnpaidMyIndentTask(false).execute();
		}
	}

	/**
	 * 刷新状态的Listener 刷新已付款的
	 * 
	 */
	private class OnPaidIndentRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentPaidIndentPage = 1;// 重置为首页
			new GetPaidMyIndentTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentPaidIndentPage++;// 下一页
			new GetPaidMyIndentTask(false).execute();
		}
	}
	
	/**
	 * 刷新状态的Listener 刷新赠与他人
	 *
	 */
	private class OnGivenGiftRefreshListener2 implements
	PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentGivenPage = 1; // 重置为首页
			new GetGiveToOthersTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentGivenPage++;// 下一页
			new GetGiveToOthersTask(false).execute();
		}
	}

	/**
	 * 跳转到Gift的详情页面
	 * 
	 */
	private class OnIndentItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String giftID;
			// Each grid has its own adapter, and only the current tab's grid is visible, so
			// currentTab tells which adapter type the tapped grid holds. Whichever way the gift id
			// is found, the same detail screen opens.
			if(currentTab != CURRENT_TAB_GIVEN){
				MyIndent myIndent = ((MyIndentAdapter) parent.getAdapter())
						.getList().get(position);
				giftID = myIndent.getGift_id();
			}else{//如果页面是给他人礼品的，就使用GivenGift的物品
				GivenGift mGivenGift = ((GivenGiftAdapter) parent.getAdapter())
				.getList().get(position);
				giftID = mGivenGift.getGift_id();
			}
			Intent intent = new Intent();
			intent.putExtra("gift_id", giftID);
			intent.setClass(mActivity, GiftDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 读取订单请求 刷新全部
	 * 
	 */
	private class GetAllMyIndentTask extends
			AsyncTask<String, ApiListResponse<MyIndent>, ApiListResponse<MyIndent>> {
		/**
		 * isFirstLoad is true for loads started by initGrid or by a cancel callback, which show a
		 * dialog. It is false for pull gestures, which already show the grid's own refreshing
		 * indicator.
		 */
		private IndentService indentService;
		private boolean isFirstLoad;

		public GetAllMyIndentTask(boolean isFirstLoad) {
			indentService = new IndentService();
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "",
						getString(R.string.msg_order_detail_loading));
			}
		}

		@Override
		protected ApiListResponse<MyIndent> doInBackground(String... params) {
			// The page is read from the shared counter at run time, so the counter must be
			// adjusted before execute is called.
			return indentService.getMyIndent(CURRENT_TAB_ALL,
					currentAllIndentPage);
		}

		@Override
		protected void onPostExecute(ApiListResponse<MyIndent> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				// The status string picks the branch: "0" shows the server message, "1" is
				// success, and "-1" asks for login. Any other status only ends the refresh.
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					// Rolling the page back keeps the counter on the last page that loaded. Page 1
					// stays at 1.
					if (currentAllIndentPage > 1) {
						currentAllIndentPage--;
					}
					allIndentRefreshGridView.onRefreshComplete();
					break;
				case "1":
					// A page-1 reply replaces the list and a later page is appended. For example,
					// after page 1 gives 10 orders, a page-2 reply with 10 more leaves 20 rows.
					// onRefreshComplete is called only for pull loads, because a first load was
					// not started by a gesture.
					if(allIndentAdapter.getList() == null || currentAllIndentPage == 1) allIndentAdapter.setList(new ArrayList<MyIndent>());
					allIndentAdapter.getList().addAll(result.getData());
					allIndentAdapter.notifyDataSetChanged();
					if (!isFirstLoad) {
						allIndentRefreshGridView.onRefreshComplete();
					}
					break;
				case "-1":// 需要登录
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentAllIndentPage > 1) {
						currentAllIndentPage--;
					}
					allIndentRefreshGridView.onRefreshComplete();
					Intent loginIntent = new Intent(mActivity,
							LoginActivity.class);
					// This starts the login through the activity, so its result goes to the
					// activity's onActivityResult and not to this fragment's code 8 case.
					mActivity.startActivityForResult(loginIntent, 8);
					break;
				default:
					allIndentRefreshGridView.onRefreshComplete();
					break;
				}
			} else {
				// A null result means the service returned no response, which gets its own
				// message. The page counter is rolled back exactly as for a status "0" reply.
				Toast.makeText(mActivity, R.string.msg_order_load_failed,
						Toast.LENGTH_SHORT).show();
				if (currentAllIndentPage > 1) {
					currentAllIndentPage--;
				}
				allIndentRefreshGridView.onRefreshComplete();
			}
		}
	}

	/**
	 * 读取订单请求 刷新未付款的
	 * 
	 */
	private class GetUnpaidMyIndentTask extends
			AsyncTask<String, ApiListResponse<MyIndent>, ApiListResponse<MyIndent>> {
		/**
		 * Follows the same paging and status handling as GetAllMyIndentTask, but works on the
		 * unpaid counter, adapter and grid.
		 */
		private IndentService indentService;
		private boolean isFirstLoad;

		public GetUnpaidMyIndentTask(boolean isFirstLoad) {
			indentService = new IndentService();
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "",
						getString(R.string.msg_unpaid_indent_loading));
			}
		}

		@Override
		protected ApiListResponse<MyIndent> doInBackground(String... params) {
			// CURRENT_TAB_UNPAID, which is 1, is sent as the order type, so the server returns
			// only unpaid orders for this page.
			return indentService.getMyIndent(CURRENT_TAB_UNPAID,
					currentUnpaidIndentPage);
		}

		@Override
		protected void onPostExecute(ApiListResponse<MyIndent> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentUnpaidIndentPage > 1) {
						currentUnpaidIndentPage--;
					}
					unpaidIndentRefreshGridView.onRefreshComplete();
					break;
				case "1":
					// As in the all-orders task, page 1 replaces the unpaid list and later pages
					// are appended to it.
					if(unpaidIndentAdapter.getList() == null || currentUnpaidIndentPage == 1) unpaidIndentAdapter.setList(new ArrayList<MyIndent>());					
					unpaidIndentAdapter.getList().addAll(result.getData());
					unpaidIndentAdapter.notifyDataSetChanged();
					if (!isFirstLoad) {
						unpaidIndentRefreshGridView.onRefreshComplete();
					}
					break;
				case "-1":// 需要登录
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentUnpaidIndentPage > 1) {
						currentUnpaidIndentPage--;
					}
					unpaidIndentRefreshGridView.onRefreshComplete();
					Intent loginIntent = new Intent(mActivity,
							LoginActivity.class);
					// As with the other tasks, the login is started through the host activity with
					// request code 8.
					mActivity.startActivityForResult(loginIntent, 8);
					break;
				default:
					unpaidIndentRefreshGridView.onRefreshComplete();
					break;
				}
			} else {
				// The message is the unpaid-specific load failure text, shown when the service
				// returns null.
				Toast.makeText(mActivity, R.string.msg_unpaid_indent_load_fail,
						Toast.LENGTH_SHORT).show();
				if (currentUnpaidIndentPage > 1) {
					currentUnpaidIndentPage--;
				}
				unpaidIndentRefreshGridView.onRefreshComplete();
			}
		}
	}

	/**
	 * 读取订单请求 刷新已付款的
	 * 
	 */
	private class GetPaidMyIndentTask extends
			AsyncTask<String, ApiListResponse<MyIndent>, ApiListResponse<MyIndent>> {
		/**
		 * Mirrors the unpaid task for paid orders, using its own counter, adapter, grid and
		 * loading and failure messages.
		 */
		private IndentService indentService;
		private boolean isFirstLoad;

		public GetPaidMyIndentTask(boolean isFirstLoad) {
			indentService = new IndentService();
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "",
						getString(R.string.msg_paid_indent_loading));
			}
		}

		@Override
		protected ApiListResponse<MyIndent> doInBackground(String... params) {
			// CURRENT_TAB_PAID, which is 2, selects paid orders on the server.
			return indentService.getMyIndent(CURRENT_TAB_PAID,
					currentPaidIndentPage);
		}

		@Override
		protected void onPostExecute(ApiListResponse<MyIndent> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentPaidIndentPage > 1) {
						currentPaidIndentPage--;
					}
					paidIndentRefreshGridView.onRefreshComplete();
					break;
				case "1":
					// Page 1 replaces the paid list; any later page is added after the rows
					// already shown.
					if(paidIndentAdapter.getList() == null || currentPaidIndentPage == 1) paidIndentAdapter.setList(new ArrayList<MyIndent>());					
					paidIndentAdapter.getList().addAll(result.getData());
					paidIndentAdapter.notifyDataSetChanged();
					if (!isFirstLoad) {
						paidIndentRefreshGridView.onRefreshComplete();
					}
					break;
				case "-1":// 需要登录
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentPaidIndentPage > 1) {
						currentPaidIndentPage--;
					}
					paidIndentRefreshGridView.onRefreshComplete();
					Intent loginIntent = new Intent(mActivity,
							LoginActivity.class);
					mActivity.startActivityForResult(loginIntent, 8);
					break;
				default:
					paidIndentRefreshGridView.onRefreshComplete();
					break;
				}
			} else {
				Toast.makeText(mActivity, R.string.msg_paid_indent_load_fail,
						Toast.LENGTH_SHORT).show();
				if (currentPaidIndentPage > 1) {
					currentPaidIndentPage--;
				}
				paidIndentRefreshGridView.onRefreshComplete();
			}
		}
	}

	/**
	 * 读取帮助信息异步操作
	 * 
	 */
	private class MoreInfoTask extends
			AsyncTask<String, ApiResponse<AppMore>, ApiResponse<AppMore>> {
		/**
		 * Runs without a progress dialog. A null result or any status other than "1" does nothing
		 * visible, so the tap simply has no effect.
		 */
		@Override
		protected ApiResponse<AppMore> doInBackground(String... params) {
			return new AppMoreService().getMoreInfo();
		}

		@Override
		protected void onPostExecute(ApiResponse<AppMore> result) {
			if (result != null) {
				if ("1".equals(result.getStatus())) {
					Intent intentFeedback = new Intent(mActivity,
							FeedbackActivity.class);
					// The tutorial address from the reply is passed under LoadUrlKey. LoadUrlType
					// tells FeedbackActivity which kind of page it is loading.
					intentFeedback.putExtra("LoadUrlKey", result.getData().getTutorial());
					intentFeedback.putExtra("LoadUrlType", "LoadBuyFlow");
					startActivity(intentFeedback);
				}
			}
		}

	}
	
	/**
	 * Loads the gifts given to others through GiftService, which takes only the page number. Its
	 * dialog, paging, rollback and login handling follow the order tasks.
	 */
	private class GetGiveToOthersTask extends
	AsyncTask<String, ApiListResponse<GivenGift>, ApiListResponse<GivenGift>> {
	private GiftService giftService;
	private boolean isFirstLoad;

	public GetGiveToOthersTask(boolean isFirstLoad) {
		giftService = new GiftService();
		this.isFirstLoad = isFirstLoad;
	}

	@Override
	protected void onPreExecute() {
		if (isFirstLoad) {
			progressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.msg_gift_given_loading));
		}
	}

	@Override
	protected ApiListResponse<GivenGift> doInBackground(String... params) {
		// The shared currentGivenPage field is read here, so the pull listeners change it before
		// calling execute.
		return giftService.getGivenGift(currentGivenPage);
	}

	@Override
	protected void onPostExecute(ApiListResponse<GivenGift> result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result != null) {
			switch (result.getStatus()) {
			case "0":
				Toast.makeText(mActivity, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				if (currentGivenPage > 1) {
					currentGivenPage--;
				}
				givenRefreshGridView.onRefreshComplete();
				break;
			case "1":
				// A page-1 reply replaces the given-gift list and later pages are appended, as in
				// the order tasks.
				if(givenAdapter.getList() == null || currentGivenPage == 1) givenAdapter.setList(new ArrayList<GivenGift>());
				givenAdapter.getList().addAll(result.getData());
				givenAdapter.notifyDataSetChanged();
				if (!isFirstLoad) {
					givenRefreshGridView.onRefreshComplete();
				}
				break;
			case "-1":// 需要登录
				Toast.makeText(mActivity, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				if (currentGivenPage > 1) {
					currentGivenPage--;
				}
				givenRefreshGridView.onRefreshComplete();
				Intent loginIntent = new Intent(mActivity,
						LoginActivity.class);
				mActivity.startActivityForResult(loginIntent, 8);
				break;
			default:
				givenRefreshGridView.onRefreshComplete();
				break;
			}
		} else {
			Toast.makeText(mActivity, R.string.msg_gift_given_load_fail,
					Toast.LENGTH_SHORT).show();
			if (currentGivenPage > 1) {
				currentGivenPage--;
			}
			givenRefreshGridView.onRefreshComplete();
		}
	}
}

	/**
	 * Requests a share link for one given gift, identified by its ug_id, and always shows a dialog
	 * while it runs. Status "1" leads to shareToWechat. Statuses "0" and "-1" show the server
	 * message, and "-1" also opens login. Any other status only closes the dialog.
	 */
	private class GetWechatShareUrlTask extends
			AsyncTask<String, ApiResult, ApiResult> {
		private GiftService giftService;
		private GivenGift givenGift;

		public GetWechatShareUrlTask(GivenGift givenGift) {
			giftService = new GiftService();
			this.givenGift = givenGift;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.msg_getting_share_url));
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			return giftService
					.givenGiftToWechat(givenGift.getUg_id());
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					break;
				case "1":
					// The link is taken as the string form of the "url" entry in the reply's data
					// map. shareToWechat then removes any quote characters that string carries.
					String url = result.getData().get("url").toString();
					shareToWechat(givenGift, url);
					break;
				case "-1":// 需要登录
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(mActivity,
							LoginActivity.class);
					mActivity.startActivityForResult(loginIntent, 8);
					break;
				}
			} else {
				// A null reply shows msg_gift_all_load_fail, since this task has no failure text
				// of its own.
				Toast.makeText(mActivity, R.string.msg_gift_all_load_fail,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Sets up ShareSDK and registers the WeChat platform settings on every call, then builds a
	 * one-key share limited to WeChat. The share carries the title and text strings, the gift's
	 * thumbnail as the image and the cleaned link.
	 */
	private void shareToWechat(GivenGift requestGift, String url) {
		/**
		 * 使用微信分享SDK
		 */
		ShareSDK.initSDK(mActivity, "YOUR_SHARESDK_APP_KEY");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("AppId", "YOUR_WECHAT_APP_ID");
		map.put("Enable", "true");
		map.put("BypassApproval", "false");
		ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
		OnekeyShare oks = new OnekeyShare();

		oks.setTitle(getString(R.string.label_wechat_share_title));
		// 去掉链接中的引号
		url = url.replace("\"", "");
		oks.setText(getString(R.string.label_wechat_share_content));
		oks.setImageUrl(requestGift.getGift_thumb());
		oks.setUrl(url);
		// Non-silent dialog mode shows the share editor to the user instead of sending at once.
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		 
		 oks.setDialogMode();
		
		// The platform is fixed to Wechat.NAME, the WeChat friends platform from the imported
		// package, so no platform picker is offered.
		oks.setPlatform(Wechat.NAME);
		 
		oks.show(mActivity);
	}

}
