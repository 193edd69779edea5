/*
 * Posts a cash payment with the email, the amount as a string and the ride's reference id to the
 * PaymentByCash tag, and gets a CommonResponse back.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PayViaCash {
    @FormUrlEncoded
    @POST("/json.php?tag=PaymentByCash")
    void onResponse(@Field("txtb_email") String email, @Field("paymentAmount") String amount, @Field
            ("refference_id") String refId, Callback<CommonResponse> callback);
}
