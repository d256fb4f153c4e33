/*
 * Signs a member in with QQ credentials. Both methods post openid and qq_token, parse the reply as
 * a member envelope, and on status "1" with data replace the locally cached member, in the same
 * delete-then-save way as MemberService.signIn. HTTP, IO and database errors are printed and leave
 * whatever result was set.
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

public class QQService extends ServiceBase {
    /**
     * Returns the envelope whatever the status, so a reply that is not "1" still reaches the
     * caller with its message. Only a successful reply with data changes the cache.
     */
    public ApiResponse<Member> login(String openid, String qq_token) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("qq_token", qq_token);

        ApiResponse<Member> result = null;
        try {
            String content = execute(HttpRequest.HttpMethod.POST, "qq/login", params);
            result = JsonHelper.convert(content,new TypeReference<ApiResponse<Member>>(){});
            if ("1".equals(result.getStatus())&&result.getData()!=null) {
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
     * Adds phone, code and invCode, sent as inv_code, to the QQ credentials. Success caches the
     * member exactly as login does; otherwise the stored member is left in place.
     */
    public ApiResponse<Member> firstLogin(String openid,String qq_token,String code,String phone,String invCode){
        RequestParams params = new RequestParams();
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("qq_token", qq_token);
        params.addBodyParameter("code", code);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("inv_code", invCode);

        ApiResponse<Member> result = null;
        try {
            String content = execute(HttpRequest.HttpMethod.POST, "qq/qq_first_login", params);
            result = JsonHelper.convert(content,new TypeReference<ApiResponse<Member>>(){});
            if ("1".equals(result.getStatus())&&result.getData()!=null) {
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
