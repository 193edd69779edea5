/*
 * Posts email, driver id and reference id to passenger_refuse_driver_call.php and gets a
 * RefuseCall back; unlike RequestRejectCall, it sends no Call_Type.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.RefuseCall;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestRefuseCall {
    @FormUrlEncoded
    @POST("/webservices/passenger_refuse_driver_call.php")
    void onResponse(@Field("txtb_email") String email, @Field("txtb_did") String dId,  @Field("refference_id")String refId,Callback<RefuseCall> responseCallback);
}
