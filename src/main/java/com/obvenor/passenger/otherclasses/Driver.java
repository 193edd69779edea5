/*
 * Read-only driver record filled by Gson, where each @SerializedName maps a server JSON key onto a
 * private field. There are no setters, so every value comes from deserialization, and the getters
 * return the fields unchanged. A key absent from the JSON leaves its field at the Java default:
 * null for strings and 0 for numbers.
 */
package com.obvenor.passenger.otherclasses;

import com.google.gson.annotations.SerializedName;

public class Driver {
    @SerializedName("txtb_id")
    private String id;
    @SerializedName("txtb_name")
    private String name;
    @SerializedName("txtb_email")
    private String mail;
    /**
     * Latitude and longitude are doubles, so a record without these keys reports 0.0 rather than
     * null.
     */
    @SerializedName("txtb_latit")
    private double lat;
    @SerializedName("txtb_longi")
    private double lng;
    @SerializedName("txtb_contactno")
    private String contact;
    @SerializedName("txtb_image")
    private String image;
    @SerializedName("txtb_vehType")
    private String type;
    @SerializedName("txtb_vehModel")
    private String model;
    @SerializedName("txtb_vehYear")
    private String year;
    @SerializedName("txtb_vehRegNo")
    private String regNo;
    @SerializedName("air_distence")
    private String airDistance;
    @SerializedName("travel_time")
    private String travelTime;
    @SerializedName("vehical")
    private String vehicle;
    @SerializedName("txtb_address")
    private String address;
    /**
     * rating and ratingCount have no annotation, so Gson matches them to the JSON keys "rating"
     * and "ratingCount" exactly as spelled.
     */
    private float rating;
    private int ratingCount;
    @SerializedName("services")
    private String services;
    @SerializedName("languages")
    private String languages;

    /**
     * Only getters are defined, so code that needs different values has to build or parse a new
     * instance.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getContact() {
        return contact;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public String getYear() {
        return year;
    }

    public String getRegNo() {
        return regNo;
    }

    public String getAirDistance() {
        return airDistance;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getAddress() {
        return address;
    }

    public String getServices() {
        return services;
    }

    public String getLanguages() {
        return languages;
    }

    public float getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }
}
