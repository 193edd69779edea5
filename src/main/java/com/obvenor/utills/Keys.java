/*
 * String keys for the default SharedPreferences that remember the last trip's driver details and
 * which stage of a trip to resume; Utils.boardingCompleted writes four of these flags.
 */
package com.obvenor.utills;

public class Keys {
    public static final String DriverID = "lastTrip_DriverID";
    public static final String DriverName = "lastTrip_DriverName";
    public static final String DriverImage = "lastTrip_DriverImage";
    public static final String DriverContactNo = "lastTrip_DriverContactNo";
    public static final String DriverEmail = "lastTrip_DriverEmail";
    /**
     * Boolean stage flags. boardingCompleted sets boarding and START_TRIP to false and end-of-ride
     * and RESUME_START_TRIP to true in one commit.
     */
    public static final String RESUME_LAST_TRIP_BOARDING = "resume_last_trip_boarding";
    public static final String RESUME_LAST_TRIP_END_OF_RIDE = "resume_last_trip_end_of_ride";
    public static final String RESUME_START_TRIP = "resume_start_trip";
    public static final String RESUME_LAST_TRIP_REFFERENCE_ID = "resume_last_trip_refference_id";// reference id of current trip
    public static final String RESUME_LAST_TRIP_DRIVER_EMAIL = "resume_last_trip_driver_email";// email of driver
    public static final String RESUME_LAST_TRIP_PASSENGER_EMAIL = "resume_last_trip_passenger_email";// email of user
    public static final String RESUME_LAST_TRIP_CALL_TYPE = "resume_last_trip_call_type";
    public static final String START_TRIP = "start_trip";
    public static final String ReferenceId = "reference_id";

}
