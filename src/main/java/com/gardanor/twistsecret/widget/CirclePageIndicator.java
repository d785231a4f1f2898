/*
 * Binding a ViewPager makes this view its page-change listener; onPageSelected records the page
 * and redraws, and every callback is forwarded to an optional listener. onMeasure asks for the
 * height of one dot plus vertical padding, and onDraw spaces the dots three radii apart, centred
 * across the width. Nothing is drawn until a pager is bound.
 */
package com.gardanor.twistsecret.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.gardanor.twistsecret.R;

/**
 * One dot per page of its ViewPager, centred in a row; the current page's dot is filled with the
 * accent colour. It takes the pager's page-change callbacks and hands them on to the listener set
 * with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private static final float RADIUS_DP = 4f;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels: at density 2 the radius is 8 px.
        mRadius = RADIUS_DP * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(0xffbdbdbd);
        mFillPaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // This takes the pager's single listener slot, so other code must register through
        // setOnPageChangeListener to keep getting page events.
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setCurrentItem needs a bound pager, which the call above gives.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One extra pixel covers the cast dropping the fraction: radius 8 with no padding asks for
        // 17.
        int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null) {
            return;
        }
        // The page count is read from the adapter on each draw, so notifyDataSetChanged only needs
        // to invalidate.
        int count = mViewPager.getAdapter().getCount();
        // Example: 5 pages, radius 8, width 360 gives spacing 24, startX (360 - 96) / 2 = 132, and
        // dots centred from 132 to 228.
        float spacing = mRadius * 3;
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        // The dots' centres sit one radius below the top padding.
        float centerY = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, centerY, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }
}
