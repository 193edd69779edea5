/*
 * Fetches the cards stored for an email from the getUserCards tag; Retrofit converts the reply
 * into a CardList before the callback runs.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CardList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetCardList {
    @FormUrlEncoded
    @POST("/json.php?tag=getUserCards")
    void getList(@Field("txtb_email") String email,
                 Callback<CardList> callback);
}
