/*
 * Reads the mode and the caller's extras once in onCreate, then waits for a click: the WeChat
 * button calls submitOrder at once, and the friend button starts SelectAlrodexFriendActivity,
 * whose result onActivityResult sends by mode either to submitOrder or to GivenGiftTask.
 * GivenGiftTask runs GiftService.givenGift off the UI thread and shares the activity's
 * progressDialog field, which its onPostExecute dismisses before acting on the server's status.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.models.MyGift;
import com.alrodex.services.GiftService;

/**
 * Chooses who receives a gift. IndentGivenChooseFriend 0 (buying for someone): an in-app friend
 * picked in SelectAlrodexFriendActivity, or no one (given_uid "0", the gift is passed on by WeChat
 * later), then SubmitOrderActivity. IndentGivenChooseFriend 1 (a received gift under "myGift"):
 * the chosen friend gets the gift, and the screen finishes with RESULT_OK.
 */
public class ChooseFriendActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The only request code this screen handles; any other result only goes on to the base class.
	 */
	private static final int REQUEST_CODE_CHOOSE_FRIEND = 1;

	/**
	 * Kept from onCreate so that submitOrder and the mode 1 branch can read the gift fields and
	 * "myGift" long after the screen opened.
	 */
	private Bundle mBundle;
	private int mode;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_friend);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_choose_friend);

		mBundle = getIntent().getExtras();
		// Bundle.getInt gives 0 for a missing key, so a caller that leaves the key out gets the
		// buying path.
		mode = mBundle.getInt("IndentGivenChooseFriend");

		findViewById(R.id.btn_choose_friend).setOnClickListener(this);
		View btnWechat = findViewById(R.id.btn_wechat);
		btnWechat.setOnClickListener(this);
		// A received gift goes to an in-app friend only.
		btnWechat.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_choose_friend:
			startActivityForResult(new Intent(this, SelectAlrodexFriendActivity.class),
					REQUEST_CODE_CHOOSE_FRIEND);
			break;
		case R.id.btn_wechat:
			submitOrder("0", "");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker does nothing here, and data is read only once the picker returned
		// RESULT_OK.
		if (REQUEST_CODE_CHOOSE_FRIEND == requestCode && RESULT_OK == resultCode) {
			String uid = data.getStringExtra("uid");
			if (mode == 1) {
				// "myGift" is read only in mode 1, so a buying caller need not put it in the
				// extras.
				MyGift myGift = (MyGift) mBundle.getSerializable("myGift");
				new GivenGiftTask(myGift.getUg_id(), uid).execute();
			} else {
				submitOrder(uid, data.getStringExtra("avatar"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Six gift fields are copied unchanged from this screen's own extras; only given_uid and
	 * avatar are new. The WeChat button passes "0" and an empty avatar.
	 */
	private void submitOrder(String given_uid, String avatar) {
		Bundle bundle = new Bundle();
		bundle.putString("gift_id", mBundle.getString("gift_id"));
		bundle.putString("gift_name", mBundle.getString("gift_name"));
		bundle.putString("qty", mBundle.getString("qty"));
		bundle.putString("discountPrice", mBundle.getString("discountPrice"));
		bundle.putString("gift_image", mBundle.getString("gift_image"));
		bundle.putString("price_id", mBundle.getString("price_id"));
		bundle.putString("given_uid", given_uid);
		bundle.putString("avatar", avatar);
		Intent mIntent = new Intent(this, SubmitOrderActivity.class);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	/**
	 * 转赠礼物: passes the received gift ug_id on to the friend to_uid.
	 */
	private class GivenGiftTask extends AsyncTask<String, ApiResult, ApiResult> {
		/**
		 * Kept as fields because execute() is called with no parameters, so doInBackground ignores
		 * its params.
		 */
		private String ug_id, to_uid;

		public GivenGiftTask(String ug_id, String to_uid) {
			this.ug_id = ug_id;
			this.to_uid = to_uid;
		}

		@Override
		protected void onPreExecute() {
			// Stored in the activity's field so onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(ChooseFriendActivity.this, "",
					getString(R.string.msg_gift_giving));
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			return new GiftService().givenGift(ug_id, to_uid);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The server's message is shown whatever the status; a null result gets the generic
			// failure text instead.
			if (result != null) {
				Toast.makeText(ChooseFriendActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				// "1" closes with RESULT_OK, "-1" opens the login screen while this one stays, and
				// any other status leaves the user here to try again.
				switch (result.getStatus()) {
				case "1":
					setResult(RESULT_OK);
					finish();
					break;
				case "-1":
					startActivity(new Intent(ChooseFriendActivity.this, LoginActivity.class));
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(ChooseFriendActivity.this, R.string.msg_gift_give_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
