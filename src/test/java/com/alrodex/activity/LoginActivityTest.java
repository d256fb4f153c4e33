/*
 * Drives LoginActivity and the screens it opens through Robolectric: registration, password
 * recovery, password setting, and phone binding after a QQ or WeChat sign-in. Typing, clicking and
 * waiting use helpers inherited from AccountScreenTest. A screen that LoginActivity starts for a
 * result is built by hand from the captured intent. Its result code and intent are then handed
 * back with receiveResult, so LoginActivity's own result can be read through member. Each step
 * that depends on a server reply polls with waitFor before asserting. Outcomes are checked both on
 * the screens and through MemberService calls made directly.
 */
package com.alrodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alrodex.R;
import com.alrodex.models.Member;
import com.alrodex.services.MemberService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, registration and password recovery through the account screens, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountScreenTest {

	@Test
	public void signInReturnsTheMember() throws Exception {
		// Both the activity's result and a fresh MemberService are checked, so the login must be
		// stored where any new MemberService instance finds it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login, "13800000001", "123456");
		assertEquals("1", member(login).getUid());
		assertEquals("1", new MemberService().getLoginUser().getUid());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_user, "13800000001");
		type(login, R.id.et_login_password, "000000");
		click(login, R.id.btn_login);
		// The toast must carry the exact text the server returned for a wrong password, and the
		// screen must stay open for another try.
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_user, "13800000001");
		click(login, R.id.btn_login);
		// No waitFor is needed because the refusal happens synchronously on the click, and
		// MemberService holds no login user afterwards.
		assertEquals(login.getString(R.string.msg_login_password_required), ShadowToast.getTextOfLatestToast());
		assertEquals(null, new MemberService().getLoginUser());
	}

	@Test
	public void registerSignsInThroughLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_register);
		// The register button starts RegisterActivity for a result; the captured intent both
		// builds that screen and, in receiveResult, names the request the result answers.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		type(register, R.id.et_register_phone, "13900000001");
		type(register, R.id.et_register_nickname, "新用户");
		type(register, R.id.et_register_password, "abcdef");
		type(register, R.id.et_register_password_again, "abcdef");
		click(register, R.id.btn_register);
		waitFor(register::isFinishing);
		// RegisterActivity's result code and intent are handed back by hand, after which
		// LoginActivity must finish with the newly registered member.
		shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("新用户", member(login).getUsername());
	}

	@Test
	public void retrievePasswordWithTheSentCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_retrieve_password);
		// Recovery is started without a result, so getNextStartedActivity is used instead of the
		// for-result variant.
		Intent started = shadowOf(login).getNextStartedActivity();
		RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, started).setup().get();
		type(retrieve, R.id.et_retrieve_new_password, "newpass1");
		type(retrieve, R.id.et_retrieve_new_password_again, "newpass1");
		// confirmWithCode is given the phone field and number, the code button, the code field and
		// the finish button. Success is then proven by a direct sign-in with the new password
		// returning status "1".
		confirmWithCode(retrieve, R.id.et_retrieve_phone, "13800000001", R.id.btn_retrieve_identifying_code,
				R.id.et_retrieve_identifying_code, R.id.btn_retrieve_finish);
		assertEquals("1", new MemberService().signIn("13800000001", "newpass1").getStatus());
	}

	@Test
	public void setPasswordSendsThePhoneAndCodeItWasGiven() throws Exception {
		// lostPassword makes the server issue a code, which server.lastCode reads back, so the
		// intent carries a matching phone and verifyCode pair in the extras SetPasswordActivity
		// reads.
		new MemberService().lostPassword("13800000001");
		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, new Intent()
				.putExtra("phone", "13800000001").putExtra("verifyCode", server.lastCode("13800000001"))).setup().get();
		type(set, R.id.et_new_password, "newpass2");
		type(set, R.id.et_new_password_again, "newpass2");
		click(set, R.id.btn_set_password_finish);
		waitFor(set::isFinishing);
		assertEquals("1", new MemberService().signIn("13800000001", "newpass2").getStatus());
	}

	@Test
	public void qqFirstSignInBindsAPhoneAndTheNextNeedsNoBinding() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_qq);
		// bindPhone waits for the binding screen, because LoginActivity opens it only after the QQ
		// step completes; the bound account then signs in as uid 3.
		bindPhone(login, "QQ", "13800000003");
		assertEquals("3", member(login).getUid());

		// A second screen using the same QQ account must finish by itself, with no binding result
		// handed back, and still return uid 3.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(again, R.id.btn_login_qq);
		waitFor(again::isFinishing);
		assertEquals("3", member(again).getUid());
	}

	@Test
	public void weChatSignInExchangesTheCodeAndBindsAPhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_wechat);
		bindPhone(login, "Wechat", "13900000002");
		// For WeChat the bound number itself is checked on the returned member.
		assertEquals("13900000002", member(login).getPhone());
	}

	/** Waits for LoginActivity to open BindingPhoneActivity, binds the phone there and hands the result back. */
	private void bindPhone(LoginActivity login, String loginType, String phone) throws Exception {
		// peek leaves the intent queued, so the get call below still receives it.
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// The login_type extra tells the binding screen which flow asked for it: "QQ" or "Wechat"
		// here.
		assertEquals(loginType, started.intent.getStringExtra("login_type"));
		BindingPhoneActivity binding = Robolectric.buildActivity(BindingPhoneActivity.class, started.intent).setup().get();
		confirmWithCode(binding, R.id.et_binding_phone, phone, R.id.btn_binding_identifying_code,
				R.id.et_binding_identifying_code, R.id.btn_binding_phone);
		// Only the result code goes back, with no data intent; LoginActivity must build its own
		// member result from that.
		shadowOf(login).receiveResult(started.intent, shadowOf(binding).getResultCode(), null);
	}

	/**
	 * Asserts the activity ended with RESULT_OK and returns the Member in the "member" extra of
	 * its result intent. A missing result intent fails with a NullPointerException rather than an
	 * assertion.
	 */
	static Member member(Activity finished) {
		assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
		return (Member) shadowOf(finished).getResultIntent().getSerializableExtra("member");
	}
}
