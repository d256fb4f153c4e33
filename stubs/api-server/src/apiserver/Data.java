/*
 * Stand-in for the app's backend, not the real service: its state in memory, seeded from
 * stubs/api-server/seed.json, with the sign-in check, the verification codes (the SMS and mail
 * gateways' stand-in prints them) and the JSON shapes several paths share, written from the keys
 * the app's models read.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static apiserver.ApiServer.JSON;
import static apiserver.ApiServer.fail;

final class Data {
    final String base;
    final JsonNode seed;
    final Map<String, ObjectNode> members = new LinkedHashMap<>(), stores = new LinkedHashMap<>(),
            gifts = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), ugs = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> wxTokens = new HashMap<>();
    final Map<String, ApiServer.Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 2000;

    Data(JsonNode seed, String base) {
        this.seed = seed;
        this.base = base;
        load("members", "uid", members);
        load("stores", "vid", stores);
        load("gifts", "gift_id", gifts);
        load("orders", "order_id", orders);
        load("user_gifts", "ug_id", ugs);
    }

    private void load(String key, String id, Map<String, ObjectNode> into) {
        for (JsonNode n : seed.path(key)) into.put(s(n, id), n.deepCopy());
    }

    static String s(JsonNode n, String k) {
        return n == null ? "" : n.path(k).asText("");
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String token() {
        return new BigInteger(128, random).toString(16);
    }

    /** Image names from the data become addresses on this server; full URLs stay. */
    String img(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : base + "images/" + name;
    }

    static String today(int plusDays) {
        return LocalDate.now().plusDays(plusDays).toString();
    }

    static String now(int plusMinutes) {
        return LocalDateTime.now().plusMinutes(plusMinutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static <T> List<T> newestFirst(List<T> list) {
        Collections.reverse(list);
        return list;
    }

    static List<ObjectNode> where(Map<String, ObjectNode> m, Predicate<ObjectNode> p) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode n : m.values()) if (p.test(n)) out.add(n);
        return out;
    }

    static boolean has(JsonNode array, String v) {
        for (JsonNode n : array) if (n.asText().equals(v)) return true;
        return false;
    }

    static void remove(ArrayNode array, String v) {
        for (int i = array.size() - 1; i >= 0; i--) if (array.get(i).asText().equals(v)) array.remove(i);
    }

    // ---- members and sign-in

    /** The member whose uid and token match a signed-in session, else "-1". */
    ObjectNode auth(ApiServer.Req r) {
        return auth(r.get("uid"), r.get("token"));
    }

    ObjectNode auth(String uid, String token) {
        if (uid.isEmpty()) throw new ApiServer.Fail("-1", "请先登录");
        ObjectNode m = members.get(uid);
        if (m == null || token.isEmpty() || !token.equals(s(m, "token")))
            throw new ApiServer.Fail("-1", "登录已过期，请重新登录");
        return m;
    }

    /** Paths open to visitors: the signed-in member, or null (a stale token reads as a visitor). */
    ObjectNode viewer(ApiServer.Req r) {
        ObjectNode m = members.get(r.get("uid"));
        return m != null && !r.get("token").isEmpty() && r.get("token").equals(s(m, "token")) ? m : null;
    }

    /** Member by phone or e-mail. */
    ObjectNode byLogin(String user) {
        if (user.isEmpty()) return null;
        for (ObjectNode m : members.values())
            if (user.equals(s(m, "phone")) || user.equalsIgnoreCase(s(m, "email"))) return m;
        return null;
    }

    ObjectNode byField(String field, String value) {
        if (value.isEmpty()) return null;
        for (ObjectNode m : members.values()) if (value.equals(s(m, field))) return m;
        return null;
    }

    ObjectNode newMember(String phone, String username) {
        String uid = nextId();
        ObjectNode m = JSON.createObjectNode();
        m.put("uid", uid).put("username", username).put("password", "").put("phone", phone).put("email", "")
                .put("gender", "").put("birth", "").put("avatar", "").put("inv_code", "IV" + uid).put("inv_times", "0");
        m.putArray("friends");
        m.putArray("fav_gifts");
        m.putArray("fav_stores");
        members.put(uid, m);
        return m;
    }

    /** Starts a new session (the previous token stops working) and returns the Member the app keeps. */
    ObjectNode signIn(ObjectNode m) {
        m.put("token", token());
        ObjectNode o = JSON.createObjectNode();
        for (String k : new String[]{"uid", "token", "username", "gender", "birth", "phone", "email"}) o.put(k, s(m, k));
        o.put("avatar", img(s(m, "avatar"))).put("a_url", "");
        return o;
    }

    /** A member as others see them (ContactMember), is_friend relative to the viewer. */
    ObjectNode card(ObjectNode m, ObjectNode viewer) {
        ObjectNode o = JSON.createObjectNode();
        o.put("friend_uid", s(m, "uid")).put("username", s(m, "username")).put("avatar", img(s(m, "avatar")))
                .put("birth", s(m, "birth"))
                .put("is_friend", viewer != null && has(viewer.path("friends"), s(m, "uid")) ? "1" : "0");
        return o;
    }

    // ---- verification codes

    String sendCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[api-server " + (target.contains("@") ? "mail" : "sms") + "] " + target + " code " + code);
        return code;
    }

    void checkCode(String target, String code) {
        if (code.isEmpty() || !code.equals(codes.get(target))) throw fail("验证码错误");
        codes.remove(target);
    }

    // ---- catalogue

    ObjectNode gift(String id) {
        ObjectNode g = gifts.get(id);
        if (g == null) throw fail("礼品不存在或已下架");
        return g;
    }

    ObjectNode storeOf(JsonNode g) {
        return stores.get(s(g, "vid"));
    }

    String firstImage(JsonNode n) {
        return img(n.path("images").path(0).asText(""));
    }

    /** RelGift: a gift in a short list. */
    ObjectNode relGift(JsonNode g) {
        ObjectNode o = JSON.createObjectNode();
        o.put("gift_id", s(g, "gift_id")).put("gift_name", s(g, "gift_name")).put("thumb_image", firstImage(g))
                .put("price", s(g, "price"));
        return o;
    }

    // ---- orders and the gifts they make

    /** Marks an unpaid order paid and hands out its gift; false when there is no such order. */
    boolean pay(String orderId) {
        ObjectNode o = orders.get(orderId);
        if (o == null || !"0".equals(s(o, "order_status")) || !"0".equals(s(o, "payment_status"))) return false;
        o.put("order_status", "1").put("payment_status", "1");
        String buyer = s(o, "uid"), to = s(o, "given_uid");
        if ("1".equals(s(o, "is_request"))) {
            newGift(o, buyer, to.isEmpty() ? "0" : to, "0");
        } else if (to.isEmpty() || to.equals(buyer)) {
            newGift(o, buyer, "", "1");
        } else {
            newGift(o, to, buyer, "0");
        }
        return true;
    }

    /** A gift held by owner ("0" = a WeChat friend not yet known), sent by from ("" = bought for oneself). */
    ObjectNode newGift(JsonNode source, String owner, String from, String status) {
        JsonNode g = gifts.get(s(source, "gift_id"));
        ObjectNode u = JSON.createObjectNode();
        String id = nextId();
        u.put("ug_id", id).put("uid", owner).put("gift_id", s(source, "gift_id")).put("order_id", s(source, "order_id"))
                .put("qty", s(source, "qty")).put("ug_status", status).put("from_uid", from)
                .put("anonymous", s(source, "anonymous")).put("message", s(source, "message"))
                .put("given_allowed", s(source, "given")).put("ship", "")
                .put("expired_time", today(g.path("expired_days").asInt(30)));
        ugs.put(id, u);
        return u;
    }
}
