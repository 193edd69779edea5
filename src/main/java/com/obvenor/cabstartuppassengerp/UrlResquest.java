/*
 * Holds the backend address and the request paths the app appends to it, grouped by feature. Both
 * base constants read the same system property once, when the class is initialized, so a value set
 * later is not seen. Most paths are relative: either a json.php call picked by its tag query
 * value, or a script under webservices.
 */
package com.obvenor.cabstartuppassengerp;

/**
 * The backend's base URL is read from the system property backend.url, defaulting to the one given.
 * Paths starting with "/" are meant to be joined with SERVER_URL1, which has no trailing slash;
 * joining them with SERVER_URL gives a double slash.
 */
public class UrlResquest {

	/**
	 * Same base as SERVER_URL1 with one slash added, so the two differ only in that trailing
	 * slash.
	 */
	public static final String SERVER_URL = System.getProperty("backend.url", "https://rides.example/demo-admin") + "/";

	public static final String SERVER_URL1 = System.getProperty("backend.url", "https://rides.example/demo-admin");

	//====================== Passenger Queries ==========================
	public static final String URL_PASSENGER_REGISTER = "/json.php?tag=pass_register";
	public static final String URL_PASSENGER_LOGIN = "/json.php?tag=login";
	public static final String URL_FORGOT_PASSWORD = "/json.php?tag=forgotPassword";
	public static final String URL_PHONE_VERIFICAITON = "/json.php?tag=sendPhoneCode";
	public static final String URL_UPDATE_PASSENGER_INFO = "/json.php?tag=update_user_info";

	//====================== Chat and GCM Queries =========================
	public static final String UPDATE_GCM_KEY = "/webservices/update_regid.php";
	/**
	 * Chat paths carry no query string; any parameters must come from the caller.
	 */
	public static final String GET_CHAT = "/webservices/get_chat.php";
	public static final String SEND_CHAT = "/webservices/send_chat.php";
	public static final String RECEIVE_CHAT_HISTORY = "/webservices/chat_history.php";
	public static final String CONVERSATION_LIST_URL = "/webservices/conversation_list.php";

	//====================== Passenger Journey Queries =========================
	public static final String LOG_OUT = "/json.php?tag=logout";
	public static final String GET_DISTANCE = "/webservices/get_distence_and_drivers.php";
	/**
	 * Unlike the other paths, this one already starts with SERVER_URL1, so it holds a full
	 * address.
	 */
	public static final String GET_PASSENGER_JOURNEY_HISTORY = SERVER_URL1 + "/webservices/journey_history.php";
	public static final String GIVE_FEEDBACK = "/webservices/response_feedback.php";
	public static final String PAY_VIA_CASH = "/json.php?tag=PaymentByCash";
	
	//====================== Passenger Booking Calling Queries ========================

	public static final String GET_DRIVERS_ONLY = "/webservices/near_by_drivers.php";
	public static final String GET_DRIVER_DATA = "/webservices/get_driver.php";
	public static final String GET_PASSENGER = "/webservices/get_passenger.php";
	public static final String NORMAL_BOOKING = "/webservices/call_driver_booking.php";
	public static final String REQUEST_REFUSE_CALL = "/webservices/passenger_refuse_driver_call.php";
	public static final String REQUEST_ACCEPT_CALL = "/webservices/passenger_response_to_driver_call_accept.php";
	public static final String REQUEST_REJECT_CALL = "/webservices/passenger_response_to_driver_call_reject.php";
	public static final String START_BOARDING = "/webservices/start_boarding_by_passenger.php";
	/**
	 * PAY_VIA_CREDIT_CARD below holds this same path, so both names point to one script.
	 */
	public static final String END_BOARDING = "/webservices/end_boarding_by_passenger.php";
	public static final String CANCEL_BOARDING = "/webservices/cancel_boarding_by_passenger.php";
	
	//====================== Passenger Payments Queries ========================
	public static final String PAY_VIA_CREDIT_CARD = "/webservices/end_boarding_by_passenger.php";
	public static final String URL_CLIENT_TOKEN = "/json.php?tag=getClientToken";
	/**
	 * Holds the same tag as URL_CLIENT_TOKEN, so both constants are the identical path.
	 */
	public static final String URL_ADD_CARD = "/json.php?tag=getClientToken";
	public static final String URL_PAY_BY_NOUNCE = "/json.php?tag=PaymentByNounce";
	public static final String URL_CARDS_LIST = "/json.php?tag=getUserCards";
	public static final String URL_ADD_USER_CARD = "/json.php?tag=AddUserCard";
	public static final String URL_DELETE_CARD = "/json.php?tag=deleteUserCards";
	public static final String URL_UPDATE_CARDS = "/json.php?tag=updateUserCard";
	/**
	 * Its verifyPhoneCode tag is the counterpart of the sendPhoneCode tag in
	 * URL_PHONE_VERIFICAITON.
	 */
	public static final String URL_CODE_VERIFICATION = "/json.php?tag=verifyPhoneCode";
	
}
