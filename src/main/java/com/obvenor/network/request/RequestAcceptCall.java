/*
 * Posts passenger id, driver id, reference id and Call_Type to
 * passenger_response_to_driver_call_accept.php to accept a driver's call, and returns the raw
 * Response.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestAcceptCall {
    @FormUrlEncoded
    @POST("/webservices/passenger_response_to_driver_call_accept.php")
    void onResponse(@Field("txtb_pid") String pId, @Field("txtb_did") String dId, @Field
            ("refference_id") String refId,@Field
            ("Call_Type")String type, Callback<Response> responseCallback);
}
