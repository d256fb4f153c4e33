/*
 * Reuses OrderDetailActivity to show a gift request, swapping in the request-message load and a
 * single WeChat action. Tapping the action runs WechatShareTask, which calls
 * GiftService.giveGiftToWechat for order_id off the main thread. Only status "1" opens the WeChat
 * share sheet. Statuses "0" and "-1" show the server message, and "-1" also sends the user to
 * login.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.R;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Order_Detail;
import com.alrodex.services.GiftService;
import com.alrodex.services.OrderService;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 索要礼物的订单 ("order_id", "share_url"): the order detail with the request's message, and
 * "微信 TA", which reports the order to WeChat and shares the request's link there.
 */
public class wxOrderDetailActivity extends OrderDetailActivity {

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.label_request_gift);
    }

    @Override
    protected ApiResponse<Order_Detail> loadOrder(OrderService orderService) {
        // Loads the order through OrderService.getMessage for the inherited order_id.
        return orderService.getMessage(order_id);
    }

    @Override
    protected void showAction() {
        TextView message = (TextView) findViewById(R.id.txt_message);
        // Puts the order's comments into the label_order_message format and makes the message view
        // visible.
        message.setText(String.format(getString(R.string.label_order_message), orderDetail.getComments()));
        message.setVisibility(View.VISIBLE);
        btnAction.setText(R.string.label_wechat_ta);
        btnAction.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAction() {
        new WechatShareTask().execute();
    }

    /**
     * Needs at least one gift in orderDetail for the image, and the link from the "share_url"
     * extra. The platform is fixed to WeChat.
     */
    private void shareToWechat() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.label_wechat_share_title));
        oks.setText(getString(R.string.label_wechat_share_content));
        oks.setImageUrl(orderDetail.getGifts().get(0).getGift_image());
        oks.setUrl(getIntent().getStringExtra("share_url"));
        oks.setPlatform(Wechat.NAME);
        oks.show(this);
    }

    /**
     * 微信 TA
     */
    private class WechatShareTask extends AsyncTask<String, Void, ApiResult> {

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the activity field so that onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(wxOrderDetailActivity.this, "",
                    getString(R.string.msg_getting_share_url));
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            return new GiftService().giveGiftToWechat(order_id);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            progressDialog.dismiss();
            // A null result from the service counts as a failed request; only a toast is shown.
            if (result == null) {
                Toast.makeText(wxOrderDetailActivity.this, R.string.msg_wechat_share_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            switch (result.getStatus()) {
                case "1":
                    shareToWechat();
                    break;
                case "0":
                    Toast.makeText(wxOrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case "-1":
                    Toast.makeText(wxOrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    // After the token error the user goes to login with request code 8. Any status
                    // other than "1", "0" or "-1" only dismisses the dialog.
                    startActivityForResult(new Intent(wxOrderDetailActivity.this, LoginActivity.class), 8);
                    break;
            }
        }
    }
}
