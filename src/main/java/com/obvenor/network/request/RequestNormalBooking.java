/*
 * Books a driver by posting email, driver id, reference id, booking type and a free-text note to
 * call_driver_booking.php, and converts the reply into NormalBooking. The call_type argument is
 * sent as booking_type.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.NormalBooking;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RequestNormalBooking {
    @FormUrlEncoded
    @POST("/webservices/call_driver_booking.php")
    void booking(@Field("txtb_email") String email, @Field("txtb_did") String did, @Field("refference_id") String
                         refId, @Field("booking_type") String call_type, @Field("txtb_note")String note,
                 Callback<NormalBooking> responseCallback);
}
