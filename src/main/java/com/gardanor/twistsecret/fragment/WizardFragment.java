/*
 * Shows onboarding pages in a pager with a page indicator and a next button that steps through
 * them. The adapter is built in onCreate and outlives the view. The view is bound in onCreateView,
 * connected to the adapter, indicator and button in onActivityCreated, and released in
 * onDestroyView. Pressing next on the last page records in preferences that the wizard was shown
 * and starts the language choice screen.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.ChooseLanguageActivity;
import com.gardanor.twistsecret.adapter.WizardAdapter;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.widget.CirclePageIndicator;

public class WizardFragment extends BaseFragment {

    private ViewHolder mViewHolder;
    private WizardAdapter mAdapter;
    private View.OnClickListener mOnNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentPage = mViewHolder.pager.getCurrentItem();
            int total = mAdapter.getCount();

            // With 3 pages, clicks on pages 0 and 1 scroll to the next page and a click on page 2
            // takes the else branch. With an empty adapter, 0 < -1 is false, so the first click
            // ends the wizard.
            if (currentPage < total - 1) {
                mViewHolder.pager.setCurrentItem(currentPage + 1, true);
            } else {
                PreferencesHelper.setWizardShown();
                ChooseLanguageActivity.startActivity(getActivity());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new WizardAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.pager = (ViewPager) view.findViewById(R.id.pager);
        mViewHolder.indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mViewHolder.next = (TextView) view.findViewById(R.id.next);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.pager.setAdapter(mAdapter);
        mViewHolder.indicator.setViewPager(mViewHolder.pager);
        mViewHolder.next.setOnClickListener(mOnNextClick);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The holder is dropped together with the view so it no longer points at destroyed views,
        // while the adapter stays for the next view.
        mViewHolder = null;
    }

    public static class ViewHolder {
        ViewPager pager;
        CirclePageIndicator indicator;
        TextView next;
    }
}
