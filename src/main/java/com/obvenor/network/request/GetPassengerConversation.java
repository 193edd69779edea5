/*
 * Requests one page of conversations for an email from conversation_list.php: page_no selects the
 * page, and page_rd carries the pageSize argument, both as strings.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetPassengerConversation {
    @FormUrlEncoded
    @POST("/webservices/conversation_list.php")//txtb_email,page_no,page_rd,
    void request(@Field("txtb_email") String email, @Field("page_no") String pageNo,
                 @Field("page_rd") String pageSize, Callback<Response> callback);
}
