/*
 * Same /search GET as GetFourSqrData but without locale or query; every argument becomes a URL
 * query parameter, and the raw Response comes back.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetFourSqrVenues {
    @GET("/search")
    void getList(@Query("intent") String intent,@Query("client_id") String clientId,@Query("client_secret")String clientSecret,@Query("v")String version,
                 @Query("ll")String latlog, Callback<Response> callback);
}
