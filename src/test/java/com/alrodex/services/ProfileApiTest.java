/*
 * Changes a member's profile through MemberService and proves the server kept the change by
 * signing in again. Password reset and contact rebinding pass only with the code the server last
 * sent, and an avatar upload can be downloaded again from the URL stored in the session.
 */
package com.alrodex.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alrodex.models.ApiResponse;
import com.alrodex.models.Member;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** MemberService profile changes and verification codes, read back from the backend's stand-in. */
public class ProfileApiTest extends ApiServerTestBase {

    @Test
    public void profileChangesComeBackAtTheNextSignIn() {
        signIn("13800000001", "123456");
        MemberService members = new MemberService();
        assertEquals("1", members.updateNick("小张").getStatus());
        // The date goes out without leading zeros; the server parses it as yyyy-M-d and stores it
        // as 1991-02-03, which the second sign-in reads back.
        assertEquals("1", members.updateBirth("1991-2-3").getStatus());
        // getLoginUser already shows the new nick, so updateNick also updates the stored session
        // row, not just the server.
        assertEquals("小张", members.getLoginUser().getUsername());
        assertEquals("原密码错误", members.updatePassword("wrong", "abcdefg").getMessage());
        // Changing the password also clears the server's token for this member, so the next step
        // signs in afresh with the new password.
        assertEquals("1", members.updatePassword("123456", "abcdefg").getStatus());

        Member again = signIn("13800000001", "abcdefg");
        assertEquals("小张", again.getUsername());
        assertEquals("1991-02-03", again.getBirth());
    }

    @Test
    public void codesSentByTheServerAreCheckedBeforeAChange() {
        MemberService members = new MemberService();
        assertEquals("1", members.lostPassword("13800000002").getStatus());
        // The server checks the code before it stores the new password, so a wrong code leaves the
        // old password in place.
        assertEquals("验证码错误", members.lostpassUpdate("13800000002", "000000x", "newpass").getMessage());
        // lastCode reads what the test server recorded for that number, so the test can answer the
        // check without an SMS being delivered.
        assertEquals("1", members.lostpassUpdate("13800000002", server.lastCode("13800000002"), "newpass").getStatus());

        signIn("13800000002", "newpass");
        assertEquals("1", members.updateVerifySend("li@example.com").getStatus());
        assertEquals("1", members.updateEmail("li@example.com", server.lastCode("li@example.com")).getStatus());
        // Once rebound, the e-mail address works as a sign-in name and leads to uid "2".
        assertEquals("2", signIn("li@example.com", "newpass").getUid());
    }

    @Test
    public void uploadedAvatarIsCachedAndServed() throws Exception {
        signIn("13800000003", "111111");
        File head = File.createTempFile("head", ".jpg");
        // Three known bytes, so the download below can be compared byte for byte.
        Files.write(head.toPath(), new byte[]{1, 2, 3});
        ApiResponse<Member> result = new MemberService().updateAvatar(head.getPath());
        String avatar = new MemberService().getLoginUser().getAvatar();
        assertEquals(result.getData().getAvatar(), avatar);
        // The server's images path returns an uploaded file exactly as stored.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }
}
