/*
 * Posts order-related requests (new orders, gift requests, shipping addresses and order details)
 * with the stored member's uid and token, then parses the raw reply. Unlike the other services,
 * parsing happens after the try block, so an HTTP or IO failure is printed and null content is
 * handed to JsonHelper.convert. Every method reads uid and token without a null check, so each one
 * requires a stored member.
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
import com.alrodex.models.Order_Detail;

import java.io.IOException;

public class OrderService extends ServiceBase {
    /**
     * Posts all eleven arguments as given, plus uid and token; phone is sent under inv_phone
     * alongside the inv_title, inv_addr and inv_name fields.
     */
    public ApiResult submitOrder(String gift_id, String qty, String anonymous, String given, String given_uid,String inv_title,String inv_addr,String inv_name,String phone,String message,String price_id) {
        RequestParams params = new RequestParams();
        String content = null;
        try {
            Member member = new MemberService().getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("gift_id",gift_id);
            params.addBodyParameter("qty",qty);
            params.addBodyParameter("anonymous",anonymous);
            params.addBodyParameter("given",given);
            params.addBodyParameter("given_uid",given_uid);
            params.addBodyParameter("inv_title",inv_title);
            params.addBodyParameter("inv_addr",inv_addr);
            params.addBodyParameter("inv_name",inv_name);
            params.addBodyParameter("inv_phone",phone);
            params.addBodyParameter("message",message);
            params.addBodyParameter("price_id",price_id);

            content = execute(HttpRequest.HttpMethod.POST,"my/new_order",params);
        } catch (HttpException | IOException e) {
            e.printStackTrace();
        }


        // When the request failed, content is null here, and what convert returns for null decides
        // the result.
        return JsonHelper.convert(content,new TypeReference<ApiResult>(){});
    }

    /**
     * Posts a shipping address for the gift identified by ug_id; sizeAndcolor is sent under the
     * field name optional, and detailAddress is added last. The reply is parsed as a plain
     * ApiResult, unlike MemberService.sure, which expects a Member and caches it.
     */
    public ApiResult sure(String name, String phone, String address,String comments,String province,String city,String district,String ug_id,String detailAddress,String sizeAndcolor) {
        RequestParams params = new RequestParams();
        String content = null;
        try {
            Member member = new MemberService().getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("ug_id",ug_id);
            params.addBodyParameter("name",name);
            params.addBodyParameter("phone",phone);
            params.addBodyParameter("comments",comments);
            params.addBodyParameter("address",address);
            params.addBodyParameter("province",province);
            params.addBodyParameter("city",city);
            params.addBodyParameter("district",district);
            params.addBodyParameter("optional",sizeAndcolor);

            params.addBodyParameter("detailAddress",detailAddress);
            // Writes ug_id to standard output before each request.
            System.out.println("ug_id123 = "+ ug_id);
            content = execute(HttpRequest.HttpMethod.POST,"user_gift/ship_address",params);
        } catch (HttpException | IOException e) {
            e.printStackTrace();
        }


        return JsonHelper.convert(content,new TypeReference<ApiResult>(){});
    }

    /**
     * Sends title as message, and includes none of the inv_ or price fields that submitOrder
     * sends. The path starts with a slash and is appended to the base URL as is.
     */
    public ApiResult submitOrderRequestGift(String gift_id, String qty, String anonymous, String given, String given_uid, String title) {
        RequestParams params = new RequestParams();
        String content = null;
        try {
            Member member = new MemberService().getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("gift_id",gift_id);
            params.addBodyParameter("qty",qty);
            params.addBodyParameter("anonymous",anonymous);
            params.addBodyParameter("given",given);
            params.addBodyParameter("given_uid",given_uid);
            params.addBodyParameter("message",title);

            content = execute(HttpRequest.HttpMethod.POST,"/my/new_request",params);
        } catch (HttpException | IOException e) {
            e.printStackTrace();
        }


        return JsonHelper.convert(content,new TypeReference<ApiResult>(){});
    }
    /**
     * The parsed envelope is returned without a status check; callers read its status and data.
     */
    public ApiResponse<Order_Detail> getOrderDetail(String order_id) {
        RequestParams params = new RequestParams();
        String content = null;
        try {
            Member member = new MemberService().getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("order_id",order_id);

            content = execute(HttpRequest.HttpMethod.POST,"my/order_detail",params);
        } catch (HttpException | IOException e) {
            e.printStackTrace();
        }


        return JsonHelper.convert(content,new TypeReference<ApiResponse<Order_Detail>>(){});
    }

    /**
     * Sends exactly the same request as getOrderDetail, to my/order_detail, and parses the reply
     * into the same type.
     */
    public ApiResponse<Order_Detail> getMessage(String order_id) {
        RequestParams params = new RequestParams();
        String content = null;
        try {
            Member member = new MemberService().getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("order_id",order_id);

            content = execute(HttpRequest.HttpMethod.POST,"my/order_detail",params);
        } catch (HttpException | IOException e) {
            e.printStackTrace();
        }


        return JsonHelper.convert(content,new TypeReference<ApiResponse<Order_Detail>>(){});
    }
}
