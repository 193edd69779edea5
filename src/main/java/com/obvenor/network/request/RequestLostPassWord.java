/*
 * Posts an email and a user type string to the forgotPassword tag and returns a CommonResponse.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLostPassWord {
    @FormUrlEncoded
    @POST("/json.php?tag=forgotPassword")
    void lost(@Field("email") String email,@Field("userType") String userType, Callback<CommonResponse> callback);
}
