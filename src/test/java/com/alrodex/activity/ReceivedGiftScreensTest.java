/*
 * Drives the received-gift screens with Robolectric against the test API server. Helpers sign a
 * member in, find one of that member's gifts by ug_id, open a detail screen with that MyGift as
 * the "myGift" extra, and wait until the gift name is filled in. Each test then clicks, confirms
 * dialogs or taps views, and follows the started activity with next to check the screen that comes
 * after. The click, type and wait helpers come from AccountScreenTest and GiftScreensTest, while
 * ApiServerTestBase restores the seed data before each test.
 */
package com.alrodex.activity;

import static com.alrodex.activity.AccountScreenTest.click;
import static com.alrodex.activity.AccountScreenTest.type;
import static com.alrodex.activity.AccountScreenTest.waitFor;
import static com.alrodex.activity.GiftScreensTest.closeAndCheckCarousel;
import static com.alrodex.activity.GiftScreensTest.holdLoads;
import static com.alrodex.activity.GiftScreensTest.next;
import static com.alrodex.activity.GiftScreensTest.pickFirstFriend;
import static com.alrodex.activity.GiftScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alrodex.R;
import com.alrodex.models.MyGift;
import com.alrodex.services.ApiServerTestBase;
import com.alrodex.services.GiftService;
import com.alrodex.services.MemberService;
import com.alrodex.services.OrderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Received gifts and using one at a store, against the API stand-in (member 1 unless said otherwise). */
public class ReceivedGiftScreensTest extends ApiServerTestBase {

	/** The two screens that show a received gift. */
	static final Class<?>[] DETAIL_SCREENS = {ReceivedGiftDetailActivity.class, ReceivedNewGiftDetailActivity.class};

	/** The MyGift that the list of the signed-in member gives for ugId. */
	static MyGift myGift(String member, String password, String ugId) {
		// Signing in comes first because getMyGift reads the list of whoever is signed in, so the
		// same ugId may match another gift or none for another member.
		new MemberService().signIn(member, password);
		MyGift gift = null;
		// Keeps the last entry whose ug_id matches; if none matches, the result stays null and
		// that null is what the screen receives as its extra.
		for (MyGift g : new GiftService().getMyGift(1, 0).getData()) if (g.getUg_id().equals(ugId)) gift = g;
		return gift;
	}

	/**
	 * The cast is needed because DETAIL_SCREENS holds Class<?>; every caller passes one of the two
	 * activity classes.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> open(Class<?> screen, MyGift gift) {
		// setup() runs create, start and resume, so any request the screen starts on creation is
		// already under way when the controller comes back.
		return Robolectric.buildActivity((Class<Activity>) screen, new Intent().putExtra("myGift", gift)).setup();
	}

	/**
	 * A non-empty gift name is taken as the sign that the detail answer has been shown; the same
	 * activity is returned so calls can be chained.
	 */
	static <T extends Activity> T loaded(T detail) throws InterruptedException {
		waitFor(() -> !text(detail, R.id.gift_name).isEmpty());
		return detail;
	}

	/** The detail screen of a gift of the signed-in member, opened with the MyGift its list gives. */
	static ReceivedGiftDetailActivity detail(String member, String password, String ugId) throws InterruptedException {
		return (ReceivedGiftDetailActivity) loaded(open(ReceivedGiftDetailActivity.class, myGift(member, password, ugId)).get());
	}

	/**
	 * Uses seed member uid 1, whose gifts include 501 and 502.
	 */
	static ReceivedGiftDetailActivity detail(String ugId) throws InterruptedException {
		return detail("13800000001", "123456", ugId);
	}

	/**
	 * Presses the positive button of the alert dialog shown last, so it must follow the click that
	 * opened the confirmation.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void waitForStart(Activity a) throws InterruptedException {
		// peekNextStartedActivity leaves the intent queued, so a later next call can still read
		// it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	static void pick(int item) {
		// Chooses the list item at this index in the latest alert dialog, as the size, colour and
		// region pickers below expect.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void touch(Activity a, int id) {
		// Sends only an ACTION_DOWN at (0, 0) straight to the view, for views that react on touch;
		// no ACTION_UP follows.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Taps the middle of view id as a finger would, so that the view drawn topmost there takes it. */
	static void tapOver(Activity a, int id) {
		View view = a.findViewById(id);
		int[] at = new int[2];
		// getLocationInWindow gives the top-left corner in window coordinates, which is what the
		// decor view's hit-testing uses.
		view.getLocationInWindow(at);
		// For a view at (0, 400) that is 200 wide and 80 high, the tap lands at (100, 440).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Dispatching to the decor view rather than to the view lets the view drawn on top at that
		// point take the touch.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The UP comes 10 ms after the DOWN at the same point, so the pair reads as a tap rather
		// than a drag.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		// A view posts its click after the UP, so the main looper is idled to run that click and
		// any dialog it shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void viewAReceivedGift() throws Exception {
		ReceivedGiftDetailActivity detail = detail("501");
		assertEquals("拿铁咖啡券", text(detail, R.id.gift_name));
		// The message view joins a sender prefix and the message across a line break.
		assertEquals("李四想告诉你:\n请你喝咖啡", text(detail, R.id.message));
	}

	@Test
	public void acceptAGift() throws Exception {
		// Gift 502 of member 1 is waiting to be accepted, which is why Accept and Reject are
		// offered.
		ReceivedGiftDetailActivity detail = detail("502");
		click(detail, R.id.btn_accept);
		waitForStart(detail);
		// After acceptance the detail screen starts the next screen and reports RESULT_OK to
		// whatever opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Exchange and Give now cover Accept and Reject.
		tapOver(detail, R.id.btn_accept);
		// The tap at Accept's old place opening the exchange dialog proves that the exchange
		// button is now the view on top there.
		assertEquals(detail.getString(R.string.msg_exchange_gift_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// This gift has no named sender, so the success screen shows the anonymous label.
		ReceiveGiftSuccessActivity success = next(detail, ReceiveGiftSuccessActivity.class);
		assertEquals("提拉米苏", text(success, R.id.txt_gift_name));
		assertEquals(success.getString(R.string.label_anonymous_sender), text(success, R.id.txt_sender));
		assertEquals(success.getString(R.string.label_next_use_or_give), text(success, R.id.txt_next));
		click(success, R.id.btn_view_gift);
		// View gift closes the success screen.
		assertTrue(success.isFinishing());
	}

	@Test
	public void rejectAGift() throws Exception {
		ReceivedGiftDetailActivity detail = detail("502");
		click(detail, R.id.btn_reject);
		// Reject asks for confirmation before any request is sent.
		confirm();
		String rejected = detail.getString(R.string.msg_reject_gift_success);
		// The toast only appears once the reject request has answered, so waiting for it keeps the
		// button check from running too early.
		waitFor(() -> rejected.equals(ShadowToast.getTextOfLatestToast()));
		// isShown is false when the button or any of its parents is hidden.
		assertFalse(detail.findViewById(R.id.btn_accept).isShown());
	}

	@Test
	public void aGiftThatMayNotBePassedOnHasNoGiveButton() throws Exception {
		new MemberService().signIn("13800000001", "123456");
		// Submitting this order puts a fresh gift first in member 1's list, and that gift may not
		// be given on.
		new OrderService().submitOrder("7", "1", "0", "0", "", "", "", "", "", "", "");
		MyGift card = new GiftService().getMyGift(1, 0).getData().get(0);
		// Checking given_allowed first makes sure the loop below really tests a gift that may not
		// be passed on.
		assertEquals("0", card.getGiven_allowed());
		for (Class<?> screen : DETAIL_SCREENS) {
			// Each of the two screens must still offer Use for such a gift while hiding Give.
			Activity detail = loaded(open(screen, card).get());
			assertTrue(detail.findViewById(R.id.exchange_gift).isShown());
			assertFalse(detail.findViewById(R.id.btn_given).isShown());
		}
	}

	@Test
	public void bothDetailScreensCloseTheirCarouselAndShareNothingBeforeLoading() throws Exception {
		MyGift gift = myGift("13800000001", "123456", "501");
		for (Class<?> screen : DETAIL_SCREENS) {
			ActivityController<Activity> detail = open(screen, gift);
			loaded(detail.get());
			closeAndCheckCarousel(detail);
		}
		// After holdLoads the screens are opened without waiting for loaded, so Share is pressed
		// before any detail has been shown.
		holdLoads();
		for (Class<?> screen : DETAIL_SCREENS) {
			Activity detail = open(screen, gift).get();
			click(detail, R.id.btn_share);
			// No started activity means Share did nothing while the detail was missing.
			assertNull(shadowOf(detail).getNextStartedActivity());
		}
	}

	@Test
	public void aDetailThatCannotBeFetchedClosesTheScreen() throws Exception {
		// The gift is fetched while the property still points at the live server.
		MyGift gift = myGift("13800000001", "123456", "501");
		// Nothing is expected to listen on port 1, so every detail request fails;
		// ApiServerTestBase clears the property after the test.
		System.setProperty("alrodex.api.url", "http://127.0.0.1:1/");
		for (Class<?> screen : DETAIL_SCREENS) {
			Activity detail = open(screen, gift).get();
			waitFor(detail::isFinishing);
			// The loading dialog must be dismissed when the screen closes, not left showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void useAGift() throws Exception {
		ReceivedGiftDetailActivity detail = detail("501");
		// exchange_gift is the Use button, and it asks for confirmation first.
		click(detail, R.id.exchange_gift);
		confirm();
		waitForStart(detail);
		UsingGiftResultActivity result = next(detail, UsingGiftResultActivity.class);
		assertEquals(result.getString(R.string.label_using_gift_success), text(result, R.id.txt_status));
		// Once the gift has been used, the Use button is hidden on the detail screen.
		assertFalse(detail.findViewById(R.id.exchange_gift).isShown());
	}

	@Test
	public void giveAGiftOnThroughChooseFriend() throws Exception {
		ReceivedGiftDetailActivity detail = detail("501");
		click(detail, R.id.btn_given);
		// Give starts ChooseFriendActivity for a result, and its recorded intent is used to build
		// that screen.
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		ChooseFriendActivity choose = Robolectric.buildActivity(ChooseFriendActivity.class, started.intent).setup().get();
		click(choose, R.id.btn_choose_friend);
		pickFirstFriend(choose);
		waitFor(choose::isFinishing);
		// Results between separately built activities are not delivered here, so the chooser's
		// result code is handed back to the detail screen by hand.
		shadowOf(detail).receiveResult(started.intent, shadowOf(choose).getResultCode(), null);
		// A completed give closes the detail screen and reports RESULT_OK to its caller.
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void enterDeliveryDetailsForAPhysicalGift() throws Exception {
		// Gift 504 belongs to member 2 and needs delivery, so Give opens the address form and
		// closes the detail screen instead of choosing a friend.
		ReceivedGiftDetailActivity detail = detail("13800000002", "654321", "504");
		click(detail, R.id.btn_given);
		waitFor(detail::isFinishing);
		WriteAddressActivity address = next(detail, WriteAddressActivity.class);
		touch(address, R.id.wa_choose_color);
		// Colour depends on size, so touching colour first only shows a toast that asks for the
		// size.
		assertEquals("请先选择尺寸", ShadowToast.getTextOfLatestToast());
		touch(address, R.id.wa_choose_size);
		pick(1);
		touch(address, R.id.wa_choose_color);
		pick(0);
		// Region is chosen in three levels; a first province, city and district are picked so
		// there is something to clear.
		click(address, R.id.wa_address);
		pick(1);
		click(address, R.id.wa_address1);
		pick(0);
		click(address, R.id.wa_address2);
		pick(0);
		// Choosing a province again must clear the city and district chosen under the old one, as
		// the next assertion checks.
		click(address, R.id.wa_address);
		pick(0);
		assertEquals("", text(address, R.id.wa_address1) + text(address, R.id.wa_address2));
		click(address, R.id.wa_address1);
		pick(0);
		click(address, R.id.wa_address2);
		pick(1);
		// These fields keep ids taken from the register screen: the recipient name goes into
		// et_register_phone and the phone number into et_register_identifying_code.
		type(address, R.id.et_register_phone, "李四");
		type(address, R.id.et_register_identifying_code, "13800000002");
		type(address, R.id.wa_detail_address, "南京西路1号");
		click(address, R.id.btn_register);
		waitFor(address::isFinishing);
		// Saving closes the form and reopens the detail screen, which must list the recipient,
		// phone, region, street and chosen options on one line.
		ReceivedGiftDetailActivity reopened = next(address, ReceivedGiftDetailActivity.class);
		// The line is filled when the reopened screen's detail request answers, so it is awaited
		// rather than read at once.
		waitFor(() -> text(reopened, R.id.address).contains("李四，13800000002，上海市上海市静安区南京西路1号（19枝红色）"));
	}

	@Test
	public void useAGiftFromAStoresCode() throws Exception {
		new MemberService().signIn("13800000001", "123456");
		// The bcode extra carries a scanned store code, and the screen lists the member's gifts
		// usable at that store.
		ChooseGiftActivity choose = Robolectric.buildActivity(ChooseGiftActivity.class,
				new Intent().putExtra("bcode", "STORE-93")).setup().get();
		GridView gifts = (GridView) choose.findViewById(R.id.all_gift);
		// The adapter is only set when the list answer arrives.
		waitFor(() -> gifts.getAdapter() != null);
		assertEquals("街角咖啡", text(choose, R.id.txt_title));
		// Exactly one of member 1's gifts is usable at this store.
		assertEquals(1, gifts.getAdapter().getCount());
		// Rows are laid out after the adapter is set, so the child count is awaited separately
		// from the adapter count.
		waitFor(() -> gifts.getChildCount() == 1);
		PanelsTest.rowsKeepTheirImages(gifts, R.id.user_icon);
		// Use on the single row asks for confirmation, and the screen closes once the use
		// succeeds.
		gifts.getChildAt(0).findViewById(R.id.btn_use).performClick();
		confirm();
		waitFor(choose::isFinishing);
		UsingGiftResultActivity result = next(choose, UsingGiftResultActivity.class);
		assertEquals(result.getString(R.string.label_using_gift_success), text(result, R.id.txt_status));

		// A fresh screen for the same store finds nothing left and shows the no-unused-gifts
		// label.
		ChooseGiftActivity again = Robolectric.buildActivity(ChooseGiftActivity.class,
				new Intent().putExtra("bcode", "STORE-93")).setup().get();
		waitFor(() -> again.findViewById(R.id.txt_no_data).isShown());
		assertEquals(again.getString(R.string.label_my_gift_unused_no), text(again, R.id.txt_no_data));
	}
}
