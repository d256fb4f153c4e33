/*
 * Resets a forgotten password in two steps, an SMS code request and a password update. The code
 * button calls sendSmsVerifyCode, which disables the button, starts a 60-second countdown and runs
 * GetSmsVerifyCodeTask (MemberService.lostPassword). The finish button checks the code and both
 * password fields and runs UpdatePasswordTask (lostpassUpdate), whose status "1" closes the
 * screen. Timer ticks come from a background thread, so SecondTask only posts messages and the
 * handler updates the button on the main thread. The handler, the SMS task and onDestroy all
 * cancel the shared timer field.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.services.MemberService;

import java.util.Timer;
import java.util.TimerTask;

public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener 
{
	private EditText phoneNumberEditText;
	private EditText identifyingCodeEditText;
	private EditText newPasswordEditText;
	private EditText newPasswordAgainEditText;
	
	private Button verifyCodeButton;
	
	private Timer timer;
	/**
	 * Seconds left before the code button is enabled again; each countdown starts at 60, and only
	 * SecondTask decrements it.
	 */
	private int maxCount = 60;
	
	private MemberService memberService;
	
	/**
	 * Shows the count from msg.arg1 on the button. When arg1 is 0 it cancels the timer and
	 * restores the button's label and enabled state.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				{
					String text = String
							.format(getString(R.string.label_register_send_verify_code), msg.arg1);
					
					verifyCodeButton.setText(text);
					
					if(msg.arg1 == 0)
					{
						timer.cancel();
						timer = null;
						
						verifyCodeButton.setText(R.string.btn_register_get_code);
						verifyCodeButton.setEnabled(true);
					}
					break;
				}
					
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_retrieve_password);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.label_retrieve_password);
		
		phoneNumberEditText = (EditText)findViewById(R.id.et_retrieve_phone);
		identifyingCodeEditText = (EditText)findViewById(R.id.et_retrieve_identifying_code);
		newPasswordEditText = (EditText)findViewById(R.id.et_retrieve_new_password);
		newPasswordAgainEditText = (EditText)findViewById(R.id.et_retrieve_new_password_again);
		verifyCodeButton = (Button)findViewById(R.id.btn_retrieve_identifying_code);
		verifyCodeButton.setOnClickListener(this);
		
		findViewById(R.id.btn_retrieve_finish).setOnClickListener(this);
		
		memberService = new MemberService();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				
				//返回上一页面
				onBackPressed();
				
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View view) 
	{
		
		switch (view.getId()) {
		
			case R.id.btn_retrieve_identifying_code:
				
				sendSmsVerifyCode();
				
				break;
				
			case R.id.btn_retrieve_finish:
				
				String phone = phoneNumberEditText.getText().toString();
				String verifyCode = identifyingCodeEditText.getText().toString();
				String password = newPasswordEditText.getText().toString();
				String passwordConfirm = newPasswordAgainEditText.getText().toString();
				
				// The phone field is not checked again here; only the code and the two password
				// fields are validated before the update is sent.
				if (verifyCode == null || verifyCode.isEmpty()) {
					identifyingCodeEditText.requestFocus();
					Toast.makeText(this, R.string.label_register_hint_identifying_code,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Same 6 to 20 character rule as registration: 6 and 20 pass, while 5 and 21 fail.
				if (password == null || password.isEmpty() || password.length() < 6 
						|| password.length() > 20) {
					newPasswordEditText.requestFocus();
					Toast.makeText(this,
							R.string.msg_register_password_legnth_required,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!password.equals(passwordConfirm)){
					newPasswordAgainEditText.requestFocus();
					Toast.makeText(this,
							R.string.msg_register_not_same_password,
							Toast.LENGTH_SHORT).show();
					return;
				}
				new UpdatePasswordTask(phone, verifyCode, password).execute();
				
				break;
			default:
				break;
		}
	}
	
	private void sendSmsVerifyCode()
	{
		String phone = phoneNumberEditText.getText().toString();
		
		if (phone == null || phone.isEmpty()) 
		{
			phoneNumberEditText.requestFocus();
			Toast.makeText(this, R.string.msg_forget_password_phone_required, Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		// The button stays disabled until either the countdown reaches 0 in the handler or the
		// server answers with status "0".
		verifyCodeButton.setEnabled(false);
		maxCount = 60;
		
		if(timer == null)
		{
			timer = new Timer();
		}
		// The first tick comes after 1000 ms and then one every 1000 ms, so the button reaches 0
		// about 60 seconds after the tap.
		timer.schedule(new SecondTask(), 1000, 1000);
		new GetSmsVerifyCodeTask(phone).execute();
	}
	
	/**
	 * Decrements before sending and passes the value in arg1, so the handler works from a fixed
	 * number per tick. From 60, the first tick shows 59 and the sixtieth shows 0.
	 */
	private class SecondTask extends TimerTask 
	{
		public void run() 
		{
			Message message = new Message();
			message.what = 1;
			maxCount--;
			message.arg1 = maxCount;
			handler.sendMessage(message);
		}
	}
	
	private class GetSmsVerifyCodeTask extends AsyncTask<String, ApiResult, ApiResult>
	{
		private String phone;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			progressDialog = ProgressDialog.show(RetrievePasswordActivity.this, "", getString(R.string.label_getting_verify_code));
		}
		
		GetSmsVerifyCodeTask(String phone)
		{
			this.phone = phone;
		}
		
		@Override
		protected ApiResult doInBackground(String... params) 
		{
			return memberService.lostPassword(phone);
		}
		
		@Override
		protected void onPostExecute(ApiResult result) 
		{
			progressDialog.dismiss();
			
			if (result != null) 
			{
				Toast.makeText(RetrievePasswordActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
				
				// Status "0" stops the countdown and enables the button at once so the user can
				// request again; other statuses let the countdown continue.
				if ("0".equals(result.getStatus())) 
				{
					if(timer != null)
					{
						timer.cancel();
						timer = null;
					}
					
					verifyCodeButton.setText(R.string.btn_register_get_code);
					verifyCodeButton.setEnabled(true);
				}
			}
			else
			{
				// A null reply leaves the countdown running, so the button stays disabled until
				// the count reaches 0.
				Toast.makeText(RetrievePasswordActivity.this, R.string.msg_sms_verify_code_failed,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class UpdatePasswordTask extends AsyncTask<String, ApiResult, ApiResult> {

		private String phone;
		private String code;
		private String password;
		
		public UpdatePasswordTask(String phone, String code, String password) {
			this.phone = phone;
			this.code = code;
			this.password = password;
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			// Uses a new MemberService rather than the activity's field, and shows no progress
			// dialog while the update runs.
			return new MemberService().lostpassUpdate(phone, code, password);
		}
		
		@Override
		protected void onPostExecute(ApiResult result) {
			if (result != null) {
				Toast.makeText(RetrievePasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				
				// Only status "1" closes the screen; any other status shows the server message and
				// keeps the fields for another try.
				if ("1".equals(result.getStatus())) {
					finish();
				}
			}
			else
			{
				Toast.makeText(RetrievePasswordActivity.this, R.string.msg_set_password_failed, Toast.LENGTH_SHORT).show();
			}
		}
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
