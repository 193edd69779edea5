/*
 * Posts the passenger's email, driver id, reference id and Call_Type to
 * passenger_response_to_driver_call_reject.php and returns the raw Response; RequestAcceptCall
 * identifies the passenger by txtb_pid instead.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestRejectCall {
    @FormUrlEncoded
    @POST("/webservices/passenger_response_to_driver_call_reject.php")
    void onResponse(@Field("txtb_email") String email, @Field("txtb_did") String dId,  @Field("refference_id")String refId,
                    @Field("Call_Type")String call_type,Callback<Response> responseCallback);
}
