package com.gardanor.twistsecret.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once the last visible row comes within a few rows of the end of the list, then
 * waits until the list grows before it calls again. Works with linear, grid and staggered-grid
 * layout managers.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 3;

    private final RecyclerView.LayoutManager mLayoutManager;
    private int mPreviousItemCount = -1;
    private int mCurrentPage = 1;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = mLayoutManager.getItemCount();
        if (itemCount == 0 || itemCount == mPreviousItemCount) {
            return;
        }
        if (getLastVisibleItemPosition() + VISIBLE_THRESHOLD >= itemCount - 1) {
            mPreviousItemCount = itemCount;
            mCurrentPage++;
            onLoadMore(mCurrentPage);
        }
    }

    private int getLastVisibleItemPosition() {
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
    }
}
