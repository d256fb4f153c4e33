/*
 * Checks that favourites and friends changed through the service classes are read back from the
 * test API server: each test adds an item, finds it in the detail view and the lists, then removes
 * it and sees the lists shrink. Every call acts for the member signed in at the start of the test.
 */
package com.alrodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrodex.models.ContactMember;

import org.junit.Test;

/** FavoriteService, StoreService and ContactMemberService changes read back from the backend's stand-in. */
public class FriendsAndFavoritesApiTest extends ApiServerTestBase {

    @Test
    public void favouriteGiftShowsInDetailAndLists() {
        signIn("13800000003", "111111");
        FavoriteService favorites = new FavoriteService();
        assertEquals("1", favorites.addGiftFavorite("2").getStatus());
        // A second add of the same gift answers status "0", so duplicates are refused.
        assertEquals("0", favorites.addGiftFavorite("2").getStatus());
        // The gift's detail now reports it as a favourite.
        assertEquals("1", new GiftService().detail("2").getData().getIs_fav());
        assertEquals("2", favorites.getMyFavoriteGift("1").getData().get(0).getGift_id());
        // The favourite shows both in the member's own list and in the list asked for with "3" and
        // "1".
        assertEquals("2", favorites.getFavoriteGift("3", "1").getData().getGift().get(0).getGift_id());

        assertEquals("1", favorites.RemoveGiftFavorites("2").getStatus());
        assertTrue(favorites.getMyFavoriteGift("1").getData().isEmpty());
    }

    @Test
    public void favouriteStoreFromTheFilteredStoreList() {
        signIn("13800000003", "111111");
        // The vid is taken from the first store of a filtered list rather than written in.
        String vid = new StoreService().getStoreList(null, "鲜花", null, null, null, 1, null).getData()
                .get("stores").get(0).get("vid").asText();
        assertEquals("花语花店", new StoreService().getStoreDetail(vid).getData().getName());
        FavoriteService favorites = new FavoriteService();
        assertEquals("1", favorites.addStoreFavorite(vid).getStatus());
        assertEquals(vid, favorites.getMyFavoriteStore("1").getData().get(0).getVid());
        assertEquals(vid, favorites.getFavoriteStore("3", "1").getData().getStore().get(0).getVid());
        // Removal answers "1", and the member's list is empty again afterwards.
        assertEquals("1", favorites.RemoveStoreFavorites(vid).getStatus());
        assertTrue(favorites.getMyFavoriteStore("1").getData().isEmpty());
    }

    @Test
    public void friendAddedAndRemovedChangesTheLists() {
        signIn("13800000001", "123456");
        ContactMemberService contacts = new ContactMemberService();
        // The search finds a member who is not yet a friend, with is_friend "0".
        ContactMember found = contacts.searchFriend("wangwu@example.com").getData();
        assertEquals("0", found.getIs_friend());
        assertEquals("1", contacts.addFriend(found.getFriend_uid()).getStatus());
        // The same member searched by phone now has is_friend "1".
        assertEquals("1", contacts.searchFriend("13800000003").getData().getIs_friend());
        // Member 1 starts with one friend (uid 2), so the list grows to 2, and removing uid 3
        // brings it back to 1.
        assertEquals(2, contacts.getContactMemberList().getData().size());

        assertEquals("1", contacts.removeFriend("3").getStatus());
        assertEquals(1, contacts.getContactMemberList().getData().size());
    }
}
