/*
 * On any broadcast it receives, ignores the intent and the context and only calls
 * BroadcastHelper.sendCancelUploadRequest to pass the cancel request on.
 */
package com.gardanor.twistsecret.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardanor.twistsecret.helper.BroadcastHelper;

public class CancelUploadRequestBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastHelper.sendCancelUploadRequest();
    }
}
