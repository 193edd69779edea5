/*
 * Issues a GET to /search on the RestAdapter's endpoint; each argument, from client_id and
 * client_secret to v, intent, locale, ll and query, becomes a URL query parameter.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetFourSqrData {
    @GET("/search")
    void getList(@Query("client_id") String clientId,@Query("client_secret")String clientSecret,@Query("v")String version,
                 @Query("intent")String intent,@Query("locale")String locale,@Query("ll")String latlog,@Query("query")String query, Callback<Response> callback);
}
