/*
 * Declares Retrofit calls that post a chat message to send_chat.php, as text or as a file. Each
 * call returns at once and hands the raw HTTP response to its callback.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RequestSendMessage {

    @Multipart
    @POST("/webservices/send_chat.php")
    void requestForMsg(@Part("txtb_sid") TypedString txtb_sid,
                       @Part("txtb_rid") TypedString txtb_rid,
                       @Part("chat_type") TypedString chat_type,
                       @Part("txtb_msg") TypedString txtb_msg,
                       Callback<Response> cb);

    /**
     * Takes the same parts as requestForMsg, but txtb_msg is a file body, so the file's contents
     * are uploaded in that part instead of a string.
     */
    @Multipart
    @POST("/webservices/send_chat.php")
    void requestForVoiceMsg(@Part("txtb_sid") TypedString txtb_sid,
                       @Part("txtb_rid") TypedString txtb_rid,
                       @Part("chat_type") TypedString chat_type,
                       @Part("txtb_msg") TypedFile txtb_msg,
                       Callback<Response> cb);
}
