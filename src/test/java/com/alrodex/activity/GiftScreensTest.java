/*
 * Tests the gift detail, store, search and friend screens and the purchase flow against the test
 * API server, with member 1 signed in before each test. Screens are built with Robolectric, and
 * the test follows them by taking each started intent from the shadow and building the next screen
 * from it. waitFor keeps the main looper running until the AsyncTask results show up in the views.
 * Some tests hold AsyncTasks, reach private fields by reflection, or change the API URL or the
 * payment answer to force a case, and restore what they changed.
 */
package com.alrodex.activity;

import static com.alrodex.activity.AccountScreenTest.click;
import static com.alrodex.activity.AccountScreenTest.type;
import static com.alrodex.activity.AccountScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.models.MyGift;
import com.alrodex.models.ResponseStatus;
import com.alrodex.pay.BillingService;
import com.alrodex.services.ApiServerTestBase;
import com.alrodex.services.MemberService;
import com.torviro.view.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledExecutorService;

/** Gift, store and friend screens and buying a gift, against the API stand-in (member 1 signed in). */
public class GiftScreensTest extends ApiServerTestBase {

	/**
	 * Screens that need a member go on without asking for login; tests that need the logged-out
	 * path sign out themselves.
	 */
	@Before
	public void signInMemberOne() {
		new MemberService().signIn("13800000001", "123456");
	}

	/** The screen that from has just started, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	static <T extends Activity> T open(Class<T> type, String key, String value) {
		return Robolectric.buildActivity(type, new Intent().putExtra(key, value)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * An empty gift name means the detail has not loaded yet, so this waits until it is filled.
	 */
	static GiftDetailActivity gift(String giftId) throws InterruptedException {
		GiftDetailActivity gift = open(GiftDetailActivity.class, "gift_id", giftId);
		waitFor(() -> !text(gift, R.id.gift_name).isEmpty());
		return gift;
	}

	/** Picks the first friend in SelectAlrodexFriendActivity, started for a result by from, and hands it back. */
	static void pickFirstFriend(Activity from) throws InterruptedException {
		// The list is filled by a background load, so the click waits for it. The select screen's
		// result code and intent are then delivered back to from, as the system would deliver
		// them.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		SelectAlrodexFriendActivity select = Robolectric.buildActivity(SelectAlrodexFriendActivity.class, started.intent).setup().get();
		ListView friends = (ListView) select.findViewById(R.id.list_friends);
		waitFor(() -> friends.getCount() > 0);
		shadowOf(friends).performItemClick(0);
		assertTrue(select.isFinishing());
		shadowOf(from).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Holds every AsyncTask from now on, so that screens stay as they are before their data arrives. */
	static void holdLoads() {
		// With this executor, queued AsyncTasks never run, so their results never reach the
		// screens.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
	}

	/** Closes the screen and checks that its carousel's timer thread stopped with it. */
	static void closeAndCheckCarousel(ActivityController<? extends Activity> screen) {
		// The executor is read by reflection before destroy, because it must be the same instance
		// that is checked afterwards.
		ScheduledExecutorService carousel = ReflectionHelpers.getField(screen.get(), "scheduledExecutorService");
		screen.pause().stop().destroy();
		assertTrue(carousel.isShutdown());
	}

	/** Answers the login that from has just started with a successful sign-in of member 1. */
	static void logInFrom(Activity from) {
		// Signing in directly and delivering RESULT_OK stands for a completed login; the screen
		// then carries on with the action that asked for it.
		ShadowActivity.IntentForResult login = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		new MemberService().signIn("13800000001", "123456");
		shadowOf(from).receiveResult(login.intent, Activity.RESULT_OK, null);
	}

	/**
	 * A successful submit finishes the order screen and starts the payment screen, which is
	 * returned.
	 */
	static PayOrderActivity submit(SubmitOrderActivity order) throws InterruptedException {
		click(order, R.id.btn_submit_order);
		waitFor(order::isFinishing);
		return next(order, PayOrderActivity.class);
	}

	@Test
	public void viewAGift() throws Exception {
		GiftDetailActivity gift = gift("2");
		assertEquals("提拉米苏", text(gift, R.id.gift_name));
		assertEquals("¥38.00", text(gift, R.id.price));
	}

	@Test
	public void aReloadAndClosingStopTheCarousel() throws Exception {
		ActivityController<GiftDetailActivity> gift = Robolectric.buildActivity(GiftDetailActivity.class,
				new Intent().putExtra("gift_id", "1")).setup();
		waitFor(() -> !text(gift.get(), R.id.gift_name).isEmpty());
		ScheduledExecutorService first = ReflectionHelpers.getField(gift.get(), "scheduledExecutorService");
		gift.get().onActivityResult(102, 1, null);
		waitFor(first::isShutdown);
		closeAndCheckCarousel(gift);
	}

	@Test
	public void tapsBeforeTheDetailLoadsDoNothing() {
		holdLoads();
		GiftDetailActivity gift = open(GiftDetailActivity.class, "gift_id", "2");
		click(gift, R.id.btnBuy);
		click(gift, R.id.share);
		StoreDetailActivity store = open(StoreDetailActivity.class, "vid", "93");
		click(store, R.id.rl_address);
		click(store, R.id.rl_phone);
		assertNull(shadowOf(gift).getNextStartedActivity());
		assertNull(shadowOf(store).getNextStartedActivity());
	}

	@Test
	public void requestAndFavouriteGoOnAfterLoggingIn() throws Exception {
		new MemberService().signOut();
		GiftDetailActivity gift = gift("2");
		click(gift, R.id.btnRequest);
		logInFrom(gift);
		next(gift, RequestGiftActivity.class);
		new MemberService().signOut();
		click(gift, R.id.add_to_favorites);
		logInFrom(gift);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void quantityDiscountsFromDiscountNum() throws Exception {
		GiftDetailActivity gift = gift("3");
		click(gift, R.id.plus);
		click(gift, R.id.plus);
		assertEquals("3", text(gift, R.id.tv_gift_num));
		assertEquals("¥60.00", text(gift, R.id.price));
	}

	@Test
	public void favouriteAndUnfavouriteAGift() throws Exception {
		GiftDetailActivity gift = gift("2");
		click(gift, R.id.add_to_favorites);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(gift, R.id.add_to_favorites);
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareAGift() throws Exception {
		GiftDetailActivity gift = gift("2");
		click(gift, R.id.share);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/gift/detail/2"));
	}

	@Test
	public void buyAGiftForAFriendAndPay() throws Exception {
		GiftDetailActivity gift = gift("2");
		click(gift, R.id.btnBuy);
		ChooseFriendActivity choose = next(gift, ChooseFriendActivity.class);
		click(choose, R.id.btn_choose_friend);
		pickFirstFriend(choose);
		SubmitOrderActivity order = next(choose, SubmitOrderActivity.class);
		assertEquals("2", order.getIntent().getStringExtra("given_uid"));
		PayOrderActivity pay = submit(order);
		assertEquals(pay.getString(R.string.label_should_pay, "38.00"), text(pay, R.id.tv_should_pay));
		click(pay, R.id.btn_pay);
		waitFor(() -> pay.getString(R.string.msg_pay_cancel).equals(text(pay, R.id.tv_pay_result)));
		ReflectionHelpers.setStaticField(BillingService.class, "answer", ResponseStatus.PAY_SUCCESS);
		try {
			click(pay, R.id.btn_pay);
			waitFor(() -> pay.getString(R.string.msg_pay_success).equals(text(pay, R.id.tv_pay_result)));
			assertEquals(View.GONE, pay.findViewById(R.id.btn_pay).getVisibility());
		} finally {
			ReflectionHelpers.setStaticField(BillingService.class, "answer", ResponseStatus.PAY_CANCEL);
		}
	}

	@Test
	public void buyAMultiPriceGiftForWechat() throws Exception {
		GiftDetailActivity gift = gift("1");
		click(gift, R.id.plus);
		click(gift, R.id.btnBuy);
		ChooseMorePrice prices = next(gift, ChooseMorePrice.class);
		ListView list = (ListView) prices.findViewById(R.id.list_price);
		shadowOf(list).performItemClick(1);
		ChooseFriendActivity choose = next(prices, ChooseFriendActivity.class);
		assertEquals("12", choose.getIntent().getStringExtra("price_id"));
		click(choose, R.id.btn_wechat);
		SubmitOrderActivity order = next(choose, SubmitOrderActivity.class);
		// Two of the 8寸 option at 168.00, with the gift's discount (90% from two on).
		assertEquals(order.getString(R.string.label_should_pay, "302.40"), text(order, R.id.tv_should_pay));
		// With the backend out of reach the form stays for another try.
		System.setProperty("alrodex.api.url", "http://127.0.0.1:1/");
		// When the request fails, the form stays open and its progress dialog closes. The test
		// then restores the server URL and submits again.
		click(order, R.id.btn_submit_order);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("alrodex.api.url", server.url());
		PayOrderActivity pay = submit(order);
		assertEquals(pay.getString(R.string.label_should_pay, "302.40"), text(pay, R.id.tv_should_pay));
	}

	@Test
	public void requestAGiftAndShareIt() throws Exception {
		GiftDetailActivity gift = gift("2");
		click(gift, R.id.btnRequest);
		RequestGiftActivity request = next(gift, RequestGiftActivity.class);
		assertTrue(request.getIntent().getStringExtra("shareImage").endsWith(".png"));
		type(request, R.id.write_message, "想要这个");
		click(request, R.id.btn_request);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("/share/request/"));
	}

	@Test
	public void searchGifts() throws Exception {
		SearchGiftActivity search = Robolectric.buildActivity(SearchGiftActivity.class).setup().get();
		TextView keyword = (TextView) search.findViewById(R.id.filter_edit);
		keyword.setText("咖啡");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		AdapterView<?> grid = ((PullToRefreshGridView) search.findViewById(R.id.pull_refresh_gift)).getRefreshableView();
		waitFor(() -> grid.getCount() == 2);
		PanelsTest.pullUp(search, R.id.pull_refresh_gift);
		waitFor(() -> "没有更多礼品了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, (int) ReflectionHelpers.getField(search, "currentGiftPage"));
	}

	@Test
	public void searchWithAnEmptyKeywordSendsNothing() {
		SearchGiftActivity search = Robolectric.buildActivity(SearchGiftActivity.class).setup().get();
		((TextView) search.findViewById(R.id.filter_edit)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(search.getString(R.string.label_search_gift_required), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewAStoreFavouriteItAndOpenItsMap() throws Exception {
		ActivityController<StoreDetailActivity> screen = Robolectric.buildActivity(StoreDetailActivity.class,
				new Intent().putExtra("vid", "93")).setup();
		StoreDetailActivity store = screen.get();
		waitFor(() -> "街角咖啡".equals(text(store, R.id.store_name)));
		click(store, R.id.add_to_favorites);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(store, R.id.rl_address);
		StoreMapActivity map = next(store, StoreMapActivity.class);
		assertEquals("上海市静安区南京西路100号", text(map, R.id.address));
		click(map, R.id.btn_open_map);
		Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertTrue(geo.getDataString().startsWith("geo:31.2240,121.4470"));
		closeAndCheckCarousel(screen);
	}

	@Test
	public void viewAMembersProfileAndRemoveAndAddTheFriend() throws Exception {
		FriendInfoActivity friend = open(FriendInfoActivity.class, "uid", "2");
		waitFor(() -> "李四".equals(text(friend, R.id.txt_username)));
		AdapterView<?> gifts = ((PullToRefreshGridView) friend.findViewById(R.id.pull_refresh_gift)).getRefreshableView();
		assertEquals(2, gifts.getCount());
		click(friend, R.id.btn_friend_favorite_shop);
		AdapterView<?> stores = ((PullToRefreshGridView) friend.findViewById(R.id.pull_refresh_store)).getRefreshableView();
		waitFor(() -> stores.getCount() == 1);
		assertEquals(friend.getString(R.string.label_remove_friend), text(friend, R.id.btn_add_friend));
		click(friend, R.id.btn_add_friend);
		waitFor(() -> friend.getString(R.string.label_add_friend).equals(text(friend, R.id.btn_add_friend)));
		click(friend, R.id.btn_add_friend);
		waitFor(() -> friend.getString(R.string.label_remove_friend).equals(text(friend, R.id.btn_add_friend)));
		click(friend, R.id.back);
		assertEquals(1, shadowOf(friend).getResultCode());
	}

	@Test
	public void findAndAddAFriend() throws Exception {
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		TextView query = (TextView) add.findViewById(R.id.filter_edit);
		query.setText("13800000003");
		query.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor(() -> add.findViewById(R.id.layout_member).getVisibility() == View.VISIBLE);
		assertEquals("王五", text(add, R.id.txt_username));
		click(add, R.id.btn_add_friend);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void aMalformedPhoneOrEmailIsRefused() {
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		TextView query = (TextView) add.findViewById(R.id.filter_edit);
		query.setText("12345");
		query.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(add.getString(R.string.msg_phone_email_format_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giveAReceivedGiftToAFriend() throws Exception {
		MyGift received = new MyGift();
		received.setUg_id("501");
		Intent intent = new Intent().putExtra("myGift", received).putExtra("IndentGivenChooseFriend", 1);
		ChooseFriendActivity choose = Robolectric.buildActivity(ChooseFriendActivity.class, intent).setup().get();
		assertEquals(View.GONE, choose.findViewById(R.id.btn_wechat).getVisibility());
		click(choose, R.id.btn_choose_friend);
		pickFirstFriend(choose);
		waitFor(choose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
	}
}
