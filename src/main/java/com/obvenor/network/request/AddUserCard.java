/*
 * Posts an email, a card string and a default flag as form fields to the AddUserCard tag; the void
 * return with a Callback makes Retrofit run it asynchronously and deliver a CommonResponse.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AddUserCard {
    @FormUrlEncoded
    @POST("/json.php?tag=AddUserCard")
    void addCardRequest(@Field("txtb_email") String email, @Field("txtb_card") String card,
            @Field("default") String status,
            Callback<CommonResponse> callback);
}
