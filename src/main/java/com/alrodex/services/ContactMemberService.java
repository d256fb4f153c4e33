/*
 * Manages the logged-in member's friend list over the HTTP API: listing, searching, adding and
 * removing friends. Each method gets the current member from a new MemberService, posts that
 * member's uid and token plus any call-specific field through the inherited execute, and maps the
 * JSON reply with JsonHelper into a typed result. No state is kept between calls, so they can be
 * made in any order. An HttpException or IOException is printed and the method returns null, so
 * callers must null-check the result.
 */
package com.alrodex.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alrodex.JsonHelper;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ContactMember;
import com.alrodex.models.Member;
import com.alrodex.models.StatusResult;

import java.io.IOException;

public class ContactMemberService extends ServiceBase {
	// access friends list
	public ApiListResponse<ContactMember> getContactMemberList() {
		ApiListResponse<ContactMember> result = null;
		try {
			RequestParams params = new RequestParams();
			MemberService memberService = new MemberService();
			// Precondition: a member must be logged in. The result of getLoginUser is used without
			// a null check, and only HttpException and IOException are caught, so a null member
			// ends in an exception instead of a null return.
			Member member = memberService.getLoginUser();
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());

			String content = execute(HttpMethod.POST, "my/friends", params);

			// The anonymous TypeReference subclass keeps the generic element type, so Jackson
			// builds the list entries as ContactMember objects instead of plain maps.
			result = JsonHelper.convert(content,
					new TypeReference<ApiListResponse<ContactMember>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// search friends
	public ApiResponse<ContactMember> searchFriend(String username) {
		ApiResponse<ContactMember> result = null;
		try {
			RequestParams params = new RequestParams();
			MemberService memberService = new MemberService();
			Member member = memberService.getLoginUser();
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			// The search term is sent unchanged under the field username, and the reply is a
			// single ApiResponse rather than a list.
			params.addBodyParameter("username", username);

			String content = execute(HttpMethod.POST, "my/search_friends",
					params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<ContactMember>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// add friend
	public StatusResult addFriend(String friend_uid) {
		StatusResult result = null;
		try {
			RequestParams params = new RequestParams();
			MemberService memberService = new MemberService();
			Member member = memberService.getLoginUser();
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			params.addBodyParameter("friend_uid", friend_uid);
			String content = execute(HttpMethod.POST, "my/add_friends", params);
			// StatusResult is not generic, so a plain class literal is enough to decode the reply.
			result = JsonHelper.convert(content, StatusResult.class);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// remove friend
	public StatusResult removeFriend(String friend_uid) {
		StatusResult result = null;
		try {
			RequestParams params = new RequestParams();
			MemberService memberService = new MemberService();
			Member member = memberService.getLoginUser();
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			params.addBodyParameter("friend_uid", friend_uid);
			// Same body as addFriend; only the endpoint turns the call into a removal.
			String content = execute(HttpMethod.POST, "my/remove_friends",
					params);
			result = JsonHelper.convert(content, StatusResult.class);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
