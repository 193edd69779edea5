/*
 * Posts passenger, driver and reference ids to start_boarding_by_passenger.php; it shares those
 * three fields and the raw Response with CancelBoarding and EndBoarding.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestBoarding {
    @FormUrlEncoded
    @POST("/webservices/start_boarding_by_passenger.php")
    void onResponse(@Field("txtb_pid") String pId,@Field("txtb_did")String dId,@Field("refference_id")
    String refId, Callback<Response> responseCallback);
}
