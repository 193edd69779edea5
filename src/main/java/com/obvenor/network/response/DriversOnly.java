/*
 * Gson target for a reply that lists drivers: total_drivers stays a string count, and all_drivers
 * is parsed into Driver objects.
 */
package com.obvenor.network.response;

import com.obvenor.passenger.otherclasses.Driver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriversOnly {

    @SerializedName("total_drivers")
    private String total;

    @SerializedName("all_drivers")
    private List<Driver> data;

    public String getTotal() {
        return total;
    }

    public List<Driver> getData() {
        return data;
    }
}
