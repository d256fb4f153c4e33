/*
 * Manages the signed-in member. Account requests such as sign-up, sign-in, sign-out, password
 * recovery, profile edits and avatar upload go to the server, and the current member is cached as
 * a row in the app-wide local database. Every write of that cache first deletes all Member rows
 * and then saves one, so the table holds at most the latest member, and getLoginUser reads it back
 * with findFirst. Most profile methods send the stored uid and token, and on status "1" patch the
 * cached copy. Errors are printed, never rethrown, and the method returns whatever result was
 * already set.
 */
package com.alrodex.services;


import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.MimeTypeUtils;
import com.alrodex.JsonHelper;
import com.alrodex.models.ApiResponse;
import com.alrodex.models.ApiResult;
import com.alrodex.models.Member;
import com.alrodex.models.ProfileDetail;
import com.alrodex.models.StatusResult;

import java.io.File;
import java.io.IOException;

public class MemberService extends ServiceBase {
    /**
     * Returns the cached member, or null when no row is stored or the database read fails.
     * IndentService and detail then send no credentials.
     */
    public Member getLoginUser() {
        Member member = null;
        try {
            member = getDbUtils().findFirst(Member.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return member;
    }

    /**
     * Same lookup as getLoginUser reduced to a flag: true only when a Member row can be read.
     */
    public boolean isSignIn() {
        Member member = null;
        try {
            member = getDbUtils().findFirst(Member.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return member != null;
    }

    /**
     * Uses the typed execute, so a reply whose status is not "1" throws HttpException inside the
     * call and the method returns null. If saving fails after the request succeeded, the member is
     * still returned but is not cached.
     */
    public Member signUp(String phone, String username, String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);

        Member result = null;
        try {
            result = execute(HttpRequest.HttpMethod.POST, "members/signup", params,Member.class);
            // A null parse leaves the cache alone; only a non-null member replaces it, and only
            // after all old rows are deleted.
            if (result != null) {
                getDbUtils().deleteAll(Member.class);
                getDbUtils().save(result);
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
     * Posts a gift shipping address with the stored credentials and, when the reply's data parses
     * to a Member, replaces the cached member with it. A stored member must exist, because its uid
     * and token are read before the try block with no null check.
     */
    public Member sure(String name, String phone, String address,String detailAddress,String ug_id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("address", address);
        params.addBodyParameter("detailAddress", detailAddress);
        params.addBodyParameter("ug_id", ug_id);
        Member member = getLoginUser();
        params.addBodyParameter("uid", member.getUid());
        params.addBodyParameter("token", member.getToken());
        Member result = null;
        try {
            result = execute(HttpRequest.HttpMethod.POST, "user_gift/ship_address", params,Member.class);
            if (result != null) {
                getDbUtils().deleteAll(Member.class);
                getDbUtils().save(result);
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
     * Sends the name in the "user" field. The full envelope is returned whatever the status, so
     * the caller can read the server's message; the member is cached only when status is "1" and
     * data is present.
     */
    public ApiResponse<Member> signIn(String username, String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user", username);
        params.addBodyParameter("password", password);

        ApiResponse<Member> result = null;
        try {
            String content = execute(HttpRequest.HttpMethod.POST, "members/signin", params);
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
     * The local member row is deleted once the logout call returns, whatever status the reply
     * carries. If the request throws, deletion is skipped and the member stays cached. A stored
     * member is required for uid and token.
     */
    public StatusResult signOut(){
        StatusResult result = null;
        try {
            Member member = getLoginUser();
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            String content = execute(HttpRequest.HttpMethod.POST,"members/logout",params);
            result = JsonHelper.convert(content,StatusResult.class);
            getDbUtils().deleteAll(Member.class);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Needs no stored member; only the phone is posted, and the reply is parsed as a StatusResult.
     */
    public StatusResult smsVerify(String phone) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);

        StatusResult result = null;
        try {
            String content = execute(HttpRequest.HttpMethod.POST, "members/sms_verify", params);

            result = JsonHelper.convert(content,StatusResult.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs without credentials; lostpassUpdate later posts the same user field together with a
     * code and the new password.
     */
    public ApiResult lostPassword(String user) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user", user);
        ApiResult result = null;
        try {
            String content = execute(HttpRequest.HttpMethod.POST, "members/lostpass", params);
            result = JsonHelper.convert(content,ApiResult.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ApiResult lostpassUpdate(String user, String code, String password) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user",user);
        params.addBodyParameter("code",code);
        params.addBodyParameter("password",password);

        ApiResult result = null;
        try {
            String content = execute(HttpRequest.HttpMethod.POST, "members/lostpass_update", params);
            result = JsonHelper.convert(content,ApiResult.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * On status "1" the new name is written onto the cached member and the row is replaced, so
     * later getLoginUser calls see it without a refetch. Any other status leaves the cache as it
     * is.
     */
    public ApiResult updateNick(String username){
        ApiResult result = null;
        try {
            Member member = getLoginUser();

            RequestParams params = new RequestParams();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("username",username);

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_username", params);
            result = JsonHelper.convert(content,ApiResult.class);
            // Status is compared as the string "1"; any other value, including null, counts as
            // failure.
            if ("1".equals(result.getStatus())) {
                member.setUsername(username);
                getDbUtils().deleteAll(Member.class);
                getDbUtils().save(member);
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
     * Follows the updateNick pattern for gender: the cache changes only on status "1".
     */
    public ApiResult updateGender(String gender){
        ApiResult result = null;
        try {
            RequestParams params = new RequestParams();
            Member member = getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("gender",gender);

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_gender", params);
            result = JsonHelper.convert(content,ApiResult.class);
            if ("1".equals(result.getStatus())) {
                member.setGender(gender);
                getDbUtils().deleteAll(Member.class);
                getDbUtils().save(member);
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
     * On status "1" the cached birth value is replaced; the request carries uid, token and birth.
     */
    public ApiResult updateBirth(String birth) {
        ApiResult result = null;
        try {
            RequestParams params = new RequestParams();
            Member member = getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("birth",birth);

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_gender", params);
            result = JsonHelper.convert(content,ApiResult.class);
            if ("1".equals(result.getStatus())) {
                member.setBirth(birth);
                getDbUtils().deleteAll(Member.class);
                getDbUtils().save(member);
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
     * Sends the old and new password as rawpass and newpass; nothing is changed in the local
     * cache.
     */
    public ApiResult updatePassword(String oldPwd, String newPwd) {
        ApiResult result = null;
        try {
            RequestParams params = new RequestParams();
            Member member = getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("rawpass",oldPwd);
            params.addBodyParameter("newpass",newPwd);

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_password", params);
            result = JsonHelper.convert(content,ApiResult.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the new contact value as new_user with the credentials and changes nothing locally.
     */
    public ApiResult updateVerifySend(String phoneOrEmail) {
        ApiResult result = null;
        try {
            RequestParams params = new RequestParams();
            Member member = getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("new_user",phoneOrEmail);

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_verify_send", params);
            result = JsonHelper.convert(content,ApiResult.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts phone and code with the credentials; the cached member is left unchanged even on
     * success.
     */
    public ApiResult updatePhone(String phone,String code){
        ApiResult result = null;
        try {
            RequestParams params = new RequestParams();
            Member member = getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("code",code);
            params.addBodyParameter("phone",phone);

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_phone", params);
            result = JsonHelper.convert(content,ApiResult.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as updatePhone, with email in place of phone; the cache is not touched.
     */
    public ApiResult updateEmail(String email,String code){
        ApiResult result = null;
        try {
            RequestParams params = new RequestParams();
            Member member = getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());
            params.addBodyParameter("code",code);
            params.addBodyParameter("email",email);

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_email", params);
            result = JsonHelper.convert(content,ApiResult.class);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads the file as the multipart field upload, with a MIME type derived from the path. On
     * status "1" only the avatar from the reply's member is copied onto the cached member, so its
     * uid and token are kept; the reply's data must then be present.
     */
    public ApiResponse<Member> updateAvatar(String filePath){
        ApiResponse<Member> result = null;
        try {
            RequestParams params = new RequestParams();
            Member member = getLoginUser();
            params.addBodyParameter("uid",member.getUid());
            params.addBodyParameter("token",member.getToken());

            params.addBodyParameter("upload",new File(filePath),MimeTypeUtils.getMimeType(filePath));

            String content = execute(HttpRequest.HttpMethod.POST, "members/update_avatar", params);
            result = JsonHelper.convert(content,new TypeReference<ApiResponse<Member>>(){});
            if ("1".equals(result.getStatus())) {
                member.setAvatar(result.getData().getAvatar());
                getDbUtils().deleteAll(Member.class);
                getDbUtils().save(member);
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
     * Adds credentials only when a member is stored, so a signed-out call still posts to
     * profile/detail with no fields. The member is read through a fresh MemberService instead of
     * this instance.
     */
    public ApiResponse<ProfileDetail> detail(){
        RequestParams params = new RequestParams();
        ApiResponse<ProfileDetail> result = null;
        try {
            Member member = new MemberService().getLoginUser();
            if(member!=null){
                params.addBodyParameter("uid",member.getUid());
                params.addBodyParameter("token",member.getToken());
            }
            String content = execute(HttpRequest.HttpMethod.POST,"profile/detail",params);
            result = JsonHelper.convert(content,new TypeReference<ApiResponse<ProfileDetail>>(){});
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
