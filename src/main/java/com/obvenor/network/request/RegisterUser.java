/*
 * Registers a passenger through two multipart posts to the pass_register tag: request includes a
 * profile image as a file part, and signUpRequestNoImage omits it. Each text value is wrapped in a
 * TypedString, which Retrofit writes as its own text part, and the server reply is converted into
 * a CommonResponse.
 */
package com.obvenor.network.request;

import com.obvenor.network.response.CommonResponse;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RegisterUser {
    @Multipart
    @POST("/json.php?tag=pass_register")
    void request(@Part("login") TypedString login, @Part("txtb_name") TypedString name, @Part
    ("txtb_password") TypedString password,
                        @Part("txtb_email") TypedString email, @Part("txtb_gender") TypedString gender,
                        @Part("txtb_disability") TypedString disability, @Part("regId") TypedString registerId, @Part
                                ("platform") TypedString platform,

                        @Part("login") TypedString normal, @Part("file") TypedFile profileImage,
                        Callback<CommonResponse> responseCallback);

    /**
     * Has the same text parts in the same order as request but no file part, for sign-ups made
     * without choosing a picture.
     */
    @Multipart
    @POST("/json.php?tag=pass_register")
    void signUpRequestNoImage(@Part("login") TypedString login, @Part("txtb_name") TypedString name,
                              @Part
                                      ("txtb_password") TypedString password,
                        @Part("txtb_email") TypedString email, @Part("txtb_gender") TypedString gender,
                        @Part("txtb_disability") TypedString disability, @Part("regId") TypedString registerId, @Part
                                ("platform") TypedString platform,

                        @Part("login") TypedString normal, Callback<CommonResponse>
            responseCallback);
}
