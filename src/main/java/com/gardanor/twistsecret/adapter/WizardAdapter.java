/*
 * Builds the onboarding pages for a pager from the WizardItem constants. Each page is inflated
 * from wizard_item and filled from its constant's image and description resources. It is then
 * added to the container and returned as its own page key; isViewFromObject compares that key by
 * identity, and destroyItem removes it.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.model.WizardItem;

/**
 * One onboarding page per WizardItem, in declaration order: its picture above its description.
 */
public class WizardAdapter extends PagerAdapter {

    private LayoutInflater mInflater;

    public WizardAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return WizardItem.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WizardItem item = WizardItem.values()[position];
        // Inflated without attaching, since addView below attaches it; inflating with attach set
        // to true would return the container instead of the page.
        View page = mInflater.inflate(R.layout.wizard_item, container, false);
        ((ImageView) page.findViewById(R.id.picture)).setImageResource(item.getImage());
        ((TextView) page.findViewById(R.id.description)).setText(item.getDescription());
        container.addView(page);
        return page;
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
