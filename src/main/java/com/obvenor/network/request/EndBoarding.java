/*
 * Posts passenger, driver and reference ids to the end-boarding endpoint and returns the raw
 * Response, so the caller parses the body.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface EndBoarding {
    @FormUrlEncoded
    @POST("/webservices/end_boarding_by_passenger.php")
    void onResponse(@Field("txtb_pid") String pId,@Field("txtb_did")String dId,@Field("refference_id")
    String refId, Callback<Response> responseCallback);
}
