/*
 * Gson target for a reply that carries a phone number and code as strings, next to the boolean
 * type flag and message.
 */
package com.obvenor.network.response;

public class ResCodeVerification {

    private boolean type;
    private String message;
    private String phoneNumber;
    private String phoneCode;

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
