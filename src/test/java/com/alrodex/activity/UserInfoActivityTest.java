/*
 * Exercises each row of the profile screen. Before each test, member 1 is signed in,
 * UserInfoActivity is opened, and the test waits for the points figure to load. Each test clicks a
 * row, builds the screen it started from the recorded intent, drives that screen, and feeds its
 * result back to the profile by hand. Changes are checked on the profile's own text views or by
 * reading the stored member back through MemberService. Phone, e-mail and password changes must
 * end with the profile starting the sign-in screen.
 */
package com.alrodex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.services.MemberService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile's changes, made from UserInfoActivity and the screens it opens, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest extends AccountScreenTest {
	/**
	 * The controller is kept so changeNickname can pause and resume the profile before it reads
	 * the new nickname.
	 */
	private ActivityController<UserInfoActivity> controller;
	private UserInfoActivity info;

	@Before
	public void openProfile() throws Exception {
		new MemberService().signIn("13800000001", "123456");
		controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		info = controller.get();
		// The points text becoming "2" shows that the profile's member data has arrived; no test
		// starts before that.
		waitFor(() -> "2".contentEquals(text(R.id.text_user_stars)));
	}

	@Test
	public void changeNickname() throws Exception {
		// The nickname screen is built from the intent the profile started, and it opens with the
		// current nickname filled in.
		UpdatingNickActivity nick = Robolectric.buildActivity(UpdatingNickActivity.class, open(R.id.user_nick).intent).setup().get();
		assertEquals("张三", ((TextView) nick.findViewById(R.id.text_nick)).getText().toString());
		type(nick, R.id.text_nick, "张小三");
		click(nick, R.id.btn_save);
		waitFor(nick::isFinishing);
		// The new nickname is only checked after the profile has been paused and resumed.
		controller.pause().resume();
		assertEquals("张小三", text(R.id.text_user_nick));
	}

	@Test
	public void changeBirthday() throws Exception {
		click(info, R.id.user_birth);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 11 is December: the profile shows the month and
		// day, and the stored member holds the full date.
		dialog.updateDate(1991, 11, 24);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "12月24日".contentEquals(text(R.id.text_user_birth)));
		assertEquals("1991-12-24", new MemberService().getLoginUser().getBirth());
	}

	@Test
	public void changeGender() throws Exception {
		click(info, R.id.user_gender);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the gender list is chosen, and only takes effect once the positive button is
		// pressed.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "女".contentEquals(text(R.id.text_user_gender)));
	}

	@Test
	public void thePointsRowOpensThePoints() {
		click(info, R.id.user_stars);
		assertEquals(SearchingPointsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordAsksToSignInAgain() throws Exception {
		// The row's first child is its label, which must read as the update-password title.
		assertEquals(info.getString(R.string.title_update_password), ((TextView) ((ViewGroup) info.findViewById(R.id.user_password)).getChildAt(0)).getText().toString());
		ShadowActivity.IntentForResult started = open(R.id.user_password);
		UpdatingPasswordActivity password = Robolectric.buildActivity(UpdatingPasswordActivity.class, started.intent).setup().get();
		type(password, R.id.text_old_password, "123456");
		type(password, R.id.text_new_password, "abcdef");
		type(password, R.id.text_confirm_password, "abcdef");
		click(password, R.id.btn_finish);
		waitFor(password::isFinishing);
		assertSignInAgain(started, password);
		// The new password must now sign in, with status "1" meaning success as in the other
		// service calls.
		assertEquals("1", new MemberService().signIn("13800000001", "abcdef").getStatus());
	}

	@Test
	public void changePhoneWithTheSentCode() throws Exception {
		bindWithCode(R.id.user_phone, BindingPhoneActivity.class, R.id.et_binding_phone, "13900000009", R.id.btn_binding_phone);
	}

	@Test
	public void changeEmailWithTheSentCode() throws Exception {
		bindWithCode(R.id.user_email, BindingEmailActivity.class, R.id.text_binding_email, "new@example.com", R.id.btn_binding_email);
	}

	/**
	 * Opens the row's screen, lets confirmWithCode fill the new address, request and enter the
	 * code and submit, then checks that the profile sends the member to sign in.
	 */
	private void bindWithCode(int row, Class<? extends Activity> screen, int field, String address, int submit) throws Exception {
		ShadowActivity.IntentForResult started = open(row);
		Activity binding = Robolectric.buildActivity(screen, started.intent).setup().get();
		confirmWithCode(binding, field, address, R.id.btn_binding_identifying_code, R.id.et_binding_identifying_code, submit);
		assertSignInAgain(started, binding);
	}

	@Test
	public void changeAvatarFromTheGallery() throws Exception {
		// External storage is marked as mounted before the photo flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowActivity.IntentForResult started = open(R.id.user_head);
		ChangingHeadActivity head = Robolectric.buildActivity(ChangingHeadActivity.class, started.intent).setup().get();
		click(head, R.id.btn_choose_from_album);
		// The head chooser's result code is passed back, and the profile answers by starting an
		// ACTION_PICK.
		shadowOf(info).receiveResult(started.intent, shadowOf(head).getResultCode(), null);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A gallery image URI is returned, and the profile must then start a crop.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop returns a 300 by 300 bitmap under "data", and the stored avatar is expected to
		// change after this.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		String before = new MemberService().getLoginUser().getAvatar();
		// The stored member is replaced (deleted, then saved) on the task's thread, so it may be briefly absent.
		waitFor(() -> new MemberService().getLoginUser() != null && !before.equals(new MemberService().getLoginUser().getAvatar()));
	}

	@Test
	public void aPhotoReturnedWithNoUriIsCroppedFromWhereTheCameraWroteIt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A result code of 1 from the head chooser makes the profile start the camera, whose
		// intent is read next.
		shadowOf(info).receiveResult(open(R.id.user_head).intent, 1, null);
		Intent camera = shadowOf(info).getNextStartedActivity();
		// An empty result carries no URI, so the crop must fall back to the EXTRA_OUTPUT URI that
		// was handed to the camera.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(info).getNextStartedActivity().getData());
	}

	/**
	 * Clicks a profile row and returns the intent that row started for a result.
	 */
	private ShadowActivity.IntentForResult open(int row) {
		click(info, row);
		return shadowOf(info).getNextStartedActivityForResult();
	}

	/** A bound phone, e-mail or new password is handed back, and the profile opens the sign-in screen. */
	private void assertSignInAgain(ShadowActivity.IntentForResult started, Activity changed) {
		assertEquals(Activity.RESULT_OK, shadowOf(changed).getResultCode());
		// Feeding RESULT_OK back to the profile must make it start LoginActivity.
		shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns a CharSequence, so callers compare it with contentEquals.
	 */
	private CharSequence text(int id) {
		return ((TextView) info.findViewById(id)).getText();
	}
}
