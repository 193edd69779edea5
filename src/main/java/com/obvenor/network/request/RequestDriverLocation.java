/*
 * Posts to get_driver.php like RequestDriverData, but adds a jr_loc field carrying the loc string;
 * the raw Response comes back.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestDriverLocation {
    @FormUrlEncoded
    @POST("/webservices/get_driver.php")
    void onResponse(@Field("txtb_did") String dId,@Field("jr_loc")String loc, Callback<Response> responseCallback);
}
