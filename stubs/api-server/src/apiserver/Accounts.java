/*
 * Stand-in for the app's backend, not the real service: accounts (sign-up, sign-in, profile,
 * codes), QQ/Weibo/WeChat sign-in with bound ids, WeChat's code exchange, and friends, written
 * from what MemberService, QQService, WeiboService, WeixinService and ContactMemberService send
 * and read.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apiserver.ApiServer.Handler;
import static apiserver.ApiServer.JSON;
import static apiserver.ApiServer.Req;
import static apiserver.ApiServer.fail;
import static apiserver.ApiServer.ok;
import static apiserver.Data.has;
import static apiserver.Data.s;

final class Accounts {
    private final Data d;

    Accounts(Data d) {
        this.d = d;
    }

    void register(Map<String, Handler> r) {
        r.put("members/signup", this::signup);
        r.put("members/signin", this::signin);
        r.put("members/logout", q -> {
            d.auth(q).put("token", "");
            return ok("已退出登录", null);
        });
        r.put("members/sms_verify", q -> {
            d.sendCode(phone(q.get("phone")));
            return ok("验证码已发送", null);
        });
        r.put("members/lostpass", q -> {
            if (d.byLogin(q.get("user")) == null) throw fail("该账号不存在");
            d.sendCode(q.get("user"));
            return ok("验证码已发送，请查收", null);
        });
        r.put("members/lostpass_update", this::lostpassUpdate);
        r.put("members/update_username", q -> {
            ObjectNode m = d.auth(q);
            if (q.get("username").trim().isEmpty()) throw fail("昵称不能为空");
            m.put("username", q.get("username").trim());
            return ok("昵称修改成功", null);
        });
        r.put("members/update_gender", this::updateGender);
        r.put("members/update_password", q -> {
            ObjectNode m = d.auth(q);
            if (!q.get("rawpass").equals(s(m, "password"))) throw fail("原密码错误");
            m.put("password", password(q.get("newpass"))).put("token", "");
            return ok("密码修改成功，请重新登录", null);
        });
        r.put("members/update_verify_send", this::updateVerifySend);
        r.put("members/update_phone", q -> rebind(q, "phone", phone(q.get("phone"))));
        r.put("members/update_email", q -> rebind(q, "email", email(q.get("email"))));
        r.put("members/update_avatar", this::updateAvatar);
        r.put("profile/detail", q -> ok("", JSON.createObjectNode().put("inv_times", s(d.auth(q), "inv_times"))));

        r.put("qq/login", q -> boundLogin("qq_openid", q.get("openid"), "QQ"));
        r.put("qq/qq_first_login", q -> firstLogin(q, "qq_openid", q.get("openid"), q.get("qq_token")));
        r.put("weibo/login", q -> boundLogin("weibo_uid", q.get("weibo_uid"), "微博"));
        r.put("weibo/weibo_first_login", q -> q.p.containsKey("wx_uid") ? wxFirstLogin(q)
                : firstLogin(q, "weibo_uid", q.get("weibo_uid"), q.get("weibo_token")));
        r.put("sns/oauth2/access_token", this::wxCodeExchange);

        r.put("my/friends", q -> {
            ObjectNode m = d.auth(q);
            ArrayNode a = JSON.createArrayNode();
            for (JsonNode f : m.path("friends")) {
                ObjectNode friend = d.members.get(f.asText());
                if (friend != null) a.add(d.card(friend, m));
            }
            return ok("", a);
        });
        r.put("my/search_friends", this::searchFriend);
        r.put("my/add_friends", q -> {
            ObjectNode m = d.auth(q), f = other(m, q.get("friend_uid"));
            if (has(m.path("friends"), s(f, "uid"))) throw fail("你们已经是好友了");
            m.withArray("friends").add(s(f, "uid"));
            return ok("添加好友成功", null);
        });
        r.put("my/remove_friends", q -> {
            ObjectNode m = d.auth(q), f = other(m, q.get("friend_uid"));
            if (!has(m.path("friends"), s(f, "uid"))) throw fail("对方不是你的好友");
            Data.remove(m.withArray("friends"), s(f, "uid"));
            return ok("已删除好友", null);
        });
        r.put("fav/follow", this::fans);
    }

    static String phone(String v) {
        if (!v.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return v;
    }

    static String email(String v) {
        if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("请输入正确的邮箱地址");
        return v;
    }

    static String password(String v) {
        if (v.length() < 6) throw fail("密码至少6位");
        return v;
    }

    private ObjectNode signup(Req q) {
        String phone = phone(q.get("phone")), name = q.get("username").trim(), pw = password(q.get("password"));
        if (name.isEmpty()) throw fail("请填写昵称");
        if (d.byLogin(phone) != null) throw fail("该手机号已注册");
        ObjectNode m = d.newMember(phone, name);
        m.put("password", pw);
        return ok("注册成功", d.signIn(m));
    }

    private ObjectNode signin(Req q) {
        ObjectNode m = d.byLogin(q.get("user"));
        if (m == null || q.get("password").isEmpty() || !q.get("password").equals(s(m, "password")))
            throw fail("账号或密码错误");
        return ok("登录成功", d.signIn(m));
    }

    private ObjectNode lostpassUpdate(Req q) {
        ObjectNode m = d.byLogin(q.get("user"));
        if (m == null) throw fail("该账号不存在");
        String pw = password(q.get("password"));
        d.checkCode(q.get("user"), q.get("code"));
        m.put("password", pw);
        return ok("密码已重置，请重新登录", null);
    }

    /** One path for both: "gender" carries the label shown, "birth" a yyyy-M-d date. */
    private ObjectNode updateGender(Req q) {
        ObjectNode m = d.auth(q);
        if (!q.get("birth").isEmpty()) {
            try {
                m.put("birth", LocalDate.parse(q.get("birth"), DateTimeFormatter.ofPattern("yyyy-M-d")).toString());
            } catch (RuntimeException e) {
                throw fail("生日格式不正确");
            }
            return ok("生日修改成功", null);
        }
        if (q.get("gender").isEmpty()) throw fail("请选择性别");
        m.put("gender", q.get("gender"));
        return ok("性别修改成功", null);
    }

    private ObjectNode updateVerifySend(Req q) {
        ObjectNode m = d.auth(q);
        String to = q.get("new_user");
        if (to.contains("@")) email(to);
        else phone(to);
        ObjectNode owner = d.byLogin(to);
        if (owner == m) throw fail("与当前绑定的相同");
        if (owner != null) throw fail("该手机号或邮箱已被其他账号使用");
        d.sendCode(to);
        return ok("验证码已发送", null);
    }

    private ObjectNode rebind(Req q, String field, String value) {
        ObjectNode m = d.auth(q), owner = d.byLogin(value);
        if (owner != null && owner != m) throw fail("该手机号或邮箱已被其他账号使用");
        d.checkCode(value, q.get("code"));
        m.put(field, value);
        return ok("绑定成功，请重新登录", null);
    }

    private ObjectNode updateAvatar(Req q) {
        ObjectNode m = d.auth(q);
        ApiServer.Upload up = q.files.get("upload");
        if (up == null || up.bytes.length == 0) throw fail("请选择头像图片");
        int dot = up.name.lastIndexOf('.');
        String name = "avatar_" + s(m, "uid") + "_" + d.nextId() + (dot < 0 ? ".jpg" : up.name.substring(dot));
        d.uploads.put(name, up);
        m.put("avatar", name);
        return ok("头像已更新", JSON.createObjectNode().put("avatar", d.img(name)));
    }

    private ObjectNode boundLogin(String field, String id, String label) {
        if (id.isEmpty()) throw fail(label + "授权失败，请重试");
        ObjectNode m = d.byField(field, id);
        if (m == null) throw new ApiServer.Fail("2", "该" + label + "账号尚未绑定手机号");
        return ok("登录成功", d.signIn(m));
    }

    /** Binds a third-party id to the member with this phone (made if new) after the code check, and signs in. */
    private ObjectNode firstLogin(Req q, String field, String id, String token) {
        if (id.isEmpty() || token.isEmpty()) throw fail("授权信息缺失，请重新授权");
        String phone = phone(q.get("phone")), inv = q.get("inv_code").trim();
        ObjectNode m = d.byLogin(phone), bound = d.byField(field, id);
        ObjectNode inviter = inv.isEmpty() ? null : d.byField("inv_code", inv);
        if (!inv.isEmpty() && inviter == null) throw fail("邀请码无效");
        if (bound != null && bound != m) throw fail("该账号已绑定其他手机号");
        if (m != null && !s(m, field).isEmpty() && !s(m, field).equals(id)) throw fail("该手机号已绑定其他账号");
        d.checkCode(phone, q.get("code"));
        if (m == null) {
            m = d.newMember(phone, "用户" + phone.substring(7));
            if (inviter != null) inviter.put("inv_times", String.valueOf(inviter.path("inv_times").asInt() + 1));
        }
        m.put(field, id);
        return ok("登录成功", d.signIn(m));
    }

    /** The WeChat token must be one this server's code exchange issued for that openid. */
    private ObjectNode wxFirstLogin(Req q) {
        String openid = q.get("wx_uid");
        if (openid.isEmpty() || !openid.equals(d.wxTokens.get(q.get("wx_token")))) throw fail("微信授权已失效，请重新授权");
        return firstLogin(q, "wx_uid", openid, q.get("wx_token"));
    }

    /**
     * WeChat's sns/oauth2/access_token, in the envelope WeixinService reads. The stand-in has no
     * WeChat user list: the code names the WeChat user, whose openid is "wx_" + code.
     */
    private ObjectNode wxCodeExchange(Req q) {
        String appid = q.p.containsKey("appid") ? q.get("appid") : q.get("APP_ID");
        String secret = q.p.containsKey("secret") ? q.get("secret") : q.get("APP_SECRET");
        String code = q.p.containsKey("code") ? q.get("code") : q.get("CODE");
        if (!appid.equals(s(d.seed.path("wechat"), "appid"))) throw fail("微信授权失败：appid无效");
        if (!secret.equals(s(d.seed.path("wechat"), "secret"))) throw fail("微信授权失败：secret无效");
        // Any non-empty code is accepted, and the same one can be used again; WeChat accepts a
        // code only once and only for a few minutes.
        if (code.isEmpty()) throw fail("微信授权失败：code无效");
        String openid = "wx_" + code, token = d.token();
        d.wxTokens.put(token, openid);
        ObjectNode o = JSON.createObjectNode();
        // WeChat returns these fields at the top level, with expires_in as a number, and reports
        // failures as errcode and errmsg. This stub puts them inside data of the status envelope
        // with expires_in as the string 7200, and reports failures as status "0" messages. It also
        // never checks grant_type, which WeChat requires to be authorization_code.
        o.put("access_token", token).put("expires_in", "7200").put("refresh_token", d.token()).put("openid", openid)
                .put("scope", "snsapi_userinfo").put("unionid", "u" + openid);
        return ok("", o);
    }

    private ObjectNode searchFriend(Req q) {
        ObjectNode m = d.auth(q);
        String who = q.get("username").trim();
        if (!who.matches("1\\d{10}") && !who.contains("@")) throw fail("请输入手机号或邮箱");
        ObjectNode f = d.byLogin(who);
        if (f == m) throw fail("不能添加自己为好友");
        return ok(f == null ? "该用户不存在" : "", f == null ? null : d.card(f, m));
    }

    private ObjectNode other(ObjectNode m, String uid) {
        ObjectNode f = d.members.get(uid);
        if (f == null) throw fail("该用户不存在");
        if (f == m) throw fail("不能添加自己为好友");
        return f;
    }

    /** Fans of a member: those who have them as a friend. */
    private ObjectNode fans(Req q) {
        ObjectNode me = d.auth(q.get("my_uid"), q.get("token")), u = d.members.get(q.get("uid"));
        if (u == null) throw fail("该用户不存在");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode f : d.members.values()) {
            if (!has(f.path("friends"), s(u, "uid"))) continue;
            ObjectNode c = JSON.createObjectNode();
            list.add(c.put("avatar", d.img(s(f, "avatar"))).put("username", s(f, "username")).put("birth", s(f, "birth")));
        }
        ObjectNode page = JSON.createObjectNode();
        page.set("friends", ApiServer.page(q, list, "没有更多粉丝了"));
        page.putArray("user");
        ObjectNode o = JSON.createObjectNode();
        o.set("status", d.card(u, me));
        o.putArray("data").add(page);
        return ok("", o);
    }
}
