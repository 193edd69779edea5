/*
 * Posts an email, the origins and origine values, the destinations and destinatione values, start
 * and end addresses, a circle value and a vehicle type to get_distence_and_drivers.php. The raw
 * Response is handed back unparsed.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDistance {

    @FormUrlEncoded
    @POST("/webservices/get_distence_and_drivers.php")
    void getDistance(@Field("txtb_email") String email,@Field("origins")String origins,@Field("origine")String origine,@Field("destinations")
    String destinations,@Field("destinatione")String destinatione,@Field("start_address")String start_address,@Field("end_address")
                    String end_address,@Field("circle")String circle,@Field("txtb_vehType")String vehilType,Callback<Response> callback);
}
