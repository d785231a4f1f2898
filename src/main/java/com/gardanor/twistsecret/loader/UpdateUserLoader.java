/*
 * Sends a prepared user update as a multipart body through an authenticated service with write
 * headers. It converts the response to a User and stores it in UserManager before returning it, so
 * the cached current user matches the server's copy.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.UserRequest;
import com.gardanor.twistsecret.retrofit.model.UserResponse;

public class UpdateUserLoader extends AbstractErrorHandlingLoader<User> {

    /**
     * Built by the caller; its multipart form is produced only when the load runs.
     */
    private UserRequest mUserRequest;

    public UpdateUserLoader(Context context, UserRequest userRequest) {
        super(context);
        mUserRequest = userRequest;
    }

    @Override
    public User doLoadInBackground() throws Exception {
        UserResponse response = RetrofitManager.getInstance()
                .getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders())
                .updateUser(mUserRequest.getMultipartTypedOutput());
        User user = response.toUser();
        UserManager.getInstance().setUser(user);
        return user;
    }
}
