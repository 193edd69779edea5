/*
 * Holds app-wide static constants: the server base address, small fixed lists of vehicle
 * attributes, and endpoint addresses built by appending a script path or a tag query to that base.
 */
package com.obvenor.utills;

public class Data {
    public static String URL_SERVER = "https://www.cabservice.example/cabstartuppassengerp/";

    public static String[] brands = {"Honda", "Toyota"};
    public static String[] models = {"86", "88"};
    public static String[] types = {"4X4", "11X11"};
    public static String[] manufactures = {"Honda", "Toyota"};

    /**
     * These concatenations run once, in declaration order, when the class initializes, so
     * reassigning URL_SERVER afterwards does not change any derived address.
     */
    public static String URL_UPLOAD = URL_SERVER + "json.php?tag=uploadTaxiFiles";
    public static String URL_REGISTER = URL_SERVER + "json.php?tag=driver_register";
    public static String URL_FORGOT_PASSWORD = URL_SERVER + "json.php?tag=forgotPassword";
    public static String URL_PAYMENT_HISTORY = URL_SERVER + "json.php?tag=userPaymentHistory";
    public static final String CONVERSATION_LIST_URL = URL_SERVER + "webservices/conversation_list.php";
    public static final String GET_PASSENGER = URL_SERVER + "webservices/get_passenger.php";
    public static final String GET_PASSENGER_JOURNEY_HISTORY = URL_SERVER + "webservices/journey_history.php";

}
