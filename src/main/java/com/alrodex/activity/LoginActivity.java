/*
 * Three entries lead to LoginTask: the account form, and the QQ, Weibo and WeChat buttons, whose
 * ShareSDK authorization callback starts LoginTask on the UI thread. LoginTask chooses the service
 * by platform in doInBackground, and its onPostExecute either sends an unbound or WeChat account
 * through bindPhone to BindingPhoneActivity, or passes a signed-in Member to signedIn.
 * onActivityResult closes both side paths: a registration's data is returned as it came, and after
 * binding the member is taken from MemberService. signedIn registers the member for push and
 * finishes with the member as result, so LoginTask and its dialog live in the activity and share
 * its progressDialog field.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.Login_WEIXIN;
import com.alrodex.models.Member;
import com.alrodex.models.ResponseStatus;
import com.alrodex.services.MemberService;
import com.alrodex.services.QQService;
import com.alrodex.services.WeiboService;
import com.alrodex.services.WeixinService;
import com.alrodex.utils.UIUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 登录界面. Signs in with account and password, or with QQ, Weibo or WeChat through ShareSDK's
 * authorization. A signed-in member goes back to the caller with RESULT_OK under "member", as
 * RegisterActivity returns it. The "info" extra is a string resource id shown as a hint.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Registration returns data that already carries the member, so it is passed on unchanged.
	 */
	private static final int REQUEST_REGISTER = 1;
	/**
	 * After binding, the member is not read from the returned data but from MemberService.
	 */
	private static final int REQUEST_BINDING = 2;
	/**
	 * Used only in the WeChat branch of LoginTask, where the ShareSDK token is exchanged through
	 * WeixinService.
	 */
	private static final String WECHAT_APP_ID = "WECHAT_APP_ID";
	private static final String WECHAT_APP_SECRET = "WECHAT_APP_SECRET";

	private EditText userEditText;
	private EditText passwordEditText;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_login);

		userEditText = (EditText) findViewById(R.id.et_login_user);
		passwordEditText = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_register).setOnClickListener(this);
		findViewById(R.id.btn_login_retrieve_password).setOnClickListener(this);
		findViewById(R.id.btn_login_qq).setOnClickListener(this);
		findViewById(R.id.btn_login_weibo).setOnClickListener(this);
		findViewById(R.id.btn_login_wechat).setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		// containsKey is checked first because getInt would give 0 for a missing key, which is no
		// string resource for the toast.
		if (extras != null && extras.containsKey("info")) {
			Toast.makeText(this, extras.getInt("info"), Toast.LENGTH_SHORT).show();
		}
		// Set up here so that ShareSDK.getPlatform in authorize has an initialised SDK before any
		// platform button is tapped.
		ShareSDK.initSDK(getApplicationContext(), "SHARESDK_APP_KEY");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String user = userEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			// Only emptiness is checked, account before password, and focus moves to the first
			// empty field.
			if (user.isEmpty()) {
				userEditText.requestFocus();
				Toast.makeText(this, R.string.msg_login_user_required, Toast.LENGTH_SHORT).show();
			} else if (password.isEmpty()) {
				passwordEditText.requestFocus();
				Toast.makeText(this, R.string.msg_login_password_required, Toast.LENGTH_SHORT).show();
			} else {
				// A null platform makes LoginTask sign in with account and password through
				// MemberService.
				new LoginTask(null, user, password).execute();
			}
			break;
		case R.id.btn_login_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.btn_login_retrieve_password:
			startActivity(new Intent(this, RetrievePasswordActivity.class));
			break;
		case R.id.btn_login_qq:
			authorize(QQ.NAME);
			break;
		case R.id.btn_login_weibo:
			authorize(SinaWeibo.NAME);
			break;
		case R.id.btn_login_wechat:
			authorize(Wechat.NAME);
			break;
		}
	}

	/**
	 * The platform's user id and token, once authorized, sign in through the app's server.
	 */
	private void authorize(final String platformName) {
		Platform platform = ShareSDK.getPlatform(this, platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
				// LoginTask is started from the UI thread, where its onPreExecute shows the
				// progress dialog.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The platform's stored user id and token become LoginTask's user and
						// secret.
						new LoginTask(platformName, platform.getDb().getUserId(), platform.getDb().getToken()).execute();
					}
				});
			}
		});
		platform.authorize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
			setResult(RESULT_OK, data);
			finish();
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_BINDING) {
			// Binding has signed the member in, so the member now comes from
			// MemberService.getLoginUser.
			signedIn(new MemberService().getLoginUser());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void signedIn(Member member) {
		// The member's uid is bound for push before the result goes back to the caller.
		UIUtils.BindXGPush(getApplicationContext(), member.getUid());
		Intent data = new Intent();
		data.putExtra("member", member);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * A not yet bound QQ or Weibo account goes on to BindingPhoneActivity with its id and token.
	 * WeixinService.login only exchanges the code (here the token of ShareSDK's authorization) for
	 * WeChat's openid and access token and keeps no member, so WeChat always signs in there.
	 */
	private void bindPhone(String platformName, String userId, String token) {
		// Each array holds the login_type value, the extra key for the user id and the extra key
		// for the token; any platform that is neither QQ nor Weibo gets the WeChat keys. For QQ
		// the intent carries login_type "QQ", qq_openid = userId and qq_token = token.
		String[] keys = QQ.NAME.equals(platformName) ? new String[]{"QQ", "qq_openid", "qq_token"}
				: SinaWeibo.NAME.equals(platformName) ? new String[]{"Weibo", "weibo_uuid", "weibo_token"}
				: new String[]{"Wechat", "wx_uid", "wx_token"};
		Intent intent = new Intent(this, BindingPhoneActivity.class);
		intent.putExtra("login_type", keys[0]);
		intent.putExtra(keys[1], userId);
		intent.putExtra(keys[2], token);
		startActivityForResult(intent, REQUEST_BINDING);
	}

	/**
	 * With no platform, user and secret are the account and password; otherwise the platform's
	 * user id and token.
	 */
	private class LoginTask extends AsyncTask<String, Void, ApiResponse<?>> {
		private String platformName;
		private String user;
		private String secret;

		public LoginTask(String platformName, String user, String secret) {
			this.platformName = platformName;
			this.user = user;
			this.secret = secret;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.msg_member_logining));
		}

		@Override
		protected ApiResponse<?> doInBackground(String... params) {
			// Checked in this order, so WeChat is the fallthrough, and it sends only the token as
			// secret with the app id and app secret, not the user id.
			if (platformName == null) {
				return new MemberService().signIn(user, secret);
			} else if (QQ.NAME.equals(platformName)) {
				return new QQService().login(user, secret);
			} else if (SinaWeibo.NAME.equals(platformName)) {
				return new WeiboService().login(user, secret);
			}
			return new WeixinService().login(WECHAT_APP_ID, WECHAT_APP_SECRET, secret);
		}

		@Override
		protected void onPostExecute(ApiResponse<?> result) {
			// The dialog is dismissed before any branch, including the bind and sign-in branches
			// that start or finish activities.
			progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(LoginActivity.this, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
			} else if (ResponseStatus.UNBINDING_USER_ERROR.equals(result.getStatus())) {
				bindPhone(platformName, user, secret);
			} else if (Wechat.NAME.equals(platformName) && ResponseStatus.SUCCESS.equals(result.getStatus())) {
				// A WeChat success carries a Login_WEIXIN, whose openid and access token replace
				// ShareSDK's values in the binding extras.
				Login_WEIXIN weixin = (Login_WEIXIN) result.getData();
				bindPhone(platformName, weixin.getOpenid(), weixin.getAccess_token());
			} else if (ResponseStatus.SUCCESS.equals(result.getStatus()) && result.getData() != null) {
				signedIn((Member) result.getData());
			} else {
				Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
