/*
 * Maps each flat RecyclerView position onto one of three sections and hands the subclass an index
 * that counts from the start of that section. getItemCount sums the three counts, getItemViewType
 * tags header and footer rows with the two negative constants and asks the subclass for content
 * types, onCreateViewHolder routes on that tag, and onBindViewHolder repeats the same range checks
 * to pick the bind hook. Counts are read fresh on every call, so they must not change between the
 * type and bind calls RecyclerView makes for one row.
 */
package com.gardanor.twistsecret.util;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter in three sections: header rows, content rows, footer rows. Subclasses give each
 * section's count and holders; positions handed to them count from the start of their section.
 * Content view types must not be negative.
 */
public abstract class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both are negative so they cannot collide with content types, which must be zero or more;
     * with one type each, all header rows share one holder pool and all footer rows share another.
     */
    private static final int VIEW_TYPE_HEADER = -1;
    private static final int VIEW_TYPE_FOOTER = -2;

    @Override
    public int getItemCount() {
        return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderItemCount();
        if (position < headerCount) {
            return VIEW_TYPE_HEADER;
        }
        if (position < headerCount + getContentItemCount()) {
            // Content types are asked for by section index: with 2 headers, adapter position 5
            // asks for the type of content row 3.
            return getContentItemViewType(position - headerCount);
        }
        return VIEW_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // The subclass always receives 0 as the header or footer type, since only the tag, not
            // the row, is known when a holder is created.
            return onCreateHeaderItemViewHolder(parent, 0);
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            return onCreateFooterItemViewHolder(parent, 0);
        }
        return onCreateContentItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderItemCount();
        int contentCount = getContentItemCount();
        if (position < headerCount) {
            onBindHeaderItemViewHolder(holder, position);
        } else if (position < headerCount + contentCount) {
            onBindContentItemViewHolder(holder, position - headerCount);
        } else {
            // The footer index counts past headers and content: with 2 headers and 10 content
            // rows, position 13 binds footer row 1.
            onBindFooterItemViewHolder(holder, position - headerCount - contentCount);
        }
    }

    /**
     * By default every content row has type 0, so all content rows share one holder pool.
     */
    protected int getContentItemViewType(int position) {
        return 0;
    }

    protected abstract int getHeaderItemCount();

    protected abstract int getFooterItemCount();

    protected abstract int getContentItemCount();

    protected abstract RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType);

    protected abstract RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType);

    protected abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType);

    protected abstract void onBindHeaderItemViewHolder(RecyclerView.ViewHolder headerViewHolder, int position);

    protected abstract void onBindFooterItemViewHolder(RecyclerView.ViewHolder footerViewHolder, int position);

    protected abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder contentViewHolder, int position);
}
