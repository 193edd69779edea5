/*
 * Posts a driver id to get_driver.php and hands the raw Response to the callback;
 * RequestDriverData builds the same request.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDriverProfile {
    @FormUrlEncoded
    @POST("/webservices/get_driver.php")
    void request(@Field("txtb_did")String did,Callback<Response> callback);
}
