/*
 * Gets a GCM registration token from InstanceID for the app's sender id, sends it to the account
 * backend, and subscribes it to each topic in TOPICS. The outcome is recorded in the default
 * SharedPreferences under pref_sent_token_to_server and announced by a local
 * "registrationComplete" broadcast. Server registration reports back through a callback, so that
 * flag and broadcast can arrive after onHandleIntent has returned. A thrown exception instead sets
 * the flag false and broadcasts at once.
 */
package com.jalvalix.stackandroidapp.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.jalvalix.model.ApiError;
import com.jalvalix.model.Callback;
import com.jalvalix.stackandroidapp.AccountService;
import com.jalvalix.stackandroidapp.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    // Topics stack app should subscribe to
    private static final String[] TOPICS = { "global" };

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is acceptable here because IntentService runs
            // onHandleIntent on a worker thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);

            sendTokenToServer(token);
            // Topic subscription starts right after the registration request is issued, without
            // waiting for its callback.
            subscribeToTopics(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putBoolean("pref_sent_token_to_server", false).apply();
            sendRegistrationBroadcast();
        }
    }

    private void sendRegistrationBroadcast() {
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendTokenToServer(String token) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        AccountService.getInstance().registerDevice(token, new Callback<Void>() {
            @Override public void onSuccess(Void result) {
                sharedPreferences.edit().putBoolean("pref_sent_token_to_server", true).apply();
                sendRegistrationBroadcast();
            }

            @Override public void onFailure(ApiError err) {
                sharedPreferences.edit().putBoolean("pref_sent_token_to_server", false).apply();
                sendRegistrationBroadcast();
            }
        });
    }

    /**
     * Each topic becomes a path such as "/topics/global". An IOException from any subscription
     * escapes to the catch in onHandleIntent.
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub topicSubscriber = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            topicSubscriber.subscribe(token, "/topics/" + topic, null);
        }
    }

}
