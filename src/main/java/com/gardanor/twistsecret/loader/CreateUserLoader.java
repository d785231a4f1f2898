/*
 * Registers a new user without the authenticated service, sending the request as multipart form
 * data, and returns the created user. When a push registration token is available, it is first
 * attached to the request as the device's push token.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.text.TextUtils;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.GcmHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.DeviceRequest;
import com.gardanor.twistsecret.retrofit.model.UserRequest;
import com.gardanor.twistsecret.retrofit.model.UserResponse;

public class CreateUserLoader extends AbstractErrorHandlingLoader<User> {

    private UserRequest mUserRequest;

    public CreateUserLoader(Context context, UserRequest userRequest) {
        super(context);
        mUserRequest = userRequest;
    }

    @Override
    public User doLoadInBackground() throws MyTwistErrorException {
        String registrationToken = GcmHelper.getRegistrationToken();
        // A null or empty token adds no device entry. The request object is changed in place, so
        // reusing it keeps any device set earlier.
        if (!TextUtils.isEmpty(registrationToken)) {
            DeviceRequest deviceRequest = new DeviceRequest().setPushToken(registrationToken);
            mUserRequest.setDevice(deviceRequest);
        }

        UserResponse userResponse = RetrofitManager.getInstance().getRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).createUser(mUserRequest.getMultipartTypedOutput());
        return userResponse.toUser();
    }

}
