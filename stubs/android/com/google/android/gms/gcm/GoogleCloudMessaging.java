// Stand-in for Google Cloud Messaging: register returns a registration id made once and kept for
// this install; messages arrive as the com.google.android.c2dm.intent.RECEIVE broadcast, whose
// "message_type" extra getMessageType reads.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFS_FILENAME = "GoogleCloudMessaging.prefs";
    private static final String REGISTRATION_ID_KEY = "registration_id";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REGISTRATION_ID_KEY, null);
        if (registrationId == null) {
            registrationId = "gcm-" + UUID.randomUUID();
            prefs.edit().putString(REGISTRATION_ID_KEY, registrationId).commit();
        }
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
