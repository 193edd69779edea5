/*
 * Reads an int type code as a flag: isType is true only when type is 1, so 0 or a missing key
 * gives false.
 */
package com.obvenor.network.response;

public class ResponseWithInt {

    private int type;
    private String message;

    public boolean isType() {
        return type == 1;
    }

    public String getMessage() {
        return message;
    }
}
