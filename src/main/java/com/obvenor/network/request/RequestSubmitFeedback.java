/*
 * Declares one Retrofit call that posts a rating as URL-encoded form fields to
 * response_feedback.php and hands the raw HTTP response to the callback.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestSubmitFeedback {

    /**
     * Field keys keep the server's spelling, such as refference_id; every value is sent as text,
     * including the stars and status.
     */
    @FormUrlEncoded
    @POST("/webservices/response_feedback.php")
    void request(@Field("refference_id") String referenceId,
                 @Field("txtb_pid") String pid,
                 @Field("txtb_did") String did,
                 @Field("txtb_comments") String comments,
                 @Field("txtb_stars") String stars,
                 @Field("txtb_issuccessfull") String status,
                 @Field("txtb_ratedby") String ratedby,
                 Callback<Response> cb);
}
