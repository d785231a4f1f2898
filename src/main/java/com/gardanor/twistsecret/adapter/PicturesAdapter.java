/*
 * Supplies the pages of a pager, one per path. instantiateItem builds a fresh ImageView, adds it
 * to the container and returns it as the page key. destroyItem removes that view, and
 * isViewFromObject matches by identity because the key is the view itself.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardanor.twistsecret.helper.PicassoHelper;

import java.util.List;

/**
 * One full-screen page per picture URL, the picture fitted inside the page.
 */
public class PicturesAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mPaths;

    public PicturesAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mPaths != null ? mPaths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built on every call, including when the pager comes back to a position it
        // destroyed earlier.
        ImageView picture = new ImageView(mContext);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(picture, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PicassoHelper.load(picture, mPaths.get(position));
        return picture;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
