/*
 * Posts the email under the key email, not txtb_email as most other calls here use, to the logout
 * tag, and returns a CommonResponse.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestLogOut {
    @FormUrlEncoded
    @POST("/json.php?tag=logout")
    void logOut(@Field("email") String email, Callback<CommonResponse> responseCallback);
}
