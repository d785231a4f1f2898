/*
 * Shows the badges screen: a list whose header lays out the user's own badge images in centred
 * rows sized to the list width, with the badge sections below it through BadgesListAdapter. The
 * load starts only after the list's first layout pass yields its measured width. It runs again on
 * swipe-to-refresh or when the error view's retry is pressed. A ViewAnimator switches between the
 * loading, content and error children, and each finished load destroys its loader, so the next
 * restart builds a new one.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.adapter.BadgesListAdapter;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.interfaces.PagerFragmentState;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.BadgesSectionsLoader;
import com.gardanor.twistsecret.model.Badge;
import com.gardanor.twistsecret.model.BadgesResponse;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.utils.DebugLog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BadgesFragment extends BaseFragment implements PagerFragmentState {

    public static final String TAG = "BadgesFragment";

    /**
     * Differs from BaseFragment's logout loader id, since both share this fragment's
     * LoaderManager.
     */
    private static final int BADGES_SECTIONS_LOADER_ID = 0x10;

    /**
     * Child indexes in the switcher; they must match the order of its children in badges_fragment.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_ERROR = 2;

    private LayoutInflater mInflater;
    private BadgesListAdapter mBadgesAdapter;

    private ViewHolder mViewHolder;


    public static BadgesFragment newInstance() {
        BadgesFragment f = new BadgesFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.badges_fragment, container, false);

        mInflater = inflater;

        mViewHolder = new ViewHolder();
        mViewHolder.listBadges = (ListView) v.findViewById(R.id.badges_list);
        mViewHolder.swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.errorRetry = v.findViewById(R.id.error_retry);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mViewHolder.errorRetry.setOnClickListener(mRetryClick);

        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);

        // Calcul de la taille du container liste
        mViewHolder.listBadges.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once, because the listener removes itself. It then stores the list's
                // measured width, which the header rows and the adapter need, before starting the
                // first load. Versions before Jelly Bean only offer the older removal method name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mViewHolder.listBadges.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mViewHolder.listBadges.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                mViewHolder.widthList = mViewHolder.listBadges.getMeasuredWidth();
                getLoaderManager().restartLoader(BADGES_SECTIONS_LOADER_ID, null, mBadgesSectionsLoaderCallbacks);
            }
        });
    }

    @Override
    public void onFragmentVisible() {
        AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_badges));
    }

    @Override
    public void onFragmentHidden() {

    }

    private LoaderManager.LoaderCallbacks<BadgesResponse> mBadgesSectionsLoaderCallbacks = new LoaderManager.LoaderCallbacks<BadgesResponse>() {
        @Override
        public Loader<BadgesResponse> onCreateLoader(int id, Bundle args) {
            return new BadgesSectionsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<BadgesResponse> loader, BadgesResponse badgesResponse) {
            // Clears the refresh spinner and leaves the loading view whatever the outcome; errors
            // then switch to the error view below.
            mViewHolder.swipeRefreshLayout.setRefreshing(false);
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            // Destroying the loader makes a later restartLoader build a new BadgesSectionsLoader
            // instead of redelivering this result.
            getLoaderManager().destroyLoader(BADGES_SECTIONS_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();
            if (errors != null && !errors.isEmpty()) {
                DebugLog.e(errors.toString());
                mViewHolder.switcher.setDisplayedChild(VIEW_ERROR);
            }
            else {
                List<Badge> ownBadges = badgesResponse.myBadges;

                // On a reload, the header from the previous result is removed so that badge rows
                // are not stacked twice.
                if (mViewHolder.listBadges.getHeaderViewsCount() > 0) {
                    mViewHolder.listBadges.removeHeaderView(mViewHolder.header);
                }
                int poolElem = ownBadges.size();
                // Each badge cell counts as 80dp converted to pixels; at density 2.0 that is
                // 160px.
                int widthElem = (int) (80 * getActivity().getResources().getDisplayMetrics().density);
                int itemPerLine;
                int widthTotalElem;

                mViewHolder.header = mInflater.inflate(R.layout.badges_list_header, mViewHolder.listBadges, false);
                LinearLayout layoutHeader = (LinearLayout) mViewHolder.header.findViewById(R.id.badges_header_layout);

                int j = 0;
                // Splits the badges into rows. With a 1080px list, 160px cells and 10 badges: 1600
                // > 1080, so a row of 1080/160 = 6 with 4 left, then 640 <= 1080, so a last row of
                // 4. j walks ownBadges across the rows and ends at its size. An empty badge list
                // adds no rows.
                while (poolElem > 0) {

                    widthTotalElem = poolElem * widthElem;

                    if (widthTotalElem > mViewHolder.widthList) {
                        // Not enough width for all remaining badges: fill one line, of one badge at
                        // least, so the pool always shrinks.
                        itemPerLine = Math.max(1, mViewHolder.widthList / widthElem);
                        poolElem -= itemPerLine;
                        // On defini le nombre d'elem dispo au lieu de tout le pool
                    }
                    else {
                        // All remaining badges fit on this line
                        itemPerLine = poolElem;
                        poolElem = 0;
                    }
                    LinearLayout lineLayout = createChildLayout();

                    //On construit les img en fonction du nb d'elem que l'on a définit
                    for (int i = 0; i < itemPerLine; i++) {

                        RelativeLayout layoutImg = (RelativeLayout) mInflater.inflate(R.layout.badges_header_item, lineLayout, false);
                        ImageView imageView = (ImageView) layoutImg.findViewById(R.id.badges_header_picture);

                        Picasso.with(getActivity())
                                .load(ownBadges.get(j).getPicture().getUrl())
                                .into(imageView);

                        lineLayout.addView(layoutImg);
                        j++;
                    }
                    layoutHeader.addView(lineLayout);
                }
                // isSelectable is false, so taps on the header do not count as list item clicks.
                mViewHolder.listBadges.addHeaderView(mViewHolder.header, null, false);

                DebugLog.d("Badges Sections : " + badgesResponse.badgesSections.toString());

                // The adapter keeps the width it was created with; later results go through
                // update, and the same adapter is set again.
                if (mBadgesAdapter == null) {
                    mBadgesAdapter = new BadgesListAdapter(getActivity(), badgesResponse, mViewHolder.widthList);
                }
                else {
                    mBadgesAdapter.update(badgesResponse);
                }
                mViewHolder.listBadges.setAdapter(mBadgesAdapter);
            }
        }

        @Override
        public void onLoaderReset(Loader<BadgesResponse> loader) {

        }
    };

    private View.OnClickListener mRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry shows the loading view before restarting, while refresh keeps the content
            // visible under the spinner.
            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
            getLoaderManager().restartLoader(BADGES_SECTIONS_LOADER_ID, null, mBadgesSectionsLoaderCallbacks);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mViewHolder.swipeRefreshLayout.setRefreshing(true);
            getLoaderManager().restartLoader(BADGES_SECTIONS_LOADER_ID, null, mBadgesSectionsLoaderCallbacks);
        }
    };

    private static class ViewHolder {
        private List<Badge> ownBadges;
        private int widthList;
        private ListView listBadges;
        private ViewAnimator switcher;
        private View errorRetry;
        private View header;
        private SwipeRefreshLayout swipeRefreshLayout;
    }

    /**
     * Each row is a horizontal LinearLayout spanning the list width, with its badges centred, so a
     * short last row sits in the middle.
     */
    private LinearLayout createChildLayout() {
        LinearLayout childLayout = new LinearLayout(getActivity());
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        childLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        childLayout.setGravity(Gravity.CENTER);
        return childLayout;
    }
}
