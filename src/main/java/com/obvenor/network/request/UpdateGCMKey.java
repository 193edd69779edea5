/*
 * Declares one Retrofit call that sends an email and a push registration id to update_regid.php;
 * the reply is parsed into ResponseWithInt.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.ResponseWithInt;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateGCMKey {

    @FormUrlEncoded
    @POST("/webservices/update_regid.php")
    void onResponse(@Field("txtb_email") String email,
                    @Field("regId") String gcmRegId,
                    Callback<ResponseWithInt> cb);
}
