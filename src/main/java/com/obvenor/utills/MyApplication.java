package com.obvenor.utills;

import android.app.Application;

import com.obvenor.cabstartuppassengerp.UrlResquest;

import retrofit.RestAdapter;

/**
 * Application object; holds the one RestAdapter every screen uses to talk to the backend.
 */
public class MyApplication extends Application {
    private RestAdapter restAdapter;

    /**
     * Built on first use. The endpoint is SERVER_URL1, which has no trailing slash, so the
     * request paths starting with "/" join it without a double slash.
     */
    public synchronized RestAdapter getRestAdapter() {
        if (restAdapter == null) {
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(UrlResquest.SERVER_URL1)
                    .build();
        }
        return restAdapter;
    }
}
