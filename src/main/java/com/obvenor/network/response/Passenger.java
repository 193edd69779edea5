package com.obvenor.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target of the get_passenger reply; the keys are the ones PassengerProfile reads from the
 * same reply. The picture url arrives under "fbid".
 */
public class Passenger {
    @SerializedName("txtb_id")
    private String userID;
    @SerializedName("txtb_name")
    private String name;
    @SerializedName("txtb_email")
    private String mail;
    @SerializedName("fbid")
    private String fBId;
    /**
     * No annotation, so Gson matches the key "rating" exactly (as for Driver); 0 when absent.
     */
    private float rating;

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public String getfBId() {
        return fBId;
    }

    public float getRating() {
        return rating;
    }
}
