/*
 * Binds the user's orders to list rows. Each order's order_status, payment_status and is_request
 * values decide a status label and which of the view, pay and cancel buttons appear. The view and
 * pay buttons carry the MyIndent as their tag and open an order detail screen chosen by
 * is_request, while the cancel button carries only the order id. Cancelling asks for confirmation,
 * then CancelIndentTask calls IndentService off the main thread and shows the server message. On
 * success, it notifies the OnListenCancelOrder listener. setList must be called before the adapter
 * is attached, and the login redirect requires the context to be an Activity.
 */
package com.alrodex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.AlrodexApp;
import com.alrodex.activity.LoginActivity;
import com.alrodex.activity.OrderDetailActivity;
import com.alrodex.activity.wxOrderDetailActivity;
import com.alrodex.models.ApiResult;
import com.alrodex.models.MyIndent;
import com.alrodex.models.ShareContent;
import com.alrodex.services.IndentService;
import com.alrodex.utils.UIUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 我的订单Adapter
 */

public class MyIndentAdapter extends BaseAdapter {
	private Context context;
	private List<MyIndent> list;

	private ViewHolder holder;

	private static final float SPACE = 25;
	private ShareContent shareContent;

	/**
	 * A third of the screen width after subtracting 25dp, e.g. (1080 - 75) / 3 = 335 pixels where
	 * 25dp is 75 pixels.
	 */
	private int itemHeight;
	private GivenGiftAdapter.ClickCallBack mClickCallBack;
	private HashMap<String, Object> map;
	/**
	 * Shared by cancel tasks; each task's onPreExecute replaces it with a new dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Optional; it is notified only after a successful cancellation.
	 */
	private OnListenCancelOrder onListenCancelOrder;

	public void setOnListenCancelOrder(
			OnListenCancelOrder onListenCancelOrder) {
		this.onListenCancelOrder = onListenCancelOrder;
	}

	public MyIndentAdapter(Context context) {
		this.context = context;
		itemHeight = (context.getResources().getDisplayMetrics().widthPixels - UIUtils
				.dip2px(context, SPACE)) / 3;
	}

	public List<MyIndent> getList() {
		return list;
	}

	public void setList(List<MyIndent> list) {
		this.list = list;

	}

	@Override
	public int getCount() {

		// Throws if setList has not been called, since the constructor leaves list null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final MyIndent myIndent = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_indent_list_item, null);

			holder.imgGift = (ImageView) convertView
					.findViewById(R.id.my_gift_img);

			holder.txtGiftTitle = (TextView) convertView
					.findViewById(R.id.my_gift_title);

			holder.txtGiftNumber = (TextView) convertView
					.findViewById(R.id.my_gift_number);

			holder.btnView = (Button) convertView.findViewById(R.id.btn_view);

			holder.btnPay = (Button) convertView.findViewById(R.id.btn_pay);

			holder.btnCancel = (Button) convertView
					.findViewById(R.id.btn_cancel);

			holder.txtStauts = (TextView) convertView
					.findViewById(R.id.txt_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ViewGroup.LayoutParams lp = holder.imgGift.getLayoutParams();
		lp.height = itemHeight;
		holder.imgGift.setLayoutParams(lp);

		holder.btnView.setTag(myIndent);
		holder.btnPay.setTag(myIndent);
		// The cancel button carries only the order id string, which its click handler reads back
		// with toString.
		holder.btnCancel.setTag(myIndent.getOrder_id());

		holder.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_request must be non-null. Request orders open wxOrderDetailActivity with the
				// share URL, and other orders open OrderDetailActivity.
				if(myIndent.getIs_request().equals("1")){
					viewWxOrderDetail(v);
				} else {
					viewOrderDetail(v);
					System.out.println("点了查看");
				}
				
			}
		});

		holder.btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Paying goes through the same order detail screen as viewing a normal order.
				viewOrderDetail(v);
			}
		});

		holder.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String order_id = v.getTag().toString();
				// The negative button has no listener, so declining only closes the dialog.
				new AlertDialog.Builder(context)
						.setTitle(R.string.msg_order_cancel_confirm_title)
						.setMessage(R.string.msg_order_cancel_confirm_content)
						.setPositiveButton(R.string.msg_more_version_yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										new CancelIndentTask(order_id)
												.execute();
									}
								})
						.setNegativeButton(R.string.msg_more_version_no, null)
						.show();
			}
		});

		AlrodexApp.squareImg
				.display(holder.imgGift, myIndent.getGift_thumb());

		holder.txtGiftTitle.setText(myIndent.getGift_name());

		holder.txtGiftNumber.setText(myIndent.getQty());

		// Reset on every bind because the request branch below changes this label and rows are
		// recycled.
		holder.btnView.setText(R.string.btn_view);
		// Unpaid and not cancelled: request orders show only the request label and the relabelled
		// view button, while other orders show pay and cancel.
		if("0".equals(myIndent.getOrder_status())
				&& "0".equals(myIndent.getPayment_status())){ // 未付款

			if(myIndent.getIs_request().equals("1")) {
				
			holder.txtStauts.setVisibility(View.VISIBLE);
			holder.btnPay.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnView.setVisibility(View.VISIBLE);
			holder.txtStauts.setText(context
					.getString(R.string.label_request_gift));
			holder.btnView.setText("微信 TA");
			} else {
				holder.btnPay.setVisibility(View.VISIBLE);
				holder.txtStauts.setVisibility(View.GONE);
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnView.setVisibility(View.GONE);
			}

		} else if("1".equals(myIndent.getOrder_status())){

			// Order status "1" shows the paid label when payment_status is "1" and the refunded
			// label otherwise; only the view button stays visible.
			holder.txtStauts.setVisibility(View.VISIBLE);
			holder.btnPay.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnView.setVisibility(View.VISIBLE);
			if("1".equals(myIndent.getPayment_status())){
				holder.txtStauts.setText(context
						.getString(R.string.label_my_indent_paid));
			} else {
				holder.txtStauts.setText(context
						.getString(R.string.label_has_refunded));
			}

		} else if("-1".equals(myIndent.getOrder_status())){	// 已取消

			holder.txtStauts.setVisibility(View.VISIBLE);
			holder.btnPay.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnView.setVisibility(View.VISIBLE);
			holder.txtStauts
					.setText(context.getString(R.string.label_has_canceled));
		}

		// An order that matches no branch above, such as order_status "0" with payment_status "1",
		// keeps the visibility and status text the recycled row last had.
		return convertView;
	}

	private void viewOrderDetail(View v) {

		// A view whose tag is not a MyIndent starts nothing.
		if (v.getTag() instanceof MyIndent) {

			MyIndent myIndent = (MyIndent) v.getTag();

			Intent mIntent = new Intent();
			mIntent.putExtra("order_id", myIndent.getOrder_id());
			mIntent.setClass(context, OrderDetailActivity.class);
			context.startActivity(mIntent);
		}
	}
	
	private void viewWxOrderDetail(View v) {

		if (v.getTag() instanceof MyIndent) {

			MyIndent myIndent = (MyIndent) v.getTag();

			Intent mIntent = new Intent();
			mIntent.putExtra("order_id", myIndent.getOrder_id());
			mIntent.putExtra("share_url", myIndent.getShare_url());
			mIntent.setClass(context, wxOrderDetailActivity.class);
			context.startActivity(mIntent);
		}
	}

	private static class ViewHolder {

		Button btnView, btnPay, btnCancel;
		ImageView imgGift;
		TextView txtGiftTitle, txtGiftNumber, txtStauts;
	}

	/**
	 * 取消订单
	 * 
	 */
	private class CancelIndentTask extends
			AsyncTask<String, ApiResult, ApiResult> {

		private String order_id;

		public CancelIndentTask(String order_id) {

			this.order_id = order_id;
		}

		@Override
		protected void onPreExecute() {

			// A new dialog is shown on every run, replacing the shared reference.
			progressDialog = ProgressDialog.show(context, "", context
					.getString(R.string.msg_order_canceling));
		}

		@Override
		protected ApiResult doInBackground(String... params) {

			IndentService indentService = new IndentService();

			return indentService.cancelOrder(order_id);
		}

		@Override
		protected void onPostExecute(ApiResult result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result != null) {

				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT)
						.show();

				// "1" notifies the listener. "-1" opens LoginActivity for result with request code
				// 8, which requires the context to be an Activity. "0" and any other status only
				// show the server message.
				switch (result.getStatus()) {

				case "1":

					if (onListenCancelOrder != null) {
						onListenCancelOrder.cancelOrderSuccess();
					}
					break;
				case "0":

					break;
				case "-1":

					Intent loginIntent = new Intent(context,
							LoginActivity.class);
					((Activity) context).startActivityForResult(loginIntent,
							8);
					break;
				default:
					break;
				}
			} else {

				// A null result gets a fixed failure message instead of a server one.
				Toast.makeText(context, R.string.msg_order_cancel_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called once for each CancelIndentTask whose server status is "1".
	 */
	public interface OnListenCancelOrder {
		public void cancelOrderSuccess();
	}
}
