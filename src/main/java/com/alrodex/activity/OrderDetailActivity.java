/*
 * onCreate reads order_id and starts GetOrderDetailTask, which loads through loadOrder in the
 * background and, on status "1", stores orderDetail and calls showOrder to fill every view and
 * then showAction. Status "-1" opens the login screen with request code 8, and onActivityResult
 * reloads when it returns RESULT_OK. onAction reads orderDetail, so it depends on a completed
 * load, and turns it into the PayOrder and invoice extras PayOrderActivity expects. loadOrder,
 * showAction and onAction are protected, so a subclass can change what is loaded and what the
 * button shows and does.
 */
package com.alrodex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrodex.OrderConstant;
import com.alrodex.R;
import com.alrodex.adapter.OrderDetailAdapter;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.Order_Detail;
import com.alrodex.models.Order_Items;
import com.alrodex.models.PayOrder;
import com.alrodex.services.OrderService;

/**
 * 订单详情: one order ("order_id") with its state, total, invoice, deadline and gifts. An unpaid
 * order is paid from here, as the orders list sends both "view" and "pay" to this screen.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the intent; every load, including the reload after login, uses it.
     */
    protected String order_id;
    /**
     * Set only when a load returns status "1"; showAction and onAction read it.
     */
    protected Order_Detail orderDetail;
    protected Button btnAction;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setActionBarIcon(R.drawable.back);
        setActionBarTitle(R.string.title_order_detail);
        order_id = getIntent().getStringExtra("order_id");
        btnAction = (Button) findViewById(R.id.btn_action);
        btnAction.setOnClickListener(this);
        // The order is fetched at once; the views stay unfilled until the task returns.
        new GetOrderDetailTask().execute();
    }

    /**
     * Request code 8 is the one GetOrderDetailTask uses for the login screen, so only a sign-in
     * started there triggers a fresh load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录成功后重新加载订单
        if (requestCode == 8 && resultCode == RESULT_OK) {
            new GetOrderDetailTask().execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_action) {
            onAction();
        }
    }

    /**
     * Runs on the background thread from doInBackground, and by default fetches the order named by
     * order_id.
     */
    protected ApiResponse<Order_Detail> loadOrder(OrderService orderService) {
        return orderService.getOrderDetail(order_id);
    }

    /**
     * Only an order still waiting for its payment offers the pay button.
     */
    protected void showAction() {
        // Both the order state and the payment state must match; otherwise this method leaves the
        // button as the layout set it.
        if (OrderConstant.ORDER_STATUS_WAIT.equals(orderDetail.getOrder_status())
                && OrderConstant.PAY_STATUS_UNPAID.equals(orderDetail.getPayment_status())) {
            btnAction.setText(R.string.label_pay_order);
            btnAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 去付款: the order goes to the payment screen as SubmitOrderActivity hands a new one on.
     */
    protected void onAction() {
        // Only the first gift's name, quantity and image go to the payment screen, while the total
        // is the order's own.
        Order_Items item = orderDetail.getGifts().get(0);
        PayOrder mPayOrder = new PayOrder();
        mPayOrder.setOrder_id(orderDetail.getOrder_id());
        mPayOrder.setPayment_id(orderDetail.getPayment_id());
        mPayOrder.setTotal_price(orderDetail.getTotal_price());
        mPayOrder.setPay_deadline(orderDetail.getPay_deadline());
        mPayOrder.setGift_name(item.getGift_name());
        mPayOrder.setQty(item.getQty());
        Intent intent = new Intent(this, PayOrderActivity.class);
        intent.putExtra("mPayOrder", mPayOrder);
        intent.putExtra("gift_image", item.getGift_image());
        // The detail gives the invoice as one text, handed on as its title.
        intent.putExtra("bill", TextUtils.isEmpty(orderDetail.getInvoice()) ? "0" : "1");
        intent.putExtra("inv_title", orderDetail.getInvoice());
        // With empty address and name, PayOrderActivity joins its invoice line as the title
        // followed by two spaces, for example "Title  ".
        intent.putExtra("inv_addr", "");
        intent.putExtra("inv_name", "");
        startActivity(intent);
    }

    private void showOrder() {
        ((TextView) findViewById(R.id.txt_order_id)).setText(
                String.format(getString(R.string.label_order_number), orderDetail.getOrder_id()));
        // Any order status other than paid or canceled shows as waiting, and any payment status
        // other than paid or refunded shows as unpaid.
        int orderState = R.string.label_order_wait;
        if (OrderConstant.ORDER_STATUS_PAID.equals(orderDetail.getOrder_status())) {
            orderState = R.string.label_order_done;
        } else if (OrderConstant.ORDER_STATUS_CANCELED.equals(orderDetail.getOrder_status())) {
            orderState = R.string.label_has_canceled;
        }
        int payState = R.string.label_pay_unpaid;
        if (OrderConstant.PAY_STATUS_PAID.equals(orderDetail.getPayment_status())) {
            payState = R.string.label_my_indent_paid;
        } else if (OrderConstant.PAY_STATUS_REFUND.equals(orderDetail.getPayment_status())) {
            payState = R.string.label_has_refunded;
        }
        ((TextView) findViewById(R.id.txt_order_status)).setText(String.format(
                getString(R.string.label_order_state), getString(orderState), getString(payState)));
        ((TextView) findViewById(R.id.txt_total)).setText(
                String.format(getString(R.string.label_order_total), orderDetail.getTotal_price()));
        // The same emptiness test decides "bill" in onAction, so both screens agree on whether an
        // invoice exists.
        String invoice = TextUtils.isEmpty(orderDetail.getInvoice()) ? OrderConstant.ORDER_NO_INV
                : orderDetail.getInvoice();
        ((TextView) findViewById(R.id.txt_invoice)).setText(
                String.format(getString(R.string.label_order_invoice), invoice));
        ((TextView) findViewById(R.id.txt_deadline)).setText(
                String.format(getString(R.string.label_order_deadline), orderDetail.getPay_deadline()));
        ((ListView) findViewById(R.id.list_gifts)).setAdapter(
                new OrderDetailAdapter(this, orderDetail.getGifts()));
        // Called last, after every field of orderDetail has been shown.
        showAction();
    }

    /**
     * 获取订单详情
     */
    private class GetOrderDetailTask extends AsyncTask<String, Void, ApiResponse<Order_Detail>> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(OrderDetailActivity.this, "",
                    getString(R.string.msg_order_detail_loading));
        }

        @Override
        protected ApiResponse<Order_Detail> doInBackground(String... params) {
            return loadOrder(new OrderService());
        }

        @Override
        protected void onPostExecute(ApiResponse<Order_Detail> result) {
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(OrderDetailActivity.this, R.string.msg_order_load_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // A status other than "1", "0" or "-1" only closes the dialog.
            switch (result.getStatus()) {
                case "1":
                    orderDetail = result.getData();
                    showOrder();
                    break;
                case "0":
                    Toast.makeText(OrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case "-1":
                    Toast.makeText(OrderDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    // Started for a result with code 8 so that onActivityResult reloads the order
                    // after a sign-in.
                    startActivityForResult(new Intent(OrderDetailActivity.this, LoginActivity.class), 8);
                    break;
            }
        }
    }
}
