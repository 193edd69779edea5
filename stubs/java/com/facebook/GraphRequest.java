/*
 * Stand-in for the Facebook SDK: GraphRequest. The "me" request answers, on the main looper, the
 * stand-in account below as a JSONObject holding the fields asked for in the "fields" parameter
 * (all of them when none are asked for); with no access token it answers null.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    private static final String ACCOUNT_ID = "100000000000001";
    private static final String ACCOUNT_NAME = "Sam Rider";
    private static final String ACCOUNT_EMAIL = "sam.rider@example.com";
    private static final String ACCOUNT_GENDER = "male";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Unlike the real SDK, which sends the request to the Graph API over the network, this
        // stub builds the answer here from fixed values, before posting, and gives null with no
        // token.
        final JSONObject answer = accessToken == null ? null : answerMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // This stub's GraphResponse carries nothing, whereas a real one holds the JSON
                    // answer and any error.
                    callback.onCompleted(answer, new GraphResponse());
                }
            }
        });
    }

    private JSONObject answerMe() {
        JSONObject account = new JSONObject();
        try {
            account.put("id", ACCOUNT_ID);
            account.put("name", ACCOUNT_NAME);
            account.put("email", ACCOUNT_EMAIL);
            account.put("gender", ACCOUNT_GENDER);
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields == null || fields.trim().length() == 0) {
                return account;
            }
            JSONObject answer = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (account.has(name)) {
                    answer.put(name, account.get(name));
                }
            }
            return answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
