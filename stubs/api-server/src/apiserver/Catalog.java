/*
 * Stand-in for the app's backend, not the real service: home, gift and store lists with their
 * filters, details, search, favourites and the service info, written from what GiftService,
 * StoreService, FavoriteService and AppMoreService send and read.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apiserver.ApiServer.Handler;
import static apiserver.ApiServer.JSON;
import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.Data.has;
import static apiserver.Data.s;

final class Catalog {
    private final Data d;

    Catalog(Data d) {
        this.d = d;
    }

    void register(Map<String, Handler> r) {
        r.put("home", this::home);
        r.put("gift", this::giftList);
        r.put("gift/detail", this::giftDetail);
        r.put("search/gift", this::search);
        r.put("store", this::storeList);
        r.put("store/detail", this::storeDetail);
        r.put("fav/gift_add", q -> fav(q, "fav_gifts", d.gift(q.get("gift_id")), "gift_id", true));
        r.put("fav/gift_remove", q -> fav(q, "fav_gifts", d.gift(q.get("gift_id")), "gift_id", false));
        r.put("fav/store_add", q -> fav(q, "fav_stores", store(q.get("vid")), "vid", true));
        r.put("fav/store_remove", q -> fav(q, "fav_stores", store(q.get("vid")), "vid", false));
        r.put("my/fav_gift", q -> ok("", page(q, favGifts(d.auth(q)), "没有更多收藏了")));
        r.put("my/fav_store", q -> {
            List<JsonNode> list = new ArrayList<>();
            for (JsonNode st : favStores(d.auth(q))) list.add(favStore(st).put("tag", s(st, "tag")));
            return ok("", page(q, list, "没有更多收藏了"));
        });
        r.put("fav/gift", this::friendGifts);
        r.put("fav/store", this::friendStores);
        r.put("app/more_info", q -> ok("", d.seed.path("service").deepCopy()));
        r.put("app/adv_detail", q -> {
            ObjectNode a = d.seed.path("adv").deepCopy();
            a.put("imgurl", d.img(s(a, "imgurl"))).put("thumb", d.img(s(a, "thumb")));
            return ok("", a);
        });
    }

    private ObjectNode store(String vid) {
        ObjectNode st = d.stores.get(vid);
        if (st == null) throw fail("商户不存在");
        return st;
    }

    /** Home items; gift_count counts the viewer's gifts waiting to be received. */
    private ObjectNode home(Req q) {
        ObjectNode v = d.viewer(q);
        ArrayNode items = JSON.createArrayNode();
        for (JsonNode h : d.seed.path("home"))
            items.addObject().put("gift_name", s(h, "gift_name")).put("venue", d.img(s(h, "venue"))).put("tag", s(h, "tag"));
        long waiting = v == null ? 0 : Data.where(d.ugs, u -> s(u, "uid").equals(s(v, "uid"))
                && "0".equals(s(u, "ug_status")) && s(u, "given_to").isEmpty()).size();
        return ok("", items).put("gift_count", String.valueOf(waiting));
    }

    /** A filter choice: "" or a group without children is everything, a group its children, else the name. */
    private boolean chosen(String choice, String value, JsonNode tree) {
        if (choice.isEmpty() || "null".equals(choice)) return true;
        JsonNode group = tree.get(choice);
        if (group != null) return group.size() == 0 || has(group, value);
        return choice.equals(value);
    }

    /** Sorted by price, by distance when lat/lng are given, else in catalogue order. */
    private <T extends JsonNode> List<T> filtered(Req q, List<T> items, boolean gifts) {
        JsonNode f = d.seed.path("filter");
        List<T> out = new ArrayList<>();
        for (T n : items) {
            JsonNode st = gifts ? d.storeOf(n) : n;
            if (chosen(q.get("cbd"), s(st, "cbd"), f.path("cbd")) && chosen(q.get("tag"), s(n, "tag"), f.path("tags")))
                out.add(n);
        }
        String order = q.get("order_by");
        if (gifts && "price".equals(order)) out.sort(Comparator.comparingDouble(n -> n.path("price").asDouble()));
        if ("distance".equals(order) && q.get("lat").matches("-?[\\d.]+") && q.get("lng").matches("-?[\\d.]+")) {
            double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
            // Distance is the plain hypotenuse of the latitude and longitude differences in
            // degrees, with no allowance for the earth's shape. For example, a store 0.3 north and
            // 0.4 east of the given point counts as 0.5.
            out.sort(Comparator.comparingDouble(n -> {
                JsonNode st = gifts ? d.storeOf(n) : n;
                return Math.hypot(st.path("lat").asDouble() - lat, st.path("lng").asDouble() - lng);
            }));
        }
        return out;
    }

    /** GiftList: a gift in a list, is_fav for the viewer. */
    private ObjectNode listItem(JsonNode g, ObjectNode v) {
        ArrayNode icons = JSON.createArrayNode();
        for (JsonNode i : g.path("icons")) icons.add(d.img(i.asText()));
        ObjectNode o = JSON.createObjectNode();
        o.put("gift_id", s(g, "gift_id")).put("gift_name", s(g, "gift_name")).put("image", d.firstImage(g))
                .put("price", s(g, "price")).put("ori_price", s(g, "ori_price")).set("icons", icons);
        return o.put("venue", s(d.storeOf(g), "name")).put("tag", s(g, "tag"))
                .put("is_fav", v != null && has(v.path("fav_gifts"), s(g, "gift_id")) ? "1" : "0");
    }

    private ObjectNode giftList(Req q) {
        ObjectNode v = d.viewer(q);
        List<JsonNode> items = new ArrayList<>();
        for (ObjectNode g : filtered(q, new ArrayList<>(d.gifts.values()), true)) items.add(listItem(g, v));
        ObjectNode data = JSON.createObjectNode();
        data.set("gifts", page(q, items, "没有更多礼品了"));
        data.set("filter", d.seed.path("filter"));
        return ok("", data);
    }

    private ObjectNode search(Req q) {
        ObjectNode v = d.viewer(q);
        String k = "null".equals(q.get("keyword")) ? "" : q.get("keyword").trim();
        if (k.isEmpty()) throw fail("请输入搜索关键字");
        List<JsonNode> items = new ArrayList<>();
        for (ObjectNode g : d.gifts.values())
            if ((s(g, "gift_name") + " " + s(g, "gift_desc") + " " + s(g, "tag") + " " + s(d.storeOf(g), "name")).contains(k))
                items.add(listItem(g, v));
        return ok(items.isEmpty() ? "没有找到相关礼品" : "", page(q, items, "没有更多礼品了"));
    }

    private ObjectNode giftDetail(Req q) {
        ObjectNode v = d.viewer(q), g = d.gift(q.get("gift_id"));
        ObjectNode o = JSON.createObjectNode();
        for (String k : new String[]{"gift_name", "vid", "tag", "price", "discount_num", "discount_percent",
                "expired_days", "gift_desc", "request_allowed"}) o.put(k, s(g, k));
        o.put("venue", s(d.storeOf(g), "name"))
                .put("is_fav", v != null && has(v.path("fav_gifts"), s(g, "gift_id")) ? "1" : "0");
        ArrayNode images = o.putArray("images");
        for (JsonNode i : g.path("images")) images.add(d.img(i.asText()));
        o.set("prices", g.path("prices").deepCopy());
        // buyers: members who gave this gift without hiding their name
        Set<String> buyers = new LinkedHashSet<>();
        for (ObjectNode u : d.ugs.values())
            if (s(u, "gift_id").equals(s(g, "gift_id")) && "0".equals(s(u, "anonymous")) && d.members.containsKey(s(u, "from_uid")))
                buyers.add(s(u, "from_uid"));
        ArrayNode b = o.putArray("buyer");
        for (String uid : buyers) b.add(d.card(d.members.get(uid), v));
        o.set("rel_gift", related(g, s(g, "vid")));
        return ok("", o);
    }

    /** Up to four other gifts, those of the same store first. */
    private ArrayNode related(JsonNode except, String vid) {
        List<ObjectNode> list = Data.where(d.gifts, g -> g != except && s(g, "vid").equals(vid));
        list.addAll(Data.where(d.gifts, g -> g != except && !s(g, "vid").equals(vid)));
        ArrayNode a = JSON.createArrayNode();
        for (ObjectNode g : list.subList(0, Math.min(4, list.size()))) a.add(d.relGift(g));
        return a;
    }

    private ObjectNode storeList(Req q) {
        List<JsonNode> items = new ArrayList<>();
        for (ObjectNode st : filtered(q, new ArrayList<>(d.stores.values()), false)) {
            items.add(JSON.createObjectNode().put("vid", s(st, "vid")).put("name", s(st, "name"))
                    .put("image", d.firstImage(st)).put("address", s(st, "address")).put("tag", s(st, "tag")));
        }
        ObjectNode data = JSON.createObjectNode();
        data.set("stores", page(q, items, "没有更多商户了"));
        data.set("filter", d.seed.path("filter"));
        return ok("", data);
    }

    private ObjectNode storeDetail(Req q) {
        ObjectNode st = store(q.get("vid"));
        ObjectNode o = JSON.createObjectNode();
        for (String k : new String[]{"name", "description", "address", "phone", "open_time", "lat", "lng"}) o.put(k, s(st, k));
        ArrayNode images = o.putArray("images");
        for (JsonNode i : st.path("images")) images.add(d.img(i.asText()));
        ArrayNode rel = o.putArray("rel_gift");
        for (ObjectNode g : Data.where(d.gifts, g -> s(g, "vid").equals(s(st, "vid")))) rel.add(d.relGift(g));
        return ok("", o);
    }

    private ObjectNode fav(Req q, String list, ObjectNode item, String idKey, boolean add) {
        ObjectNode m = d.auth(q);
        String id = s(item, idKey);
        boolean there = has(m.path(list), id);
        if (add && there) throw fail("已经收藏过了");
        if (!add && !there) throw fail("还没有收藏");
        if (add) m.withArray(list).insert(0, id);
        else Data.remove(m.withArray(list), id);
        return ok(add ? "收藏成功" : "已取消收藏", null);
    }

    private List<JsonNode> favGifts(ObjectNode m) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode id : m.path("fav_gifts")) {
            ObjectNode g = d.gifts.get(id.asText());
            if (g != null) out.add(d.relGift(g).put("venue", s(d.storeOf(g), "name")).put("tag", s(g, "tag")));
        }
        return out;
    }

    private List<ObjectNode> favStores(ObjectNode m) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode id : m.path("fav_stores")) if (d.stores.containsKey(id.asText())) out.add(d.stores.get(id.asText()));
        return out;
    }

    /** FavoriteStore: vid, name, thumb_image and how many gifts the store offers. */
    private ObjectNode favStore(JsonNode st) {
        return JSON.createObjectNode().put("vid", s(st, "vid")).put("name", s(st, "name")).put("thumb_image", d.firstImage(st))
                .put("gift_count", String.valueOf(Data.where(d.gifts, g -> s(g, "vid").equals(s(st, "vid"))).size()));
    }

    /** Another member's favourite gifts, with their card (is_friend relative to my_uid). */
    private ObjectNode friendGifts(Req q) {
        ObjectNode u = d.members.get(q.get("uid"));
        if (u == null) throw fail("该用户不存在");
        List<JsonNode> gifts = new ArrayList<>();
        for (JsonNode g : favGifts(u)) gifts.add(d.relGift(d.gifts.get(s(g, "gift_id"))));
        ObjectNode o = JSON.createObjectNode();
        o.set("user", d.card(u, d.members.get(q.get("my_uid"))));
        o.set("gift", page(q, gifts, "没有更多收藏了"));
        return ok("", o);
    }

    private ObjectNode friendStores(Req q) {
        ObjectNode u = d.members.get(q.get("uid"));
        if (u == null) throw fail("该用户不存在");
        List<JsonNode> stores = new ArrayList<>();
        for (JsonNode st : favStores(u)) stores.add(favStore(st));
        ObjectNode o = JSON.createObjectNode();
        o.set("user", d.card(u, null));
        o.set("store", page(q, stores, "没有更多收藏了"));
        return ok("", o);
    }
}
