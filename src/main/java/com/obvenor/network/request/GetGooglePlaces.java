/*
 * GET to /json with sensor, radius, location and key as query parameters; the boolean sensor is
 * written into the URL as true or false.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetGooglePlaces {
    @GET("/json")
    void getList(@Query("sensor") boolean sensor,@Query("radius")String radius,@Query("location")String location,@Query("key")String key,Callback<Response> callback);
}
