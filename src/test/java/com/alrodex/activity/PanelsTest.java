/*
 * Tests each panel of MainActivity while signed in as member 1: gift and store lists with filters,
 * sorting, paging and favourites; friends; my gifts and my orders by state; favourites; and the
 * more panel. Every test starts from a new signed-in main screen, switches panels with openPanel,
 * and reads lists through the inner grid of each PullToRefreshGridView. pullUp fakes a drag that
 * asks for the next page, filter clicks choices inside a PopUpMenu, and waitFor polls for counts
 * and texts that change after server replies.
 */
package com.alrodex.activity;

import static com.alrodex.activity.AccountScreenTest.click;
import static com.alrodex.activity.AccountScreenTest.waitFor;
import static com.alrodex.activity.GiftScreensTest.text;
import static com.alrodex.activity.MainScreenTest.main;
import static com.alrodex.activity.MainScreenTest.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrodex.AlrodexApp;
import com.alrodex.R;
import com.alrodex.models.GiftList;
import com.alrodex.services.ApiServerTestBase;
import com.alrodex.services.FavoriteService;
import com.alrodex.services.MemberService;
import com.alrodex.services.OrderService;
import com.alrodex.views.PopUpMenu;
import com.torviro.view.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen's panels, one job each, for member 1 against the API stand-in. */
public class PanelsTest extends ApiServerTestBase {
	private MainActivity main;

	@Before
	public void signInAndOpenTheMainScreen() throws Exception {
		new MemberService().signIn("13800000001", "123456");
		main = main();
	}

	private AdapterView<?> grid(int id) {
		// The panel lists are PullToRefreshGridView wrappers; the rows live in the AdapterView
		// inside.
		return ((PullToRefreshGridView) main.findViewById(id)).getRefreshableView();
	}

	/** Scrolls the grid view id of a to its end and pulls it up, which asks for the next page. */
	static void pullUp(Activity a, int id) {
		View view = a.findViewById(id);
		AdapterView<?> grid = ((PullToRefreshGridView) view).getRefreshableView();
		// Selecting the last row and idling 100 ms scrolls to the end before the drag begins, so
		// the drag starts at the list's bottom.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// One gesture shares a single down time: press at y 400, a small move to 380, a large move
		// to 100, then release. That is 300 pixels of upward drag over 30 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 240, 380, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 240, 100, 0));
	}

	/** Picks the choice at position in the filter menu id; in a two-list menu (group not -1) first the group. */
	private void filter(int id, int group, int position) {
		PopUpMenu menu = (PopUpMenu) main.findViewById(id);
		// performClick opens the popup. Rows are then made with getView and their inner views
		// clicked directly, without being laid out.
		menu.performClick();
		View content = menu.getPopupWindow().getContentView();
		// A group of -1 means the single lv_shop_smart list. Otherwise the left list's group row
		// is clicked first, so that the right list holds that group's choices.
		if (group >= 0) {
			ListView groups = (ListView) content.findViewById(R.id.lv_shop_neighborhood_left);
			groups.getAdapter().getView(group, null, groups).findViewById(R.id.lay_text).performClick();
		}
		ListView choices = (ListView) content.findViewById(group < 0 ? R.id.lv_shop_smart : R.id.lv_shop_neighborhood_right);
		choices.getAdapter().getView(position, null, choices).findViewById(R.id.tv_item_right).performClick();
	}

	/** Pulls the grid view id up while the backend can't be reached, then again once it can. */
	private void pullUpFailingOnce(int id) throws Exception {
		// Resetting toasts lets the wait below see only the toast from the failed request.
		ShadowToast.reset();
		// The loopback address with port 9 makes the first pull fail. The second pull runs after
		// server.url() is put back, so the same page must be asked for again.
		System.setProperty("alrodex.api.url", "http://127.0.0.1:9/");
		pullUp(main, id);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		System.setProperty("alrodex.api.url", server.url());
		pullUp(main, id);
	}

	@Test
	public void aPullUpAfterAFailedOneLoadsTheMissedPage() throws Exception {
		// Adding gifts 2 to 6 alongside member 1's existing favourite makes 6. The first page
		// shows 5, and the retry after the failed pull must bring in the sixth.
		for (int i = 2; i <= 6; i++) new FavoriteService().addGiftFavorite(String.valueOf(i));
		openPanel(main, 6);
		AdapterView<?> favourites = grid(R.id.pull_refresh_gift);
		waitFor(() -> favourites.getCount() == 5);
		pullUpFailingOnce(R.id.pull_refresh_gift);
		waitFor(() -> favourites.getCount() == 6);
	}

	@Test
	public void cancellingAnOrderPastTheFirstPageReloadsTheFirstPage() throws Exception {
		// Six new orders plus member 1's existing order make 7: page 1 shows 5, and the pull-up
		// adds the other 2.
		for (int i = 0; i < 6; i++) new OrderService().submitOrder("2", "1", "0", "1", "2", "", "", "", "", "", null);
		openPanel(main, 5);
		AdapterView<?> all = grid(R.id.all_indent);
		waitFor(() -> all.getCount() == 5);
		pullUp(main, R.id.all_indent);
		waitFor(() -> all.getCount() == 7);
		// Cancelling the first row and confirming the dialog must reload from page 1, so the count
		// returns to 5 and not to 6.
		all.getAdapter().getView(0, null, all).findViewById(R.id.btn_cancel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> all.getCount() == 5);
	}

	@Test
	public void theGiftListBrowsesSortsPagesAndFavourites() throws Exception {
		openPanel(main, 1);
		AdapterView<?> gifts = grid(R.id.pull_refresh_gift);
		waitFor(() -> gifts.getCount() == 5);
		// Sort choice 1 puts the birthday card first. Paging then grows the list from 5 to 7.
		filter(R.id.pop_smart, -1, 1);
		waitFor(() -> "生日祝福卡".equals(rowText(gifts.getAdapter().getView(0, null, gifts), R.id.txt_name)));
		pullUp(main, R.id.pull_refresh_gift);
		waitFor(() -> gifts.getCount() == 7);
		// A new sort after paging starts again from page 1.
		filter(R.id.pop_smart, -1, 0);
		// A count of 5 proves the list was replaced rather than appended to.
		waitFor(() -> gifts.getCount() == 5 && "草莓奶油蛋糕".equals(rowText(gifts.getAdapter().getView(0, null, gifts), R.id.txt_name)));
		// The box is read again from a newly bound row, so the ticked state must come from the
		// adapter's data, not just from the clicked view.
		gifts.getAdapter().getView(1, null, gifts).findViewById(R.id.chk_favorite).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((CheckBox) gifts.getAdapter().getView(1, null, gifts).findViewById(R.id.chk_favorite)).isChecked());
		// A row view that showed a gift without icons or original price, used again for one with both.
		View recycled = gifts.getAdapter().getView(1, null, gifts);
		// Row 0 is bound into the view last used for row 1, and every view that row 1 had hidden
		// must be shown again.
		gifts.getAdapter().getView(0, recycled, gifts);
		for (int id : new int[] { R.id.img_icon1, R.id.img_icon2, R.id.txt_remark, R.id.split_first })
			assertEquals(View.VISIBLE, recycled.findViewById(id).getVisibility());
		// An add that fails unticks the tapped box, though another row was bound after it.
		new FavoriteService().addGiftFavorite(((GiftList) gifts.getAdapter().getItem(2)).getGift_id());
		CheckBox tapped = (CheckBox) gifts.getAdapter().getView(2, null, gifts).findViewById(R.id.chk_favorite);
		// Binding row 3 after row 2 checks that the failure unticks the box that was tapped, not
		// the one bound last.
		gifts.getAdapter().getView(3, null, gifts);
		tapped.performClick();
		waitFor(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tapped.isChecked());
	}

	@Test
	public void theStoreListBrowsesFiltersAndEndsItsPages() throws Exception {
		openPanel(main, 2);
		AdapterView<?> stores = grid(R.id.pull_refresh_store);
		waitFor(() -> stores.getCount() == 3);
		filter(R.id.pop_all, 1, 1);
		// Group 1, choice 1 leaves one store. The pull-up then finds no further page, shows the
		// end-of-list toast, and leaves the count at 1.
		waitFor(() -> stores.getCount() == 1);
		pullUp(main, R.id.pull_refresh_store);
		waitFor(() -> "没有更多商户了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, stores.getCount());
	}

	@Test
	public void theGiftAndStoreListsSortNearestToTheDeviceFirst() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.208);
		here.setLongitude(121.467);
		// The device's last known GPS fix is set before the panels open. Sort choice 2 must then
		// put, in each list, the entry nearest to that fix first.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		int[] grids = { R.id.pull_refresh_gift, R.id.pull_refresh_store };
		String[] nearest = { "红玫瑰花束", "花语花店" };
		for (int i = 0; i < 2; i++) {
			openPanel(main, i + 1);
			AdapterView<?> grid = grid(grids[i]);
			// Waiting for more than 2 rows makes sure the first load finished before sorting.
			waitFor(() -> grid.getCount() > 2);
			filter(R.id.pop_smart, -1, 2);
			String name = nearest[i];
			waitFor(() -> name.equals(rowText(grid.getAdapter().getView(0, null, grid), R.id.txt_name)));
		}
	}

	@Test
	public void theFilterMenusWorkWhenAPanelsViewIsMadeAgain() throws Exception {
		int[] grids = { R.id.pull_refresh_gift, R.id.pull_refresh_store };
		int[] filtered = { 2, 1 };
		for (int i = 0; i < 2; i++) {
			Fragment panel = openPanel(main, i + 1);
			FragmentManager fm = main.getSupportFragmentManager();
			// Detaching and attaching destroys and rebuilds the panel's view while the fragment
			// itself lives on, so the filter menus must be wired to the new views. The filter
			// leaves 2 gifts or 1 store.
			fm.beginTransaction().detach(panel).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(panel).commit();
			fm.executePendingTransactions();
			AdapterView<?> grid = grid(grids[i]);
			waitFor(() -> grid.getCount() > 2);
			filter(R.id.pop_all, 1, 1);
			int n = filtered[i];
			waitFor(() -> grid.getCount() == n);
		}
	}

	@Test
	public void theFriendsPanelListsTheFriends() throws Exception {
		openPanel(main, 3);
		ListView friends = (ListView) main.findViewById(R.id.list_friends);
		waitFor(() -> friends.getCount() == 1);
		// The friends panel must also set the action bar title to the user_zone_friend string.
		assertEquals(main.getString(R.string.user_zone_friend), text(main, R.id.actionbar_title));
	}

	@Test
	public void myGiftsByState() throws Exception {
		openPanel(main, 4);
		AdapterView<?> all = grid(R.id.all_gift);
		waitFor(() -> all.getCount() == 3);
		// The all tab, built when the panel opened, is not built and loaded again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(main, R.id.btn_my_gift_all);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		String anonymous = "";
		// In all 3 rows the WeChat friend button is hidden. The visible anonymous texts, joined
		// together, must equal label_anonymous exactly once.
		for (int i = 0; i < 3; i++) {
			View row = all.getAdapter().getView(i, null, all);
			assertEquals(View.GONE, row.findViewById(R.id.btn_wechat_friend).getVisibility());
			if (row.findViewById(R.id.txt_anonymous).getVisibility() == View.VISIBLE) anonymous += rowText(row, R.id.txt_anonymous);
		}
		assertEquals(main.getString(R.string.label_anonymous), anonymous);
		rowsKeepTheirImages(all, R.id.my_gift_img, R.id.user_icon);
		click(main, R.id.btn_my_gift_unused);
		waitFor(() -> grid(R.id.unused_gift).getCount() == 1);
		click(main, R.id.btn_my_gift_use);
		waitFor(() -> grid(R.id.used_gift).getCount() == 1);
	}

	@Test
	public void myOrdersByStateCancellingAnUnpaidOneAndOpeningOne() throws Exception {
		// One new unpaid order plus member 1's paid order 1001 give 2 rows in the all tab. Each
		// state tab then shows just its own order.
		assertEquals("1", new OrderService().submitOrder("2", "1", "0", "1", "2", "", "", "", "", "", null).getStatus());
		openPanel(main, 5);
		waitFor(() -> grid(R.id.all_indent).getCount() == 2);
		click(main, R.id.btn_my_indent_paid);
		AdapterView<?> paid = grid(R.id.paid_indent);
		waitFor(() -> paid.getCount() == 1);
		paid.getAdapter().getView(0, null, paid).findViewById(R.id.btn_view).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The view button opens OrderDetailActivity with the order id as a string extra.
		assertEquals("1001", opened.getStringExtra("order_id"));

		click(main, R.id.btn_my_indent_unpaid);
		AdapterView<?> unpaid = grid(R.id.unpaid_indent);
		waitFor(() -> unpaid.getCount() == 1);
		unpaid.getAdapter().getView(0, null, unpaid).findViewById(R.id.btn_cancel).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming the cancel, the unpaid tab reloads with no rows.
		waitFor(() -> unpaid.getCount() == 0);

		click(main, R.id.btn_give_to_others);
		waitFor(() -> grid(R.id.give_to_others).getCount() == 2);
		// The give-to-others tab shows 2 rows, and their user icons must still load when rows are
		// rebound.
		rowsKeepTheirImages(grid(R.id.give_to_others), R.id.user_icon);
	}

	@Test
	public void favouritesAndRemovingOne() throws Exception {
		openPanel(main, 6);
		AdapterView<?> gifts = grid(R.id.pull_refresh_gift);
		waitFor(() -> gifts.getCount() == 1);
		click(main, R.id.btn_favorite_shop);
		waitFor(() -> grid(R.id.pull_refresh_store).getCount() == 1);
		((CheckBox) gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.chk_favorite)).setChecked(false);
		waitFor(() -> gifts.getCount() == 0);
	}

	@Test
	public void theMorePanelShowsTheServicePhonePagesAndCacheSize() throws Exception {
		openPanel(main, 7);
		// The service phone comes from the server. Each listed row's first child must show its
		// label; text_version is itself a TextView, so its parent is checked instead.
		waitFor(() -> "021-00000000".equals(text(main, R.id.text_more_customer_service)));
		int[] rows = { R.id.layout_more_customer_service, R.id.layout_more_feedback, R.id.layout_more_cache,
				R.id.layout_more_follow, R.id.layout_contact_us, R.id.text_version };
		int[] labels = { R.string.label_more_customer_service, R.string.label_more_feedback, R.string.label_more_cache,
				R.string.label_more_follow, R.string.label_more_contact_us, R.string.label_more_version };
		for (int i = 0; i < rows.length; i++) {
			View row = main.findViewById(rows[i]);
			ViewGroup group = (ViewGroup) (row instanceof TextView ? row.getParent() : row);
			assertEquals(main.getString(labels[i]), ((TextView) group.getChildAt(0)).getText().toString());
		}
		assertTrue(text(main, R.id.text_more_cache_size).endsWith(" K"));
		// The customer service row starts a dial intent with tel data, and the feedback row opens
		// a page with its address in the LoadUrlKey extra.
		click(main, R.id.layout_more_customer_service);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals("tel://021-00000000", call.getDataString());
		click(main, R.id.layout_more_feedback);
		assertEquals("http://www.home.example/feedback", shadowOf(main).getNextStartedActivity().getStringExtra("LoadUrlKey"));
		click(main, R.id.layout_more_cache);
		// Clearing the cache must set the shown size to zero.
		assertEquals("0.00 K", text(main, R.id.text_more_cache_size));
	}

	/** Binds the first and the last row anew from an empty image cache: the first row's views ids still get their images. */
	static void rowsKeepTheirImages(AdapterView<?> grid, int... ids) throws InterruptedException {
		// Clearing AlrodexApp.squareImg's cache forces fresh loads. Binding the last row while the
		// first row's loads are pending checks that a later bind does not take over the first
		// row's image requests.
		AlrodexApp.squareImg.clearCache();
		View first = grid.getAdapter().getView(0, null, grid);
		grid.getAdapter().getView(grid.getCount() - 1, null, grid);
		// Each view id is awaited in turn until it holds a BitmapDrawable.
		for (int id : ids) waitFor(() -> ((ImageView) first.findViewById(id)).getDrawable() instanceof BitmapDrawable);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
