/*
 * Builds a common post from the body text, an optional picture and an optional location, sends it
 * through a loader, and finishes the activity when the request succeeds. A create click first
 * checks that the body is not empty and shows progress. It then either connects the location
 * client or restarts the loader straight away. Connected, suspended and failed connections all
 * restart the same loader, so the post is sent whether or not a location was obtained.
 * onCreateLoader reads the view holder, mPictureUri and mCurrentLocation at that moment. The view
 * holder exists only between onCreateView and onDestroyView.
 */
package com.gardanor.twistsecret.fragment;

import android.app.Activity;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.dialog.ChoosePictureDialogFragment;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.Picture;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.util.FileUtils;
import com.gardanor.twistsecret.widget.TagSuggestionsEditText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.util.List;

/**
 * A {@link BaseFragment} that allows to create a common post.
 */
public class CreateCommonPostFragment extends BaseFragment implements ChoosePictureDialogFragment.OnPictureRetrievedListener {


    /**
     * Restarting under this one id drops any earlier loader, so each create click builds a new
     * request from the current field values.
     */
    private static final int CREATE_POST_LOADER_ID = 0;
    private static final int REQUEST_INFO_SUCCESS_POST = 0;

    /**
     * Built in onCreate but connected only when a create click needs a location; it is
     * disconnected in onDestroyView.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled only in onConnected and kept afterwards, so a later post can reuse a location that
     * was read earlier; it can be null.
     */
    private Location mCurrentLocation;
    private ViewHolder mViewHolder;
    /**
     * Set by the picture dialog callback. Its path is sent as a local file, and the file is
     * deleted when the user removes the picture.
     */
    private Uri mPictureUri;

    private View.OnClickListener mOnRemovePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URI is nulled after the delete so that onCreateLoader no longer attaches the
            // picture.
            mViewHolder.pictureContainer.setVisibility(View.GONE);
            FileUtils.deleteFile(mPictureUri);
            mPictureUri = null;
            mViewHolder.addPicture.setText(R.string.post_create_add_picture);
        }
    };

    private View.OnClickListener mOnGeolocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activated state is the geolocation on/off flag read by the create click and by
            // onCreateLoader.
            mViewHolder.geolocation.setActivated(!mViewHolder.geolocation.isActivated());
        }
    };

    private View.OnClickListener mOnCreatePostClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty body does nothing and shows no message.
            if (checkData()) {
                showProgress();

                // Connects only when geolocation is on and the client is not yet connected; if it
                // is already connected, the stored location is reused and the loader restarts at
                // once.
                if (mViewHolder.geolocation.isActivated() && mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {

                    // try to get the current location
                    mGoogleApiClient.connect();
                } else {

                    // just don't care about geolocation
                    getLoaderManager().restartLoader(CREATE_POST_LOADER_ID, null, mCreatePostLoaderCallbacks);
                }
            }
        }
    };

    private View.OnClickListener mOnAddPictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes this fragment as the listener, so the chosen picture arrives in
            // onPictureRetrieved.
            ChoosePictureDialogFragment.newInstance(CreateCommonPostFragment.this)
                    .show(getFragmentManager(), ChoosePictureDialogFragment.TAG);
        }
    };

    private View.OnClickListener mOnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };

    private LoaderManager.LoaderCallbacks<Post> mCreatePostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Post>() {
        @Override
        public Loader<Post> onCreateLoader(int id, Bundle args) {

            // The request is built when the loader is created, not when the click happens, so it
            // picks up the fields as they are now.
            CreatePostRequest createPostRequest = new CreatePostRequest().setBody(mViewHolder.body.getText().toString());

            if (mPictureUri != null) {
                // Only the URI's path component is used, as a local file path.
                createPostRequest.setPicture(new File(mPictureUri.getPath()));
            }

            // The location is dropped when the toggle is off, so a location read earlier is not
            // sent after the user turns geolocation off.
            Location location = mCurrentLocation;
            if (!mViewHolder.geolocation.isActivated()) {
                location = null;
            }

            return new CreatePostLoader(getActivity(), Post.Type.COMMON_POST, createPostRequest, location);
        }

        @Override
        public void onLoadFinished(Loader<Post> loader, Post data) {
            // Dismissed before branching, so progress closes on both success and error.
            dismissProgress();

            // The cast depends on onCreateLoader always returning a CreatePostLoader, which must
            // be an AbstractErrorHandlingLoader.
            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (hasErrors) {
                // ErrorHelper handles fatal errors; other errors are shown here and the activity
                // stays open so the user can retry.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // end the creation
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<Post> loader) {

        }
    };

    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // The fused provider may return null here, and then the post is created without a
            // location.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            // init the loader
            getLoaderManager().restartLoader(CREATE_POST_LOADER_ID, null, mCreatePostLoaderCallbacks);
        }

        // A suspended connection still sends the post, with whatever mCurrentLocation already
        // holds.
        @Override
        public void onConnectionSuspended(int i) {

            // init the loader
            getLoaderManager().restartLoader(CREATE_POST_LOADER_ID, null, mCreatePostLoaderCallbacks);
        }
    };

    /**
     * A failed connection also sends the post, using a location left from an earlier connection or
     * null.
     */
    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

            //init the loader
            getLoaderManager().restartLoader(CREATE_POST_LOADER_ID, null, mCreatePostLoaderCallbacks);
        }
    };

    /*********************
     * Public methods
     *********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only built here; connect() is deferred to the create click.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_post_fragment, container, false);

        // init the view holder
        mViewHolder = new ViewHolder();
        // Each view is cast to its expected type, so the layout must give these ids views of
        // matching types.
        mViewHolder.cancel = v.findViewById(R.id.cancel);
        mViewHolder.create = v.findViewById(R.id.create);
        mViewHolder.avatar = (ImageView) v.findViewById(R.id.avatar);
        mViewHolder.body = (TagSuggestionsEditText) v.findViewById(R.id.body);
        mViewHolder.geolocation = (ImageButton) v.findViewById(R.id.geolocation);
        mViewHolder.addPicture = (TextView) v.findViewById(R.id.add_picture);
        mViewHolder.picture = (ImageView) v.findViewById(R.id.picture);
        mViewHolder.removePicture = v.findViewById(R.id.remove_picture);
        mViewHolder.pictureContainer = v.findViewById(R.id.picture_container);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached only after onCreateView has filled the holder they read.
        mViewHolder.cancel.setOnClickListener(mOnCancelClick);
        mViewHolder.create.setOnClickListener(mOnCreatePostClick);
        mViewHolder.addPicture.setOnClickListener(mOnAddPictureClick);
        mViewHolder.geolocation.setOnClickListener(mOnGeolocationClick);
        mViewHolder.removePicture.setOnClickListener(mOnRemovePictureClick);

        // load avatar
        Picture avatar = UserManager.getInstance().getUser().getAvatar();
        // Without an avatar the avatar view is hidden rather than left empty.
        if (avatar != null) {
            PicassoHelper.load(mViewHolder.avatar, avatar.getUrl(), true, false);
        } else {
            mViewHolder.avatar.setVisibility(View.GONE);
        }

        // init auto completion of the body field
        mViewHolder.body.setLoaderManager(getLoaderManager());
    }

    /********************
     * Private methods
     ********************/

    private boolean checkData() {

        // check body
        return !TextUtils.isEmpty(mViewHolder.body.getText().toString());
    }

    @Override
    public void onPictureRetrieved(Uri uri, ChoosePictureDialogFragment.OnPictureRetrievedListener.Source source) {
        // Showing the preview and relabeling the button are the steps that the remove click
        // reverses.
        mPictureUri = uri;
        mViewHolder.pictureContainer.setVisibility(View.VISIBLE);
        PicassoHelper.load(mViewHolder.picture, mPictureUri, false, false);
        mViewHolder.addPicture.setText(R.string.tuto_creation_details_button_retake);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The holder is nulled here, so no listener or callback that reads it may run after the
        // view is destroyed.
        mViewHolder = null;
        mGoogleApiClient.disconnect();
    }

    /**
     * Caches the views from one inflation of create_post_fragment.
     */
    private static class ViewHolder {
        View cancel;
        View create;
        ImageView avatar;
        TagSuggestionsEditText body;
        ImageButton geolocation;
        TextView addPicture;
        ImageView picture;
        View removePicture;
        View pictureContainer;
    }
}
