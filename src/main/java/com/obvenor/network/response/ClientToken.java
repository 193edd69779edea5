/*
 * Gson target for a reply that carries a client token string next to the boolean type flag and
 * message.
 */
package com.obvenor.network.response;

public class ClientToken {

    private boolean type;
    private String message;
    private String clientToken;

    public boolean isType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getClientToken() {
        return clientToken;
    }
}
