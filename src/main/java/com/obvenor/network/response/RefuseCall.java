/*
 * Gson target with the same fields and key mapping as NormalBooking: an int type code, a message,
 * a driver email, and counts and ids kept as strings.
 */
package com.obvenor.network.response;

import com.google.gson.annotations.SerializedName;

public class RefuseCall {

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
     * Uses the same "normal type" log label as NormalBooking, prints to standard output, then
     * returns Object's default class-and-hash text.
     */
    @Override
    public String toString() {

        System.out.println("normal type:"+type+" total d:"+totalDrivers+" drivers_ids:"+driversIds);
        return super.toString();
    }
}
