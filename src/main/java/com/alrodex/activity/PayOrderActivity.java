/*
 * onCreate fills every view from the PayOrder and the invoice extras, and hides the pay button for
 * a free order. A tap starts PayTask, which calls BillingService.pay off the UI thread with the
 * payment id and total, and onPostExecute compares the returned code with PAY_SUCCESS to choose
 * the message. Only a successful payment hides the button, so a cancelled or failed one can be
 * retried from the same screen.
 */
package com.alrodex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.AlrodexApp;
import com.alrodex.OrderConstant;
import com.alrodex.R;
import com.alrodex.models.PayOrder;
import com.alrodex.models.ResponseStatus;
import com.alrodex.pay.BillingService;

/**
 * Shows the order SubmitOrderActivity has just made (the PayOrder under "mPayOrder" and the
 * invoice extras) and pays it through the billing service. An order with is_free "1" needs no
 * payment.
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {

	private PayOrder mPayOrder;
	private View btnPay;
	private TextView tvPayResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		setActionBarIcon(R.drawable.back);
		setActionBarTitle(R.string.title_pay_order);

		Bundle mBundle = getIntent().getExtras();
		// Every view below reads from this PayOrder, so a caller must put it under "mPayOrder".
		mPayOrder = (PayOrder) mBundle.getSerializable("mPayOrder");
		// An image is requested only when the URL is not empty.
		if (!TextUtils.isEmpty(mBundle.getString("gift_image"))) {
			AlrodexApp.squareImg.display(findViewById(R.id.imgGiftImage), mBundle.getString("gift_image"));
		}
		((TextView) findViewById(R.id.tv_gift_name)).setText(String.format(
				getString(R.string.label_gift_name), mPayOrder.getGift_name()));
		((TextView) findViewById(R.id.tv_gift_qty)).setText(String.format(
				getString(R.string.label_gift_number), mPayOrder.getQty()));
		((TextView) findViewById(R.id.tv_should_pay)).setText(String.format(
				getString(R.string.label_should_pay), mPayOrder.getTotal_price()));
		((TextView) findViewById(R.id.tv_pay_deadline)).setText(String.format(
				getString(R.string.label_pay_deadline), mPayOrder.getPay_deadline()));
		// Only "bill" equal to "1" joins title, address and name with spaces; any other value, or
		// none, shows ORDER_NO_INV.
		String invoice = "1".equals(mBundle.getString("bill"))
				? mBundle.getString("inv_title") + " " + mBundle.getString("inv_addr") + " "
						+ mBundle.getString("inv_name")
				: OrderConstant.ORDER_NO_INV;
		((TextView) findViewById(R.id.tv_invoice)).setText(String.format(
				getString(R.string.label_invoice), invoice));

		tvPayResult = (TextView) findViewById(R.id.tv_pay_result);
		btnPay = findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(this);
		// A free order never shows the button, so PayTask cannot start for it.
		if ("1".equals(mPayOrder.getIs_free())) {
			btnPay.setVisibility(View.GONE);
			tvPayResult.setText(R.string.msg_order_free);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pay) {
			new PayTask().execute();
		}
	}

	private class PayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on the background thread; the total goes to billing as the same text shown on
			// screen.
			return new BillingService().pay(mPayOrder.getPayment_id(), mPayOrder.getTotal_price());
		}

		@Override
		protected void onPostExecute(String payCode) {
			// Any code other than PAY_SUCCESS, null included, is reported as a cancel.
			int message = R.string.msg_pay_cancel;
			if (ResponseStatus.PAY_SUCCESS.equals(payCode)) {
				message = R.string.msg_pay_success;
				// Hiding the button stops a second payment of the same order from this screen.
				btnPay.setVisibility(View.GONE);
			}
			tvPayResult.setText(message);
			Toast.makeText(PayOrderActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}
}
