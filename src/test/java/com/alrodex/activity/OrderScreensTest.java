/*
 * Creates orders for member 1 directly through OrderService, then opens OrderDetailActivity or
 * wxOrderDetailActivity on the returned order id. Each test checks the texts shown and where the
 * action button leads. Member 1 is signed in before every test. open waits until the order id text
 * is filled, which marks the detail as loaded from the server.
 */
package com.alrodex.activity;

import static com.alrodex.activity.AccountScreenTest.click;
import static com.alrodex.activity.AccountScreenTest.waitFor;
import static com.alrodex.activity.GiftScreensTest.next;
import static com.alrodex.activity.GiftScreensTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alrodex.R;
import com.alrodex.models.ApiResult;
import com.alrodex.services.ApiServerTestBase;
import com.alrodex.services.MemberService;
import com.alrodex.services.OrderService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** An order and a gift request of member 1, viewed through their detail screens against the API stand-in. */
public class OrderScreensTest extends ApiServerTestBase {

	@Before
	public void signInMemberOne() {
		new MemberService().signIn("13800000001", "123456");
	}

	/**
	 * Generic over OrderDetailActivity and its subclasses, so one wait serves both the order and
	 * the gift-request screens.
	 */
	static <T extends OrderDetailActivity> T open(Class<T> type, Intent intent) throws InterruptedException {
		T order = Robolectric.buildActivity(type, intent).setup().get();
		waitFor(() -> !text(order, R.id.txt_order_id).isEmpty());
		return order;
	}

	@Test
	public void viewAnUnpaidOrderAndGoToPay() throws Exception {
		ApiResult made = new OrderService().submitOrder("2", "2", "0", "1", "2", "某公司", "", "", "", "生日快乐", null);
		// The server's reply carries the new order's id in its data, read as text to match the
		// "order_id" extra the screen expects.
		String orderId = made.getData().get("order_id").asText();
		OrderDetailActivity order = open(OrderDetailActivity.class, new Intent().putExtra("order_id", orderId));
		assertEquals("订单状态：待付款（未付款）", text(order, R.id.txt_order_status));
		assertEquals("合计：¥76.00", text(order, R.id.txt_total));
		assertEquals("发票：某公司", text(order, R.id.txt_invoice));
		assertEquals(1, ((ListView) order.findViewById(R.id.list_gifts)).getAdapter().getCount());
		// For an unpaid order the action button leads to PayOrderActivity, which must repeat the
		// same total and invoice. trim drops any whitespace around the pay screen's invoice text.
		click(order, R.id.btn_action);
		PayOrderActivity pay = next(order, PayOrderActivity.class);
		assertEquals("礼物：提拉米苏", text(pay, R.id.tv_gift_name));
		assertEquals("应付金额：¥76.00", text(pay, R.id.tv_should_pay));
		assertEquals("发票：某公司", text(pay, R.id.tv_invoice).trim());
	}

	@Test
	public void viewAGiftRequestAndShareIt() throws Exception {
		ApiResult made = new OrderService().submitOrderRequestGift("2", "1", "0", "1", "0", "想吃提拉米苏");
		String shareUrl = made.getData().get("share_url").asText();
		// The share_url from the reply is passed on as an extra, and the action must end in a
		// toast ending with it. String.valueOf turns a missing toast into "null", so the wait
		// keeps polling instead of throwing.
		Intent intent = new Intent().putExtra("order_id", made.getData().get("order_id").asText()).putExtra("share_url", shareUrl);
		wxOrderDetailActivity request = open(wxOrderDetailActivity.class, intent);
		assertEquals("留言：想吃提拉米苏", text(request, R.id.txt_message));
		assertEquals(View.VISIBLE, request.findViewById(R.id.txt_message).getVisibility());
		click(request, R.id.btn_action);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(shareUrl));
	}
}
