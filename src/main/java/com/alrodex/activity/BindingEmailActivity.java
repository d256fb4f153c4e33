/*
 * Lets the user bind an account email, or change it when the "isUpdate" extra is set, in two
 * steps: request a verification code for the typed address, then submit that code with the
 * address. Requesting a code disables its button and starts a 60-second countdown, in which
 * SecondTask ticks on a Timer thread and handler redraws the button on the UI thread, enabling it
 * again at zero. UpdateVerifySendTask and UpdateEmailTask make the MemberService calls off the UI
 * thread and share one progressDialog field. The caller gets RESULT_OK after a saved email and
 * RESULT_CANCELED on back.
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
import com.alrodex.models.ApiResult;
import com.alrodex.services.MemberService;
import com.alrodex.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BindingEmailActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText emailEditText;
	private EditText identifyingCodeEditText;
	private LinearLayout invLayout;
	private Button verifyCodeButton;
	
	/**
	 * Shared by both tasks; a new dialog is opened only when none is showing, so whichever task
	 * finishes first dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created on a code request and set back to null when the countdown ends or the server answers
	 * "0", so the next request gets a fresh Timer.
	 */
	private Timer timer;
	/**
	 * Seconds left on the countdown; reset to 60 before each request and decremented on the Timer
	 * thread by SecondTask.
	 */
	private int maxCount = 60;
	private boolean isUpdate = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_email);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_binding_email);
		
		emailEditText = (EditText) findViewById(R.id.text_binding_email);
		identifyingCodeEditText = (EditText) findViewById(R.id.et_binding_identifying_code);
		invLayout = (LinearLayout) findViewById(R.id.layout_binding_invite_code);
		verifyCodeButton = (Button) findViewById(R.id.btn_binding_identifying_code);
		
		verifyCodeButton.setOnClickListener(this);
		findViewById(R.id.btn_binding_email).setOnClickListener(this);
		
		// The starting Intent must carry an extras Bundle, since getExtras() is used without a
		// null check.
		isUpdate = getIntent().getExtras().getBoolean("isUpdate", false);
		if (isUpdate) {
			setActionBarTitle(R.string.title_updatinging_email);
			invLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar back icon goes through onBackPressed, so it also returns RESULT_CANCELED.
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
			// Both buttons check the address the same way, first for emptiness and then with
			// StringUtils.IsEmailAddress, and move focus back to the field on either failure.
			if(TextUtils.isEmpty(emailEditText.getEditableText().toString())) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_email_hint), Toast.LENGTH_SHORT).show();
				emailEditText.requestFocus();
			} else if (!StringUtils.IsEmailAddress(emailEditText.getEditableText().toString())) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_email_format_error), Toast.LENGTH_SHORT).show();
				emailEditText.requestFocus();
			} else {
				// The button stays disabled until the countdown reaches 0 or the request fails
				// with "0", which blocks further requests.
				verifyCodeButton.setEnabled(false);
				maxCount = 60;
				if(timer == null){
					timer = new Timer();
				}
				// The first tick comes after one second and then one every second; the request
				// starts at the same time, so the countdown runs while it is pending.
				timer.schedule(new SecondTask(), 1000L, 1000L);
				new UpdateVerifySendTask(emailEditText.getEditableText().toString()).execute();
			}
			break;
		case R.id.btn_binding_email:
			if (TextUtils.isEmpty(emailEditText.getEditableText().toString())) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_email_hint), Toast.LENGTH_SHORT).show();
				emailEditText.requestFocus();
			} else if (!StringUtils.IsEmailAddress(emailEditText.getEditableText().toString())) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_email_format_error), Toast.LENGTH_SHORT).show();
				emailEditText.requestFocus();
			} else if (TextUtils.isEmpty(identifyingCodeEditText.getEditableText().toString())) {
				Toast.makeText(getApplicationContext(), getString(R.string.msg_input_identifying_code), Toast.LENGTH_SHORT).show();
				identifyingCodeEditText.requestFocus();
			} else {
				// The code is only checked for emptiness and is sent as typed.
				String code = identifyingCodeEditText.getEditableText().toString();
				String email = emailEditText.getEditableText().toString();
				new UpdateEmailTask(code, email).execute();
			}
			break;
		}
		
	}
	
	// Countdown tick: posts an update to the UI thread once per second
	private class SecondTask extends TimerTask {
		/**
		 * This runs on the Timer thread, so the button is changed only through handler on the UI
		 * thread. Each message carries the count it was sent with, so the handler sees each
		 * value, down to 0, once.
		 */
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			// maxCount is 60 before the first tick, so the button reads 59 after one second and
			// reaches 0 after sixty.
			maxCount--;
			message.arg1 = maxCount;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so its messages are handled there,
	 * where the button may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String label = String.format(getString(R.string.label_register_send_verify_code),msg.arg1);
				verifyCodeButton.setText(label);
				// At 0 the timer is stopped and dropped, and the get-code text replaces the count
				// just drawn before the button is enabled again.
				if(msg.arg1==0){
					timer.cancel();
					timer = null;
					verifyCodeButton.setText(R.string.btn_register_get_code);
					verifyCodeButton.setEnabled(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class UpdateVerifySendTask extends AsyncTask<String, Void, ApiResult> {
		
		private String email;
		
		public UpdateVerifySendTask(String email) {
			this.email = email;
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(BindingEmailActivity.this, "", getString(R.string.label_getting_verify_code));
			}
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			MemberService memberService = new MemberService();
			return memberService.updateVerifySend(email);
		}
		
		@Override
		protected void onPostExecute(ApiResult apiResponse) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (apiResponse != null) {
				Toast.makeText(getApplicationContext(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
				// The server message is shown for every status; "1" only moves focus to the code
				// field, and unlisted statuses change nothing else. A null response leaves the
				// countdown running.
				switch (apiResponse.getStatus()) {
				case "1":
					identifyingCodeEditText.requestFocus();
					break;
				// The request failed, so the countdown is stopped early and the button is restored
				// at once.
				case "0":
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					verifyCodeButton.setText(R.string.btn_register_get_code);
					verifyCodeButton.setEnabled(true);
					break;
				// LoginActivity is started without finishing this screen.
				case "-1":
					startActivity(new Intent(BindingEmailActivity.this, LoginActivity.class));
					break;
				}
			}
		}	
	}
	
	private class UpdateEmailTask extends AsyncTask<String, Void, ApiResult> {
		
		private MemberService memberService = new MemberService();
		
		private String code;
		private String email;
		
		public UpdateEmailTask(String code, String email) {
			this.code  = code;
			this.email = email;
		}
		
		@Override
		protected void onPreExecute() {
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(BindingEmailActivity.this, "", getString(R.string.msg_saving));
			}
		}
		
		@Override
		protected ApiResult doInBackground(String... params) {
			// updateEmail takes the email first and the code second, the reverse of this
			// constructor.
			return memberService.updateEmail(email,code);
		}
		
		@Override
		protected void onPostExecute(ApiResult apiResponse) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// Only "1" closes the screen with RESULT_OK; other statuses leave the entered values
			// for another try.
			if (apiResponse != null) {
				Toast.makeText(BindingEmailActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
				String resultStatus = apiResponse.getStatus();
				switch (resultStatus) {
				case "1":
					setResult(RESULT_OK);
					finish();
					break;
				case "-1":
					startActivity(new Intent(BindingEmailActivity.this, LoginActivity.class));
					break;
				}
			} else {
				// A null result gets the generic save-failed message in place of server text.
				Toast.makeText(BindingEmailActivity.this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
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
