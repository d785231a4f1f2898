/*
 * Lets a user sign in with an email and password form, or through Facebook or Google+, then sends
 * them to the news feed or to account creation. A ViewAnimator switches between a screen of
 * provider buttons and the email form, and mNumView mirrors the shown child so the back key and
 * saved state can follow it. Each sign-in path ends in a loader restarted under its own ID, whose
 * callbacks end the progress started by the click and then either show the loader's errors or
 * continue. The Google+ path may pass through GoogleApiClient connection, a resolution screen and
 * a consent screen, re-entering through onActivityResult, while SimpleFacebook is offered every
 * activity result first. The host activity must be a LoginActivity, because launchNewsFeed casts
 * to it.
 */
package com.gardanor.twistsecret.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.CreateUserActivity;
import com.gardanor.twistsecret.activity.LoginActivity;
import com.gardanor.twistsecret.fragment.dialog.ForgotPasswordDialogFragment;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.FacebookRegistrationLoader;
import com.gardanor.twistsecret.loader.GooglePlusRegistrationLoader;
import com.gardanor.twistsecret.loader.LoginLoader;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.SocialNetworkSession;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;
import com.gardanor.twistsecret.utils.DebugLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.List;

/**
 * Fragment allowing users to login by either  GardaNor account, Facebook or GooglePlus
 */
public class LoginFragment extends BaseFragment {

    public static final String TAG = "LoginFragment";

    /**
     * Bundle key under which onSaveInstanceState stores mNumView and onCreateView reads it back.
     */
    private static final String NUM_VIEW = "NUM_VIEW";

    /**
     * Request code given to the Play Services error dialog; onActivityResult has no case for it,
     * so its result falls into the default branch.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * IDs in this fragment's LoaderManager, kept distinct so one flow's restart never replaces
     * another's loader. Each restartLoader discards the previous loader of that ID and builds a
     * new one through onCreateLoader, so form fields and tokens are read fresh on every attempt.
     */
    private static final int LOGIN_LOADER_ID = 1;
    private static final int FACEBOOK_REGISTRATION_LOADER_ID = 2;
    private static final int GOOGLE_PLUS_REGISTRATION_LOADER_ID = 0;

    /**
     * Request codes that onActivityResult switches on: 4 returns from the Google connection
     * resolution, 5 from the Google account consent screen.
     */
    private static final int REQUEST_CODE_GOOGLE_PLUS_LOGIN = 4;
    private static final int REQUEST_CODE_GOOGLE_PLUS_PERMISSION = 5;

    /**
     * Child indices of the switcher, also used as the values of mNumView.
     */
    private static final int VIEW_BUTTONS = 0;
    private static final int VIEW_FORM = 1;
    /**
     * Null between onDestroyView and the next onCreateView, so every listener that reads it
     * depends on the view existing.
     */
    private ViewHolder mViewHolder;
    /**
     * Index of the switcher child the fragment treats as showing; changed by the GardaNor login
     * click and the back key, and saved across recreation.
     */
    private int mNumView;


    /**
     * Built in onActivityCreated and disconnected in onDestroyView, so it lives with the view
     * rather than with the fragment.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failed Google connection result, cleared before the reconnect that follows a successful
     * resolution.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Null until the first onResume, which is why onActivityResult checks it before forwarding.
     */
    private SimpleFacebook mSimpleFacebook;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    /**
     * Checks Play Services before any view exists. checkPlayServices returns false only for an
     * error the user cannot resolve, because a recoverable one has already shown the system
     * dialog, so the error message appears only in that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Check Google Play Services availability
        if (!checkPlayServices()) {
            showError(R.string.error_outdated_play_services);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);

        mViewHolder.facebookLoginButton = v.findViewById(R.id.facebook_login_button);
        mViewHolder.googlePlusLoginButton = v.findViewById(R.id.google_plus_login_button);
        mViewHolder.gardanorLoginButton = v.findViewById(R.id.gardanor_login_button);
        mViewHolder.createUser = v.findViewById(R.id.login_create_account);


        mViewHolder.email = (EditText) v.findViewById(R.id.email);
        mViewHolder.password = (EditText) v.findViewById(R.id.password);

        mViewHolder.gardanorConnectButton = v.findViewById(R.id.gardanor_connect_button);

        mViewHolder.forgotPassButton=(TextView)v.findViewById(R.id.gardanor_connect_forgot_pass);


        // Makes the keyboard action on the email field move on to the next field instead of
        // closing the keyboard.
        mViewHolder.email.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // On first creation the buttons are shown; after recreation the saved index is restored,
        // and only the form needs an explicit switch because the buttons view is child 0, which a
        // ViewAnimator shows by default.
        if (savedInstanceState == null) {
            mNumView = VIEW_BUTTONS;
        } else {
            mNumView = savedInstanceState.getInt(NUM_VIEW);
            if (mNumView == VIEW_FORM) {
                mViewHolder.switcher.setDisplayedChild(VIEW_FORM);
            }
        }

        return v;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the Google client with the Plus login scope and wires the click listeners. This runs
     * after onCreateView, so mViewHolder and getView() are already set. The client is only built
     * here; connecting starts when the Google+ button is pressed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //setup SocialNetwork clients
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(mGoogleApiClientConnectionCallbacks)
                .addOnConnectionFailedListener(mGoogleApiClientOnConnectionFailedListener)
                .build();


        mViewHolder.facebookLoginButton.setOnClickListener(mOnFacebookLoginClick);
        mViewHolder.googlePlusLoginButton.setOnClickListener(mOnGooglePlusLoginClick);
        mViewHolder.gardanorLoginButton.setOnClickListener(mOnGardanorLoginClick);

        mViewHolder.gardanorConnectButton.setOnClickListener(mOnGardanorConnectButtonClick);
        mViewHolder.createUser.setOnClickListener(mOnCreateUserClick);
        mViewHolder.forgotPassButton.setOnClickListener(mForgotPassButtonClick);


        mViewHolder.password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key events other than ACTION_DOWN, so pressing and releasing Enter
                // clicks the connect button once rather than twice. Returning false still lets the
                // field handle the key itself.
                if((event!=null&&(event.getAction()!=KeyEvent.ACTION_DOWN)) &&
                        ((keyCode==KeyEvent.KEYCODE_ENTER) || (keyCode==EditorInfo.IME_ACTION_DONE))){

                    mViewHolder.gardanorConnectButton.performClick();

                }

                return false;
            }
        });

        // The root view must be focusable in touch mode and hold focus, or it would never receive
        // the back key below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only the press of back is handled and consumed: from the form it returns to the buttons,
        // from the buttons it finishes the activity. Returning true stops the activity's own back
        // handling, while all other keys return false and pass on.
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_BACK:
                            if(mNumView == VIEW_FORM){
                                mNumView=VIEW_BUTTONS;
                                mViewHolder.switcher.setDisplayedChild(VIEW_BUTTONS);
                            }else if(mNumView == VIEW_BUTTONS){
                                getActivity().finish();
                            }
                            return true;
                    }

                }
                return false;
            }
        } );
    }

    private boolean checkData(){


        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is first offered to SimpleFacebook, whatever its request code, so its login
        // screen can complete; the switch below then handles the Google codes.
        if(mSimpleFacebook!=null) {
            mSimpleFacebook.onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        switch (requestCode) {
            // After the user resolves a connection failure, the client reconnects and onConnected
            // restarts the Google loader. Cancelling ends the progress that the Google+ button
            // started.
            case REQUEST_CODE_GOOGLE_PLUS_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    mConnectionResult = null;
                    mGoogleApiClient.connect();
                } else {
                    dismissProgress();
                }
                break;
            // Consent granted on the account screen reruns the Google loader from scratch; refusal
            // shows the generic failure message.
            case REQUEST_CODE_GOOGLE_PLUS_PERMISSION:
                if (resultCode == Activity.RESULT_OK) {
                    showProgress();
                    getLoaderManager().restartLoader(GOOGLE_PLUS_REGISTRATION_LOADER_ID, null,
                            mGooglePlusRegistrationLoaderCallbacks);
                } else {
                    showError(R.string.error_commun_failed);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Call to the activity to launch the newsfeed screen
     */
    private void launchNewsFeed() {
        ((LoginActivity) getActivity()).launchNewsFeed();
    }

    /**
     * After a social network login, the app might not be able to launch the news feed directly. In
     * case of missing fields, launch the create user Activity.
     *
     * @param socialNetworkSession user session
     */
    private void handleSocialNetworkSession(SocialNetworkSession socialNetworkSession) {
        DebugLog.d(socialNetworkSession.toString());
        // The Session carries only the token, user ID and email copied from the social network
        // session.
        Session session = new Session();
        session.setToken(socialNetworkSession.getToken());
        session.setUserId(socialNetworkSession.getUserId());
        session.setUserEmail(socialNetworkSession.getUserEmail());
        List<SocialNetworkSession.MissingField> missingFields =
                socialNetworkSession.getMissingFields();
        // A null list and an empty list both count as complete. Only a list with at least one
        // entry opens account creation with those fields and the Session; otherwise the news feed
        // opens directly.
        if (missingFields != null && !missingFields.isEmpty()) {
            CreateUserActivity.startActivity(getActivity(), missingFields, session, false);
        } else {
            launchNewsFeed();
        }
    }

    private boolean checkPlayServices() {
        // Returns true both when Play Services is available and when the error is recoverable,
        // after showing the dialog for it. It returns false only when the error cannot be resolved
        // by the user.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view on every start, so returning from another activity counts again.
        AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_login));
    }

    @Override
    public void onResume() {
        super.onResume();
        // initialize facebook sdk and session with the activity context
        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());

    }

    private View.OnClickListener mOnFacebookLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No progress is shown here; the outcome arrives in mOnFacebookLoginListener, and
            // progress starts only in its onLogin.
            AnalyticsHelper.sendEvent(getActivity(), "Login", "Selection", "Facebook");
            mSimpleFacebook.login(mOnFacebookLoginListener);
        }
    };
    private View.OnClickListener mOnGooglePlusLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsHelper.sendEvent(getActivity(), "Login", "Selection", "Google+");
            // Progress starts before either branch and ends when the loader finishes, or when a
            // connection is cancelled or cannot be resolved. If the client is already connected
            // the loader runs at once; otherwise onConnected starts it.
            showProgress();
            if (mGoogleApiClient.isConnected()) {
                getLoaderManager().restartLoader(GOOGLE_PLUS_REGISTRATION_LOADER_ID, null,
                        mGooglePlusRegistrationLoaderCallbacks);
            } else {
                mGoogleApiClient.connect();
            }
        }
    };
    private View.OnClickListener mOnGardanorCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.switcher.setDisplayedChild(VIEW_BUTTONS);
        }
    };


    private View.OnClickListener mOnGardanorLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsHelper.sendEvent(getActivity(), "Login", "Selection", "GardaNorConnect");
            // mNumView changes together with the switcher so the back key and saved state know the
            // form is showing.
            mNumView = VIEW_FORM;
            mViewHolder.switcher.setDisplayedChild(VIEW_FORM);
        }
    };

    private View.OnClickListener mOnGardanorConnectButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows progress and restarts the login loader, whose onCreateLoader reads the email
            // and password as they are now.
            if(checkData()) {
                showProgress();

                getLoaderManager().restartLoader(LOGIN_LOADER_ID, null, mGardanorConnectLoaderCallbacks);
            }

        }
    };

    private View.OnClickListener mOnCreateUserClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Account creation is requested through a broadcast rather than a direct call, so its
            // receiver decides what opens.
            BroadcastHelper.sendNavigateCreateAccount(getActivity());
        }
    };


    private View.OnClickListener mForgotPassButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the forgot-password dialog on the fragment manager under its own TAG.
            ForgotPasswordDialogFragment.newInstance()
                    .show(getFragmentManager(), ForgotPasswordDialogFragment.TAG);
        }
    };

    /**
     * Failure, exception and refused permissions all show the same generic error. onThinking does
     * nothing, so nothing is displayed while Facebook is working.
     */
    private OnLoginListener mOnFacebookLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
            LoginFragment.this.showError(R.string.error_commun_failed);
        }

        @Override
        public void onException(Throwable throwable) {
            LoginFragment.this.showError(R.string.error_commun_failed);
        }

        @Override
        public void onThinking() {
        }

        @Override
        public void onLogin() {
            // Only a successful Facebook login starts progress and the registration loader, whose
            // onCreateLoader reads the access token from the now-open SimpleFacebook session.
            LoginFragment.this.showProgress();
            getLoaderManager()
                    .restartLoader(FACEBOOK_REGISTRATION_LOADER_ID, null,
                            mFacebookRegistrationLoaderCallbacks);
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            LoginFragment.this.showError(R.string.error_commun_failed);
        }
    };


    private GoogleApiClient.ConnectionCallbacks mGoogleApiClientConnectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // Each successful connection restarts the Google loader, whether it follows a
                    // button press or a resolution that returned OK.
                    getLoaderManager().restartLoader(GOOGLE_PLUS_REGISTRATION_LOADER_ID, null,
                            mGooglePlusRegistrationLoaderCallbacks);
                }

                @Override
                public void onConnectionSuspended(int cause) {
                }

            };

    private GoogleApiClient.OnConnectionFailedListener mGoogleApiClientOnConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    DebugLog.d("onConnectionFailed");
                    // With a resolution, the system screen is started under request code 4 and its
                    // outcome returns through onActivityResult; if the intent cannot be sent, the
                    // client simply tries to connect again. Without a resolution, the progress is
                    // dismissed and no message is shown.
                    if (connectionResult.hasResolution()) {
                        try {
                            connectionResult
                                    .startResolutionForResult(getActivity(),
                                            REQUEST_CODE_GOOGLE_PLUS_LOGIN);
                        } catch (IntentSender.SendIntentException e) {
                            // There was an error with resolution intent. Try again
                            mGoogleApiClient.connect();
                        }
                    } else {
                        dismissProgress();
                    }

                    // Stored in both branches, after any resolution has been started.
                    mConnectionResult = connectionResult;
                }
            };
    private LoaderManager.LoaderCallbacks<SocialNetworkSession>
            mFacebookRegistrationLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<SocialNetworkSession>() {

                @Override
                public Loader<SocialNetworkSession> onCreateLoader(int id, Bundle args) {
                    // Runs when the loader is restarted after onLogin, so the session and its
                    // access token exist by then.
                    return new FacebookRegistrationLoader(getActivity(),
                            mSimpleFacebook.getSession().getAccessToken());
                }

                @Override
                public void onLoadFinished(Loader<SocialNetworkSession> loader,
                                           SocialNetworkSession socialNetworkSession) {
                    dismissProgress();
                    // Errors are read from the loader itself, which must extend
                    // AbstractErrorHandlingLoader or the cast fails. The delivered session is used
                    // only when there are no errors.
                    boolean hasErrors =
                            ((AbstractErrorHandlingLoader<SocialNetworkSession>) loader)
                                    .hasErrors();
                    List<WSError> errors =
                            ((AbstractErrorHandlingLoader<SocialNetworkSession>) loader)
                                    .getErrors();
                    if (hasErrors) {
                        showError(errors);
                    } else {
                        handleSocialNetworkSession(socialNetworkSession);
                    }
                }

                @Override
                public void onLoaderReset(Loader<SocialNetworkSession> loader) {

                }
            };

    private LoaderManager.LoaderCallbacks<SocialNetworkSession>
            mGooglePlusRegistrationLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<SocialNetworkSession>() {

                @Override
                public Loader<SocialNetworkSession> onCreateLoader(int loaderId, Bundle bundle) {
                    // Reads the account name from the client when the loader is created, which is
                    // why this loader is only restarted once the client is connected.
                    return new GooglePlusRegistrationLoader(getActivity(),
                            Plus.AccountApi.getAccountName(mGoogleApiClient));
                }


                @Override
                public void onLoadFinished(Loader<SocialNetworkSession> loader,
                                           SocialNetworkSession socialNetworkSession) {
                    dismissProgress();
                    // The consent intent is checked before the errors. While it is set, the user
                    // is sent to the consent screen instead, and its outcome arrives as
                    // REQUEST_CODE_GOOGLE_PLUS_PERMISSION.
                    Intent userRecoverableAuthExceptionIntent =
                            ((GooglePlusRegistrationLoader) loader)
                                    .getUserRecoverableAuthExceptionIntent();
                    if (userRecoverableAuthExceptionIntent != null) {
                        startActivityForResult(userRecoverableAuthExceptionIntent,
                                REQUEST_CODE_GOOGLE_PLUS_PERMISSION);
                    } else {
                        boolean hasErrors =
                                ((AbstractErrorHandlingLoader<SocialNetworkSession>) loader)
                                        .hasErrors();
                        List<WSError> errors =
                                ((AbstractErrorHandlingLoader<SocialNetworkSession>) loader)
                                        .getErrors();
                        if (hasErrors) {
                            showError(errors);
                        } else {
                            handleSocialNetworkSession(socialNetworkSession);
                        }
                    }

                }

                @Override
                public void onLoaderReset(Loader<SocialNetworkSession> loader) {

                }

            };


    private LoaderManager.LoaderCallbacks<Void>
            mGardanorConnectLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // Builds the request from the fields at the moment of the restart, so an edited
            // password is used on the next attempt.
            SessionRequest sessionRequest = new SessionRequest()
                    .setEmail(mViewHolder.email.getText().toString())
                    .setPassword(mViewHolder.password.getText().toString());

            return new LoginLoader(getActivity(), sessionRequest);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            boolean hasErrors =
                    ((AbstractErrorHandlingLoader<Void>) loader)
                            .hasErrors();
            // A LoginLoader delivers no data, so success means only that there are no errors,
            // after which the news feed opens.
            List<WSError> errors = ((AbstractErrorHandlingLoader<Void>) loader).getErrors();
            if (hasErrors) {
                showError(errors);
            } else {
                launchNewsFeed();
            }
        }


        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the holder releases the destroyed views. The Google client is disconnected
        // because a new one is built with the next view.
        mViewHolder = null;
        mGoogleApiClient.disconnect();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreateView can show the form again after recreation.
        outState.putInt(NUM_VIEW, mNumView);
    }

    /**
     * Holds the views looked up once in onCreateView, so the listeners never search the layout
     * again.
     */
    private static class ViewHolder {
        ViewAnimator switcher;
        View cancelLoginButton;
        View facebookLoginButton;
        View googlePlusLoginButton;
        View gardanorLoginButton;
        View createUserButton;

        View createUser;

        EditText email;

        EditText password;
        View gardanorConnectButton;

        TextView forgotPassButton;
    }
}
