/*
 * Shows a swipeable full-screen pager of pictures whose paths come from the hosting activity's
 * intent, stored under KEY_PATHS. onCreate builds the adapter once from those paths, and
 * onCreateView inflates the layout and caches the pager and dot indicator in a holder.
 * onActivityCreated then attaches the adapter and links the indicator to the pager only when there
 * are at least two paths. The holder is cleared in onDestroyView, so it is valid only between
 * onCreateView and onDestroyView.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.adapter.PicturesAdapter;
import com.gardanor.twistsecret.widget.CirclePageIndicator;

import java.util.List;

/**
 * Display Fullscreen Pictures
 */
public class PicturesFullScreenFragment extends BaseFragment {
    /**
     * Intent extra key whose value must be a string array list of picture paths; it is read in
     * both onCreate and onActivityCreated.
     */
    public static final String KEY_PATHS = "KEY_PATHS";

    public static class ViewHolder {
        ViewPager pager;
        CirclePageIndicator indicator;
    }

    private ViewHolder mViewHolder;
    private PicturesAdapter mAdapter;

    /**
     * Registered on the indicator when it is shown; each of the three callbacks does nothing.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Empty
        }

        @Override
        public void onPageSelected(int position) {
            // Empty
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Empty
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paths are taken from the activity's intent, not from fragment arguments, so this
        // fragment depends on the activity having been started with that extra.
        List<String> paths_list = getActivity().getIntent().getStringArrayListExtra(KEY_PATHS);

        mAdapter = new PicturesAdapter(getActivity(), paths_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.pictures_fullscreen_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.pager = (ViewPager) v.findViewById(R.id.pager);
        mViewHolder.indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter comes from onCreate, so a recreated view reuses the same adapter instance.
        mViewHolder.pager.setAdapter(mAdapter);

        List<String> paths_list = getActivity().getIntent().getStringArrayListExtra(KEY_PATHS);

        // A single dot adds nothing, so the indicator is hidden below two paths; for example one
        // path gives GONE, while three paths bind a three-dot indicator to the pager.
        if (paths_list.size() < 2) {
            mViewHolder.indicator.setVisibility(View.GONE);
        } else {
            mViewHolder.indicator.setViewPager(mViewHolder.pager);

            mViewHolder.indicator.setOnPageChangeListener(mOnPageChangeListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Released so the fragment keeps no views after they are destroyed; the holder is rebuilt
        // in the next onCreateView.
        mViewHolder = null;
    }

}
