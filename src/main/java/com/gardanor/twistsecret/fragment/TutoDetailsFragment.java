/*
 * Shows one tutorial post. The post id from the arguments is fetched with a loader, and the post's
 * picture or video steps then fill a paged preview, with counters for likes, views, comments and
 * shares in a bar. onActivityCreated starts the post loader behind a loading screen, and its
 * onLoadFinished picks the step list and fills the views through setValues. mPost, mSteps and
 * mIndex are shared by the click listeners, the pager callback and RefreshInfo, so the post loader
 * must set them before any of those run. Like and share requests run through their own loaders and
 * then patch the counters locally, while a local broadcast receiver, registered between onStart
 * and onStop, copies counts from a post updated on another screen.
 */
package com.gardanor.twistsecret.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.PicturesFullScreenActivity;
import com.gardanor.twistsecret.activity.TutoDetailsCommentActivity;
import com.gardanor.twistsecret.fragment.dialog.DialogTabletCommentFragment;
import com.gardanor.twistsecret.fragment.dialog.InformationDialogFragment;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.helper.StatsHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.DeleteLikeLoader;
import com.gardanor.twistsecret.loader.PostLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.model.PictureStep;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.Step;
import com.gardanor.twistsecret.model.VideoStep;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class TutoDetailsFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the post id and onCreate reads it back.
     */
    private static final String ARG_POST = "ARG_POST";
    private static final String ARG_POST_ID = "ARG_POST_ID";
    /**
     * Loader ids must differ from one another within this fragment's LoaderManager, because
     * restartLoader and destroyLoader find a loader by its id.
     */
    private static final int POST_DETAILS_LOADER_ID = 0;
    private static final int CREATE_LIKE_LOADER_ID = 2;
    private static final int DELETE_LIKE_LOADER_ID = 3;
    /**
     * Request code passed to the share success dialog. It is separate from the loader ids even
     * though it has the same value as POST_DETAILS_LOADER_ID.
     */
    private static final int REQUEST_INFO_SUCCESS_SHARE = 0;
    private static final int SHARE_LOADER_ID = 7;

    /**
     * Child indexes inside the ViewAnimator switcher. They must match the order of its children in
     * the layout.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;


    /**
     * Position of the page shown in the pager, as an index into mSteps. onPageSelected keeps it
     * current, and RefreshInfo reads it.
     */
    private int mIndex;
    private ViewHolder mViewHolder;
    private Post mPost;
    private String mPostId;
    private Post.Type mTutoType;
    /**
     * Picture or video steps of mPost, chosen by post type when the post loader finishes.
     */
    List<Step> mSteps;
    /**
     * False until the start overlay is tapped. It switches RefreshInfo from showing the post body
     * to showing per-step text, the counter and the arrows.
     */
    private boolean mIsStarted = false;

    private PagerAdapter mPagerAdapter;

    /**
     * Builds the fragment with only the post id. The post itself is fetched later by PostLoader.
     */
    public static TutoDetailsFragment newInstance(String postId) {
        TutoDetailsFragment f = new TutoDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POST, postId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPostId = getArguments().getString(ARG_POST);
        // A new fragment always starts on the first step.
        mIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.tuto_details_fragment, container, false);
        // Views are looked up once here and reached through mViewHolder from then on.
        mViewHolder = new ViewHolder();

        mViewHolder.arrowLeft = (ImageView) v.findViewById(R.id.preview_arrow_left);
        mViewHolder.arrowRight = (ImageView) v.findViewById(R.id.preview_arrow_right);
        mViewHolder.count_current = (TextView) v.findViewById(R.id.preview_count_current);
        mViewHolder.count_max = (TextView) v.findViewById(R.id.preview_count_max);
        mViewHolder.description = (TextView) v.findViewById(R.id.preview_description);
        mViewHolder.title = (TextView) v.findViewById(R.id.preview_title);
        mViewHolder.pager = (ViewPager) v.findViewById(R.id.create_tuto_preview_list);
        mViewHolder.iconTuto = (ImageView) v.findViewById(R.id.tuto_video_icon);

        mViewHolder.likeCount = (TextView) v.findViewById(R.id.likes_count);
        mViewHolder.viewCount = (TextView) v.findViewById(R.id.views_count);
        mViewHolder.commentCount = (TextView) v.findViewById(R.id.comments_count);
        mViewHolder.shareCount = (TextView) v.findViewById(R.id.shares_count);

        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.countsBar = v.findViewById(R.id.counts);
        mViewHolder.start = v.findViewById(R.id.layout_start);
        mViewHolder.first_picture = (ImageView) v.findViewById(R.id.preview_first);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.arrowLeft.setOnClickListener(mOnClickArrowListener);
        mViewHolder.arrowRight.setOnClickListener(mOnClickArrowListener);
        mViewHolder.countsBar.setVisibility(View.VISIBLE);

        mViewHolder.likeCount.setOnClickListener(mOnClickLikeListener);
        mViewHolder.shareCount.setOnClickListener(mOnShareClick);
        mViewHolder.commentCount.setOnClickListener(mOnCommentClick);


        // restartLoader drops any earlier loader under this id, so a fresh request runs each time
        // the activity is created.
        getLoaderManager().restartLoader(POST_DETAILS_LOADER_ID, null, mPostDetailsLoaderCallbacks);
        // The loading child stays visible until setValues posts the switch to the content child.
        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
    }

    private void setValues() {

        // Runs only after a successful post load, so mPost and mSteps are set. For five steps,
        // count_max first reads " / 5".
        mViewHolder.title.setText(mPost.getTitle());
        mViewHolder.count_max.setText(" / " + mSteps.size());

        mViewHolder.likeCount.setText(String.valueOf(mPost.getLikesCount()));
        mViewHolder.viewCount.setText(String.valueOf(mPost.getViewsCount()));
        mViewHolder.commentCount.setText(String.valueOf(mPost.getCommentsCount()));
        mViewHolder.shareCount.setText(String.valueOf(mPost.getSharesCount()));
        // isClicked is false, so the server's like count is shown unchanged and only the icon is
        // set.
        setLiked(mPost.isLiked(), false);

        // The tutorial type icon is set only on tablets.
        if (AppManager.getInstance().isTablet()) {

            if (mPost.getType() == Post.Type.PHOTOS_TUTORIAL) {
                mViewHolder.iconTuto.setImageResource(R.drawable.tuto_photo_select_pink);
            } else if (mPost.getType() == Post.Type.VIDEOS_TUTORIAL) {
                mViewHolder.iconTuto.setImageResource(R.drawable.tuto_video_select_pink);
            }
        }
        // While mIsStarted is false, this shows the post body and hides the counter and both
        // arrows.
        RefreshInfo();
        // Step pages are added through this fragment's child manager. FragmentStatePagerAdapter
        // destroys pages that move out of range and keeps only their saved state.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), mSteps);
        mViewHolder.pager.setAdapter(mPagerAdapter);
        // Each page change stores the new position and refreshes the description, the counter and
        // the arrow visibility.
        mViewHolder.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mIndex = position;
                RefreshInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Deferred to the handler because the support FragmentManager refuses to commit a
        // transaction while a loader's onLoadFinished is running. setValues is called from there.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                DetailsUserInfosFragment frag = DetailsUserInfosFragment.newInstance(mPost);

                getChildFragmentManager().beginTransaction().replace(R.id.container_user_detail_fragment, frag).commit();

                // The content is revealed only after the user info fragment has been added.
                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            }
        });
    }

    View.OnClickListener mOnClickArrowListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // RefreshInfo hides the left arrow at index 0 and the right arrow on the last page.
            // ViewPager clamps setCurrentItem to the page range.
            if (v.getId() == R.id.preview_arrow_left && mIndex > 0) {
                mViewHolder.pager.setCurrentItem(mViewHolder.pager.getCurrentItem() - 1);
            } else {
                mViewHolder.pager.setCurrentItem(mViewHolder.pager.getCurrentItem() + 1);
            }
        }
    };

    View.OnClickListener mOnCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Phones open a separate comment screen, and tablets show a dialog over this one.
            if (!AppManager.getInstance().isTablet()) {
                TutoDetailsCommentActivity.startActivity(getActivity(), mPost);
            } else {
                DialogTabletCommentFragment.newInstance(mPost).show(getFragmentManager(), "InformationDialogFragment");
            }
        }
    };


    /**
     * Starts the tutorial. It hides the preview overlay, shows the pager and sets mIsStarted, so
     * RefreshInfo switches to per-step information.
     */
    View.OnClickListener mOnClickStartTutoVideoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            mIsStarted = true;
            mViewHolder.pager.setVisibility(View.VISIBLE);
            mViewHolder.start.setVisibility(View.GONE);

            // Only photo tutorials get the tap detector that opens the full-screen picture
            // gallery.
            if (mPost.getType() == Post.Type.PHOTOS_TUTORIAL) {
                final GestureDetectorCompat tapGestureDetector = new GestureDetectorCompat(getActivity(),
                        new TapGestureListener());

                mViewHolder.pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        tapGestureDetector.onTouchEvent(event);

                        // Returning false lets the ViewPager still receive every event, so swiping
                        // keeps working while taps are watched.
                        return false;
                    }
                });
            }
            RefreshInfo();
        }
    };

    /*
     * LOADER PostDetails
     */
    private LoaderManager.LoaderCallbacks<Post> mPostDetailsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Post>() {

        @Override
        public Loader<Post> onCreateLoader(int id, Bundle args) {

            // Fetches the post for the id taken from the arguments.
            return new PostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Post> loader, Post post) {
            // Destroyed at once, so this result is handled a single time and is not delivered
            // again when the loader manager restarts.
            getLoaderManager().destroyLoader(POST_DETAILS_LOADER_ID);
            boolean error = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (!error && post != null) {
                mPost = post;


                // Photo tutorials preview the picture of the last step, and video tutorials the
                // thumbnail of the first step. With an empty step list, no preview is loaded and
                // no start listener is set.
                if (mPost.getType() == Post.Type.PHOTOS_TUTORIAL) {
                    mSteps = (List<Step>) mPost.getPictureSteps();
                    if (mSteps.size() > 0) {
                        PictureStep step = (PictureStep) mSteps.get(mSteps.size() - 1);
                        mViewHolder.pager.setVisibility(View.GONE);
                        mViewHolder.start.setVisibility(View.VISIBLE);
                        mViewHolder.start.setOnClickListener(mOnClickStartTutoVideoListener);
                        PicassoHelper.load(mViewHolder.first_picture, step.getPicture().getUrl(), true,false);
                    }
                } else if (mPost.getType() == Post.Type.VIDEOS_TUTORIAL) {
                    mSteps = (List<Step>) mPost.getVideoSteps();
                    if (mSteps.size() > 0) {
                        VideoStep step = (VideoStep) mSteps.get(0);
                        mViewHolder.pager.setVisibility(View.GONE);
                        mViewHolder.start.setVisibility(View.VISIBLE);
                        mViewHolder.start.setOnClickListener(mOnClickStartTutoVideoListener);
                        PicassoHelper.load(mViewHolder.first_picture, step.getThumbnail().getUrl(), true,false);
                    }
                }

                // setValues runs for every successfully loaded post, whatever its type.
                setValues();
            } else {
                // ErrorHelper handles fatal errors itself. Any other errors are shown with
                // showError.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Post> loader) {
            // do nothing
        }
    };
    /**
     * Views found in onCreateView. onDestroy clears this holder, and the broadcast receiver checks
     * it for null before touching any view.
     */
    private static class ViewHolder {
        private ImageView arrowLeft;
        private ImageView arrowRight;
        private TextView count_current;
        private TextView count_max;
        private TextView description;
        private TextView title;
        private ViewPager pager;
        private TextView likeCount;
        private TextView viewCount;
        private TextView commentCount;
        private TextView shareCount;
        private ImageView iconTuto;
        private View start;
        private View countsBar;
        private ImageView first_picture;
        private ViewAnimator switcher;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mViewHolder = null;
    }

    /**
     * Mise à jour de l'état du like et des compteurs.
     */
    private void setLiked(boolean isLiked, boolean isClicked) {
        // When isClicked is true, the count changes locally by one instead of being reloaded.
        // Liking turns 4 into 5, unliking turns 4 into 3, and unliking at 0 stays at 0.
        mPost.setLiked(isLiked);
        if (isClicked) {
            mPost.setLikesCount(isLiked ? mPost.getLikesCount() + 1 : ((mPost.getLikesCount() > 0) ? mPost.getLikesCount() - 1 : 0));
        }
        mViewHolder.likeCount.setText(String.valueOf(mPost.getLikesCount()));

        // The like icon is drawn to the left of the count and follows the stored liked state.
        mViewHolder.likeCount.setCompoundDrawablesWithIntrinsicBounds(mPost.isLiked() ? R.drawable.ico_like_on_white : R.drawable.ico_like_off_white, 0, 0, 0);
    }

    /*
     * LOADER Create Like
     */
    View.OnClickListener mOnClickLikeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The progress indicator stays up until the like or unlike callback dismisses it.
            showProgress();

            // The post's current liked state decides whether the tap removes or adds the like.
            if (mPost.isLiked()) {
                getLoaderManager().restartLoader(DELETE_LIKE_LOADER_ID, null, mDeleteLikeLoaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CREATE_LIKE_LOADER_ID, null, mCreateLikeLoaderCallbacks);
            }

        }
    };

    private LoaderManager.LoaderCallbacks<Void> mCreateLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // Likes the post identified by mPostId.
            return new CreateLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            // Destroyed after one result, so a later tap starts a new request.
            getLoaderManager().destroyLoader(CREATE_LIKE_LOADER_ID);

            boolean error = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (error) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {
                // The local count and icon change only after the server reports success.
                setLiked(true, true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            // do nothing
        }
    };

    /**
     * Loader pour delete un like
     */
    private LoaderManager.LoaderCallbacks<Void> mDeleteLikeLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // Removes the like from the post identified by mPostId.
            return new DeleteLikeLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            dismissProgress();
            getLoaderManager().destroyLoader(DELETE_LIKE_LOADER_ID);

            boolean error = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (error) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {

                // Unliking lowers the count by one, but not below zero, through setLiked.
                setLiked(false, true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            // do nothing
        }
    };

    private View.OnClickListener mOnShareClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A post not yet shared offers a choice between internal and external sharing. A post
            // already shared goes straight to external sharing.
            if (!mPost.isShared()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1, android.R.id.text1, new String[] {
                        getString(R.string.post_share_choice_internal),
                        getString(R.string.post_share_choice_external) });

                // Choosing any row triggers the listener at once. Item 0 only starts out checked.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Internal sharing goes through SharePostLoader behind a
                                    // progress indicator.
                                    case 0:
                                        showProgress();
                                        getLoaderManager().restartLoader(SHARE_LOADER_ID, null, mSharePostLoaderCallbacks);
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        // The share statistic is sent before the share is opened,
                                        // whether or not the user completes it.
                                        StatsHelper.sendShareStat(mPostId);
                                        ShareUtils.share(getActivity(), mPost);
                                        dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            } else {
                StatsHelper.sendShareStat(mPostId);
                ShareUtils.share(getActivity(), mPost);
            }
        }
    };

    private LoaderManager.LoaderCallbacks<Void> mSharePostLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {

            // Shares the post identified by mPostId.
            return new SharePostLoader(getActivity(), mPostId);
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {

            dismissProgress();
            getLoaderManager().destroyLoader(SHARE_LOADER_ID);

            boolean error = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (error) {
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    showError(errors);
                }
            } else {

                // The share count is raised locally by one after the server accepts the share.
                mPost.setSharesCount(mPost.getSharesCount() + 1);
                mViewHolder.shareCount.setText(String.valueOf(mPost.getSharesCount()));

                // Posted because showing a dialog fragment commits a transaction, which is refused
                // while onLoadFinished runs. The message depends on the tutorial type.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        if (mPost.getType() == Post.Type.PHOTOS_TUTORIAL) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_picture_tutorial), REQUEST_INFO_SUCCESS_SHARE)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);
                        } else if (mPost.getType() == Post.Type.VIDEOS_TUTORIAL) {
                            InformationDialogFragment.newInstance(null, getString(R.string.post_share_success_video_tutorial), REQUEST_INFO_SUCCESS_SHARE)
                                    .show(getFragmentManager(), InformationDialogFragment.TAG);
                        }
                    }
                });

            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            // do nothing
        }
    };

    /**
     * Turns each step into a preview page. Picture steps get a photo fragment built from the
     * picture URL and the position, and video steps get a video fragment built from the whole
     * step.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Same list as the fragment's mSteps, passed in by setValues.
         */
        private List<Step> mSteps;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Step> steps) {
            super(fm);
            mSteps = steps;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (mSteps.get(position) instanceof PictureStep) {
                PictureStep picture = (PictureStep) mSteps.get(position);
                if (picture != null && picture.getPicture() != null) {
                    fragment = StepPreviewPhotoFragment.newInstance(picture.getPicture().getUrl(), position);
                }

            } else if (mSteps.get(position) instanceof VideoStep) {
                VideoStep video = (VideoStep) mSteps.get(position);
                if (video != null && video.getThumbnail() != null) {
                    fragment = StepPreviewVideoFragment.newInstance(video, position);
                }

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the size of the list given at construction.
            return mSteps.size();
        }
    }

    /**
     * Copies like and share data from a post updated elsewhere. It acts only while the views
     * exist, the broadcast is marked as coming from the comment screen, and the post ids match.
     */
    private BroadcastReceiver mPostUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewHolder != null) {
                Bundle b = intent.getBundleExtra(BroadcastHelper.BROADCAST_POST_TO_UPDATE);
                Post post = (Post) b.getSerializable(BroadcastHelper.BROADCAST_POST_TO_UPDATE);
                // Bundle.getBoolean gives false when the flag is absent, so such broadcasts are
                // ignored.
                Boolean fromComment = b.getBoolean(BroadcastHelper.BROADCAST_POST_TO_UPDATE_COMMENT);

                if (post != null && fromComment) {
                    if (mPost.getId().equals(post.getId())) {
                        mPost.setLikesCount(post.getLikesCount());
                        // isClicked is false, so the count copied just above is not changed again.
                        setLiked(post.isLiked(), false);
                        mPost.setShared(post.isShared());
                        mPost.setSharesCount(post.getSharesCount());
                        mViewHolder.shareCount.setText(String.valueOf(post.getSharesCount()));

                    }
                }
            }
        }
    };

    /**
     * On a confirmed single tap, opens a full-screen gallery with the image URLs of all steps in
     * step order, using the thumbnail for video steps.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // onSingleTapConfirmed fires only once a double tap has been ruled out.
            ArrayList<String> paths = new ArrayList<String>();
            for (Step step : mSteps) {
                if (step instanceof PictureStep) {
                    paths.add(((PictureStep) step).getPicture().getUrl());
                } else if (step instanceof VideoStep) {
                    paths.add(((VideoStep) step).getThumbnail().getUrl());
                }
            }
            PicturesFullScreenActivity.startActivity(getActivity(), paths);

            // Returning false leaves the event unconsumed.
            return false;
        }
    }


    private void RefreshInfo() {
        // With mIndex 2 of five steps, the counter reads "3" and " / 5", and both arrows show. At
        // mIndex 4 the right arrow is hidden, and at mIndex 0 the left arrow is hidden.
        if (mIsStarted) {
            mViewHolder.description.setText(mSteps.get(mIndex).getDescription());
            mViewHolder.count_current.setText(mIndex + 1 + "");
            mViewHolder.count_max.setText(" / " + mSteps.size());
            mViewHolder.arrowLeft.setVisibility(mIndex > 0 ? View.VISIBLE : View.GONE);
            mViewHolder.arrowRight.setVisibility(mIndex < mSteps.size() - 1 ? View.VISIBLE : View.GONE);
        } else {
            // Before the start tap, the description area shows the post body and the step counter
            // is blank.
            mViewHolder.description.setText(mPost.getBody());
            mViewHolder.count_current.setText("");
            mViewHolder.count_max.setText("");
            mViewHolder.arrowLeft.setVisibility(View.GONE);
            mViewHolder.arrowRight.setVisibility(View.GONE);
        }
    }


    /**
     * Gestion du back button
     */
    public void onBackPressed() {
        // Sends the current post with the comment flag false. The receiver here ignores such
        // broadcasts, so only other screens pick up these counts.
        if (mPost != null) {
            BroadcastHelper.sendUpdatePost(mPost, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so updates broadcast while the fragment is
        // stopped are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPostUpdateReceiver,
                new IntentFilter(BroadcastHelper.BROADCAST_UPDATE_POST));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPostUpdateReceiver);
    }

}
