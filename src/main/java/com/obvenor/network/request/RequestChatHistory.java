/*
 * Holds two chat calls: request pages through chat_history.php for an email and a conver_ids
 * value, and requestGetChat fetches one chat by chat_id from get_chat.php. Both return raw
 * Responses.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestChatHistory {
    @FormUrlEncoded
    @POST("/webservices/chat_history.php")
    void request(@Field("txtb_email")String email,@Field("page_no")String pageNo,@Field("page_rd")
    String pageRd,@Field("conver_ids")String ref_id,Callback<Response> callback);

    @FormUrlEncoded
    @POST("/webservices/get_chat.php")
    void requestGetChat( @Field("chat_id")String chatId,Callback<Response> callback);
}
