/*
 * List adapter in which each row is one badge section, with its badges wrapped into as many
 * horizontal lines as the given list width allows. getView keeps a holder per row that retains
 * every line layout and item view it has created, and shows the ones needed and sets the rest to
 * GONE. A recycled row is therefore refilled rather than rebuilt. Badges missing from the
 * response's myBadges list are drawn faded. update swaps both lists from a new response and
 * refreshes the list.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.model.Badge;
import com.gardanor.twistsecret.model.BadgesResponse;
import com.gardanor.twistsecret.model.BadgesSection;

import java.util.ArrayList;
import java.util.List;

public class BadgesListAdapter extends BaseAdapter {

    private List<BadgesSection> mListBadgesSection;
    private List<Badge> mListOwnBadges;

    /**
     * Available width in pixels, supplied by the caller; it decides how many badges fit on one
     * line.
     */
    private int mWidthList;

    Context mContext;
    private ImageView mImageBadge;


    private LayoutInflater mInflater = null;

    public BadgesListAdapter(Context pContext, BadgesResponse pBadgeResponse, int pWidthList) {
        // Both lists are taken from the response as given, not copied.
        mListBadgesSection = pBadgeResponse.badgesSections;
        mInflater = LayoutInflater.from(pContext);
        mContext = pContext;
        mWidthList = pWidthList;
        mListOwnBadges = pBadgeResponse.myBadges;
    }

    public int getCount() {
        return mListBadgesSection.size();
    }

    public Object getItem(int position) {
        return mListBadgesSection.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void update(BadgesResponse pBadgeResponse) {
        mListBadgesSection = pBadgeResponse.badgesSections;
        mListOwnBadges = pBadgeResponse.myBadges;
        notifyDataSetChanged();
    }

    public View getView(final int position, View vi, final ViewGroup parent) {

        final BadgesLineViewHolder holder;

        if (vi == null) {

            holder = new BadgesLineViewHolder();
            // A new row starts with one empty line layout; further lines are added on demand in
            // the loop below.
            vi = mInflater.inflate(R.layout.badges_list_line, null);
            holder.mainLayout = (LinearLayout) vi.findViewById(R.id.badges_master_layout);

            LinearLayout l = createChildLayout();
            holder.mainLayout.addView(l);
            holder.layoutItems = new ArrayList<>();
            holder.layoutItems.add(l);

            vi.setTag(holder);

        } else {
            holder = (BadgesLineViewHolder) vi.getTag();
        }

        BadgesSection actuBadgeSection = mListBadgesSection.get(position);
        int poolElem = actuBadgeSection.getBadges().size();

        int itemActu = 0;

        // Each badge is budgeted 110 dp converted to pixels; at density 2.0 that is 220 px.
        int widthElem = (int) (110 * mContext.getResources().getDisplayMetrics().density);
        int actuLine = 0;
        while (poolElem > 0) {

            // Example: 7 badges of 220 px in a 700 px list. 1540 > 700, so 700/220 = 3 go on this
            // line and 4 remain. Next pass, 880 > 700 gives 3 more with 1 left, which then fits,
            // giving lines of 3, 3 and 1.
            int widthTotalElem = widthElem * poolElem;
            int maxElem;
            if (widthTotalElem > mWidthList) {
                maxElem = mWidthList / widthElem;
                poolElem -= maxElem;
            } else {
                maxElem = poolElem;
                poolElem -= maxElem;
            }

            LinearLayout layoutToHandle;
            // Reuses the line at this index when the recycled holder has one, and shows it again
            // because an earlier binding may have hidden it.
            if (holder.layoutItems.size() > actuLine) {
                layoutToHandle = holder.layoutItems.get(actuLine);
                layoutToHandle.setVisibility(View.VISIBLE);
            } else {
                layoutToHandle = createChildLayout();
                holder.mainLayout.addView(layoutToHandle);
                holder.layoutItems.add(layoutToHandle);
            }


            for (int i = 0; i < maxElem; i++) {
                RelativeLayout itemLayout;
                // Same reuse inside a line: existing item views are refilled, and new ones are
                // inflated only when this line needs more than it holds.
                if (i < layoutToHandle.getChildCount()) {
                    itemLayout = (RelativeLayout) layoutToHandle.getChildAt(i);
                } else {
                    itemLayout = (RelativeLayout) mInflater.inflate(R.layout.badges_list_item, layoutToHandle, false);
                    layoutToHandle.addView(itemLayout);
                }

                itemLayout.setVisibility(View.VISIBLE);

                TextView tvTitle = (TextView) itemLayout.findViewById(R.id.badges_item_title);
                // itemActu keeps counting across all lines of the section, so it indexes the
                // section's badge list whichever line is being filled.
                tvTitle.setText(actuBadgeSection.getBadges().get(itemActu).getTitle());

                TextView tvDescription = (TextView) itemLayout.findViewById(R.id.badges_item_description);
                tvDescription.setText(actuBadgeSection.getBadges().get(itemActu).getDescription());

                mImageBadge = (ImageView) itemLayout.findViewById(R.id.badges_item_picture);
                PicassoHelper.load(mImageBadge, actuBadgeSection.getBadges().get(itemActu).getPicture());

                // Ownership uses List.contains, so it depends on Badge equality; a null myBadges
                // list shows every badge at full opacity. Alpha is set in both branches because
                // the ImageView may be recycled.
                if (mListOwnBadges != null && !mListOwnBadges.contains(actuBadgeSection.getBadges().get(itemActu))) {
                    mImageBadge.setAlpha(0.45f);
                } else {
                    mImageBadge.setAlpha(1.0f);
                }

                itemLayout.requestLayout();
                layoutToHandle.requestLayout();
                itemActu++;
            }

            // Hides surplus item views left over from an earlier, longer binding of this line.
            for (int i = maxElem; i < layoutToHandle.getChildCount(); i++) {
                layoutToHandle.getChildAt(i).setVisibility(View.GONE);
            }

            actuLine++;
        }

        // RESET DE TOUT APRES LA LIGNE ACTU
        for (int i = actuLine; i < holder.layoutItems.size(); i++) {
            // Lines beyond those used stay in the holder, only hidden, so a later, longer section
            // can reuse them.
            holder.layoutItems.get(i).setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Each line is a full-width horizontal layout with centered children, so a short last line
     * appears centered.
     */
    private LinearLayout createChildLayout() {
        LinearLayout l = new LinearLayout(mContext);
        l.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.setLayoutParams(params);
        l.setGravity(Gravity.CENTER);

        return l;
    }

    private void setMargin(RelativeLayout l, int pLeft, int pRight, int pTop, int pBottom) {
        ViewGroup.LayoutParams layoutParams = l.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = pLeft;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = pRight;
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = pTop;
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = pBottom;
        }
    }

    /**
     * Stored as the row's tag; layoutItems lists the line layouts added to mainLayout in order,
     * and it only grows.
     */
    private static class BadgesLineViewHolder {
        LinearLayout mainLayout;
        ArrayList<LinearLayout> layoutItems;
    }

}
