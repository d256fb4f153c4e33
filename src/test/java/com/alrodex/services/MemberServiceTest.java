/*
 * Writes members straight into the local table, with no server call, and checks what MemberService
 * reads back: a second signIn replaces the first member in every field, and emptying the table
 * ends the session.
 */
package com.alrodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrodex.AlrodexApp;
import com.alrodex.JsonHelper;
import com.alrodex.models.Member;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session is the one Member row that AlrodexApp's DbUtils holds. */
@RunWith(RobolectricTestRunner.class)
public class MemberServiceTest {

	/**
	 * The token is "t" plus the uid, so member("2") carries uid "2" and token "t2", which the
	 * asserts below expect.
	 */
	public static Member member(String uid) {
		return JsonHelper.convert("{\"uid\":\"" + uid + "\",\"token\":\"t" + uid
				+ "\",\"username\":\"小王\",\"birth\":\"1990-03-07\",\"email\":\"w@x.example\"}", Member.class);
	}

	/** What the services do after each login, and what logout does. */
	public static void signIn(Member member) throws Exception {
		AlrodexApp.getDbUtils().deleteAll(Member.class);
		AlrodexApp.getDbUtils().save(member);
	}

	@Test
	public void saveAfterDeleteAllReplacesTheSession() throws Exception {
		signIn(member("1"));
		signIn(member("2"));
		MemberService service = new MemberService();
		assertTrue(service.isSignIn());
		Member stored = service.getLoginUser();
		assertEquals("2", stored.getUid());
		assertEquals("t2", stored.getToken());
		assertEquals("小王", stored.getUsername());
		assertEquals("1990-03-07", stored.getBirth());
		assertEquals("w@x.example", stored.getEmail());

		// The same service instance now reports no session, so it reads the table on each call
		// rather than keeping the row it returned earlier.
		AlrodexApp.getDbUtils().deleteAll(Member.class);
		assertFalse(service.isSignIn());
		assertNull(service.getLoginUser());
	}
}
