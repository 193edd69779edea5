/*
 * Stand-in for the Facebook SDK: AccessToken, the token of the signed-in stand-in account, and
 * the current one (null when signed out).
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    // Made by the stand-in LoginManager when it signs in.
    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    // Set by the stand-in LoginManager on sign-in and cleared on log-out.
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
