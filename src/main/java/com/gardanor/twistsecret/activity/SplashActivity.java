/*
 * Splash screen that decides where the app goes after launch. On start it records a launch stat.
 * With a valid session it connects a Google API client to read the last known location, then runs
 * UpdateUserLoader to refresh the user, and leaves once that loader finishes. Without a session it
 * simply waits SPLASH_DURATION. Every connection outcome restarts the same loader, so
 * mCurrentLocation is set only when the connection succeeded. goToNextScreen picks the terms, main
 * or login screen and forwards any push data from the launching intent.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.helper.StatsHelper;
import com.gardanor.twistsecret.loader.UpdateUserLoader;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.model.UserRequest;
import com.gardanor.twistsecret.service.GcmIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class SplashActivity extends BaseActivity {

    /**
     * Wait in milliseconds used only when there is no valid session; with a session, the user
     * refresh sets how long the splash stays instead.
     */
    private static final int SPLASH_DURATION = 2000; // in ms

    /**
     * Single loader id, and every path calls restartLoader with it, so each refresh replaces the
     * previous loader instead of reusing its result.
     */
    private static final int REFRESH_USER_LOADER_ID = 0;

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    private Location mCurrentLocation;

    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // getLastLocation can return null when no fix is known; onCreateLoader then builds the
            // request without a location.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            getSupportLoaderManager().restartLoader(REFRESH_USER_LOADER_ID, null, mRefreshUserLoaderCallbacks);
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Suspension, and connection failure below, still refresh the user, only without a
            // location, so the splash does not stall on location services.
            getSupportLoaderManager().restartLoader(REFRESH_USER_LOADER_ID, null, mRefreshUserLoaderCallbacks);
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            getSupportLoaderManager().restartLoader(REFRESH_USER_LOADER_ID, null, mRefreshUserLoaderCallbacks);
        }
    };

    private GoogleApiClient mGoogleApiClient;

    /**
     * Builds the user-update request from the latest known location and leaves the splash when the
     * loader delivers, whatever the returned User is.
     */
    private LoaderManager.LoaderCallbacks<User> mRefreshUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<User>() {
        @Override
        public Loader<User> onCreateLoader(int id, Bundle args) {
            // request
            UserRequest request = new UserRequest();
            if (mCurrentLocation != null) {
                request.setLocation(mCurrentLocation);
            }
            return new UpdateUserLoader(SplashActivity.this.getApplicationContext(), request);
        }

        @Override
        public void onLoadFinished(Loader<User> loader, User data) {
            // Navigation is posted through getHandler, so it runs after this loader callback has
            // returned; the User value is not read here.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    goToNextScreen();
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<User> loader) {
            // do nothing
        }
    };

    // ============================================================================================
    // PUBLIC METHODS
    // ============================================================================================

    public static Intent createIntent(Context pContext, @Nullable GcmIntentService.CustomData pCustomData) {
        // Read back in goToNextScreen under the same key; without push data the extra is absent
        // and getParcelableExtra there yields null.
        Intent intent = new Intent(pContext, SplashActivity.class);
        if (pCustomData != null) {
            intent.putExtra("EXTRA_PUSH_CUSTOM_DATA", pCustomData);
        }
        return intent;
    }

    // ============================================================================================
    // OVERRIDE
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        // Built here but connected only in onStart and only with a valid session; onStop
        // disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart connects again when the splash comes back.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sent from onStart, so it fires again each time the splash returns to the foreground, not
        // only on first launch.
        StatsHelper.sendAppLaunchesStat();

        if (SessionManager.getInstance().isValid()) {
            // An already connected client will not call onConnected again, so the loader is
            // restarted directly with whatever mCurrentLocation already holds.
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();

            } else {
                getSupportLoaderManager().restartLoader(REFRESH_USER_LOADER_ID, null, mRefreshUserLoaderCallbacks);
            }

        } else {
            // No session means no refresh: the splash waits SPLASH_DURATION (2000 ms) and then
            // navigates.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNextScreen();
                }
            }, SPLASH_DURATION);
        }
    }

    private void goToNextScreen() {
        Intent intent;
        // Unaccepted terms win even with a valid session and push data. Only after acceptance does
        // the session choose between main and login, and both receive the push data, possibly
        // null.
        if (!PreferencesHelper.areTermsOfUseAccepted()) {
            intent = new Intent(this, CguActivity.class);
        } else {
            GcmIntentService.CustomData customData = getIntent().getParcelableExtra("EXTRA_PUSH_CUSTOM_DATA");
            if (SessionManager.getInstance().isValid()) {
                intent = MainActivity.createIntent(this, customData);
            } else {
                intent = LoginActivity.createIntent(this, customData);
            }
        }
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

}
