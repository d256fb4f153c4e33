/*
 * Handles a WeChat sign-in in two calls. login exchanges an authorization code at an outside token
 * endpoint and keeps the returned Login_WEIXIN record. firstLogin posts the user's identifiers and
 * phone details to the backend and keeps the returned Member. When a response has status "1" and
 * data, its stored type is cleared before saving, so one record of each remains. HTTP, IO and
 * database failures are only printed, and whatever result was parsed is returned, which may be
 * null.
 */
package com.alrodex.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alrodex.JsonHelper;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.Login_WEIXIN;
import com.alrodex.models.Member;

import java.io.IOException;

public class WeixinService extends ServiceBase {

	public ApiResponse<Login_WEIXIN> login(String APP_ID, String APP_SECRET, String CODE) {
		RequestParams params = new RequestParams();

		params.addBodyParameter("APP_ID", APP_ID);
		params.addBodyParameter("APP_SECRET", APP_SECRET);
		params.addBodyParameter("CODE", CODE);
		
		ApiResponse<Login_WEIXIN> result = null;
		
		// The code exchange is an outside sign-in service; runs may point alrodex.weixin.url elsewhere.
		String SERVER_URL = System.getProperty("alrodex.weixin.url", "https://api.weixin.qq.com/sns/oauth2/access_token") + "?appid=" + APP_ID+ "&secret=" + APP_SECRET+ "&code=" + CODE+ "&grant_type=authorization_code";
		try {
			
			// executeWholeUrl takes the full URL built above rather than a path relative to the
			// backend; the same three values also travel in the form body, and grant_type is fixed
			// to authorization_code in the query.
			String content = this.executeWholeUrl(HttpRequest.HttpMethod.POST, SERVER_URL, params);
			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<Login_WEIXIN>>() {
					});
			
			// On status "1" with data, every stored Login_WEIXIN row is removed before the new one
			// is saved, leaving exactly one.
			if ("1".equals(result.getStatus()) && result.getData() != null) {
				getDbUtils().deleteAll(Login_WEIXIN.class);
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
	 * Posts wx_uid and wx_token together with code, phone and inv_code to
	 * "weibo/weibo_first_login", and on a status "1" reply with data replaces the stored Member.
	 */
	public ApiResponse<Member> firstLogin(String wx_uid,String wx_token, String code, String phone,String invCode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("wx_uid", wx_uid);
		params.addBodyParameter("wx_token", wx_token);
		params.addBodyParameter("code", code);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("inv_code", invCode);
		ApiResponse<Member> result = null;
		try {
			String content = this.execute(HttpRequest.HttpMethod.POST, "weibo/weibo_first_login", params);
			result = JsonHelper.convert(content,new TypeReference<ApiResponse<Member>>() {});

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
