package com.obvenor.network.request;

import com.obvenor.network.response.ResCodeVerification;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The parameter named email is sent as phoneNumber.
 */
public interface PhoneVerification {
    @FormUrlEncoded
    @POST("/json.php?tag=sendPhoneCode")
    void verify(@Field("phoneNumber") String email, Callback<ResCodeVerification> callback);
}
