/*
 * Exercises the launch flow and MainActivity with Robolectric: splash and guide screens, the
 * sliding menu and its panels, signing in and out from the menu header, the home grid and badge,
 * the action bar popup, and exchanging a gift by scanning a QR code. Static helpers such as main,
 * grid, panel, menuRows, openPanel, menuShown and popupItem are also imported by other tests in
 * this package, so their waiting behaviour matters beyond this file. Work posted to the main
 * looper is run with idle or idleFor, and results that depend on the server are awaited with
 * waitFor. Child screens started for a result are built from the captured intent, and their
 * results are fed back through receiveResult.
 */
package com.alrodex.activity;

import static com.alrodex.activity.AccountScreenTest.click;
import static com.alrodex.activity.AccountScreenTest.waitFor;
import static com.alrodex.activity.GiftScreensTest.next;
import static com.alrodex.activity.GiftScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.fragments.ChooseGiftFragment;
import com.alrodex.fragments.HomePageFragment;
import com.alrodex.fragments.MyGiftFragment;
import com.alrodex.services.ApiServerTestBase;
import com.alrodex.services.MemberService;
import com.google.zxing.BarcodeFormat;
import com.torviro.view.PullToRefreshGridView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The start, the main screen with its menu, and the home panel, against the API stand-in. */
public class MainScreenTest extends ApiServerTestBase {

	/** The main screen, shown with its home panel loaded. */
	static MainActivity main() throws InterruptedException {
		// The home panel's grid gets its adapter only after the server replies. Returning once it
		// is set lets callers count rows without racing that load.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> grid(main).getAdapter() != null);
		return main;
	}

	static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.gift_list);
	}

	static Fragment panel(MainActivity main) {
		// Whatever fragment sits in R.id.container is the current panel, so the value changes
		// after each menu pick.
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static ListView menuRows(MainActivity main) {
		// The menu fragment is cast to ListFragment. A different fragment type there would throw
		// ClassCastException.
		return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	/** Taps row position of the sliding menu. */
	static Fragment openPanel(MainActivity main, int position) {
		// The item click runs its listener at once, but the fragment transaction it commits is
		// posted, so the looper is idled before the new panel is read.
		shadowOf(menuRows(main)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		return panel(main);
	}

	/** Whether the sliding menu shows, once it has finished sliding. */
	static boolean menuShown(MainActivity main) {
		// Idling one simulated second lets the menu finish sliding; reading visibility straight
		// after a toggle could catch it mid-move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main.findViewById(R.id.menu_frame).isShown();
	}

	/** Picks item id in the action bar's popup menu. */
	static void popupItem(MainActivity main, int id) {
		// The popup is never tapped. Its listener is called directly with the item found by id,
		// and the looper is then idled so any resulting panel change is applied.
		click(main, R.id.action_view_layout);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the splash goes on to after its second. */
	private static String afterSplash() {
		// Each call builds a fresh splash, advances one simulated second for its delayed start,
		// and returns the class name of the activity it launched.
		Activity splash = Robolectric.buildActivity(AlrodexGuideActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theSplashShowsTheGuideOnTheFirstStartOnlyThenTheMainScreen() {
		// Two calls in one test must give different targets, so the splash must record the first
		// start somewhere that outlives the activity instance.
		assertEquals(FirstGuideActivity.class.getName(), afterSplash());
		assertEquals(MainActivity.class.getName(), afterSplash());
	}

	@Test
	public void theGuidesTwoPagesLeadToTheMainScreen() {
		FirstGuideActivity guide = Robolectric.buildActivity(FirstGuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide);
		// The pager has exactly 2 pages: the first button moves to index 1, and the second
		// finishes the guide and starts MainActivity.
		assertEquals(2, pager.getAdapter().getCount());
		click(guide, R.id.btn_guide_01);
		assertEquals(1, pager.getCurrentItem());
		click(guide, R.id.btn_guide_02);
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMenuOpensClosesAndSwitchesToEachPanelWithItsTitle() throws Exception {
		MainActivity main = main();
		assertTrue(panel(main) instanceof HomePageFragment);
		click(main, R.id.actionbar_icon);
		assertTrue(menuShown(main));
		click(main, R.id.actionbar_icon);
		assertFalse(menuShown(main));
		String[] rows = main.getResources().getStringArray(R.array.sliding_menu_items);
		// Counting down from 7 to 0 ends on the home panel, so each step switches away from a
		// different panel. showMenu reopens the menu each time because picking a row closes it.
		// Only row 0 may yield HomePageFragment, and the title must equal that row's string.
		for (int i = 7; i >= 0; i--) {
			main.showMenu();
			Fragment shown = openPanel(main, i);
			assertEquals(rows[i], text(main, R.id.actionbar_title));
			assertEquals(i == 0, shown instanceof HomePageFragment);
			assertFalse(menuShown(main));
		}
	}

	@Test
	public void theMenuHeaderSignsInAndOut() throws Exception {
		signInAndOutFromTheMenuHeader(main());
	}

	@Test
	public void theMenuHeaderSignsInAndOutOnARecreatedScreen() throws Exception {
		// recreate rebuilds the screen as on a configuration change, so the header's click
		// handling and login-result handling must survive it. main() is not used here, so the home
		// grid may still be loading.
		signInAndOutFromTheMenuHeader(Robolectric.buildActivity(MainActivity.class).setup().recreate().get());
	}

	private static void signInAndOutFromTheMenuHeader(MainActivity main) throws Exception {
		// When signed out, the header shows the default nickname and hides the exit button.
		assertEquals(main.getString(R.string.label_default_login_nickname), text(main, R.id.user_nickname));
		assertEquals(View.GONE, main.findViewById(R.id.btn_exit).getVisibility());
		click(main, R.id.user_icon);
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		AccountScreenTest.signIn(screen, "13800000001", "123456");
		shadowOf(main).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("张三", text(main, R.id.user_nickname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_exit).getVisibility());

		// Row 7 is opened before signing out so that the final check can show the screen returning
		// to the home panel, rather than simply staying on it.
		openPanel(main, 7);
		click(main, R.id.btn_exit);
		// Sign-out completes asynchronously. Once exit is hidden, MemberService must report no
		// member and a LoginActivity must have been started for a result.
		waitFor(() -> main.findViewById(R.id.btn_exit).getVisibility() == View.GONE);
		assertFalse(new MemberService().isSignIn());
		IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
		// Cancelling that login screen (RESULT_CANCELED with no data) must leave the member signed
		// out and put the home panel back.
		shadowOf(main).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(panel(main) instanceof HomePageFragment);
	}

	@Test
	public void myGiftsAndMyOrdersOpenedSignedOutListOnceSignedIn() throws Exception {
		MainActivity main = main();
		// Rows 4 and 5 are paired by index with their grid ids and expected row counts. Opened
		// while signed out, each panel first starts LoginActivity; after signing in, my gifts
		// shows 3 rows and my orders shows 1.
		int[] grids = { R.id.all_gift, R.id.all_indent };
		int[] rows = { 3, 1 };
		for (int i = 0; i < 2; i++) {
			openPanel(main, 4 + i);
			IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
			LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
			AccountScreenTest.signIn(screen, "13800000001", "123456");
			shadowOf(main).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			GridView grid = ((PullToRefreshGridView) main.findViewById(grids[i])).getRefreshableView();
			int n = rows[i];
			// The count is copied into an effectively final local so the lambda can capture it.
			// The signOut that follows makes the next pass start signed out again.
			waitFor(() -> grid.getCount() == n);
			new MemberService().signOut();
		}
	}

	@Test
	public void homeItemsTheBadgeAndAnItemsPageOrGiftList() throws Exception {
		// Signing in before the screen is built makes the home grid and the badges reflect member
		// 1.
		new MemberService().signIn("13800000001", "123456");
		MainActivity main = main();
		GridView grid = grid(main);
		assertEquals(3, grid.getCount());
		TextView badge = (TextView) main.getActionBar().getCustomView().findViewById(R.id.menu_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// The menu row is bound directly with getView, so its count is read from the adapter
		// rather than from a laid-out row.
		View myGiftsRow = menuRows(main).getAdapter().getView(4, null, null);
		assertEquals("1", ((TextView) myGiftsRow.findViewById(R.id.menu_count)).getText().toString());
		// The position decides the action: item 2 starts a web page with its address in the webUrl
		// extra, and item 0 switches the panel to ChooseGiftFragment with a "tag" argument.
		grid.performItemClick(null, 2, 2);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.home.example/spring-sale", page.getStringExtra("webUrl"));
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("甜品", ((ChooseGiftFragment) panel(main)).getArguments().getString("tag"));

		// Signed out, then in as a member with no gift waiting: the menu's row drops the badge.
		while (shadowOf(main).getNextStartedActivityForResult() != null) ;
		click(main, R.id.btn_exit);
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		AccountScreenTest.signIn(screen, "13800000003", "111111");
		shadowOf(main).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Member 3 has no waiting gift. The wait covers both the switch back to home and the grid
		// reload after the new sign-in.
		waitFor(() -> panel(main) instanceof HomePageFragment && grid(main).getAdapter() != null);
		// getChildAt reads the row actually laid out in the list, unlike the getView call earlier.
		assertEquals(View.GONE, menuRows(main).getChildAt(4).findViewById(R.id.menu_count).getVisibility());
	}

	@Test
	public void viewGiftFromTheActionBarMenu() throws Exception {
		MainActivity main = main();
		popupItem(main, R.id.menu_view_gift);
		assertTrue(panel(main) instanceof MyGiftFragment);
	}

	@Test
	public void exchangeAGiftByScanningTheStoresCode() throws Exception {
		new MemberService().signIn("13800000001", "123456");
		MainActivity main = main();
		popupItem(main, R.id.menu_exchange_gift);
		// The exchange item starts UsingGiftActivity for a result, and that screen at once starts
		// the camera for a result with an output Uri in EXTRA_OUTPUT.
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		UsingGiftActivity using = Robolectric.buildActivity(UsingGiftActivity.class, scan.intent).setup().get();

		IntentForResult camera = shadowOf(using).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		byte[] photo = qrPhoto("STORE-93");
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The content resolver is set to serve the PNG bytes at that Uri, so the screen reads the
		// QR photo from there. RESULT_OK with no data matches a camera that wrote to the given
		// output.
		shadowOf(using.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(photo));
		shadowOf(using).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(using::isFinishing);
		// The screen must finish with RESULT_OK, and its result intent goes back to MainActivity
		// unchanged.
		assertEquals(Activity.RESULT_OK, shadowOf(using).getResultCode());

		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(using).getResultIntent());
		// next, from GiftScreensTest, takes the started ChooseGiftActivity. The decoded text
		// arrives as the bcode extra, and the store title is then loaded from the server.
		ChooseGiftActivity choose = next(main, ChooseGiftActivity.class);
		assertEquals("STORE-93", choose.getIntent().getStringExtra("bcode"));
		waitFor(() -> "街角咖啡".equals(text(choose, R.id.txt_title)));
	}

	/** A PNG photo of a QR code holding text. */
	private static byte[] qrPhoto(String text) throws Exception {
		// Encodes a 300 by 300 matrix and paints each pixel opaque black (0xff000000) where the
		// matrix is set, white otherwise. The result is then written as PNG, a lossless format for
		// which the quality value of 100 has no effect.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}
}
