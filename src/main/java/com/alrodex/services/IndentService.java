/*
 * Fetches the logged-in member's order lists and cancels orders by posting form requests through
 * the ServiceBase string execute, then converting the raw JSON reply. Each call reads the stored
 * member to attach uid and token; without one, the request goes out with no credentials. Network
 * and IO failures are printed and give a null return.
 */
package com.alrodex.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alrodex.JsonHelper;
import com.alrodex.models.ApiListResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Member;
import com.alrodex.models.MyIndent;

import java.io.IOException;

public class IndentService extends ServiceBase {
    /**
     * Maps type to an order-list endpoint: 0 to my/orders, 1 to my/orders_unpaid, 2 to
     * my/orders_paid. Any other value sends no request and hands null content to the converter.
     * page is sent as text, so page 3 becomes the body field "3".
     */
    public ApiListResponse<MyIndent> getMyIndent(int type , int page){
        ApiListResponse<MyIndent> result = null;
        try {
            Member member = new MemberService().getLoginUser();
            RequestParams params = new RequestParams();
            params.addBodyParameter("page", String.valueOf(page));

            if(member!=null) {
                params.addBodyParameter("uid", member.getUid());
                params.addBodyParameter("token", member.getToken());
            }
            String content = null;
            switch (type){
                case 0:
                    content = execute(HttpRequest.HttpMethod.POST, "my/orders", params);
                    break;
                case 1:
                    content = execute(HttpRequest.HttpMethod.POST,"my/orders_unpaid",params);
                    break;
                case 2:
                    content = execute(HttpRequest.HttpMethod.POST,"my/orders_paid",params);
                    break;
            }
            result = JsonHelper.convert(content,new TypeReference<ApiListResponse<MyIndent>>(){});
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * order_id is already a String, so String.valueOf only changes a null, which it turns into the
     * text "null".
     */
    public ApiResult cancelOrder(String order_id){
        ApiResult result = null;
        try {
            Member member = new MemberService().getLoginUser();
            RequestParams params = new RequestParams();
            params.addBodyParameter("order_id",String.valueOf(order_id));
            if(member!=null){
                params.addBodyParameter("uid",member.getUid());
                params.addBodyParameter("token",member.getToken());
            }
            String content = execute(HttpRequest.HttpMethod.POST,"my/cancel_order",params);
            result = JsonHelper.convert(content,new TypeReference<ApiResult>(){});
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
