/*
 * Sends a phone number together with the code the user entered to the verifyPhoneCode tag, and
 * reports the resulting CommonResponse through the callback.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CodeVerification {

    @FormUrlEncoded
    @POST("/json.php?tag=verifyPhoneCode")
    void verify(@Field("phoneNumber") String phoneNumber,@Field("phoneCode")
                String phoneCode,Callback<CommonResponse> callback);
}
