/*
 * Signs in through QQService, WeiboService and WeixinService. An unknown id fails without creating
 * a session; a first login carrying the phone's SMS code binds the id and signs in, after which
 * the plain login works. WeChat first exchanges a code for an openid and token, and the first
 * login must present that same token.
 */
package com.alrodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrodex.models.ApiResponse;
import com.alrodex.models.Login_WEIXIN;
import com.alrodex.models.Member;
import com.alrodex.models.ResponseStatus;

import org.junit.Test;

/** QQ, Weibo and WeChat sign-in: unbound ids answer "2" until a first login binds them. */
public class ThirdPartyLoginApiTest extends ApiServerTestBase {

    @Test
    public void qqIdIsUnboundUntilTheFirstLoginChecksThePhoneCode() {
        QQService qq = new QQService();
        // The failure leaves no local session row.
        assertEquals(ResponseStatus.UNBINDING_USER_ERROR, qq.login("NEWQQ", "t").getStatus());
        assertNull(new MemberService().getLoginUser());

        new MemberService().smsVerify("13700000007");
        assertEquals("验证码错误", qq.firstLogin("NEWQQ", "t", "000000x", "13700000007", "").getMessage());
        // ZS0001 must name an existing member's invite code, or the server refuses with 邀请码无效. The
        // phone is new, so a member named 用户 plus "13700000007".substring(7), that is 用户0007, is
        // created and the inviter's inv_times grows by one.
        ApiResponse<Member> first = qq.firstLogin("NEWQQ", "t", server.lastCode("13700000007"), "13700000007", "ZS0001");
        assertEquals(first.getData().getUid(), new MemberService().getLoginUser().getUid());
        assertEquals(first.getData().getUid(), qq.login("NEWQQ", "t").getData().getUid());
    }

    @Test
    public void boundWeiboIdSignsIn() {
        // This Weibo id is already bound to uid "2", so a plain login is enough.
        new WeiboService().login("2000000002", "t");
        assertEquals("2", new MemberService().getLoginUser().getUid());
    }

    @Test
    public void weChatCodeExchangeThenFirstLoginBindsAnExistingPhone() {
        WeixinService weixin = new WeixinService();
        // On the test server the code names the user, giving openid wx_wangwu and a freshly issued
        // access token.
        Login_WEIXIN wx = weixin.login("WECHAT_APP_ID", "WECHAT_APP_SECRET", "wangwu").getData();
        new MemberService().smsVerify("13800000003");
        assertEquals("微信授权已失效，请重新授权",
                weixin.firstLogin(wx.getOpenid(), "forged", server.lastCode("13800000003"), "13800000003", "").getMessage());
        // The phone already belongs to uid "3", so the openid is bound to that member and no new
        // member is created.
        weixin.firstLogin(wx.getOpenid(), wx.getAccess_token(), server.lastCode("13800000003"), "13800000003", "");
        assertEquals("3", new MemberService().getLoginUser().getUid());
    }
}
