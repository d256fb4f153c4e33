/*
 * Fetches store data from the backend: a paged store list and one store's detail. Both are sent as
 * POST form bodies through the inherited execute call, and the JSON reply is parsed by JsonHelper.
 * When MemberService reports a logged-in member, that member's uid and token are added to the
 * request; otherwise the request is sent without them. HTTP and IO failures are only printed and
 * the method returns null, so callers must check the result.
 */
package com.alrodex.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alrodex.JsonHelper;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Member;
import com.alrodex.models.StoreDetail;

import java.io.IOException;

public class StoreService extends ServiceBase {

	public ApiResult getStoreList(String cbd, String tag, String order_by,
			String lat, String lng, int page,String version) {
		ApiResult result = null;
		try {
			// The member is looked up on every call, so a login or logout between calls changes
			// the credentials sent with the next request.
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			params.addBodyParameter("cbd", cbd);
			params.addBodyParameter("tag", tag);
			params.addBodyParameter("order_by", order_by);
			params.addBodyParameter("version", version);
			// Coordinates are only sent when sorting by distance
			if("distance".equals(order_by)){
				params.addBodyParameter("lat", lat);
				params.addBodyParameter("lng", lng);
			}
			// The page number is sent as its decimal text, so 3 is sent as "3".
			params.addBodyParameter("page", String.valueOf(page));
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			String content = this.execute(HttpRequest.HttpMethod.POST, "store/", params);

			// The reply is parsed into the non-generic ApiResult, unlike getStoreDetail, which
			// yields a typed ApiResponse.
			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {});
			
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result stays null if execute or the conversion threw.
		return result;
	}

	
	/**
	 * Follows the same flow as getStoreList against "store/detail/", with vid naming the store and
	 * the reply data read as a StoreDetail.
	 */
	public ApiResponse<StoreDetail> getStoreDetail(String vid) {
		ApiResponse<StoreDetail> result = null;
		try {
			RequestParams params = new RequestParams();
			Member member = new MemberService().getLoginUser();
			params.addBodyParameter("vid",vid );
			
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			String content = this.execute(HttpRequest.HttpMethod.POST, "store/detail/", params);

			result = JsonHelper.convert(content,new TypeReference<ApiResponse<StoreDetail>>() {});
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	
}
