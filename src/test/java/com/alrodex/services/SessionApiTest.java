/*
 * Covers sign-up, sign-in and sign-out through MemberService and what each does to the local
 * session row: failures leave it as it was, successes replace it and logout removes it. It also
 * shows that execute with a result class raises the server's failure message as HttpException
 * while signUp turns the same failure into null, and that a token replaced by a later sign-in is
 * refused.
 */
package com.alrodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alrodex.models.ApiResponse;
import com.alrodex.models.Member;
import com.alrodex.models.ResponseStatus;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;

/** MemberService sign-up, sign-in and logout against the backend's stand-in. */
public class SessionApiTest extends ApiServerTestBase {

    @Test
    public void typedExecuteThrowsTheServersMessageAndSignUpThenReturnsNull() throws Exception {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", "13800000001");
        params.addBodyParameter("username", "重名");
        params.addBodyParameter("password", "123456");
        try {
            // This phone number already has an account, so the server answers status "0" with
            // 该手机号已注册, and execute raises that message instead of returning a Member.
            new ServiceBase() {}.execute(HttpRequest.HttpMethod.POST, "members/signup", params, Member.class);
            fail();
        } catch (HttpException e) {
            assertEquals("该手机号已注册", e.getMessage());
        }
        // The same failure through signUp yields null and writes no session row.
        assertNull(new MemberService().signUp("13800000001", "重名", "123456"));
        assertNull(new MemberService().getLoginUser());
    }

    @Test
    public void signUpAndSignInReplaceTheSessionAndLogoutClearsIt() {
        MemberService members = new MemberService();
        Member created = members.signUp("13900000009", "新人", "abcdef");
        assertEquals(created.getUid(), members.getLoginUser().getUid());
        // A newly created member comes back with an empty A_url.
        assertEquals("", created.getA_url());

        // A wrong password returns ERROR with the server's message and keeps the session of the
        // member just signed up.
        ApiResponse<Member> wrong = members.signIn("13800000001", "bad");
        assertEquals(ResponseStatus.ERROR, wrong.getStatus());
        assertEquals("账号或密码错误", wrong.getMessage());
        assertEquals(created.getUid(), members.getLoginUser().getUid());

        // An e-mail address signs in as well as a phone number; this one belongs to uid "1".
        members.signIn("zhangsan@example.com", "123456");
        assertEquals("1", members.getLoginUser().getUid());
        assertEquals("1", members.signOut().getStatus());
        assertNull(members.getLoginUser());
    }

    @Test
    public void aTokenReplacedByALaterSignInAnswersMinusOne() throws Exception {
        // The second sign-in replaces this token on the server; saving the older member locally
        // makes the next calls send the stale token.
        Member old = signIn("13800000001", "123456");
        signIn("13800000001", "123456");
        MemberServiceTest.signIn(old); // the app still holds the old login
        // Both a friends-list call and an order submission answer TOKEN_ERROR, so the check
        // applies across services.
        assertEquals(ResponseStatus.TOKEN_ERROR, new ContactMemberService().getContactMemberList().getStatus());
        assertEquals(ResponseStatus.TOKEN_ERROR, new OrderService().submitOrder("2", "1", "0", "1", "", "", "", "", "", "", null).getStatus());
    }
}
