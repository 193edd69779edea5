package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Posts card data to the AddUserCard tag; the reply is read as CommonResponse.
 */
public interface RequestSendCard{
    @FormUrlEncoded
    @POST("/json.php?tag=AddUserCard")
    void sendCard(@Field("txtb_email") String email, @Field("txtb_card") String card, @Field("default")String
            default_,Callback<CommonResponse> responseCallback);
}
