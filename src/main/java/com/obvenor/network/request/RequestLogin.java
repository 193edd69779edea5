/*
 * Posts an email-and-password login to the same login tag as FBLoginRequest.onLogin; the push key
 * goes out as regId, the platForm argument goes out as device_type, and a CommonResponse comes
 * back.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLogin {
    @FormUrlEncoded
    @POST("/json.php?tag=login")
    void login(@Field("tag_type") String tagType, @Field("login") String login, @Field("txtb_email") String email, @Field
            ("txtb_password") String password, @Field("regId")String pushKey,@Field("device_type")String platForm, Callback<CommonResponse> responseCallback);
}
