/*
 * Updates the user's profile through multipart posts to the update_user_info tag, with or without
 * an image. Both methods send email, name, contact number, disability and password as text parts
 * and hand back the raw Response.
 */
package com.obvenor.network.request;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface RequestEditProfile {

    /**
     * The file part carries the new image as a TypedFile, sent as binary with its own MIME type
     * beside the text parts.
     */
    @Multipart
    @POST("/json.php?tag=update_user_info")// txtb_email,txtb_name,txtb_contactn
    // o,txtb_disability,txtb_password,file
    void request(@Part("txtb_email") TypedString email,@Part("txtb_name") TypedString name,@Part
    ("txtb_contactno") TypedString conatctNo,@Part
            ("txtb_disability") TypedString disability,
                 @Part("txtb_password") TypedString paasWord, @Part("file") TypedFile file,
                 Callback<Response> callback);

    /**
     * Has the same five text parts as request but no file part, for edits made without choosing an
     * image.
     */
    @Multipart
    @POST("/json.php?tag=update_user_info")// txtb_email,txtb_name,txtb_contactn
    // o,txtb_disability,txtb_password
    void saveProfileWithoutImage(@Part("txtb_email") TypedString email,@Part("txtb_name") TypedString name,@Part
            ("txtb_contactno") TypedString conatctNo,@Part
                  ("txtb_disability") TypedString disability,
                  @Part("txtb_password") TypedString paasWord,
                  Callback<Response> callback);
}
