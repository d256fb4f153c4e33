/*
 * onCreate shows name and quantity from the extras and keeps them in mBundle; the button turns the
 * two checkboxes into "1" or "0" and starts RequestGiftTask with the message. The task calls
 * OrderService.submitOrderRequestGift off the UI thread, and onPostExecute, after showing the
 * server's message, calls share with the returned share_url on status "1" or opens the login
 * screen on "-1". share hands OnekeyShare the WeChat platform, the resource title and text, the
 * "shareImage" extra and that URL.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.services.OrderService;

/**
 * 索要礼物: asks friends for the gift of GiftDetailActivity. The request order is made with the
 * message and the anonymity and re-gift choices, for no particular member (given_uid "0"), and
 * is then shared by WeChat with the gift's image ("shareImage").
 */
public class RequestGiftActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept because the task reads gift_id and qty, and share reads shareImage, after onCreate.
	 */
	private Bundle mBundle;
	private EditText messageText;
	private CheckBox chkAnonymous, chkGiven;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_gift);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_request_gift);

		mBundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_gift_name)).setText(String.format(
				getString(R.string.label_gift_name), mBundle.getString("gift_name")));
		((TextView) findViewById(R.id.tv_gift_qty)).setText(String.format(
				getString(R.string.label_gift_number), mBundle.getString("qty")));
		messageText = (EditText) findViewById(R.id.write_message);
		chkAnonymous = (CheckBox) findViewById(R.id.allow_anonymous);
		chkGiven = (CheckBox) findViewById(R.id.allow_expresent);
		findViewById(R.id.btn_request).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_request) {
			// Each checkbox becomes "1" or "0"; the message is sent as typed, empty included.
			new RequestGiftTask(chkAnonymous.isChecked() ? "1" : "0",
					chkGiven.isChecked() ? "1" : "0",
					messageText.getText().toString()).execute();
		}
	}

	/**
	 * Restricted to WeChat, with the link the server returned for this request.
	 */
	private void share(String url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.label_wechat_share_title));
		oks.setText(getString(R.string.label_wechat_share_content));
		oks.setImageUrl(mBundle.getString("shareImage"));
		oks.setUrl(url);
		oks.setPlatform(Wechat.NAME);
		oks.show(this);
	}

	private class RequestGiftTask extends AsyncTask<String, ApiResult, ApiResult> {
		/**
		 * Kept as fields because execute() is called with no parameters.
		 */
		private String anonymous, given, message;

		public RequestGiftTask(String anonymous, String given, String message) {
			this.anonymous = anonymous;
			this.given = given;
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(RequestGiftActivity.this, "",
					getString(R.string.msg_requesting_gift));
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			// Arguments go in order gift_id, qty, anonymous, given, the receiver "0" and message.
			return new OrderService().submitOrderRequestGift(mBundle.getString("gift_id"),
					mBundle.getString("qty"), anonymous, given, "0", message);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			// Dismissed before any toast or screen change.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(RequestGiftActivity.this, R.string.msg_request_gift_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			switch (result.getStatus()) {
			case "1":
				Toast.makeText(RequestGiftActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				// share_url is read as text from the data node of the result.
				share(result.getData().get("share_url").asText());
				break;
			case "-1":
				Toast.makeText(RequestGiftActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				// The login screen is not started for a result, so after signing in the user taps
				// the button again to resend the request.
				startActivity(new Intent(RequestGiftActivity.this, LoginActivity.class));
				break;
			default:
				Toast.makeText(RequestGiftActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
