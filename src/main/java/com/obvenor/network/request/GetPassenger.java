/*
 * Posts a passenger id to get_passenger.php and receives the reply converted into Passenger;
 * IPassengerProfile calls the same path but keeps the raw Response.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.Passenger;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetPassenger {
    @FormUrlEncoded
    @POST("/webservices/get_passenger.php")
    void getPassenger(@Field("txtb_pid") String passId,Callback<Passenger> callback);
}
