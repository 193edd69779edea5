/*
 * Declares one Retrofit call that posts a user's card fields to json.php and has Gson parse the
 * reply into CommonResponse.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateUserCard {

    /**
     * The updateUserCard tag travels in the query string, while the four values go in the form
     * body.
     */
    @FormUrlEncoded
    @POST("/json.php?tag=updateUserCard")
    public void updateCard(@Field("txtb_email") String email,
                           @Field("cardID") String cardID,
                           @Field("txtb_card") String card,
                           @Field("default") String makeDefault,
                           Callback<CommonResponse> res);
}
