/*
 * Reserves space above or below each row in getItemOffsets, then draws the divider into that space
 * in onDraw. onDraw calls getItemOffsets again for every attached child, so drawing always matches
 * the space reserved. The divider spans the list's width inside its left and right padding.
 */
package com.gardanor.twistsecret.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the divider, as tall as its intrinsic height, between the rows of a vertical list, and
 * optionally above the first row and below the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Every row but the first gets a top gap, so exactly one divider falls between two rows;
        // the first row gets one only when asked.
        if (position > 0 || mShowFirstDivider) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
        // The state's item count is the adapter's total, so only the last adapter row gets a
        // bottom gap, not the last child on screen.
        if (mShowLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            // A zero offset means no gap was reserved on that side, so nothing is drawn there.
            if (offsets.top > 0) {
                mDivider.setBounds(left, child.getTop() - offsets.top, right, child.getTop());
                mDivider.draw(canvas);
            }
            if (offsets.bottom > 0) {
                mDivider.setBounds(left, child.getBottom(), right, child.getBottom() + offsets.bottom);
                mDivider.draw(canvas);
            }
        }
    }
}
