package com.obvenor.network.request;

import com.obvenor.network.response.ResCodeVerification;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Asks the server to send a code to the given phone number.
 */
public interface PhoneVerification {
    @FormUrlEncoded
    @POST("/json.php?tag=sendPhoneCode")
    void verify(@Field("phoneNumber") String phoneNumber, Callback<ResCodeVerification> callback);
}
