package com.gardanor.twistsecret.util;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once the last visible row comes within a few rows of the end of the list, then
 * waits until the list grows before it calls again.
 */
public abstract class EndlessListOnScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private int mPreviousTotalItemCount = -1;
    private int mCurrentPage = 1;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0 || totalItemCount == mPreviousTotalItemCount) {
            return;
        }
        if (firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
            onLoadMore(mCurrentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
