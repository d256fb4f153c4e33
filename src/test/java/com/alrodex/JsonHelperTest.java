package com.alrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrodex.models.ApiResponse;
import com.alrodex.models.Member;
import com.alrodex.models.StatusResult;
import com.alrodex.services.MemberServiceTest;
import com.alrodex.services.OrderService;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	/** my/add_friends is read as a StatusResult although its envelope also carries data. */
	@Test
	public void unknownKeysAreIgnored() {
		StatusResult status = JsonHelper.convert("{\"status\":1,\"message\":\"ok\",\"data\":{\"x\":1}}", StatusResult.class);
		assertEquals("1", status.getStatus());
		ApiResponse<Member> signIn = JsonHelper.convert("{\"status\":\"1\",\"data\":{\"uid\":\"7\",\"level\":3}}",
				new TypeReference<ApiResponse<Member>>() {});
		assertEquals("7", signIn.getData().getUid());
	}

	/** OrderService hands the null body of a failed request to the converter and returns its null. */
	@Test
	public void unreadableOrMissingContentGivesNull() throws Exception {
		assertNull(JsonHelper.convert("<html>502</html>", StatusResult.class));
		MemberServiceTest.signIn(MemberServiceTest.member("1"));
		System.setProperty("alrodex.api.url", "http://127.0.0.1:9/");
		try {
			assertNull(new OrderService().getOrderDetail("5"));
		} finally {
			System.clearProperty("alrodex.api.url");
		}
	}
}
