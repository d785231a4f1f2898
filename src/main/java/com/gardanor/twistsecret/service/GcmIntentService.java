package com.gardanor.twistsecret.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.SplashActivity;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Shows each push message as a notification of its own. Tapping it opens the app through the
 * splash screen with the message's custom data: a badge opens the badges tab, a post opens the
 * post. A push carries the extras "message" (the text), "type" ("badge" or "post") and "id".
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        if (extras != null && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            showNotification(extras.getString("message"), CustomData.fromExtras(extras));
        }
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String message, CustomData customData) {
        int notificationId = PreferencesHelper.getNotificationIdAndIncrement();
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
                SplashActivity.createIntent(this, customData), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
    }

    /**
     * What a push points at: a badge, or the post with the given id.
     */
    public static class CustomData implements Parcelable {

        public enum Type {
            BADGE, POST
        }

        public Type type;
        public String id;

        /**
         * Null when the push names no known type.
         */
        static CustomData fromExtras(Bundle extras) {
            CustomData customData = new CustomData();
            if ("badge".equals(extras.getString("type"))) {
                customData.type = Type.BADGE;
            } else if ("post".equals(extras.getString("type"))) {
                customData.type = Type.POST;
            } else {
                return null;
            }
            customData.id = extras.getString("id");
            return customData;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type.name());
            dest.writeString(id);
        }

        public static final Creator<CustomData> CREATOR = new Creator<CustomData>() {
            @Override
            public CustomData createFromParcel(Parcel source) {
                CustomData customData = new CustomData();
                customData.type = Type.valueOf(source.readString());
                customData.id = source.readString();
                return customData;
            }

            @Override
            public CustomData[] newArray(int size) {
                return new CustomData[size];
            }
        };
    }
}
