/*
 * Registers a new member from the phone, nickname and password fields, and on success returns the
 * created Member to the calling screen. A click on the register button runs registerMember, which
 * checks the fields and starts RegisterTask to call MemberService.signUp off the main thread; its
 * result comes back on the main thread, where the screen either closes with RESULT_OK or shows a
 * failure toast. When the screen is created it also downloads one image with getHttpBitmap and
 * starts registerAd, which keeps the advertisement detail in registerAdUrl. For the SMS code
 * countdown, SecondTask and the handler share maxCount, and GetSmsVerifyCodeTask can stop the
 * countdown early.
 */
package com.alrodex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.Member;
import com.alrodex.models.StatusResult;
import com.alrodex.models.advertisementDetail;
import com.alrodex.services.AppMoreService;
import com.alrodex.services.MemberService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	

	private EditText phoneEditText;
	/**
	 * Set by GetSmsVerifyCodeTask to the server's message from the last SMS request; it stays null
	 * until a reply with a body arrives.
	 */
	String message;    //短信验证结果

	private EditText nicknameEditText;
	private EditText passwordEditText;
	private EditText passwordAgainEditText;
	
	private EditText txtSocre;
	
	private Button btnAgreement;
	private advertisementDetail registerAdUrl;
	
	private MemberService memberService;
	/**
	 * Created lazily by sendSmsVerifyCode and set back to null whenever it is cancelled, so the
	 * next request builds a new Timer instead of scheduling on a cancelled one.
	 */
	private Timer timer;
	/**
	 * Seconds left in the SMS countdown; it is reset to 60 per request and decremented by
	 * SecondTask on the timer thread.
	 */
	private int maxCount = 60;

	
	/**
	 * Runs on the main thread, and SecondTask posts one message with what = 1 to it per second. It
	 * reads the shared maxCount rather than a value carried in the message, and it cancels the
	 * timer once the count reaches 0.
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
							.format(getString(R.string.label_register_send_verify_code), maxCount);
					
					if(maxCount == 0)
					{
						timer.cancel();
						timer = null;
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
		setContentView(R.layout.activity_register);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.label_register);
		
		//view点击事件
		findViewById(R.id.btn_register).setOnClickListener(this);
		
		phoneEditText = (EditText)findViewById(R.id.et_register_phone);
		nicknameEditText = (EditText)findViewById(R.id.et_register_nickname);
		passwordEditText = (EditText)findViewById(R.id.et_register_password);
		passwordAgainEditText = (EditText)findViewById(R.id.et_register_password_again);
		btnAgreement = (Button)findViewById(R.id.btn_agreement);
		btnAgreement.setText(Html.fromHtml("<u>" + getString(R.string.label_agreement) + "</u>"));
		btnAgreement.setOnClickListener(this);
		
		// getHttpBitmap blocks until the download finishes or fails, and any failure makes it
		// return null.
		getHttpBitmap("http://www.app.example/uploads/home/7da2cd3c852b6bfc4bb9ff4bb0c23013.jpg");
		        
		new registerAd().execute();
		// Created before any click can run registerMember, so RegisterTask always finds the
		// service set; registerAd does not use it.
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
		
			case R.id.btn_agreement:// 协议
			{
				Intent intentFeedback = new Intent(this,
						FeedbackActivity.class);
				intentFeedback.putExtra("LoadUrlKey",
						getString(R.string.label_agreement_url));
				intentFeedback.putExtra("LoadUrlType", "LoadAgreement");
				startActivity(intentFeedback);
			}
			break;
			
			case R.id.btn_register:
				
				registerMember();
				
				break;
		}
	}
	
	/**
	 * Stops with a toast if the phone field is empty; otherwise it restarts the count at 60,
	 * schedules a tick every 1000 ms after a 1000 ms delay, and asks the server to send a code.
	 */
	private void sendSmsVerifyCode() 
	{
		String phone = phoneEditText.getText().toString();
		
		if (phone == null || phone.isEmpty()) 
		{
			Toast.makeText(this, R.string.et_register_hint_phone, Toast.LENGTH_SHORT).show();
			phoneEditText.requestFocus();
			return;
		}
		
		maxCount = 60;
		
		if(timer == null)
		{
			timer = new Timer();
		}

		//1s后执行SecondTask
		timer.schedule(new SecondTask(), 1000, 1000);
		
		new GetSmsVerifyCodeTask(phone).execute();
	}
	
	/**
	 * Checks the fields in order and stops at the first failure, focusing that field. The password
	 * must be 6 to 20 characters inclusive, so "abc12" (5) fails and a 20-character password
	 * passes; the confirmation must match exactly.
	 */
	private void registerMember() 
	{
        String phone = phoneEditText.getText().toString();
		String nickName = nicknameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String passwordconfirm = passwordAgainEditText.getText().toString();
		
		if (phone == null || phone.isEmpty()) 
		{
			phoneEditText.requestFocus();
			Toast.makeText(this, R.string.et_register_hint_phone, Toast.LENGTH_SHORT).show();
			return;
		}		
		if (nickName == null || nickName.isEmpty()) 
		{
			nicknameEditText.requestFocus();
			Toast.makeText(this, R.string.et_register_hint_nickname, Toast.LENGTH_SHORT).show();
			return;
		}		
		if (password == null || password.isEmpty()|| password.length() < 6
				|| password.length() > 20) 
		{
			passwordEditText.requestFocus();
			Toast.makeText(this,
					R.string.msg_register_password_legnth_required,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!password.equals(passwordconfirm)) 
		{
			passwordAgainEditText.requestFocus();
			Toast.makeText(this, R.string.msg_register_not_same_password, Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		new RegisterTask(phone, nickName, password).execute();
	}
	
	private class RegisterTask extends AsyncTask<String, Member, Member>
	{
		
		private String phone;
		private String nickName;
		private String invCode;
		private String verifyCode;
		private String password;
		private ProgressDialog progressDialog;
		
		public RegisterTask(String phone, String nickName, String password)
		{
			this.phone = phone;
			this.nickName = nickName;
			this.password = password;
		}
		
		@Override
		protected void onPreExecute()
		{
			// The dialog is modal and stays up until onPostExecute dismisses it, which blocks
			// repeated taps while signUp runs.
			progressDialog = ProgressDialog.show(RegisterActivity.this, "", getString(R.string.msg_registering));
		}
		
		@Override
		protected Member doInBackground(String... params) 
		{
			return memberService.signUp(phone, nickName, password);
		}
		
		@Override
		protected void onPostExecute(Member result) 
		{
			// A null result counts as failure, so any error inside signUp that returns null shows
			// only the generic failure toast.
			progressDialog.dismiss();
			
			if (result != null) 
			{
				Toast.makeText(RegisterActivity.this, R.string.msg_register_successfully, Toast.LENGTH_SHORT).show();
				
				Intent data = new Intent();
				data.putExtra("member", result);
				setResult(Activity.RESULT_OK, data);
				
				// finish() only marks the activity to close, so the web screen below can still be
				// started from this activity's context.
				finish();
				// Any a_url other than the empty string opens webView with that value as "webUrl".
				if(!"".equals(result.getA_url()))  //跳转到web
		        {
		        	Intent intent = new Intent(RegisterActivity.this, webView.class);
		        	intent.putExtra("webUrl", result.getA_url());
		        	startActivity(intent);
		        }
				
			}
			else
			{
				Toast.makeText(RegisterActivity.this, R.string.msg_register_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class GetSmsVerifyCodeTask extends AsyncTask<String, Boolean, StatusResult>
	{
		private String phone;
		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			progressDialog = ProgressDialog.show(RegisterActivity.this, "", getString(R.string.label_getting_verify_code));
		}
		
		GetSmsVerifyCodeTask(String phone)
		{
			this.phone = phone;
		}
		
		@Override
		protected StatusResult doInBackground(String... params) 
		{
			return memberService.smsVerify(phone);
		}
		
		@Override
		protected void onPostExecute(StatusResult apiResponse) 
		{
			progressDialog.dismiss();
			
			if (apiResponse != null) 
			{
				Toast.makeText(RegisterActivity.this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
				message = apiResponse.getMessage();
				// Status "0" stops the countdown at once; any other status lets the timer run on
				// to 0.
				if ("0".equals(apiResponse.getStatus())) 
				{
					if(timer != null)
					{
						timer.cancel();
						timer = null;
					}
				}
			}
		}
	}
	
	/**
	 * Sends the tick first and then decrements, so the handler may see either the old or the new
	 * maxCount, depending on when it runs.
	 */
	private class SecondTask extends TimerTask 
	{
		public void run() 
		{
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			maxCount--;
		}
	}
	
	/**
	 * Opens a connection with a 6000 ms connect timeout and no caching, then decodes the whole
	 * stream into a Bitmap. Any exception is printed and the method returns null, and a stream
	 * that BitmapFactory cannot decode also gives null.
	 */
	public static Bitmap getHttpBitmap(String url){
		URL myFileURL;
		Bitmap bitmap=null;
		try
		{
			myFileURL = new URL(url);
			//获得连接
			HttpURLConnection conn= (HttpURLConnection)myFileURL.openConnection();
			//设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
			conn.setConnectTimeout(6000);
			
			/*
			 * Sets the flag indicating whether this URLConnection allows input
			 */
			conn.setDoInput(true);
			
			/*
			 *Sets whether the protocol is allowed to use caching whenever it can
			 */
			conn.setUseCaches(false);
			
	        //获得输入流
	        InputStream is = conn.getInputStream();
	        //获得数据 
	        bitmap=BitmapFactory.decodeStream(is);
	        //关闭数据流
	        is.close();
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private class registerAd extends AsyncTask<String, Void, ApiResponse<advertisementDetail>> {
		private AppMoreService mAppMoreService = new AppMoreService();
		
		@Override
		protected void onPreExecute() {
		}
				
		@Override
		protected ApiResponse<advertisementDetail> doInBackground(String... strings)
		{
			return mAppMoreService.advDetail();
		}
		@Override
		protected void onPostExecute(ApiResponse<advertisementDetail> result)
		{
			// Only status "1" with a reply counts as success; in every other case registerAdUrl
			// keeps its previous value.
			if (result == null || !"1".equals(result.getStatus()))
			{
				return;
			}
			registerAdUrl = result.getData();
			if(registerAdUrl != null){
			}
		}
	}
}
