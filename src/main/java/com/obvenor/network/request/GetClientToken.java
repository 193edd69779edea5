/*
 * Requests a client token for an email from the getClientToken tag; the reply is converted into a
 * ClientToken for the callback.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.ClientToken;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetClientToken {
    @FormUrlEncoded
    @POST("/json.php?tag=getClientToken")
    void getToken(@Field("txtb_email") String email,
                  Callback<ClientToken> callback);
}
