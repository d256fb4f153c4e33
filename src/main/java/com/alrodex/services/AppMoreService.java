package com.alrodex.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alrodex.JsonHelper;
import com.alrodex.models.AppMore;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.advertisementDetail;

import java.io.IOException;

/**
 * App-wide information. No login is needed, so no uid or token is sent.
 */
public class AppMoreService extends ServiceBase {
	// service phone and the page URLs of the More screen
	public ApiResponse<AppMore> getMoreInfo() {
		return fetch("app/more_info/", new TypeReference<ApiResponse<AppMore>>() {
		});
	}

	// advertisement of the register page
	public ApiResponse<advertisementDetail> advDetail() {
		return fetch("app/adv_detail/", new TypeReference<ApiResponse<advertisementDetail>>() {
		});
	}

	/**
	 * Null when the request fails with an HttpException or IOException, or when the reply cannot
	 * be read; the status is left to the caller.
	 */
	private <T> T fetch(String path, TypeReference<T> type) {
		T result = null;
		try {
			String content = execute(HttpMethod.POST, path, new RequestParams());
			result = JsonHelper.convert(content, type);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
