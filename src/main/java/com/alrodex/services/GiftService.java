/*
 * Talks to the gift endpoints. It covers the home feed, gift detail and filtered lists, the
 * member's own gifts by state, and given gifts. It also covers giving, wechat sharing, accepting,
 * rejecting and redeeming gifts, scan lookup, the writeAddress detail fetch and keyword search.
 * Every method builds a fresh RequestParams and adds uid and token only when getLoginUser returns
 * a member, so each call also works without a login. It then posts through the inherited execute
 * and maps the JSON reply with JsonHelper into the matching wrapper type. Calls are independent
 * and share no state. An HttpException or IOException is printed and the method returns null.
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
import com.alrodex.models.Gift;
import com.alrodex.models.GiftDetail;
import com.alrodex.models.GiftList;
import com.alrodex.models.GivenGift;
import com.alrodex.models.Member;
import com.alrodex.models.MyGift;
import com.alrodex.models.ReceivedGiftDetail;
import com.alrodex.models.ReceivedNewGiftItem;
import com.alrodex.models.UseGift;
import com.alrodex.models.WriteAddress;

import java.io.IOException;

public class GiftService extends ServiceBase {

	public ApiListResponse<Gift> home() {
		RequestParams params = new RequestParams();
		ApiListResponse<Gift> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			// Login is optional for this feed: with no member, the request goes out without uid
			// and token instead of failing.
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			// The home feed sends no paging or filter fields, only the optional login pair.
			String content = execute(HttpMethod.POST, "home", params);
			result = JsonHelper.convert(content,
					new TypeReference<ApiListResponse<Gift>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public ApiResponse<GiftDetail> detail(String gift_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gift_id", gift_id);
		ApiResponse<GiftDetail> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			String content = execute(HttpMethod.POST, "gift/detail", params);
			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<GiftDetail>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public ApiResponse<ReceivedGiftDetail> getReceivedGiftDetail(String ug_id) {
		RequestParams params = new RequestParams();
		// ug_id identifies a gift held by a user, unlike the catalogue gift_id used by detail.
		params.addBodyParameter("ug_id", ug_id);
		ApiResponse<ReceivedGiftDetail> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			// Same endpoint and body as getReceivedNewGiftDetail; the two differ only in the model
			// the reply is decoded into, ReceivedGiftDetail here.
			String content = execute(HttpMethod.POST,
					"my/new_my_gift_detail", params);
			result = JsonHelper
					.convert(content,
							new TypeReference<ApiResponse<ReceivedGiftDetail>>() {
							});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// received gift detail as a ReceivedNewGiftItem
	public ApiResponse<ReceivedNewGiftItem> getReceivedNewGiftDetail(
			String ug_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ug_id", ug_id);
		ApiResponse<ReceivedNewGiftItem> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			String content = execute(HttpMethod.POST,
					"my/new_my_gift_detail", params);
			// Decodes the same my/new_my_gift_detail reply as ReceivedNewGiftItem instead of
			// ReceivedGiftDetail.
			result = JsonHelper
					.convert(content,
							new TypeReference<ApiResponse<ReceivedNewGiftItem>>() {
							});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public ApiResult getGiftList(String cbd, String tag, String order_by,
			String lat, String lng, int page) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			params.addBodyParameter("cbd", cbd); // 商圈id，全部为空
			params.addBodyParameter("tag", tag);// 优惠礼品分类，全部为空
			params.addBodyParameter("order_by", order_by); // 排序方根据距离取值为distance。传该参数时，必须传lat和lng
			// Coordinates are sent only when order_by is exactly distance, and the literal-first
			// equals also handles a null order_by. For example, order_by distance with lat 10.5
			// and lng 20.25 sends both values, while any other order_by drops them even if they
			// were supplied.
			if ("distance".equals(order_by)) {
				params.addBodyParameter("lat", lat);
				params.addBodyParameter("lng", lng);
			}
			// The int page is sent as decimal text, so page 3 goes out as the string 3.
			params.addBodyParameter("page", String.valueOf(page));
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			String content = execute(HttpMethod.POST, "gift", params);
			// Unlike home, this reply is decoded only as an ApiResult and not as a typed gift
			// list.
			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// my gifts; type selects all, unused, used or using
	public ApiListResponse<MyGift> getMyGift(int page, int type) {
		ApiListResponse<MyGift> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			// Paging is added first and applies to whichever endpoint the switch below picks.
			params.addBodyParameter("page", String.valueOf(page));

			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			String content = null;
			// type picks the endpoint: 0 all, 1 unused, 2 used, 3 using. Any other value sends no
			// request and leaves content null.
			switch (type) {
			case 0:// all
				content = execute(HttpMethod.POST, "my/gift", params);
				break;
			case 1:// unused
				content = execute(HttpMethod.POST, "my/gift_unused", params);
				break;
			case 2:// used
				content = execute(HttpMethod.POST, "my/gift_used", params);
				break;
			case 3:// using
				content = execute(HttpMethod.POST, "my/gift_using", params);
				break;
			default:
				break;
			}

			// All four variants share the MyGift list shape, so a single conversion serves every
			// branch.
			result = JsonHelper.convert(content,
					new TypeReference<ApiListResponse<MyGift>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// list of given gifts
	public ApiListResponse<GivenGift> getGivenGift(int page) {
		ApiListResponse<GivenGift> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			params.addBodyParameter("page", String.valueOf(page));

			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			String api_method = "my/given_list";

			// Given gifts come from a single endpoint with the same paging as getMyGift, and no
			// type switch applies.
			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiListResponse<GivenGift>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// give gift
	public ApiResult givenGift(String ug_id, String to_uid) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			// ug_id names the member's gift to pass on and to_uid the receiving user; both are
			// sent without any check.
			params.addBodyParameter("ug_id", ug_id);
			params.addBodyParameter("to_uid", to_uid);
			String api_method = "my/gift_given";

			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// give gift to wechat
	public ApiResult giveGiftToWechat(String order_id) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			// This wechat share is keyed by order_id and posts to my/wx_share/ with a trailing
			// slash. givenGiftToWechat instead uses a ug_id and my/wx_share_gift.
			params.addBodyParameter("order_id", order_id);

			String api_method = "my/wx_share/";

			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// share one of my gifts through wechat
	public ApiResult givenGiftToWechat(String ug_id) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			// Shares a gift the member already holds, identified by ug_id.
			params.addBodyParameter("ug_id", ug_id);

			String api_method = "my/wx_share_gift";

			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// accept gift
	public ApiResult acceptGift(String ug_id) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			params.addBodyParameter("ug_id", ug_id);

			// Accept and reject send identical bodies; only the endpoint, my/gift_receive or
			// my/gift_reject, decides the outcome.
			String api_method = "my/gift_receive";

			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// reject gift
	public ApiResult rejectGift(String ug_id) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			params.addBodyParameter("ug_id", ug_id);

			String api_method = "my/gift_reject";

			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 商家扫码，查询可用礼品
	public ApiResponse<UseGift> getAvailableGifts(String bcode) {
		ApiResponse<UseGift> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			// The scanned code is posted under the field name qr, although the parameter is called
			// bcode.
			params.addBodyParameter("qr", bcode);
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			String api_method = "my/scan";

			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResponse<UseGift>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 核销礼品
	public ApiResult useGift(String ug_id) {
		ApiResult result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			// Redemption is keyed only by ug_id plus the optional login pair.
			params.addBodyParameter("ug_id", ug_id);
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			String api_method = "my/gift_use";

			String content = execute(HttpMethod.POST, api_method, params);

			result = JsonHelper.convert(content,
					new TypeReference<ApiResult>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// write address
	public WriteAddress writeAddress(String ug_id) {
		WriteAddress result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			params.addBodyParameter("ug_id", ug_id);
			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}
			String api_method = "user_gift/detail/";

			String content = execute(HttpMethod.POST, api_method, params);

			// Despite the method name, this only fetches user_gift/detail/ for the gift. It
			// decodes the reply directly as WriteAddress, without an ApiResponse wrapper.
			result = JsonHelper.convert(content,
					new TypeReference<WriteAddress>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// search keywords
	public ApiListResponse<GiftList> searchGift(String keywords, String page) {
		ApiListResponse<GiftList> result = null;
		try {
			Member member = new MemberService().getLoginUser();
			RequestParams params = new RequestParams();
			// page is already a String, so String.valueOf passes it through unchanged, except that
			// null becomes the text null.
			params.addBodyParameter("page", String.valueOf(page));
			// Likewise a null keywords is sent as the text "null" rather than left out or
			// rejected.
			params.addBodyParameter("keyword", String.valueOf(keywords));

			if (member != null) {
				params.addBodyParameter("uid", member.getUid());
				params.addBodyParameter("token", member.getToken());
			}

			String api_method = "search/gift";

			String content = execute(HttpMethod.POST, api_method, params);

			// Search results use the GiftList element type, not the Gift type used by the home
			// feed.
			result = JsonHelper.convert(content,
					new TypeReference<ApiListResponse<GiftList>>() {
					});

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
