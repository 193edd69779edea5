/*
 * Stand-in for the Facebook SDK: FacebookException, the error a FacebookCallback may get. The
 * stand-in sign-in never fails, so none is thrown.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
