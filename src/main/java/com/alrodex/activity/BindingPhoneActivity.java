/*
 * Drives the phone screen through two buttons that share one countdown, one progress dialog and
 * the same result handling. Requesting a code disables the button and starts a 60-second
 * countdown, in which SecondTask ticks on a Timer thread and handler redraws the button on the UI
 * thread. The request itself goes through UpdateVerifySendTask for "bindphone" and through
 * SmsVerifyTask for any other login type. Submitting picks a task by loginType: UpdatePhoneTask
 * saves a new number, while QQLoginTask and WeiboLoginTask send the social credentials with the
 * phone, code and invite code. Success sets RESULT_OK and finishes, and back sets RESULT_CANCELED.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Member;
import com.alrodex.models.StatusResult;
import com.alrodex.services.MemberService;
import com.alrodex.services.QQService;
import com.alrodex.services.WeiboService;
import com.alrodex.services.WeixinService;
import com.alrodex.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that binds or changes the phone number. For a first QQ, Weibo or WeChat login it also registers a
 * phone with a verification code and an optional invite code. The "login_type" extra picks the
 * flow, and "isUpdate" hides the invite field.
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText phoneNumberEditText;
	private EditText identifyingCodeEditText;
	private EditText invCodeEditText;
	private LinearLayout invLayout;
	private Button verifyCodeButton;
	
	/**
	 * Shared by all four server tasks; onPreExecute opens a new dialog only when none is showing,
	 * so whichever task finishes first dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created on a code request and set back to null when the countdown hits 0 or the code request
	 * fails, so the next request starts a new Timer.
	 */
	private Timer timer;
	/**
	 * Seconds remaining; reset to 60 for each request and decremented by SecondTask on the Timer
	 * thread.
	 */
	private int maxCount = 60;
	
	/**
	 * Handled values are "bindphone", "QQ", "Weibo" and "Wechat". With the default "", requesting a code
	 * goes through smsVerify, and submitting does nothing.
	 */
	private String loginType = "";
	private boolean isUpdate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.label_binding_phone);
		
		phoneNumberEditText = (EditText) findViewById(R.id.et_binding_phone);
		identifyingCodeEditText = (EditText) findViewById(R.id.et_binding_identifying_code);
		invCodeEditText = (EditText) findViewById(R.id.et_binding_invite_code);
		invLayout = (LinearLayout) findViewById(R.id.layout_binding_invite_code);
		verifyCodeButton = (Button) findViewById(R.id.btn_binding_identifying_code);
		
		verifyCodeButton.setOnClickListener(this);
		findViewById(R.id.btn_binding_phone).setOnClickListener(this);
		
		// getExtras() is used without a null check, so the starting Intent must carry extras; the
		// social flows later read their ids and tokens from the same Bundle.
		loginType = getIntent().getExtras().getString("login_type", "");
		isUpdate = getIntent().getExtras().getBoolean("isUpdate", false);
		if (isUpdate) {
			setActionBarTitle(R.string.label_updatinging_phone);
			invLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_binding_identifying_code:
			// Only emptiness is checked here; the number is sent as typed.
			if(!TextUtils.isEmpty(phoneNumberEditText.getEditableText().toString())){
				// With the button disabled, no further request can be made until the countdown
				// ends or the request fails.
				verifyCodeButton.setEnabled(false);
				maxCount = 60;
				if(timer == null){
					timer = new Timer();
				}
				// The first tick comes after one second and then one every second, running
				// alongside the server request.
				timer.schedule(new SecondTask(), 1000L, 1000L);
				if("bindphone".equals(loginType)){
					new UpdateVerifySendTask(phoneNumberEditText.getEditableText().toString()).execute();
				}else{
					new SmsVerifyTask(phoneNumberEditText.getEditableText().toString()).execute();
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_input_phone), Toast.LENGTH_SHORT).show();
				phoneNumberEditText.requestFocus();
			}
			break;
		case R.id.btn_binding_phone:
			if (TextUtils.isEmpty(phoneNumberEditText.getEditableText().toString())) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_input_phone), Toast.LENGTH_SHORT).show();
				phoneNumberEditText.requestFocus();
			} else if (TextUtils.isEmpty(identifyingCodeEditText.getEditableText().toString())) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_input_identifying_code), Toast.LENGTH_SHORT).show();
				identifyingCodeEditText.requestFocus();
			} else {
				String code = identifyingCodeEditText.getEditableText().toString();
				String phone = phoneNumberEditText.getEditableText().toString();
				// The invite code may be empty; it is read for every type but passed only to the
				// social login tasks.
				String invCode = invCodeEditText.getEditableText().toString();
				// A login type outside these four cases submits nothing and shows no message.
				switch (loginType) {
				case "bindphone":
					new UpdatePhoneTask(code, phone).execute();
					break;
				case "QQ":
					// Missing extras come back as "", so the server call still runs, with empty
					// credentials.
					String openId = getIntent().getExtras().getString("qq_openid", "");
					String qq_token = getIntent().getExtras().getString("qq_token", "");
					new QQLoginTask(openId, qq_token, code, phone,invCode).execute();
					break;
				case "Weibo":
					String uuid = getIntent().getExtras().getString("weibo_uuid", "");
					String weibo_token = getIntent().getExtras().getString("weibo_token", "");
					new WeiboLoginTask(uuid, weibo_token, code, phone,invCode).execute();
					break;
				case "Wechat":
					// WeiboLoginTask also serves WeChat, because its doInBackground checks
					// loginType and sends these wx_uid and wx_token values to WeixinService.
					new WeiboLoginTask(getIntent().getExtras().getString("wx_uid", ""), getIntent().getExtras().getString("wx_token", ""), code, phone, invCode).execute();
					break;
				}
			}
			break;
		}
	}
	
	// Countdown tick: posts an update to the UI thread once per second
	private class SecondTask extends TimerTask{

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			// maxCount starts at 60, so the first message carries 59 and the sixtieth carries 0,
			// which ends the countdown.
			maxCount--;
			message.arg1 = maxCount;
			handler.sendMessage(message);
		}
		
	}
	
	/**
	 * Created while the activity is built on the main thread, so the button is changed only there
	 * and never from the Timer thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String label = String.format(getString(R.string.label_register_send_verify_code),msg.arg1);
				verifyCodeButton.setText(label);
				// At 0 the timer is cancelled and cleared, and the get-code text replaces the
				// count just drawn before the button is enabled again.
				if(msg.arg1==0){
					timer.cancel();
					timer = null;
					verifyCodeButton.setText(R.string.btn_register_get_code);
					verifyCodeButton.setEnabled(true);
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Code request for the social first-login flows and the default login type; it returns a
	 * StatusResult rather than an ApiResult.
	 */
	private class SmsVerifyTask extends AsyncTask<String, Void, StatusResult> {
		
		private String phone;
		
		public SmsVerifyTask(String phone) {
			this.phone = phone;
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(BindingPhoneActivity.this, "", getString(R.string.label_getting_verify_code));
			}
		}
		
		@Override
		protected StatusResult doInBackground(String... params) {
			MemberService memberService = new MemberService();
			return memberService.smsVerify(phone);
		}
		
		@Override
		protected void onPostExecute(StatusResult apiResponse) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// A null response does nothing and leaves the countdown running; any status other than
			// "1" stops the countdown and restores the button at once.
			if (apiResponse != null) {
				Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
				
				if ("1".equals(apiResponse.getStatus())) {
					identifyingCodeEditText.requestFocus();
				} else {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					verifyCodeButton.setText(R.string.btn_register_get_code);
					verifyCodeButton.setEnabled(true);
				}
			}
		}
		
	}
	
	/**
	 * Takes the QQ openid and token from the extras, together with the form values, to
	 * QQService.firstLogin on a background thread.
	 */
	private class QQLoginTask extends AsyncTask<String, Void, ApiResponse<Member>> {
		
		private QQService qqService = new QQService();
		
		private String openid;
		private String qq_token;
		private String code;
		private String phone;
		private String invCode;
		
		public QQLoginTask(String openId, String qq_token, String code, String phone,String invCode) {
			this.openid  = openId;
			this.qq_token = qq_token;
			this.code  = code;
			this.phone = phone;
			this.invCode = invCode;
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(BindingPhoneActivity.this, "", getString(R.string.msg_member_logining));
			}
		}
		
		@Override
		protected ApiResponse<Member> doInBackground(String... params) {
			return qqService.firstLogin(openid, qq_token,code, phone,invCode);
		}
		
		@Override
		protected void onPostExecute(ApiResponse<Member> apiResponse) {
			// The status is compared ignoring case. On "1" the push service is bound to the
			// returned uid, a_url opens in webView when present, and the screen finishes. Other
			// statuses, or no response, only close the dialog.
			if (apiResponse != null && "1".equalsIgnoreCase(apiResponse.getStatus())) {
				// getData() is used without a null check, so a "1" response must come with a
				// Member.
				UIUtils.BindXGPush(getApplicationContext(), apiResponse.getData().getUid());
				
				if (!TextUtils.isEmpty(apiResponse.getData().getA_url())) {
					// startActivity runs before finish(), so the web page opens as this screen
					// closes.
					Intent i = new Intent(BindingPhoneActivity.this, webView.class);
					i.putExtra("webUrl", apiResponse.getData().getA_url());
					startActivity(i);
				}
				setResult(RESULT_OK);
				finish();
			}

			// This runs after finish() as well, so the dialog is closed on every outcome.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	private class UpdateVerifySendTask extends AsyncTask<String, Void, ApiResult> {
		
		private String phone;
		
		public UpdateVerifySendTask(String phone) {
			this.phone = phone;
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(BindingPhoneActivity.this, "", getString(R.string.label_getting_verify_code));
			}
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			MemberService memberService = new MemberService();
			return memberService.updateVerifySend(phone);
		}
		
		@Override
		protected void onPostExecute(ApiResult apiResponse) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (apiResponse != null) {
				Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
				// Unlike SmsVerifyTask, only "0" stops the countdown; "1" focuses the code field,
				// "-1" opens LoginActivity, and other statuses only show the message.
				switch (apiResponse.getStatus()) {
				case "1":
					identifyingCodeEditText.requestFocus();
					break;
				case "0":
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					verifyCodeButton.setText(R.string.btn_register_get_code);
					verifyCodeButton.setEnabled(true);
					break;
				case "-1":
					startActivity(new Intent(BindingPhoneActivity.this, LoginActivity.class));
					break;
				}
			}
		}
		
	}
	
	private class UpdatePhoneTask extends AsyncTask<String, Void, ApiResult> {
		
		private MemberService memberService = new MemberService();
		
		private String code;
		private String phone;
		
		public UpdatePhoneTask(String code, String phone) {
			this.code  = code;
			this.phone = phone;
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(BindingPhoneActivity.this, "", getString(R.string.msg_saving));
			}
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			// updatePhone takes the phone first and the code second, the reverse of this
			// constructor.
			return memberService.updatePhone(phone,code);
		}
		
		@Override
		protected void onPostExecute(ApiResult apiResponse) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// Only "1" returns RESULT_OK and closes the screen; "-1" opens LoginActivity without
			// finishing, and a null result shows the generic save-failed message.
			if (apiResponse != null) {
				Toast.makeText(BindingPhoneActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
				String resultStatus = apiResponse.getStatus();
				switch (resultStatus) {
				case "1":
					setResult(RESULT_OK);
					finish();
					break;
				case "-1":
					startActivity(new Intent(BindingPhoneActivity.this, LoginActivity.class));
					break;
				}
			} else {
				Toast.makeText(BindingPhoneActivity.this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Serves both "Weibo" and "Wechat"; the service it calls is chosen from loginType when it
	 * runs.
	 */
	private class WeiboLoginTask extends AsyncTask<String, Void, ApiResponse<Member>> {
		
		private WeiboService weiboService = new WeiboService();
		
		private String uuid;
		private String weibo_token;
		private String code;
		private String phone;
		private String invCode;
		
		public WeiboLoginTask(String uuId, String weibo_token, String code, String phone,String invCode) {
			this.uuid  = uuId;
			this.weibo_token = weibo_token;
			this.code  = code;
			this.phone = phone;
			this.invCode = invCode;
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(BindingPhoneActivity.this, "", getString(R.string.msg_member_logining));
			}
		}
		
		@Override
		protected ApiResponse<Member> doInBackground(String... params) {
			// The WeChat first login goes the same way through WeixinService.
			return "Wechat".equals(loginType) ? new WeixinService().firstLogin(uuid, weibo_token, code, phone, invCode)
					: weiboService.firstLogin(uuid, weibo_token,code, phone,invCode);
		}
		
		@Override
		protected void onPostExecute(ApiResponse<Member> apiResponse) {
			// Success is handled as in QQLoginTask: the push service is bound to the uid, a_url
			// opens when present, and the screen finishes with RESULT_OK.
			if (apiResponse != null && "1".equalsIgnoreCase(apiResponse.getStatus())) {
				UIUtils.BindXGPush(getApplicationContext(), apiResponse.getData().getUid());

				if (!TextUtils.isEmpty(apiResponse.getData().getA_url())) {
					Intent i = new Intent(BindingPhoneActivity.this, webView.class);
					i.putExtra("webUrl", apiResponse.getData().getA_url());
					startActivity(i);
				}
				setResult(RESULT_OK);
				finish();
			}
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Set before the activity finishes, so the caller sees a cancel; the action-bar home icon
		// also comes here.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// A countdown still running ends with the screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
