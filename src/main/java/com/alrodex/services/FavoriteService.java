/*
 * Adds, removes and lists gift and store favorites, both for the logged-in member and for another
 * user. Each method builds POST body fields, sends them through the inherited execute to a fav/ or
 * my/ endpoint, and converts the JSON reply with JsonHelper. Every call except getFavoriteStore
 * reads the current member from a fresh MemberService. Calls on the member's own favorites send
 * that member as uid along with its token. The listings for another user put the viewed user in
 * uid and the viewer in my_uid. Network and read failures are printed and give a null result.
 */
package com.alrodex.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alrodex.JsonHelper;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.FriendsFavFans;
import com.alrodex.models.FriendsFavGift;
import com.alrodex.models.FriendsFavStore;
import com.alrodex.models.Member;
import com.alrodex.models.MyFavoriteGift;
import com.alrodex.models.MyFavoriteStore;

import java.io.IOException;

public class FavoriteService extends ServiceBase {
	// add gift favorite
	public ApiResult addGiftFavorite(String gift_id) {
		ApiResult result = null;
		try {
			RequestParams params = new RequestParams();
			// Requires a logged-in member: getLoginUser's result is dereferenced without a check,
			// and only HttpException and IOException are caught.
			Member member = new MemberService().getLoginUser();
			params.addBodyParameter("gift_id", gift_id);
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			String content = execute(HttpMethod.POST, "fav/gift_add", params);
			result = JsonHelper.convert(content, new TypeReference<ApiResult>() {
			});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// get fans list
	public ApiResponse<FriendsFavFans> getFavoriteFans(String friend_uid,
			String page) {
		ApiResponse<FriendsFavFans> result = null;
		try {
			RequestParams params = new RequestParams();
			Member member = new MemberService().getLoginUser();
			// Unlike the own-favorite calls, uid here carries the user whose fans are listed, and
			// the logged-in member moves to my_uid together with its token.
			params.addBodyParameter("uid", friend_uid);
			params.addBodyParameter("my_uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			// page is already a string and is forwarded as given, so formatting the page number is
			// up to the caller.
			params.addBodyParameter("page", page);

			String content = execute(HttpMethod.POST, "fav/follow", params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<FriendsFavFans>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// remove my gift favorites
	public ApiResult RemoveGiftFavorites(String gift_id) {
		ApiResult result = null;
		try {
			RequestParams params = new RequestParams();
			Member member = new MemberService().getLoginUser();
			params.addBodyParameter("gift_id", gift_id);
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());

			// Same body as addGiftFavorite; only the endpoint selects removal.
			String content = execute(HttpMethod.POST, "fav/gift_remove",
					params);

			result = JsonHelper.convert(content, new TypeReference<ApiResult>() {
			});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// add store favorite
	public ApiResult addStoreFavorite(String vid) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			// Stores are keyed by vid where gifts use gift_id; apart from that, the store add and
			// remove requests are built the same way as the gift ones.
			params.addBodyParameter("vid", vid);
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			String content = execute(HttpMethod.POST, "fav/store_add", params);
			result = JsonHelper.convert(content, new TypeReference<ApiResult>() {
			});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// remove my store favorites
	public ApiResult RemoveStoreFavorites(String vid) {
		ApiResult result = null;
		try {
			RequestParams params = new RequestParams();
			Member member = new MemberService().getLoginUser();
			params.addBodyParameter("vid", vid);
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());

			String content = execute(HttpMethod.POST, "fav/store_remove",
					params);

			result = JsonHelper.convert(content, new TypeReference<ApiResult>() {
			});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// get friends favorite list
	public ApiResponse<FriendsFavGift> getFavoriteGift(String uid, String page) {
		ApiResponse<FriendsFavGift> result = null;
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("page", page);
			Member member = new MemberService().getLoginUser();

			// This listing also runs when nobody is logged in. A missing member, or one without a
			// uid, still sends my_uid as an empty string instead of leaving the field out, and no
			// token is sent in either case.
			if (member != null && member.getUid() != null) {
				params.addBodyParameter("my_uid", member.getUid());
			} else {
				params.addBodyParameter("my_uid", "");
			}

			String content = execute(HttpMethod.POST, "fav/gift", params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<FriendsFavGift>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// get friends store favorite list
	public ApiResponse<FriendsFavStore> getFavoriteStore(String uid, String page) {
		ApiResponse<FriendsFavStore> result = null;
		try {
			RequestParams params = new RequestParams();
			// Only the viewed user's uid and the page are sent. This call never reads the login
			// state, so neither my_uid nor a token is attached.
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("page", page);

			String content = execute(HttpMethod.POST, "fav/store", params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<FriendsFavStore>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// get my favorite list
	public ApiListResponse<MyFavoriteGift> getMyFavoriteGift(String page) {
		ApiListResponse<MyFavoriteGift> result = null;
		try {
			RequestParams params = new RequestParams();
			Member member = new MemberService().getLoginUser();
			// Own lists use uid for the logged-in member and need its token. The reply is decoded
			// as an ApiListResponse, a different wrapper from the ApiResponse used for another
			// user's lists.
			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			params.addBodyParameter("page", page);
			String content = execute(HttpMethod.POST, "my/fav_gift", params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiListResponse<MyFavoriteGift>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// get my store favorite list
	public ApiListResponse<MyFavoriteStore> getMyFavoriteStore(String page) {
		ApiListResponse<MyFavoriteStore> result = null;
		try {
			RequestParams params = new RequestParams();
			Member member = new MemberService().getLoginUser();

			params.addBodyParameter("uid", member.getUid());
			params.addBodyParameter("token", member.getToken());
			params.addBodyParameter("page", page);

			// Same request shape as getMyFavoriteGift; only the endpoint and the element type
			// differ.
			String content = execute(HttpMethod.POST, "my/fav_store", params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiListResponse<MyFavoriteStore>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
