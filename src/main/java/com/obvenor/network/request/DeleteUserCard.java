/*
 * Posts the user's email and a card id to the deleteUserCards tag; the result arrives converted
 * into a CommonResponse.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface DeleteUserCard {
    @FormUrlEncoded
    @POST("/json.php?tag=deleteUserCards")
    void deleteCard(@Field("txtb_email") String email,@Field("cardID")String cardID,Callback<CommonResponse>callback);
}
