/*
 * Checks GiftService against the test API server: paging of the gift list, and a received gift
 * going through acceptance, use at a scanned store, passing on to a friend, and a saved shipping
 * address. Each test signs in as the member whose seed gifts it needs before calling the services.
 */
package com.alrodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrodex.models.ApiResult;
import com.alrodex.models.MyGift;

import org.junit.Test;

/** GiftService lists and the life of a received gift against the backend's stand-in. */
public class GiftApiTest extends ApiServerTestBase {

    @Test
    public void giftListPagesEndWithAZeroAndItsMessage() {
        GiftService gifts = new GiftService();
        // Seven gifts come in pages of 5 and 2; page 3 has nothing left and answers status "0"
        // with an end message instead.
        assertEquals(5, gifts.getGiftList(null, null, null, null, null, 1).getData().get("gifts").size());
        assertEquals(2, gifts.getGiftList(null, null, null, null, null, 2).getData().get("gifts").size());
        ApiResult end = gifts.getGiftList(null, null, null, null, null, 3);
        assertEquals("0", end.getStatus());
        assertEquals("没有更多礼品了", end.getMessage());
        // A value in the first argument narrows page 1 to 2 gifts.
        assertEquals(2, gifts.getGiftList("静安区", null, null, null, null, 1).getData().get("gifts").size());
    }

    @Test
    public void receivedGiftIsAcceptedThenUsedAtTheScannedStore() {
        signIn("13800000001", "123456");
        GiftService gifts = new GiftService();
        // gift_count "1" counts the gift waiting to be accepted; accepting 502 brings it to "0",
        // and a second accept fails.
        assertEquals("1", gifts.home().getGift_count());
        assertEquals("1", gifts.acceptGift("502").getStatus());
        assertEquals("0", gifts.acceptGift("502").getStatus());
        assertEquals("0", gifts.home().getGift_count());
        // The accepted gift then becomes available at the store whose code was scanned.
        assertEquals("502", gifts.getAvailableGifts("STORE-92").getData().getGifts().get(0).getUg_id());

        assertEquals("1", gifts.useGift("502").getStatus());
        // After use, getMyGift(1, 2) lists 2 gifts and the store has nothing left.
        assertEquals(2, gifts.getMyGift(1, 2).getData().size());
        assertTrue(gifts.getAvailableGifts("STORE-92").getData().getGifts().isEmpty());
    }

    @Test
    public void giftPassedOnWaitsInTheFriendsList() {
        signIn("13800000002", "654321");
        GiftService gifts = new GiftService();
        // Member 2 gives 505 to uid 1, and the given list records uid 1 as the recipient.
        assertEquals("1", gifts.givenGift("505", "1").getStatus());
        assertEquals("1", gifts.getGivenGift(1).getData().get(0).getTo_uid());

        signIn("13800000001", "123456");
        // For member 1 the passed gift is first in the received list, not yet accepted (ug_status
        // "0"), from uid 2.
        MyGift received = gifts.getMyGift(1, 0).getData().get(0);
        assertEquals("4", received.getGift_id());
        assertEquals("0", received.getUg_status());
        assertEquals("2", received.getFrom_uid());
    }

    @Test
    public void shippingAddressShowsOnTheReceivedGift() {
        signIn("13800000002", "654321");
        // The delivery form data names the second option, which here is the colour.
        assertEquals("颜色", new GiftService().writeAddress("504").getData().get("optional2_name").asText());
        ApiResult saved = new OrderService().sure("李四", "13800000002", "上海市", "", "上海市", "上海市", "徐汇区", "504", "虹桥路2号", "11枝红色");
        assertEquals("1", saved.getStatus());
        // The street saved through sure shows up in the received gift's shipping text.
        assertTrue(new GiftService().getReceivedGiftDetail("504").getData().getShip().contains("虹桥路2号"));
    }
}
