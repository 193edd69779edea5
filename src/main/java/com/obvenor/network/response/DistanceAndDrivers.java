/*
 * Gson target for a trip reply that maps snake_case keys, including the spelling air_distence,
 * onto fields for a reference id, road and air distances, price, addresses, start and end points,
 * travel time and drivers. Every value except all_drivers stays a string, so callers must parse
 * numbers and coordinates themselves. all_drivers is parsed into a list of Driver objects. Only
 * did and total have setters, so they are the fields a caller can fill or overwrite after parsing.
 */
package com.obvenor.network.response;

import com.obvenor.passenger.otherclasses.Driver;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistanceAndDrivers {

    private String did;

    public DistanceAndDrivers() {
    }

    /**
     * Replaces the value Gson read from total_drivers.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    @SerializedName("refference_id")
   private String refID;
   @SerializedName("road_distance")
   private String roadDistance;
   @SerializedName("price")
   private String price;
   @SerializedName("end_points")
   private String endPoints;
   @SerializedName("start_address")
   private String startAddress;
   @SerializedName("end_address")
   private String endAddress;
   @SerializedName("air_distence")
   private String airDistance;
   @SerializedName("drivers_ids")
   private String driverIDS;
   @SerializedName("travel_time")
   private String travelTime;
   @SerializedName("start_points")
   private String startPoints;
   @SerializedName("total_drivers")
   private String total;
   @SerializedName("all_drivers")
   private List<Driver> data;


    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getRefID() {
        return refID;
    }

    public String getRoadDistance() {
        return roadDistance;
    }

    public String getPrice() {
        return price;
    }

    public String getEndPoints() {
        return endPoints;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getAirDistance() {
        return airDistance;
    }

    /**
     * Prints the raw id string to standard output on every call before returning it.
     */
    public String getDriverIDS() {

        System.out.println("distance dids:"+driverIDS);
        return driverIDS;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public String getStartPoints() {
        return startPoints;
    }

    public String getTotal() {
        return total;
    }

    public List<Driver> getData() {
        return data;
    }
}
