/*
 * Finishes a registration left pending. It posts the user form as multipart data, identified by
 * the pending session's email and token headers, and gets back the fields still missing. Only when
 * that list is empty does it make the pending session current and fetch the user through the
 * authenticated service. The returned list tells the caller whether more input is needed.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.util.Pair;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.SocialNetworkSession;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.CompleteRegistrationResponse;
import com.gardanor.twistsecret.retrofit.model.UserRequest;
import com.gardanor.twistsecret.retrofit.model.UserResponse;

import java.util.ArrayList;
import java.util.List;

public class CompleteRegistrationLoader extends AbstractErrorHandlingLoader<List<SocialNetworkSession.MissingField>> {

	private Session mPendingSession;
	private UserRequest mUserRequest;

	public CompleteRegistrationLoader(Context context, Session pendingSession, UserRequest userRequest) {
		super(context);
		mPendingSession = pendingSession;
		mUserRequest = userRequest;
	}

	@Override
	public List<SocialNetworkSession.MissingField> doLoadInBackground() throws Exception {
		CompleteRegistrationResponse completeRegistrationResponse = RetrofitManager.getInstance().getRetrofitService(getAdditionalHeaders()).completeRegistration(mUserRequest.getMultipartTypedOutput());

		List<SocialNetworkSession.MissingField> missingFields = completeRegistrationResponse.toMissingFields();
		// A null list sets no session and is returned as is, so the caller must handle null as
		// well as empty and non-empty lists.
		if (missingFields != null && missingFields.isEmpty()) {
			SessionManager.getInstance().setSession(mPendingSession);
			UserResponse userResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getReadHeaders()).getUser();
			UserManager.getInstance().setUser(userResponse.toUser());
		}
		return missingFields;
	}

	/**
	 * The pending session's credentials go in explicit headers because it is not yet the current
	 * session. The write headers then add Accept-Language with the device language.
	 */
	private List<Pair<String, String>> getAdditionalHeaders() {
		List<Pair<String, String>> additionalHeaders = new ArrayList<Pair<String, String>>();
		additionalHeaders.add(new Pair<String, String>("X-User-Email", mPendingSession.getUserEmail()));
		additionalHeaders.add(new Pair<String, String>("X-User-Token", mPendingSession.getToken()));
		additionalHeaders.addAll(RetrofitHeadersHelper.getWriteHeaders());
		return additionalHeaders;
	}

}
