/*
 * Two form posts share this interface: onLogin sends an email-based login to the login tag, and
 * onRegister sends profile fields to the pass_register tag. Both send regId, device_type and
 * platform, and both report a CommonResponse.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FBLoginRequest {
    @FormUrlEncoded
    @POST("/json.php?tag=login")
    void onLogin(@Field("tag_type") String tag, @Field("login") String login, @Field
            ("txtb_email") String email, @Field("regId") String regId, @Field("device_type") String deviceType, @Field
            ("platform") String platForm, Callback<CommonResponse> responseCallback);

    /**
     * Unlike RegisterUser, this sends file as a plain form string, not as a multipart file upload.
     */
    @FormUrlEncoded
    @POST("/json.php?tag=pass_register")
    void onRegister(@Field("login") String login, @Field("txtb_email") String email, @Field("txtb_name")
    String name, @Field("txtb_contactno") String phone, @Field("txtb_gender") String gender, @Field("file")
    String file, @Field("regId") String regId, @Field("device_type") String deviceType, @Field("platform") String platForm,
                    Callback<CommonResponse> callback);
}
