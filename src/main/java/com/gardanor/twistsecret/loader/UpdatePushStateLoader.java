/*
 * Runs in the background to switch the signed-in user's push setting on the server. It first makes
 * sure a push registration token exists. When no token is saved, it gets a new one and registers a
 * device with it. It then sends the flag through an authenticated write request and stores the
 * returned user in UserManager, so later UserManager reads see the new state.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.helper.GcmHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.CreateDeviceRequest;
import com.gardanor.twistsecret.retrofit.model.UserRequest;
import com.gardanor.twistsecret.retrofit.model.UserResponse;

public class UpdatePushStateLoader extends AbstractErrorHandlingLoader<Boolean> {

    /**
     * Value sent as the push-enabled field; fixed at construction.
     */
    private boolean mIsPushEnabled;

    public UpdatePushStateLoader(Context context, boolean isPushEnabled) {
        super(context);
        mIsPushEnabled = isPushEnabled;
    }

    @Override
    public Boolean doLoadInBackground() throws Exception {
        // A saved token skips device creation entirely; only an empty saved token leads to
        // fetching one and registering the device.
        String token = GcmHelper.getSavedRegistrationToken();
        if (TextUtils.isEmpty(token)) {
            token = GcmHelper.getRegistrationToken();
            if (TextUtils.isEmpty(token)) {
                return false;
            } else {
                CreateDeviceRequest request = new CreateDeviceRequest().setPushToken(token);
                RetrofitManager.getInstance().getAuthenticatedRetrofitService().createDevice
                        (request);
            }
        }

        UserRequest request = new UserRequest().setPushEnabled(mIsPushEnabled);
        UserResponse response = RetrofitManager.getInstance()
                .getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders())
                .updateUser(request.getMultipartTypedOutput());
        User user = response.toUser();
        UserManager.getInstance().setUser(user);
        return true;
    }
}
