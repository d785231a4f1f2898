/*
 * Shows a read-only preview of the tutorial draft held by DraftManager and publishes it. A
 * ViewPager holds a cover page followed by one page per step. Each page change calls RefreshInfo,
 * which updates the description, the step counter and the arrows. Publishing with geolocation on
 * first connects a GoogleApiClient, and whichever connection callback fires then calls
 * launchUpload. launchUpload adds the location to the draft request, starts UploadPostService and
 * closes the activity with RESULT_OK. The pager adapter and RefreshInfo read the same mSteps list,
 * which onActivityCreated fills from the draft.
 */
package com.gardanor.twistsecret.fragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.dialog.InformationDialogFragment;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.GeolocationHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.manager.DraftManager;
import com.gardanor.twistsecret.model.PictureStepCreation;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.StepCreation;
import com.gardanor.twistsecret.model.VideoStepCreation;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.service.UploadPostService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;

public class CreateTutoPreviewFragment extends BaseFragment {

    public static final String TAG = "CreateTutoPreviewFragment";

    private static final String KEY_IS_PHOTO_MODE = "KEY_IS_PHOTO_MODE";

    private static final int REQUEST_INFO_SUCCESS_POST = 1;

    private static final int CREATE_POST_LOADER_ID = 0;

    private ViewHolder mViewHolder;

    private boolean mIsPhotoMode = true;

    private PagerAdapter mPagerAdapter;

    private GoogleApiClient mGoogleApiClient;

    private Location mCurrentLocation;

    private boolean mGeolocationEnable;

    /**
     * Adds the location and its reverse-geocoded place name to the draft request only when
     * geolocation is on and a location was obtained; otherwise the request goes out without them.
     * The upload runs in a service, so the activity can finish straight after starting it.
     */
    private void launchUpload() {
        Location source = this.mCurrentLocation;
        if (this.mGeolocationEnable && source != null) {
            String near = GeolocationHelper.getReverseGeocodedLocation(getActivity(), source);
            DraftManager.getInstance().getPostRequest().setLocation(source);
            DraftManager.getInstance().getPostRequest().setNear(near);
        }

        // The post type follows the mode: PHOTOS_TUTORIAL for photo mode, VIDEOS_TUTORIAL
        // otherwise.
        getActivity().startService(
                UploadPostService.newIntent(getActivity(), mIsPhotoMode ? Post.Type.PHOTOS_TUTORIAL : Post.Type.VIDEOS_TUTORIAL,
                        DraftManager.getInstance().getPostRequest()));
        dismiss();
    }

    private void dismiss() {
        // RESULT_OK tells the calling activity that a publish was started. Cancelling finishes
        // without setting any result.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    public static CreateTutoPreviewFragment newInstance(boolean isPhotoMode) {
        CreateTutoPreviewFragment f = new CreateTutoPreviewFragment();
        Bundle args = new Bundle();
        // Stores the mode in the arguments, but onActivityCreated later sets mIsPhotoMode from the
        // draft request.
        args.putBoolean(KEY_IS_PHOTO_MODE, isPhotoMode);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is only built here. It is connected on the first publish tap when geolocation
        // is enabled, and its callbacks then drive the upload.
        this.mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener).addApi(LocationServices.API).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_tuto_preview_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.publish = (TextView) v.findViewById(R.id.tuto_bar_finalize_txt);
        mViewHolder.publish_icon = (ImageView) v.findViewById(R.id.tuto_bar_finalize_img);
        mViewHolder.layout_start = v.findViewById(R.id.layout_start);
        mViewHolder.layout_started = v.findViewById(R.id.layout_started);
        mViewHolder.publish_btn = v.findViewById(R.id.tuto_bar_finalize);
        mViewHolder.cancel_btn = v.findViewById(R.id.tuto_bar_cancel);
        mViewHolder.mArrowLeft = (ImageView) v.findViewById(R.id.preview_arrow_left);
        mViewHolder.mArrowRight = (ImageView) v.findViewById(R.id.preview_arrow_right);
        mViewHolder.mEdit = (ImageView) v.findViewById(R.id.preview_edit);
        mViewHolder.count_current = (TextView) v.findViewById(R.id.preview_count_current);
        mViewHolder.count_max = (TextView) v.findViewById(R.id.preview_count_max);
        mViewHolder.description = (TextView) v.findViewById(R.id.preview_description);
        mViewHolder.title = (TextView) v.findViewById(R.id.preview_title);
        mViewHolder.pager = (ViewPager) v.findViewById(R.id.create_tuto_preview_list);

        return v;
    }

    /**
     * index is the pager position. Page 0 is the cover and shows the post body with no counter,
     * and page n shows step n-1. For example, with 3 steps, page 2 shows the description of the
     * second step with "2" and " / 3". At index 3 the right arrow is hidden because 3 < 3 is
     * false, and at index 0 the left arrow is hidden.
     */
    private void RefreshInfo(int index) {
        if (index == 0) {
            mViewHolder.description.setText(DraftManager.getInstance().getPostRequest().getBody());
            mViewHolder.count_current.setText("");
            mViewHolder.count_max.setText("");
        } else {
            mViewHolder.description.setText(mSteps.get(index - 1).getDescription());
            mViewHolder.count_current.setText("" + (index));
            mViewHolder.count_max.setText(" / " + mSteps.size());
        }

        mViewHolder.mArrowLeft.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
        mViewHolder.mArrowRight.setVisibility(index < mSteps.size() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Switches the shared navigation bar layout to its in-progress state.
        mViewHolder.layout_start.setVisibility(View.GONE);
        mViewHolder.layout_started.setVisibility(View.VISIBLE);
        mViewHolder.publish_btn.setOnClickListener(mOnPublishClick);
        mViewHolder.cancel_btn.setOnClickListener(mOnCancelClick);
        mViewHolder.mEdit.setOnClickListener(mOnEditClick);
        mViewHolder.mEdit.setVisibility(View.VISIBLE);

        mViewHolder.mArrowRight.setOnClickListener(mOnRightArrowClick);
        mViewHolder.mArrowLeft.setOnClickListener(mOnLeftArrowClick);

        // Mode and steps come from the draft. The raw List cast lets either the picture-step list
        // or the video-step list be stored as List<StepCreation>.
        CreatePostRequest req = DraftManager.getInstance().getPostRequest();
        mIsPhotoMode = req.isPhotoMode;
        if (mIsPhotoMode) {
            mSteps = (List) DraftManager.getInstance().getPostRequest().getPictureSteps();
        } else {
            mSteps = (List) DraftManager.getInstance().getPostRequest().getVideoSteps();
        }
        // The adapter is given the same list object as mSteps, so page count and counter text stay
        // consistent.
        mPagerAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager(), mSteps);

        mViewHolder.title.setText(DraftManager.getInstance().getPostRequest().getTitle());

        mViewHolder.pager.setAdapter(mPagerAdapter);
        // Only onPageSelected matters here: it keeps the text and arrows in step with the current
        // page.
        mViewHolder.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                RefreshInfo(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        mViewHolder.publish.setText(getString(R.string.tuto_navbar_publish_small));
        mViewHolder.publish_icon.setImageResource(R.drawable.ico_v_enabled);

        // Read once here, so later changes to the draft do not affect this screen's publish path.
        this.mGeolocationEnable = req.isGeolocationEnabled();

        // The initial page does not trigger onPageSelected, so page 0 is refreshed by hand.
        RefreshInfo(0);
    }

    /**
     * Replaces the activity's content only when no fragment with this tag is attached, or when the
     * tag is null. Repeated calls with the same tag therefore do not stack a second copy.
     */
    public void setContentFragment(Fragment fragment, String tag) {
        Fragment currentFragment = getFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null || tag == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, fragment, tag);
            ft.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mViewHolder = null;
        // The client connected by a publish with geolocation calls back no more.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_create_tutorial_validation));
    }

    private View.OnClickListener mOnRightArrowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The right arrow is hidden on the last page and the left arrow on the cover, so taps
            // only move within the pager's range.
            mViewHolder.pager.setCurrentItem(mViewHolder.pager.getCurrentItem() + 1, true);
        }
    };

    private View.OnClickListener mOnLeftArrowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.pager.setCurrentItem(mViewHolder.pager.getCurrentItem() - 1, true);
        }
    };

    private View.OnClickListener mOnEditClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Swaps this preview for the editing fragment in the same photo or video mode.
            CreateTutoPhotoFragment fragment = CreateTutoPhotoFragment.newInstance(mIsPhotoMode);
            setContentFragment(fragment, "CreateTutoPhotoFragment");
        }
    };

    private View.OnClickListener mOnPublishClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // connect() returns before the connection completes, so the upload is left to the
            // callbacks. With geolocation off, or with the client already connected, the upload
            // starts at once with whatever mCurrentLocation holds.
            if (mGeolocationEnable && mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                launchUpload();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private LoaderManager.LoaderCallbacks<Post> mCreatePostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Post>() {
        @Override
        public Loader<Post> onCreateLoader(int i, Bundle bundle) {
            Location source = mCurrentLocation;
            if (!mGeolocationEnable) {
                source = null;
            }
            return mIsPhotoMode ? new CreatePostLoader(getActivity(), Post.Type.PHOTOS_TUTORIAL, DraftManager.getInstance()
                    .getPostRequest(), source) : new CreatePostLoader(getActivity(), Post.Type.VIDEOS_TUTORIAL,
                    DraftManager.getInstance().getPostRequest(), source);
        }

        @Override
        public void onLoadFinished(Loader<Post> loader, Post post) {
            dismissProgress();
            getLoaderManager().destroyLoader(CREATE_POST_LOADER_ID);

            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            if (hasErrors) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        InformationDialogFragment.newInstance(mOnDismissInfo, getString(R.string.post_creation_moderation),
                                REQUEST_INFO_SUCCESS_POST).show(getFragmentManager(), InformationDialogFragment.TAG);
                    }
                });

            }
        }

        @Override
        public void onLoaderReset(Loader<Post> loader) {

        }
    };

    InformationDialogFragment.OnDismissListener mOnDismissInfo = new InformationDialogFragment.OnDismissListener() {
        @Override
        public void onDismiss(int requestCode) {
            // Only the success dialog's request code closes the screen.
            if (requestCode == REQUEST_INFO_SUCCESS_POST) {
                dismiss();
            }
        }
    };

    private View.OnClickListener mOnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // The last known location may be null; launchUpload then sends the request without a
            // location.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            launchUpload();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // The upload goes ahead without waiting for a reconnect.
            launchUpload();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // A failed connection still publishes, only without a location, so location services
            // never block the post.
            launchUpload();
        }
    };

    private static class ViewHolder {
        ViewPager pager;

        TextView publish;

        View publish_btn;

        ImageView publish_icon;

        View cancel_btn;

        View layout_start;

        View layout_started;

        ImageView mArrowLeft;

        ImageView mArrowRight;

        ImageView mEdit;

        TextView count_current;

        TextView count_max;

        TextView description;

        TextView title;
    }

    /**
     * Serves steps.size() + 1 pages. Page 0 is the cover, and page p > 0 shows step p-1. Each
     * preview fragment gets position - 1 as its index, so the cover gets -1.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private List<StepCreation> mSteps;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<StepCreation> steps) {
            super(fm);

            mSteps = steps;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            PictureStepCreation pictureStep;
            if (position == 0) {
                // The first page shows the last step's picture, or the post thumbnail for videos
                StepCreation step = mSteps.get(mSteps.size() - 1);
                if (step instanceof PictureStepCreation) {
                    pictureStep = (PictureStepCreation) step;
                    // The filtered picture takes precedence over the original whenever one exists.
                    fragment = pictureStep.getFilteredPicture() != null ? StepPreviewPhotoFragment.newInstance(pictureStep
                            .getFilteredPicture().getPath(), position - 1) : StepPreviewPhotoFragment.newInstance(pictureStep
                            .getPicture().getPath(), position - 1);
                } else {
                    fragment = StepPreviewPhotoFragment.newInstance(DraftManager.getInstance().getPostRequest().getThumbnail()
                            .getPath(), position - 1);
                }
            } else {
                // Any step that is not a picture step is treated as a video step. Its page gets
                // both the still picture path and the video path.
                StepCreation step = mSteps.get(position - 1);
                if (step instanceof PictureStepCreation) {
                    pictureStep = (PictureStepCreation) step;
                    fragment = pictureStep.getFilteredPicture() != null ? StepPreviewPhotoFragment.newInstance(pictureStep
                            .getFilteredPicture().getPath(), position - 1) : StepPreviewPhotoFragment.newInstance(pictureStep
                            .getPicture().getPath(), position - 1);
                } else {
                    VideoStepCreation videoStep = (VideoStepCreation) step;
                    fragment = StepPreviewVideoFragment.newInstance(videoStep.getPicture().getPath(), videoStep.getVideo()
                            .getPath(), position - 1);
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The extra page is the cover, so a draft with 4 steps has 5 pages.
            return mSteps.size() + 1;
        }

    }

    /**
     * Filled in onActivityCreated from the draft. It is read by RefreshInfo and, through the same
     * reference, by the pager adapter.
     */
    List<StepCreation> mSteps;

}
