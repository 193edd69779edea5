/*
 * Posts a card id, a paymentNonce value, the email, the amount and the reference id to the
 * PaymentByNounce tag, returning a CommonResponse. All values are strings, so the amount reaches
 * the server exactly as the caller formatted it.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PaymentByNounce {
    @FormUrlEncoded
    @POST("/json.php?tag=PaymentByNounce")
    void requestPayByNounce(@Field("cardID") String cardId, @Field("paymentNonce") String nounce,
                            @Field("txtb_email") String email, @Field("paymentAmount") String amount,
                            @Field
                                    ("refference_id") String refId,
                            Callback<CommonResponse> callback);
}
