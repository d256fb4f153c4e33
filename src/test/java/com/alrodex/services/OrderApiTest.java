/*
 * Takes orders from submission to their final list: the helper submits and returns the order id,
 * server.pay marks it paid, and IndentService's lists, keyed by their first argument, show where
 * it sits after each step. Every test signs in first because the order calls need a member's
 * session, and the gift test then switches to the recipient's account to see the other side.
 */
package com.alrodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrodex.JsonHelper;
import com.alrodex.models.MyGift;
import com.alrodex.models.MyIndent;
import com.alrodex.models.PayOrder;

import org.junit.Test;

/** OrderService and IndentService against the backend's stand-in; payment is the stand-in's pay(). */
public class OrderApiTest extends ApiServerTestBase {

    /**
     * Passes fixed values for the remaining arguments, including "1" in fourth place and the note
     * "祝福". It reads the order id by turning the response data back into JSON text and converting
     * that to PayOrder.
     */
    private static String order(String giftId, String qty, String anonymous, String toUid, String priceId) {
        PayOrder pay = JsonHelper.convert(new OrderService().submitOrder(giftId, qty, anonymous, "1", toUid,
                "", "", "", "", "祝福", priceId).getData().toString(), PayOrder.class);
        return pay.getOrder_id();
    }

    @Test
    public void unpaidOrderIsListedUntilCancelled() {
        signIn("13800000001", "123456");
        IndentService indents = new IndentService();
        String id = order("1", "2", "0", "2", "12");
        assertEquals("302.40", new OrderService().getOrderDetail(id).getData().getTotal_price());
        assertEquals(id, indents.getMyIndent(1, 1).getData().get(0).getOrder_id());

        // After the cancel, list 1 is empty and list 0 still shows the order with order status
        // "-1".
        assertEquals("1", indents.cancelOrder(id).getStatus());
        assertEquals("-1", indents.getMyIndent(0, 1).getData().get(0).getOrder_status());
        assertTrue(indents.getMyIndent(1, 1).getData().isEmpty());
    }

    @Test
    public void paidOrderForAFriendWaitsInTheirGifts() {
        signIn("13800000001", "123456");
        String id = order("3", "1", "1", "2", null);
        // Only after pay does the order appear in list 2 of the buyer, at the head of that list.
        server.pay(id);
        assertEquals(id, new IndentService().getMyIndent(2, 1).getData().get(0).getOrder_id());

        // The recipient is the member with uid "2", the toUid given above. The gift keeps the
        // anonymous flag "1" from the order, has ug_status "0", and counts as that member's one
        // gift on the home answer.
        signIn("13800000002", "654321");
        MyGift received = new GiftService().getMyGift(1, 0).getData().get(0);
        assertEquals("3", received.getGift_id());
        assertEquals("0", received.getUg_status());
        assertEquals("1", received.getAnonymous());
        assertEquals("1", new GiftService().home().getGift_count());
    }

    @Test
    public void giftRequestIsAnOrderWithAShareUrl() {
        signIn("13800000001", "123456");
        // A request gift comes back as the newest entry of list 0, marked is_request "1", and its
        // share URL points at the test server's own address.
        assertEquals("1", new OrderService().submitOrderRequestGift("3", "1", "0", "1", "0", "想喝咖啡").getStatus());
        MyIndent request = new IndentService().getMyIndent(0, 1).getData().get(0);
        assertEquals("1", request.getIs_request());
        assertTrue(request.getShare_url().startsWith(server.url()));
    }
}
