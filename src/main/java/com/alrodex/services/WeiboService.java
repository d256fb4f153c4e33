/*
 * Signs a member in with Weibo credentials against the backend and keeps the returned member as
 * the only one stored locally. Both methods POST form fields through execute and convert the JSON
 * reply to ApiResponse<Member>. When the status is "1" and data is present, they clear the Member
 * table before saving, so the store holds just the new member. HTTP, IO and database errors are
 * only printed.
 */
package com.alrodex.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alrodex.JsonHelper;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.Member;

import java.io.IOException;

public class WeiboService extends ServiceBase {

	public ApiResponse<Member> login(String weibo_uid, String weibo_token) {
		RequestParams params = new RequestParams();

		params.addBodyParameter("weibo_uid", weibo_uid);
		params.addBodyParameter("weibo_token", weibo_token);
		ApiResponse<Member> result = null;
		try {
			String content = this.execute(HttpRequest.HttpMethod.POST, "weibo/login",
					params);
			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<Member>>() {
					});

			// Status is compared as the string "1"; any other status, or a missing member, leaves
			// the stored member untouched.
			if ("1".equals(result.getStatus()) && result.getData() != null) {
				// Deleting first leaves a single stored member. The result is assigned before this
				// step, so a DbException here still returns the server's response.
				getDbUtils().deleteAll(Member.class);
				getDbUtils().save(result.getData());
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * A first-login variant that posts to "weibo/weibo_first_login", sending the verification
	 * code, phone and invitation code along with the Weibo pair; the storage rules are the same as
	 * in login.
	 */
	public ApiResponse<Member> firstLogin(String weibo_uid,
			String weibo_token, String code, String phone,String invCode) {
		RequestParams params = new RequestParams();

		params.addBodyParameter("weibo_uid", weibo_uid);
		params.addBodyParameter("weibo_token", weibo_token);
		params.addBodyParameter("code", code);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("inv_code", invCode);
		ApiResponse<Member> result = null;
		try {
			String content = this.execute(HttpRequest.HttpMethod.POST,
					"weibo/weibo_first_login", params);
			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<Member>>() {
					});

			if ("1".equals(result.getStatus()) && result.getData() != null) {
				getDbUtils().deleteAll(Member.class);
				getDbUtils().save(result.getData());
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

		return result;

	}
}
