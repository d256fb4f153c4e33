/*
 * Shows the signed-in user's gifts in four pull-to-refresh grids (all, unused, used, in use), and
 * the tab buttons handled in onClick pick which grid is visible. A grid is built the first time it
 * is needed, by initGrid, which sets its empty view, refresh listener and adapter and then starts
 * its loader task. The isFirst flags record which grids still need that build. Each grid has its
 * own page counter: the refresh listeners set or advance it, the matching AsyncTask reads it in
 * the background and steps it back on failure. onActivityResult handles results from the detail,
 * login and exchange screens, and all four loader tasks share the progressDialog field.
 */
package com.alrodex.fragments;

import android.annotation.SuppressLint;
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
import com.alrodex.AlrodexApp;
import com.alrodex.activity.ChooseGiftActivity;
import com.alrodex.activity.FeedbackActivity;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.MainActivity;
import com.alrodex.activity.ReceivedGiftDetailActivity;
import com.alrodex.activity.SharedActivity;
import com.alrodex.activity.UsingGiftActivity;
import com.alrodex.adapter.MyGiftAdapter;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.AppMore;
import com.alrodex.models.MyGift;
import com.alrodex.models.ShareContent;
import com.alrodex.services.AppMoreService;
import com.alrodex.services.GiftService;
import com.alrodex.services.MemberService;

import java.io.File;
import java.util.ArrayList;

/**
 * The NewApi lint check is silenced for the whole class; onClick calls View.setBackground, which
 * the platform added in API level 16.
 */
@SuppressLint("NewApi")
public class MyGiftFragment extends Fragment implements View.OnClickListener {

	/**
	 * Tab ids. The same value sets currentTab, picks the branch in initGrid and is passed both as
	 * the adapter mode to MyGiftAdapter and as the list type to GiftService.getMyGift, so these
	 * uses must stay in step.
	 */
	private static final int CURRENT_TAB_ALL = 0;
	private static final int CURRENT_TAB_UNUSED = 1;
	private static final int CURRENT_TAB_USED = 2;
	private static final int CURRENT_TAB_USING = 3;

	/**
	 * Request code for ReceivedGiftDetailActivity, which is started both by a grid cell click and
	 * by the adapter's detail callback; onActivityResult matches it to decide which tabs to
	 * reload.
	 */
	private static final int REQUEST_VIEW_GIFT_DETAIL = 1;

	/**
	 * Keeps its default 0, CURRENT_TAB_ALL, until a tab button is clicked; onActivityResult reads
	 * it to choose which grid to reload right away.
	 */
	private int currentTab;
	
	/**
	 * Host activity, taken in onCreate. Intents, Toasts, dialogs, adapters and the empty-view
	 * TextView here all use it as context, so it must be set before onCreateView runs.
	 */
	private Activity mActivity;
	/**
	 * A task started with isFirstLoad true shows this dialog, and each loader task dismisses it in
	 * onPostExecute when it is set.
	 */
	private ProgressDialog progressDialog;

	private Button allGiftButton;
	private Button unusedGiftButton;
	private Button usedGiftButton;
	private Button usingGiftButton;

	/**
	 * Each wrapper holds the GridView returned by getRefreshableView. Refresh listeners, empty
	 * views and loading labels go on the wrapper; adapters and item-click listeners go on the
	 * inner GridView.
	 */
	private PullToRefreshGridView allGiftRefreshGridView;
	private GridView allGiftGridView;
	private PullToRefreshGridView unusedGiftRefreshGridView;
	private GridView unusedGiftGridView;
	private PullToRefreshGridView usedGiftRefreshGridView;
	private GridView usedGiftGridView;
	private PullToRefreshGridView usingRefreshGridView;
	private GridView usingGridView;

	/**
	 * One adapter per tab, created only in initGrid. Each stays null until its tab is first built,
	 * and the loader tasks read it in onPostExecute.
	 */
	private MyGiftAdapter allGiftAdapter;
	private MyGiftAdapter unusedGiftAdapter;
	private MyGiftAdapter usedGiftAdapter;
	private MyGiftAdapter usingAdapter;

	/**
	 * Page counters start at 1. A pull-down sets the counter back to 1, a pull-up adds 1 before
	 * its task runs, and a failed load subtracts 1 but never goes below 1. The isFirst flag stays
	 * true while the grid still needs initGrid.
	 */
	private int currentAllGiftPage = 1;
	private boolean isFirstAll = true;

	private int currentUnusedGiftPage = 1;
	private boolean isFirstUnused = true;

	private int currentUsedGiftPage = 1;
	private boolean isFirstUsed = true;

	/**
	 * Same page and build-state pair for the in-use tab.
	 */
	private int currenUsingGiftPage = 1;
	private boolean isFirstUsing = true;

	
	/**
	 * Callbacks that the adapters call from views inside a grid cell. Both act only when the
	 * view's tag is a MyGift and do nothing for any other tag.
	 */
	private MyGiftAdapter.CallBack mCallBack = new MyGiftAdapter.CallBack() {

		// Opens the same detail screen as a cell click, with the same request code, so a RESULT_OK
		// from it reloads the tabs the same way.
		@Override
		public void onViewGiftDetail(View v) {
			if (v.getTag() instanceof MyGift) {
				MyGift myGift = (MyGift) v.getTag();
				Intent mIntent = new Intent();
				mIntent.putExtra("myGift", myGift);
				mIntent.setClass(mActivity, ReceivedGiftDetailActivity.class);
				startActivityForResult(mIntent, REQUEST_VIEW_GIFT_DETAIL);
			}

		}

		// Builds a ShareContent from the tagged gift: its name as the title, a fixed string
		// resource as the text, and a link made by String.format, which puts the gift id into the
		// share_gift_url format resource. It then opens SharedActivity with it.
		@Override
		public void onShare(View v) {
			if (v.getTag() instanceof MyGift) {
				MyGift myGift = (MyGift) v.getTag();
				Intent intentShare = new Intent(mActivity,SharedActivity.class);
				ShareContent shareContent = new ShareContent();
				shareContent.setShare_title(myGift.getGift_name());
				shareContent.setShare_text(mActivity.getString(R.string.share_content));
				// The share image path is taken from the disk-cached thumbnail of the gift, or none
				// when it is not cached yet. The thumbnail URL is also sent, so the share screen
				// gets both.
				File thumbFile = AlrodexApp.squareImg.getBitmapFileFromDiskCache(myGift.getGift_thumb());
				shareContent.setShare_image_path(thumbFile == null ? null : thumbFile.getPath());
				shareContent.setShare_image_url((myGift.getGift_thumb()));
				shareContent.setShare_url(String.format(mActivity.getString(R.string.share_gift_url), myGift.getGift_id()));
				intentShare.putExtra("ShareContent",shareContent);
				startActivity(intentShare);
			}
		}
	};
	
	
	/**
	 * Sets up the host's action bar only when the host is a MainActivity: title, menu icon, and a
	 * popup menu whose items either call switchToPanel(4, "") on the host or start
	 * UsingGiftActivity with request code 800.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells the framework that this fragment takes part in the options menu.
		this.setHasOptionsMenu(true);
		mActivity = getActivity();
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setActionBarTitle(R.string.user_zone_my_gift);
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
						// Request code 800 brings the exchange result back to this fragment's
						// onActivityResult, which passes its extras on to ChooseGiftActivity.
						Intent usingGiftIntent = new Intent(mActivity,
								UsingGiftActivity.class);
						startActivityForResult(usingGiftIntent,
								800);
					default:
						break;
					}
					// Every click is reported as handled, including item ids not matched above.
					return true;

				}
			});
		}
	}

	/**
	 * Binds the four tab buttons and the instruction button to this fragment's onClick and looks
	 * up the four grids. It then builds the all tab at once, or, when no user is signed in, shows
	 * a message and opens LoginActivity so that the all tab is built from its result.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the root view is inflated without the container, so layout params
		// from the root's XML are not resolved against it.
		View mView = inflater
				.inflate(R.layout.fragment_main_my_gift, null);
		allGiftButton = (Button) mView.findViewById(R.id.btn_my_gift_all);

		allGiftButton.setOnClickListener(this);

		unusedGiftButton = (Button) mView.findViewById(R.id.btn_my_gift_unused);
		unusedGiftButton.setOnClickListener(this);
		
		usedGiftButton = (Button) mView.findViewById(R.id.btn_my_gift_use);
		usedGiftButton.setOnClickListener(this);
		
		usingGiftButton = (Button) mView.findViewById(R.id.btn_my_gift_using);
		usingGiftButton.setOnClickListener(this);

		allGiftRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.all_gift);
		allGiftGridView = allGiftRefreshGridView.getRefreshableView();

		unusedGiftRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.unused_gift);
		unusedGiftGridView = unusedGiftRefreshGridView
				.getRefreshableView();

		usedGiftRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.used_gift);
		usedGiftGridView = usedGiftRefreshGridView.getRefreshableView();

		usingRefreshGridView = (PullToRefreshGridView) mView
				.findViewById(R.id.using_gift);
		usingGridView = usingRefreshGridView.getRefreshableView();
		mView.findViewById(R.id.btn_instruction).setOnClickListener(this);
		
		// 判断用户是否登录
		if (!new MemberService().isSignIn()) {
			// Request code 8 routes the login result back to onActivityResult, which then builds
			// the all tab on RESULT_OK.
			Toast.makeText(mActivity, R.string.msg_login_first, Toast.LENGTH_SHORT).show();
			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			loginIntent.putExtra("LogoutOrFirstLogin", "LogoutOrFirstLogin");
			startActivityForResult(loginIntent,
					8);
		} else {
			// isFirstAll is cleared so that a later click on the all button shows this grid
			// without building and loading it a second time.
			initGrid(allGiftRefreshGridView, CURRENT_TAB_ALL);
			isFirstAll = false;
		}
		return mView;
	}
	
	@Override
	public void onClick(View v) {
		// Each tab branch first builds its grid if it has not been built yet. It then sets the
		// clicked button's background to its pressed drawable, resets the other buttons'
		// backgrounds, shows only the matching grid and records currentTab.
		switch (v.getId()) {
		case R.id.btn_my_gift_all:
			if (isFirstAll) {
				initGrid(allGiftRefreshGridView, CURRENT_TAB_ALL);
				isFirstAll = false;
			}
			allGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_all_pressed));
			allGiftRefreshGridView.setVisibility(View.VISIBLE);
			unusedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_normal));
			unusedGiftRefreshGridView.setVisibility(View.GONE);
			usedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_normal));
			usedGiftRefreshGridView.setVisibility(View.GONE);
			usingGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_using_normal));
			usingRefreshGridView.setVisibility(View.GONE);
			
			currentTab = CURRENT_TAB_ALL;
			break;
		case R.id.btn_my_gift_unused:
			if (isFirstUnused) {
				initGrid(unusedGiftRefreshGridView, CURRENT_TAB_UNUSED);
				isFirstUnused = false;
			}
			allGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_all_normal));
			allGiftRefreshGridView.setVisibility(View.GONE);
			unusedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_pressed));
			unusedGiftRefreshGridView.setVisibility(View.VISIBLE);
			usedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_normal));
			usedGiftRefreshGridView.setVisibility(View.GONE);
			usingGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_using_normal));
			usingRefreshGridView.setVisibility(View.GONE);
			currentTab = CURRENT_TAB_UNUSED;
			break;
		case R.id.btn_my_gift_use:
			if (isFirstUsed) {
				initGrid(usedGiftRefreshGridView, CURRENT_TAB_USED);
				isFirstUsed = false;
			}

			allGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_all_normal));
			allGiftRefreshGridView.setVisibility(View.GONE);
			unusedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_normal));
			unusedGiftRefreshGridView.setVisibility(View.GONE);
			usedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_used_pressed));
			usedGiftRefreshGridView.setVisibility(View.VISIBLE);
			usingGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_using_normal));
			usingRefreshGridView.setVisibility(View.GONE);
			currentTab = CURRENT_TAB_USED;
			break;
		case R.id.btn_my_gift_using:
			if (isFirstUsing) {
				initGrid(usingRefreshGridView, CURRENT_TAB_USING);
				isFirstUsing = false;
			}
			allGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_all_normal));
			allGiftRefreshGridView.setVisibility(View.GONE);
			unusedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_normal));
			unusedGiftRefreshGridView.setVisibility(View.GONE);
			usedGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_normal));
			usedGiftRefreshGridView.setVisibility(View.GONE);
			currentTab =CURRENT_TAB_USING;
			usingGiftButton.setBackground(getResources().getDrawable(R.drawable.button_my_gift_unused_pressed));
			usingRefreshGridView.setVisibility(View.VISIBLE);
			break;
		// The instruction button first fetches the guide address; MoreInfoTask opens it only when
		// that fetch succeeds.
		case R.id.btn_instruction:
			new MoreInfoTask().execute();
		default:
			break;
		}
	}
	
	/**
	 * Handles the three request codes used by this fragment's own startActivityForResult calls:
	 * gift detail, login, and gift exchange.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// When the detail screen returns RESULT_OK, the visible tab is reloaded at once from page
		// 1. Other tabs get their flag set and their page reset to 1, so their next click rebuilds
		// them through initGrid.
		case REQUEST_VIEW_GIFT_DETAIL:
			if (resultCode == Activity.RESULT_OK) {
				switch (currentTab) {
				case CURRENT_TAB_ALL:
					currentAllGiftPage = 1;
					new GetAllMyGiftTask(true).execute();
					isFirstUsed = true;
					currentUsedGiftPage = 1;
					isFirstUnused = true;
					currentUnusedGiftPage = 1;
					System.out.println("我来自礼物详情");
					break;
				case CURRENT_TAB_UNUSED:
					isFirstAll = true;
					currentAllGiftPage = 1;
					currentUnusedGiftPage = 1;
					new GetUnusedMyGiftTask(true).execute();
					isFirstUsed = true;
					currentUsedGiftPage = 1;
					System.out.println("我来自礼物详情");

					break;
				case CURRENT_TAB_USED:
					isFirstAll = true;
					currentAllGiftPage = 1;
					isFirstUnused = true;
					currentUnusedGiftPage = 1;
					System.out.println("我来自礼物详情");
					currentUsedGiftPage = 1;
					new GetUsedMyGiftTask(true).execute();
					break;
				case CURRENT_TAB_USING:
					isFirstAll = true;
					currentAllGiftPage = 1;
					isFirstUnused = true;
					currentUnusedGiftPage = 1;
					isFirstUsed = true;
					currentUsedGiftPage = 1;
					currenUsingGiftPage = 1;
					System.out.println("我来自礼物详情");
					new GetUsingMyGiftTask(true).execute();
				default:
					break;
				}
			}
			break;
		// Code 8 is the login started from onCreateView; once signed in, the all tab is built.
		case 8:
			if (resultCode == Activity.RESULT_OK) {
				initGrid(allGiftRefreshGridView, CURRENT_TAB_ALL);
				isFirstAll = false;
			}
			break;
		// data is read without a null check, so a RESULT_OK from the exchange screen must carry an
		// Intent; its extras are passed unchanged to ChooseGiftActivity.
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
	}
	
	/**
	 * 初始化礼物列表
	 * @param refreshGridView
	 * @param type 0代表所有礼物，1代表未使用礼物，2，代表已使用，3，使用中的添加列表
	 */
	private void initGrid(PullToRefreshGridView refreshGridView, int type) {
		// This TextView is handed to setEmptyView as the centred text shown for a grid with no
		// gifts; each tab gets its own message.
		TextView tv = new TextView(mActivity);
		tv.setGravity(Gravity.CENTER);
		switch (type) {
		case CURRENT_TAB_ALL:
			tv.setText(getString(R.string.label_my_gift_all_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView.setOnRefreshListener(new OnAllGiftRefreshListener2());
			allGiftGridView.setOnItemClickListener(new OnGiftItemClickListener());
			// A new adapter with an empty list is created on every build, which drops any gifts
			// from an earlier build and gives the first-load task a list to fill.
			allGiftAdapter = new MyGiftAdapter(mActivity, CURRENT_TAB_ALL, mCallBack);
			allGiftAdapter.setList(new ArrayList<MyGift>());
			allGiftGridView.setAdapter(allGiftAdapter);
			// Passing true makes the task show the progress dialog and skip onRefreshComplete on
			// success, since no pull gesture is in progress.
			new GetAllMyGiftTask(true).execute();
			break;
		case CURRENT_TAB_UNUSED:
			tv.setText(getString(R.string.label_my_gift_unused_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView.setOnRefreshListener(new OnUnusedGiftRefreshListener2());
			unusedGiftGridView.setOnItemClickListener(new OnGiftItemClickListener());
			unusedGiftAdapter = new MyGiftAdapter(mActivity, CURRENT_TAB_UNUSED, mCallBack);
			unusedGiftAdapter.setList(new ArrayList<MyGift>());
			unusedGiftGridView.setAdapter(unusedGiftAdapter);
			new GetUnusedMyGiftTask(true).execute();
			break;
		case CURRENT_TAB_USED:
			tv.setText(getString(R.string.label_my_gift_used_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView.setOnRefreshListener(new OnUsedGiftRefreshListener2());
			usedGiftGridView.setOnItemClickListener(new OnGiftItemClickListener());
			usedGiftAdapter = new MyGiftAdapter(mActivity, CURRENT_TAB_USED, mCallBack);
			usedGiftAdapter.setList(new ArrayList<MyGift>());
			usedGiftGridView.setAdapter(usedGiftAdapter);
			new GetUsedMyGiftTask(true).execute();
			break;
			
		case CURRENT_TAB_USING:
			tv.setText(getString(R.string.label_my_gift_using_no));
			refreshGridView.setEmptyView(tv);
			refreshGridView.setOnRefreshListener(new OnUsingGiftRefreshListener2());
			usingGridView.setOnItemClickListener(new OnGiftItemClickListener());
			usingAdapter = new MyGiftAdapter(mActivity, CURRENT_TAB_USING, mCallBack);
			usingAdapter.setList(new ArrayList<MyGift>());
			usingGridView.setAdapter(usingAdapter);
			new GetUsingMyGiftTask(true).execute();
		default:
			break;
		}
		
		// The (true, false) proxy gets the pull-down labels and the (false, true) proxy gets the
		// pull-up labels, so each end of the grid shows its own pull, refreshing and release text.
		ILoadingLayout startLabels = refreshGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_load_more));
		startLabels.setRefreshingLabel(getString(R.string.pull_down_loading));
		startLabels.setReleaseLabel(getString(R.string.pull_down_release));
		
		ILoadingLayout endLabels = refreshGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_load_more));
		endLabels.setRefreshingLabel(getString(R.string.pull_up_loading));
		endLabels.setReleaseLabel(getString(R.string.pull_up_release));
	}

	/**
	 * A pull-down reloads page 1, which makes the task replace the list; a pull-up asks for the
	 * next page, which the task appends. Example: with pages 1 and 2 shown, a pull-up sets the
	 * counter to 3, and if that load fails the task puts it back to 2.
	 */
	private class OnAllGiftRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentAllGiftPage = 1;
			new GetAllMyGiftTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentAllGiftPage += 1;
			new GetAllMyGiftTask(false).execute();
		}
	}

	/**
	 * Same page handling as the all-tab listener, applied to currentUnusedGiftPage.
	 */
	private class OnUnusedGiftRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentUnusedGiftPage = 1;
			new GetUnusedMyGiftTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentUnusedGiftPage += 1;
			new GetUnusedMyGiftTask(false).execute();
		}
	}

	/**
	 * Same page handling as the all-tab listener, applied to currentUsedGiftPage.
	 */
	private class OnUsedGiftRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<GridView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentUsedGiftPage = 1;
			new GetUsedMyGiftTask(false).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			currentUsedGiftPage += 1;
			new GetUsedMyGiftTask(false).execute();
		}
	}
	
	/**
	 * Same page handling as the all-tab listener, applied to currenUsingGiftPage.
	 */
	private class OnUsingGiftRefreshListener2 implements
	PullToRefreshBase.OnRefreshListener2<GridView> {
@Override
public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
	currenUsingGiftPage = 1;
	new GetUsingMyGiftTask(false).execute();
}

@Override
public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	currenUsingGiftPage += 1;
	new GetUsingMyGiftTask(false).execute();
}
}
	/**
	 * Reads the gift from the list of whichever MyGiftAdapter backs the clicked grid, using the
	 * cell position as the index, so one listener class serves all four grids.
	 */
	private class OnGiftItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("礼物详情");
			MyGift myGift = ((MyGiftAdapter) parent.getAdapter()).getList()
					.get(position);
			Intent mIntent = new Intent();
			mIntent.putExtra("myGift", myGift);
			mIntent.setClass(mActivity, ReceivedGiftDetailActivity.class);
			startActivityForResult(mIntent, REQUEST_VIEW_GIFT_DETAIL);

		}
	}
	// 获取所有礼物
	private class GetAllMyGiftTask extends
			AsyncTask<String, ApiListResponse<MyGift>, ApiListResponse<MyGift>> {
		private GiftService giftService = new GiftService();
		private boolean isFirstLoad;

		/**
		 * isFirstLoad is true for loads started by initGrid and onActivityResult and false for
		 * pull gestures. It decides whether the dialog is shown and whether onRefreshComplete is
		 * called after a successful load.
		 */
		public GetAllMyGiftTask(boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_gift_all_loading));
			}
		}

		/**
		 * Runs off the main thread and reads currentAllGiftPage at that moment, so callers set the
		 * page before calling execute.
		 */
		@Override
		protected ApiListResponse<MyGift> doInBackground(String... params) {
			return giftService.getMyGift(
					currentAllGiftPage, CURRENT_TAB_ALL);
		}

		/**
		 * Handles the response status. "1" appends the data. "0" shows the server message and
		 * undoes the page step. "-1" shows the message, undoes the step and opens LoginActivity.
		 * Example: with pages 1 and 2 loaded, a pull-up asks for page 3; a "0" reply returns the
		 * counter to 2, so the next pull-up asks for page 3 again.
		 */
		@Override
		protected void onPostExecute(ApiListResponse<MyGift> result) {
			// The dialog is dismissed before any status check, so a shown dialog closes whatever
			// the outcome.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT)
							.show();
					if (currentAllGiftPage > 1) {
						currentAllGiftPage -= 1;
					}
					allGiftRefreshGridView.onRefreshComplete();
					break;
				case "1":
					// Page 1 means a first load or a pull-down, so the old list is dropped and
					// this page starts a new one.
					if (allGiftAdapter.getList() == null
							|| currentAllGiftPage == 1) {
						allGiftAdapter.setList(new ArrayList<MyGift>());
					}
					allGiftAdapter.getList().addAll(result.getData());
					allGiftAdapter.notifyDataSetChanged();
					// Only pull gestures need onRefreshComplete here; first loads used the dialog,
					// which was dismissed above.
					if (!isFirstLoad) {
						allGiftRefreshGridView.onRefreshComplete();
					}
					break;
				case "-1":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentAllGiftPage > 1) {
						currentAllGiftPage -= 1;
					}
					Intent loginIntent = new Intent(mActivity, LoginActivity.class);
					// This login is started from the host activity rather than the fragment, with
					// request code 8.
					mActivity.startActivityForResult(loginIntent,
							8);
				default:
					break;
				}
			} else {
				// A null result counts as a failed load, and its page advance is undone as for
				// status "0".
				Toast.makeText(mActivity, R.string.msg_gift_all_load_fail,
						Toast.LENGTH_SHORT).show();
				if (currentAllGiftPage > 1) {
					currentAllGiftPage -= 1;
				}
				allGiftRefreshGridView.onRefreshComplete();
			}
		}
	}
	//获取未使用礼物
	private class GetUnusedMyGiftTask
			extends
			AsyncTask<String, ApiListResponse<MyGift>, ApiListResponse<MyGift>> {
		/**
		 * Same flow as GetAllMyGiftTask, applied to the unused grid, unusedGiftAdapter and
		 * currentUnusedGiftPage, with type CURRENT_TAB_UNUSED and its own loading and failure
		 * strings.
		 */
		private GiftService giftService = new GiftService();
		private boolean isFirstLoad;
		public GetUnusedMyGiftTask(boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_gift_unused_loading));
			}
		}

		@Override
		protected ApiListResponse<MyGift> doInBackground(String... params) {
			return giftService.getMyGift(
					currentUnusedGiftPage, CURRENT_TAB_UNUSED);
		}

		@Override
		protected void onPostExecute(ApiListResponse<MyGift> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT)
							.show();
					if (currentUnusedGiftPage > 1) {
						currentUnusedGiftPage -= 1;
					}
					unusedGiftRefreshGridView.onRefreshComplete();
					break;
				case "1":
					if (unusedGiftAdapter.getList() == null
							|| currentUnusedGiftPage == 1) {
						unusedGiftAdapter.setList(new ArrayList<MyGift>());
					}
					unusedGiftAdapter.getList().addAll(result.getData());
					unusedGiftAdapter.notifyDataSetChanged();
					if (!isFirstLoad) {
						unusedGiftRefreshGridView.onRefreshComplete();
					}
					break;
				case "-1":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentUnusedGiftPage > 1) {
						currentUnusedGiftPage -= 1;
					}
					Intent loginIntent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivityForResult(loginIntent,
							8);
				default:
					break;
				}
			} else {
				Toast.makeText(mActivity, R.string.msg_gift_unused_load_fail,
						Toast.LENGTH_SHORT).show();
				if (currentUnusedGiftPage > 1) {
					currentUnusedGiftPage -= 1;
				}
				unusedGiftRefreshGridView.onRefreshComplete();
			}
		}
	}
	// 获取已使用礼物
	private class GetUsedMyGiftTask
			extends
			AsyncTask<String, ApiListResponse<MyGift>, ApiListResponse<MyGift>> {
		/**
		 * Same flow as GetAllMyGiftTask, applied to the used grid, usedGiftAdapter and
		 * currentUsedGiftPage, with type CURRENT_TAB_USED.
		 */
		private GiftService giftService = new GiftService();
		private boolean isFirstLoad;

		public GetUsedMyGiftTask(boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}

		@Override
		protected void onPreExecute() {
			if (isFirstLoad) {
				progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_gift_used_loading));
			}
		}

		@Override
		protected ApiListResponse<MyGift> doInBackground(String... params) {
			return giftService.getMyGift(
					currentUsedGiftPage, CURRENT_TAB_USED);
		}

		@Override
		protected void onPostExecute(ApiListResponse<MyGift> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				switch (result.getStatus()) {
				case "0":
					Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT)
							.show();
					if (currentUsedGiftPage > 1) {
						currentUsedGiftPage -= 1;
					}
					usedGiftRefreshGridView.onRefreshComplete();
					break;
				case "1":
					if (usedGiftAdapter.getList() == null
							|| currentUsedGiftPage == 1) {
						usedGiftAdapter.setList(new ArrayList<MyGift>());
					}
					usedGiftAdapter.getList().addAll(result.getData());
					usedGiftAdapter.notifyDataSetChanged();
					if (!isFirstLoad) {
						usedGiftRefreshGridView.onRefreshComplete();
					}
					break;
				case "-1":
					Toast.makeText(mActivity, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					if (currentUsedGiftPage > 1) {
						currentUsedGiftPage -= 1;
					}
					Intent loginIntent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivityForResult(loginIntent,
							8);
				default:
					break;
				}
			} else {
				Toast.makeText(mActivity, R.string.msg_gift_used_load_fail,
						Toast.LENGTH_SHORT).show();
				if (currentUsedGiftPage > 1) {
					currentUsedGiftPage -= 1;
				}
				usedGiftRefreshGridView.onRefreshComplete();
			}
		}
	}
	
	private class GetUsingMyGiftTask
	extends
	AsyncTask<String, ApiListResponse<MyGift>, ApiListResponse<MyGift>> {
/**
 * Same flow as GetAllMyGiftTask, applied to the in-use grid, usingAdapter and currenUsingGiftPage,
 * with type CURRENT_TAB_USING.
 */
private GiftService giftService = new GiftService();
private boolean isFirstLoad;

public GetUsingMyGiftTask(boolean isFirstLoad) {
	this.isFirstLoad = isFirstLoad;
}

@Override
protected void onPreExecute() {
	if (isFirstLoad) {
		progressDialog = ProgressDialog.show(mActivity, "", getString(R.string.msg_gift_using_loading));
	}
}

@Override
protected ApiListResponse<MyGift> doInBackground(String... params) {
	return giftService.getMyGift(
			currenUsingGiftPage, CURRENT_TAB_USING);
}

@Override
protected void onPostExecute(ApiListResponse<MyGift> result) {
	if (progressDialog != null) {
		progressDialog.dismiss();
	}
	if (result != null) {
		switch (result.getStatus()) {
		case "0":
			Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
			if (currenUsingGiftPage > 1) {
				currenUsingGiftPage -= 1;
			}
			usingRefreshGridView.onRefreshComplete();
			break;
		case "1":
			if (usingAdapter.getList() == null
					|| currenUsingGiftPage == 1) {
				usingAdapter.setList(new ArrayList<MyGift>());
			}
			usingAdapter.getList().addAll(result.getData());
			usingAdapter.notifyDataSetChanged();
			if (!isFirstLoad) {
				usingRefreshGridView.onRefreshComplete();
			}
			break;
		case "-1":
			Toast.makeText(mActivity, result.getMessage(),
					Toast.LENGTH_SHORT).show();
			if (currenUsingGiftPage > 1) {
				currenUsingGiftPage -= 1;
			}
			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivityForResult(loginIntent,
					8);
		default:
			break;
		}
	} else {
		Toast.makeText(mActivity, R.string.msg_gift_using_load_fail,
				Toast.LENGTH_SHORT).show();
		if (currenUsingGiftPage > 1) {
			currenUsingGiftPage -= 1;
		}
		usingRefreshGridView.onRefreshComplete();
	}
}
}
	
	/**
	 * 获取使用说明
	 */
	private class MoreInfoTask
			extends AsyncTask<String, ApiResponse<AppMore>, ApiResponse<AppMore>> {
		/**
		 * Fetches app info through AppMoreService on a background thread. When the status is "1",
		 * it opens FeedbackActivity with the guide address and the LoadIntroduction type; a null
		 * result or any other status is dropped without a message.
		 */
		@Override
		protected ApiResponse<AppMore> doInBackground(String... params) {
			return new AppMoreService().getMoreInfo();
		}
		@Override
		protected void onPostExecute(ApiResponse<AppMore> result) {
			if (result != null
					&& "1".equals(result.getStatus())) {
				Intent intentFeedback = new Intent(mActivity, FeedbackActivity.class);
				intentFeedback.putExtra("LoadUrlKey", result.getData().getGuide());
				intentFeedback.putExtra("LoadUrlType", "LoadIntroduction");
				startActivity(intentFeedback);
			}
		}
	}

}
