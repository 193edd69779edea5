/*
 * Posts passenger id, driver id and reference id to the cancel-boarding endpoint; the callback
 * receives the raw Response, whose body the caller must parse.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CancelBoarding {
    @FormUrlEncoded
    @POST("/webservices/cancel_boarding_by_passenger.php")
    void onResponse(@Field("txtb_pid") String pId, @Field("txtb_did") String dId, @Field
            ("refference_id") String refId, Callback<Response> responseCallback);
}
