/*
 * Posts a passenger id to get_passenger.php and returns the raw Response, leaving the parsing to
 * the caller, unlike GetPassenger's typed result.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface IPassengerProfile {
    @FormUrlEncoded
    @POST("/webservices/get_passenger.php")
    void request( @Field("txtb_pid")String pId,Callback<Response> callback);
}
