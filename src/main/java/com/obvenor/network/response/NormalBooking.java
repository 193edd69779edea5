/*
 * Gson target for a reply with an int type code, a message, a driver email, a call count, and the
 * count and ids of drivers. The capitalised keys Message and Total_Calls must match the server's
 * JSON exactly. Counts and ids stay strings.
 */
package com.obvenor.network.response;

import com.google.gson.annotations.SerializedName;

public class NormalBooking {

    private int type;

    @SerializedName("Message")
    private String message;

    @SerializedName("driver_email")
    private String driverEmail;

    @SerializedName("Total_Calls")
    private String totalCalls;

    @SerializedName("total_drivers")
    private String totalDrivers;

    @SerializedName("drivers_ids")
    private String driversIds;

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public String getTotalCalls() {
        return totalCalls;
    }

    public String getTotalDrivers() {
        return totalDrivers;
    }

    public String getDriversIds() {
        return driversIds;
    }

    /**
     * Prints type, driver count and ids to standard output, then returns Object's default
     * class-and-hash text rather than these values.
     */
    @Override
    public String toString() {

        System.out.println("normal type:"+type+" total d:"+totalDrivers+" drivers_ids:"+driversIds);
        return super.toString();
    }
}
