/*
 * Posts an email, the origins and origine values, a vehicle type and a circle value to
 * near_by_drivers.php, and converts the reply into DriversOnly. Unlike GetDistance, it sends no
 * destinations or addresses.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.DriversOnly;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDrivers {
    @FormUrlEncoded
    @POST("/webservices/near_by_drivers.php")
    void getDistance(@Field("txtb_email") String email,@Field("origins")String origins,@Field("origine")String origine,

           @Field("txtb_vehType")String vehilType,@Field("circle")String circle,Callback<DriversOnly> callback);

}
