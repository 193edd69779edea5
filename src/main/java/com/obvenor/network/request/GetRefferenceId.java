/*
 * Posts the same three fields to the same conversation_list.php path as GetPassengerConversation,
 * so both interfaces build identical requests and return a raw Response.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetRefferenceId {
        @FormUrlEncoded
        @POST("/webservices/conversation_list.php")//txtb_email,page_no,page_rd,
        void getRefferenceId(@Field("txtb_email") String email,@Field("page_no") String pageNo,
                     @Field("page_rd")String pageSize,Callback<Response> callback);
}
