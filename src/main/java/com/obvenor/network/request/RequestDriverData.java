/*
 * Posts a driver id to get_driver.php and returns the raw Response; GetDriverProfile builds the
 * identical request.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestDriverData {
    @FormUrlEncoded
    @POST("/webservices/get_driver.php")
    void onResponse(@Field("txtb_did") String dId, Callback<Response> responseCallback);
}
