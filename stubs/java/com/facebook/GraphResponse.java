/*
 * Stand-in for the Facebook SDK: GraphResponse, handed to a GraphRequest callback with the answer.
 */
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
