/*
 * Stand-in for the app's backend, not the real service: orders, gift requests, the member's gifts
 * (receive, reject, use, pass on, ship address) and the store scan, written from what
 * OrderService, IndentService and GiftService send and read.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static apiserver.ApiServer.Handler;
import static apiserver.ApiServer.JSON;
import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.ok;
import static apiserver.ApiServer.page;
import static apiserver.Data.has;
import static apiserver.Data.s;

/**
 * Serves the order and gift paths over the shared Data: register maps each path to a handler, and
 * each handler checks the session through Data.auth (directly or via order and mine), reads or
 * changes the in-memory orders and user gifts, then answers with ok or throws fail. newOrder
 * prices an order (spec price, quantity, discount) and stores it unpaid, paying a zero total at
 * once through Data.pay, which creates the user gift. A user gift's status moves from 0 to 1 or -1
 * by step and from 1 to 2 or 3 by use. passOn sets given_to and gives the friend a new gift at 0
 * with the same expiry.
 */
final class Orders {
    private final Data d;

    Orders(Data d) {
        this.d = d;
    }

    void register(Map<String, Handler> r) {
        r.put("my/new_order", q -> newOrder(q, false));
        r.put("my/new_request", q -> newOrder(q, true));
        r.put("my/order_detail", q -> ok("", detail(order(q))));
        r.put("my/orders", q -> orders(q, o -> true));
        r.put("my/orders_unpaid", q -> orders(q, o -> "0".equals(s(o, "order_status")) && "0".equals(s(o, "payment_status"))));
        r.put("my/orders_paid", q -> orders(q, o -> "1".equals(s(o, "payment_status"))));
        r.put("my/cancel_order", q -> {
            ObjectNode o = order(q);
            if (!"0".equals(s(o, "order_status")) || !"0".equals(s(o, "payment_status"))) throw fail("该订单无法取消");
            o.put("order_status", "-1");
            return ok("订单已取消", null);
        });
        r.put("my/wx_share", q -> {
            ObjectNode o = order(q);
            if ("-1".equals(s(o, "order_status"))) throw fail("订单已取消");
            return ok("", JSON.createObjectNode().put("url", d.base + "share/order/" + s(o, "order_id")));
        });
        r.put("my/wx_share_gift", q -> {
            ObjectNode m = d.auth(q), u = d.ugs.get(q.get("ug_id"));
            if (u == null || !s(m, "uid").equals(s(u, "from_uid"))) throw fail("礼品不存在");
            return ok("", JSON.createObjectNode().put("url", d.base + "share/gift/" + s(u, "ug_id")));
        });
        r.put("my/gift", q -> myGifts(q, "", "没有更多礼品了"));
        r.put("my/gift_unused", q -> myGifts(q, "1", "没有更多礼品了"));
        r.put("my/gift_used", q -> myGifts(q, "2", "没有更多礼品了"));
        r.put("my/gift_using", q -> myGifts(q, "3", "没有更多礼品了"));
        r.put("my/new_my_gift_detail", q -> ok("", received(mine(q))));
        r.put("my/gift_receive", q -> step(q, "0", "1", "礼品已接收"));
        r.put("my/gift_reject", q -> step(q, "0", "-1", "已拒收该礼品"));
        r.put("my/gift_use", this::use);
        r.put("my/gift_given", this::passOn);
        r.put("my/given_list", this::givenList);
        r.put("my/scan", this::scan);
        r.put("user_gift/detail", this::shipOptions);
        r.put("user_gift/ship_address", this::shipAddress);
    }

    private static String flag(String v, String otherwise) {
        return "1".equals(v) || "0".equals(v) ? v : otherwise;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A new order (or gift request); unpaid until the payment notice, a free one is paid at once. */
    private ObjectNode newOrder(Req q, boolean request) {
        ObjectNode m = d.auth(q), g = d.gift(q.get("gift_id"));
        if (request && !"1".equals(s(g, "request_allowed"))) throw fail("该礼品不支持索要");
        int qty;
        try {
            qty = Integer.parseInt(q.get("qty").trim());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (qty < 1) throw fail("请选择购买数量");
        String unit = s(g, "price"), title = "";
        if (!request && g.path("prices").size() > 0) {
            JsonNode chosen = null;
            for (JsonNode p : g.path("prices")) if (s(p, "price_id").equals(q.get("price_id"))) chosen = p;
            if (chosen == null) throw fail("请选择礼品规格");
            unit = s(chosen, "price");
            title = s(chosen, "title");
        }
        String to = q.get("given_uid");
        if (!to.isEmpty() && !"0".equals(to) && !d.members.containsKey(to)) throw fail("收礼的好友不存在");
        BigDecimal total = new BigDecimal(unit).multiply(BigDecimal.valueOf(qty));
        int dn = g.path("discount_num").asInt(), dp = g.path("discount_percent").asInt();
        if (dn > 0 && dp > 0 && qty >= dn) total = total.multiply(BigDecimal.valueOf(dp)).divide(BigDecimal.valueOf(100));
        String id = d.nextId();
        ObjectNode o = JSON.createObjectNode();
        o.put("order_id", id).put("payment_id", "PAY" + id).put("uid", s(m, "uid")).put("gift_id", s(g, "gift_id"))
                .put("price_id", q.get("price_id")).put("title", title).put("qty", String.valueOf(qty))
                .put("unit_price", unit).put("total_price", money(total))
                .put("anonymous", flag(q.get("anonymous"), "0")).put("given", flag(q.get("given"), "1"))
                .put("given_uid", to).put("message", q.get("message"));
        for (String k : new String[]{"inv_title", "inv_addr", "inv_name", "inv_phone"}) o.put(k, q.get(k));
        o.put("order_status", "0").put("payment_status", "0").put("is_request", request ? "1" : "0")
                .put("share_url", request ? d.base + "share/request/" + id : "").put("pay_deadline", Data.now(30));
        d.orders.put(id, o);
        boolean free = total.signum() == 0;
        if (free) d.pay(id);
        ObjectNode pay = JSON.createObjectNode();
        pay.put("order_id", id).put("payment_id", s(o, "payment_id")).put("gift_name", s(g, "gift_name"))
                .put("anonymous", s(o, "anonymous")).put("given", s(o, "given")).put("qty", s(o, "qty"))
                .put("is_free", free ? "1" : "0").put("pay_deadline", s(o, "pay_deadline")).put("total_price", s(o, "total_price"));
        if (request) pay.put("share_url", s(o, "share_url"));
        return ok(request ? "索要已发出" : "订单已提交", pay);
    }

    private ObjectNode order(Req q) {
        ObjectNode m = d.auth(q), o = d.orders.get(q.get("order_id"));
        if (o == null || !s(o, "uid").equals(s(m, "uid"))) throw fail("订单不存在");
        return o;
    }

    private ObjectNode orders(Req q, Predicate<ObjectNode> which) {
        ObjectNode m = d.auth(q);
        List<JsonNode> list = new ArrayList<>();
        for (ObjectNode o : Data.newestFirst(Data.where(d.orders, o -> s(o, "uid").equals(s(m, "uid")) && which.test(o)))) {
            JsonNode g = d.gifts.get(s(o, "gift_id"));
            ObjectNode i = JSON.createObjectNode();
            for (String k : new String[]{"order_id", "gift_id", "qty", "order_status", "payment_status", "is_request", "share_url"})
                i.put(k, s(o, k));
            list.add(i.put("gift_name", s(g, "gift_name")).put("gift_thumb", d.firstImage(g)));
        }
        return ok("", page(q, list, "没有更多订单了"));
    }

    /** Order_Detail: the order with its one gift line and who gets it. */
    private ObjectNode detail(ObjectNode o) {
        ObjectNode out = JSON.createObjectNode();
        for (String k : new String[]{"order_id", "payment_id", "total_price", "payment_status", "order_status", "is_request", "pay_deadline"})
            out.put(k, s(o, k));
        String to = s(o, "given_uid");
        out.put("order_from", s(d.members.get(s(o, "uid")), "username")).put("invoice", s(o, "inv_title"))
                .put("is_wx", "0".equals(to) ? "1" : "0").put("comments", s(o, "message"));
        JsonNode g = d.gifts.get(s(o, "gift_id"));
        ObjectNode line = out.putArray("gifts").addObject();
        line.put("gift_id", s(g, "gift_id")).put("gift_name", s(g, "gift_name") + (s(o, "title").isEmpty() ? "" : " " + s(o, "title")))
                .put("gift_image", d.firstImage(g)).put("qty", s(o, "qty")).put("price", s(o, "unit_price"));
        ObjectNode user = d.members.get(to.isEmpty() ? s(o, "uid") : to);
        line.putArray("users").addObject().put("uid", user == null ? "0" : s(user, "uid")).put("avatar", d.img(s(user, "avatar")));
        return out;
    }

    /** The member's own gift (not passed on to someone else). */
    private ObjectNode mine(Req q) {
        ObjectNode m = d.auth(q), u = d.ugs.get(q.get("ug_id"));
        if (u == null || !s(u, "uid").equals(s(m, "uid")) || !s(u, "given_to").isEmpty()) throw fail("礼品不存在");
        return u;
    }

    /** The sender as the receiver may see them: nobody when anonymous. */
    private ObjectNode sender(JsonNode u) {
        return "1".equals(s(u, "anonymous")) ? null : d.members.get(s(u, "from_uid"));
    }

    private ObjectNode myGifts(Req q, String status, String end) {
        ObjectNode m = d.auth(q);
        List<JsonNode> list = new ArrayList<>();
        for (ObjectNode u : Data.newestFirst(Data.where(d.ugs, u -> s(u, "uid").equals(s(m, "uid"))
                && s(u, "given_to").isEmpty() && (status.isEmpty() || status.equals(s(u, "ug_status")))))) {
            JsonNode g = d.gifts.get(s(u, "gift_id"));
            ObjectNode from = sender(u), i = JSON.createObjectNode();
            for (String k : new String[]{"ug_id", "gift_id", "qty", "anonymous", "order_id", "given_allowed", "ug_status", "expired_time"})
                i.put(k, s(u, k));
            i.put("gift_name", s(g, "gift_name")).put("gift_thumb", d.firstImage(g))
                    .put("from_uid", from == null ? "0" : s(from, "uid")).put("from_avatar", d.img(s(from, "avatar")))
                    .put("from_username", s(from, "username")).put("from_birth", s(from, "birth"))
                    .put("from_friend", from != null && has(m.path("friends"), s(from, "uid")) ? "1" : "0")
                    .put("ship_string", s(u, "ship")).put("ship_limit", s(g, "ship_limit")).put("is_ship", flag(s(g, "is_ship"), "0"));
            list.add(i);
        }
        return ok("", page(q, list, end));
    }

    /** ReceivedGiftDetail. */
    private ObjectNode received(ObjectNode u) {
        JsonNode g = d.gifts.get(s(u, "gift_id"));
        ObjectNode from = sender(u), o = JSON.createObjectNode();
        for (String k : new String[]{"gift_id", "gift_name", "gift_desc", "vid", "tag", "price", "discount_num",
                "discount_percent", "expired_days", "ship_limit"}) o.put(k, s(g, k));
        ArrayNode images = o.putArray("images");
        for (JsonNode i : g.path("images")) images.add(d.img(i.asText()));
        o.put("venue", s(d.storeOf(g), "name")).put("qty", s(u, "qty")).put("given_allowed", flag(s(u, "given_allowed"), "0"))
                .put("status", s(u, "ug_status")).put("ug_status", s(u, "ug_status")).put("is_anonymous", flag(s(u, "anonymous"), "0"))
                .put("from_uid", from == null ? "0" : s(from, "uid")).put("from_avatar", d.img(s(from, "avatar")))
                .put("from_username", s(from, "username")).put("message", s(u, "message")).put("ship", s(u, "ship"))
                .put("ship_addr", s(u, "ship")).put("is_ship", flag(s(g, "is_ship"), "0")).put("limited", "")
                .put("is_request", flag(s(d.orders.get(s(u, "order_id")), "is_request"), "0")).put("expired_time", s(u, "expired_time"));
        return o;
    }

    private ObjectNode step(Req q, String from, String to, String message) {
        ObjectNode u = mine(q);
        if (!from.equals(s(u, "ug_status"))) throw fail("该礼品当前状态不能进行此操作");
        u.put("ug_status", to);
        return ok(message, null);
    }

    /** Used at once, or waiting for the store's confirmation where the store asks for it. */
    private ObjectNode use(Req q) {
        ObjectNode u = mine(q);
        JsonNode g = d.gifts.get(s(u, "gift_id"));
        if (!"1".equals(s(u, "ug_status"))) throw fail("该礼品当前不能使用");
        if ("1".equals(s(g, "is_ship"))) throw fail("实物礼品请填写收货信息");
        if (s(u, "expired_time").compareTo(Data.today(0)) < 0) throw fail("礼品已过期");
        boolean confirm = "1".equals(s(d.storeOf(g), "confirm"));
        u.put("ug_status", confirm ? "3" : "2");
        return ok(confirm ? "已提交，等待商户确认" : "礼品使用成功", null);
    }

    /** Passing a received gift on to a friend: it leaves my lists, the friend gets it waiting to be received. */
    private ObjectNode passOn(Req q) {
        ObjectNode u = mine(q), m = d.members.get(s(u, "uid")), to = d.members.get(q.get("to_uid"));
        if (!"1".equals(s(u, "ug_status"))) throw fail("该礼品当前不能转赠");
        if (!"1".equals(s(u, "given_allowed"))) throw fail("该礼品不允许转赠");
        if (to == null || to == m) throw fail("请选择要转赠的好友");
        if (!has(m.path("friends"), s(to, "uid"))) throw fail("只能转赠给好友");
        u.put("given_to", s(to, "uid"));
        ObjectNode source = u.deepCopy().put("anonymous", "0").put("message", "").put("given", "1");
        d.newGift(source, s(to, "uid"), s(m, "uid"), "0").put("expired_time", s(u, "expired_time"));
        return ok("转赠成功", null);
    }

    private ObjectNode givenList(Req q) {
        ObjectNode m = d.auth(q);
        List<JsonNode> list = new ArrayList<>();
        for (ObjectNode u : Data.newestFirst(Data.where(d.ugs, u -> s(u, "from_uid").equals(s(m, "uid"))))) {
            JsonNode g = d.gifts.get(s(u, "gift_id"));
            ObjectNode to = d.members.get(s(u, "uid"));
            list.add(JSON.createObjectNode().put("ug_id", s(u, "ug_id")).put("gift_id", s(g, "gift_id"))
                    .put("gift_name", s(g, "gift_name")).put("gift_thumb", d.firstImage(g)).put("qty", s(u, "qty"))
                    .put("to_uid", to == null ? "0" : s(to, "uid")).put("to_avatar", d.img(s(to, "avatar"))));
        }
        return ok("", page(q, list, "没有更多了"));
    }

    /** The member's usable gifts at the store whose code was scanned. */
    private ObjectNode scan(Req q) {
        ObjectNode m = d.auth(q), st = null;
        for (ObjectNode c : d.stores.values()) if (!q.get("qr").isEmpty() && q.get("qr").equals(s(c, "qr"))) st = c;
        if (st == null) throw fail("无效的商户二维码");
        String vid = s(st, "vid");
        ArrayNode gifts = JSON.createArrayNode();
        for (ObjectNode u : Data.where(d.ugs, u -> s(u, "uid").equals(s(m, "uid")) && s(u, "given_to").isEmpty()
                && "1".equals(s(u, "ug_status")) && s(u, "expired_time").compareTo(Data.today(0)) >= 0)) {
            JsonNode g = d.gifts.get(s(u, "gift_id"));
            if (!vid.equals(s(g, "vid")) || "1".equals(s(g, "is_ship"))) continue;
            ObjectNode from = sender(u), i = gifts.addObject();
            i.put("ug_id", s(u, "ug_id")).put("gift_id", s(g, "gift_id")).put("gift_name", s(g, "gift_name"))
                    .put("thumb", d.firstImage(g)).put("qty", s(u, "qty"));
            i.putObject("from_user").put("uid", from == null ? "0" : s(from, "uid")).put("avatar", d.img(s(from, "avatar")));
        }
        ObjectNode o = JSON.createObjectNode().put("venue_name", s(st, "name"));
        o.set("gifts", gifts);
        return ok(gifts.size() == 0 ? "您在该商户暂无可用礼品" : "", o);
    }

    /** Shipping options; every key is always there (the app reads them without a status check). */
    private ObjectNode shipOptions(Req q) {
        ObjectNode o = JSON.createObjectNode(), u = null;
        JsonNode g = null;
        ObjectNode env;
        try {
            u = mine(q);
            g = d.gifts.get(s(u, "gift_id"));
            if (!"1".equals(s(g, "is_ship"))) throw fail("该礼品无需填写收货信息");
            env = ok("", o);
        } catch (ApiServer.Fail f) {
            env = f.envelope();
            env.set("data", o);
        }
        JsonNode ship = g == null ? JSON.createObjectNode() : g.path("ship"), regions = d.seed.path("ship_regions");
        o.put("ship_status", u == null || s(u, "ship").isEmpty() ? "0" : "1");
        o.set("optional", ship.has("optional") ? ship.get("optional") : JSON.createObjectNode());
        o.set("optional2", ship.has("optional2") ? ship.get("optional2") : JSON.createObjectNode());
        o.put("optional2_name", s(ship, "optional2_name"));
        for (String k : new String[]{"province", "city", "district"}) o.set(k, regions.path(k));
        return env;
    }

    private ObjectNode shipAddress(Req q) {
        ObjectNode u = mine(q);
        JsonNode g = d.gifts.get(s(u, "gift_id")), regions = d.seed.path("ship_regions");
        if (!"1".equals(s(g, "is_ship"))) throw fail("该礼品无需填写收货信息");
        if (!"1".equals(s(u, "ug_status"))) throw fail("请先接收礼品");
        if (q.get("name").trim().isEmpty() || q.get("phone").trim().isEmpty()) throw fail("请填写收货人和联系电话");
        if (!has(regions.path("province"), q.get("province")) || !has(regions.path("city").path(q.get("province")), q.get("city"))
                || !has(regions.path("district").path(q.get("city")), q.get("district"))) throw fail("请选择所在地区");
        if (q.get("detailAddress").trim().isEmpty()) throw fail("请填写详细地址");
        if (g.path("ship").path("optional").size() > 0 && q.get("optional").isEmpty()) throw fail("请选择规格");
        String spec = q.get("optional").isEmpty() ? "" : "（" + q.get("optional") + "）";
        u.put("ship", q.get("name").trim() + "，" + q.get("phone").trim() + "，" + q.get("province") + q.get("city")
                + q.get("district") + q.get("detailAddress").trim() + spec + (q.get("comments").isEmpty() ? "" : "，" + q.get("comments")));
        return ok("收货信息已提交", JSON.createObjectNode());
    }
}
