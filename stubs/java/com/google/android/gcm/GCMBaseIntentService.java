/*
 * Stand-in for the legacy GCM client library: GCMBaseIntentService, the IntentService the app's
 * GCMIntentService extends. onHandleIntent turns the GCM intents into callbacks:
 * "com.google.android.c2dm.intent.REGISTRATION" with extra "registration_id" goes to
 * onRegistered, and "com.google.android.c2dm.intent.RECEIVE", whose extras are the message
 * fields, goes to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + join(senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** The stand-in never retries on its own; true would ask for a retry. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** Public so that a test or run can hand an intent to a created service directly. */
    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            GCMRegistrar.storeRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }

    private static String join(String[] values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }
}
