/*
 * Collects the details of a gift order from the launching intent's extras, shows the gift,
 * quantity and price, and submits the order in the background. Three switches keep the string
 * flags anonymous, given and bill up to date, and the bill switch also shows or hides the invoice
 * form. A submit click copies the text boxes into fields that SubmitOrderTask later reads. If no
 * user is logged in, the click starts login first and is repeated once login returns RESULT_OK.
 * When the server accepts the order, the returned data is parsed into a PayOrder and passed with
 * the invoice values to PayOrderActivity, and this screen finishes.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.alrodex.JsonHelper;
import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Member;
import com.alrodex.models.PayOrder;
import com.alrodex.services.MemberService;
import com.alrodex.services.OrderService;
import com.alrodex.views.CircularImage;
import com.alrodex.views.WiperSwitch;

public class SubmitOrderActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These hold extras read once in initSubmit and sent unchanged with the order. A given_uid of
	 * "0" hides the recipient avatar.
	 */
	private String gift_id, qty, given_uid, price_id;
	/**
	 * Each switch listener stores status + "", so status 1 becomes "1". The defaults stand until a
	 * switch first reports a change.
	 */
	private String anonymous = "0";
	/**
	 * This starts as "1" because allowExpresent is switched on before its listener is attached, so
	 * that first change never reaches the listener.
	 */
	private String given = "1";
	private String bill = "0";
	/**
	 * These are filled from the text boxes on each submit click. SubmitOrderTask and the
	 * PayOrderActivity extras read them afterwards.
	 */
	private String title,address,name,phone,message;
	private WiperSwitch allowAnonymous,allowExpresent,needBill;
	private LinearLayout billLayout;
	/**
	 * This login is started from onClick when no member is logged in. Request code 8 is the other
	 * login, started after the server answers "-1".
	 */
	private static final int REQUEST_CODE_NORMAL_LOGIN = 0;
	private EditText titleText,addressText,nameText,phoneText,messageText;
	private ImageView imgGiftImage;
	private TextView tv_gift_name, tv_gift_qty, tv_should_pay;
	/**
	 * mBundle holds the incoming extras. bundle is built up for PayOrderActivity: gift_image is
	 * added here and the order and invoice values on success.
	 */
	private Bundle mBundle,bundle;
	/**
	 * The dialog is shared between onPreExecute and onPostExecute of SubmitOrderTask.
	 */
	private ProgressDialog progressDialog;
	private CircularImage user_icon;
	private String avatar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.label_order_submit_title);
		
		initSubmit();
	}

	private void initSubmit() {
		bundle = new Bundle();
		// The launching intent must carry extras, because mBundle is used right away with no null
		// check.
		mBundle = getIntent().getExtras();
		given_uid = mBundle.getString("given_uid");

		imgGiftImage = (ImageView) findViewById(R.id.imgGiftImage);
		user_icon = (CircularImage) findViewById(R.id.user_icon);
		tv_gift_name = (TextView) findViewById(R.id.tv_gift_name);
		tv_gift_qty = (TextView) findViewById(R.id.tv_gift_qty);
		tv_should_pay = (TextView) findViewById(R.id.tv_should_pay);

		allowAnonymous = (WiperSwitch) findViewById(R.id.allow_anonymous);
		allowExpresent = (WiperSwitch) findViewById(R.id.allow_expresent);
		// Switching this on up front matches the default given = "1".
		allowExpresent.setStatus(true);
		needBill = (WiperSwitch) findViewById(R.id.need_bill);
		billLayout = (LinearLayout) findViewById(R.id.layout_need_bill);

		titleText = (EditText) findViewById(R.id.inv_title);
		addressText = (EditText) findViewById(R.id.inv_addr);
		nameText = (EditText) findViewById(R.id.inv_name);
		phoneText = (EditText) findViewById(R.id.inv_phone);
		messageText = (EditText) findViewById(R.id.write_message);
		
		
		findViewById(R.id.btn_submit_order).setOnClickListener(this);
 
		// Only the exact string "0" hides the avatar. A missing given_uid (null) takes the else
		// branch and tries to load one.
		if(TextUtils.equals("0", given_uid)){
			
			user_icon.setVisibility(View.GONE);
			
		}else{
			
			avatar = mBundle.getString("avatar");
			
			AlrodexApp.squareImg.display(user_icon, avatar,new BitmapLoadCallBack<View>(){
				
				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// The loaded bitmap is set by hand here. On failure the view is left as it is.
					user_icon.setImageBitmap(bitmap);
				}
	
				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
	
				}
			});
		}
		
	
		gift_id = mBundle.getString("gift_id");
		price_id = mBundle.getString("price_id");
		qty = mBundle.getString("qty");
		// The gift image is shown and passed on to the payment screen only when it is non-empty.
		if(!TextUtils.isEmpty(mBundle.getString("gift_image"))){
			AlrodexApp.squareImg.display(imgGiftImage, mBundle.getString("gift_image"));
			bundle.putString("gift_image", mBundle.getString("gift_image"));
		}

		// Each label resource is a format string filled with one extra. The amount shown as due is
		// the discountPrice string exactly as it was passed in.
		tv_gift_name.setText(String.format(
				getResources().getString(R.string.label_gift_name),
				mBundle.getString("gift_name")));
		tv_gift_qty.setText(String.format(
				getResources().getString(R.string.label_gift_number), qty));
		tv_should_pay
				.setText(String.format(getResources().getString(
						R.string.label_should_pay),
						mBundle.getString("discountPrice")));

		allowAnonymous
				.setOnSwitchChangedListener(new WiperSwitch.OnSwitchChangedListener() {

					@Override
					public void onSwitchChanged(WiperSwitch switchView,
							int status) {
						anonymous = status + "";
					}
				});

		allowExpresent
				.setOnSwitchChangedListener(new WiperSwitch.OnSwitchChangedListener() {

					@Override
					public void onSwitchChanged(WiperSwitch switchView,
							int status) {
						given = status + "";
					}
				});

		needBill.setOnSwitchChangedListener(new WiperSwitch.OnSwitchChangedListener() {

			@Override
			public void onSwitchChanged(WiperSwitch switchView, int status) {
				bill = status + "";

				// Turning the invoice off hides its fields and clears title, address and name.
				// onClick reads those three from the text boxes only while the invoice is on.
				if(TextUtils.equals("1", bill)){
					billLayout.setVisibility(View.VISIBLE);
				}else{
					billLayout.setVisibility(View.GONE);
					title=null;
					address=null;
					name=null;
				}
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_order:
			// The inputs are captured before the login check. With the invoice off, title,
			// address and name stay cleared as its switch left them.
			if (TextUtils.equals("1", bill)) {
				title = titleText.getText().toString();
				address = addressText.getText().toString();
				name = nameText.getText().toString();
			}
			phone = phoneText.getText().toString();
			message = messageText.getText().toString();
			
			// A null login user means nobody is signed in.
			MemberService memberService = new MemberService();
			Member member = memberService.getLoginUser();
			
			// When no user is logged in, this click is run again after login returns RESULT_OK, so
			// the invoice checks below still apply.
			if (member == null) {
				Intent mIntent = new Intent(SubmitOrderActivity.this, LoginActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_NORMAL_LOGIN);
			} else {
				// With the invoice on, title, address, name and phone are checked in that order.
				// The first empty one shows a toast and nothing is sent. Phone is required only
				// here, so an order without an invoice may go out with an empty phone.
				if (TextUtils.equals("1", bill)) {

					if (TextUtils.isEmpty(title)) {
						Toast.makeText(this, R.string.msg_title_cannot_be_null,Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(address)) {
						Toast.makeText(this, R.string.msg_address_cannot_be_null,Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(name)) {
						Toast.makeText(this, R.string.msg_inv_name_cannot_be_null,Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(phone)) {
						Toast.makeText(this, R.string.msg_inv_phone_cannot_be_null,Toast.LENGTH_SHORT).show();
					}else{
						new SubmitOrderTask().execute();
					}
				} else {
					new SubmitOrderTask().execute();
				}
			}
			break;

		}
	}

	/**
	 * The task takes no parameters. It reads the activity's fields when doInBackground runs, so
	 * the values from the latest click are the ones sent.
	 */
	private class SubmitOrderTask extends AsyncTask<String, ApiResult, ApiResult> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(
					SubmitOrderActivity.this,
					"",
					SubmitOrderActivity.this
							.getString(R.string.label_order_submitting));
		}

		@Override
		protected ApiResult doInBackground(String... params) {

			OrderService orderService = new OrderService();
			// The argument order must match OrderService.submitOrder. With the invoice off, title,
			// address and name are sent as null.
			return orderService.submitOrder(gift_id, qty,
					anonymous, given, given_uid, title, address, name, phone,
					message, price_id);
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Status "1" means created, "0" shows the server message, and "-1" sends the user to
			// login, which resubmits through request code 8. Any other status, or no response, is
			// ignored and the form stays for another try.
			if (result != null) switch (result.getStatus()) {
			case "1":
				// The data payload is turned into text and parsed as a PayOrder for the payment
				// screen.
				PayOrder mPayOrder = JsonHelper
						.convert(result.getData().toString(),
								new TypeReference<PayOrder>() {
								});

				Intent mIntent = new Intent();
				// bundle may already hold gift_image from initSubmit, so the payment screen gets
				// both.
				bundle.putSerializable("mPayOrder", mPayOrder);
				bundle.putString("given_uid", given_uid);
				bundle.putString("bill", bill);
				bundle.putString("inv_title", title);
				bundle.putString("inv_addr", address);
				bundle.putString("inv_name", name);
				mIntent.putExtras(bundle);
				mIntent.setClass(SubmitOrderActivity.this,
						PayOrderActivity.class);

				SubmitOrderActivity.this.startActivity(mIntent);
				// Finishing means that going back from the payment screen does not return to this
				// form.
				SubmitOrderActivity.this.finish();
				break;
			case "0":
				Toast.makeText(SubmitOrderActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			case "-1":
				Toast.makeText(SubmitOrderActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(SubmitOrderActivity.this,
						LoginActivity.class);
				startActivityForResult(loginIntent, 8);
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Request 8 resubmits the same order with the fields captured at the last click. A first
		// login repeats the click, whose invoice checks never ran while signed out.
		if (8 == requestCode && RESULT_OK == resultCode) {
			new SubmitOrderTask().execute();
		}
		// Calling onClick with the submit button re-enters the submit case. This rereads every
		// text box and checks the login again.
		if (REQUEST_CODE_NORMAL_LOGIN == requestCode && RESULT_OK == resultCode) {
			onClick(findViewById(R.id.btn_submit_order));
		}
		super.onActivityResult(requestCode, resultCode, mIntent);
	}
}
