/*
 * Shows a flat list as a grid inside a ListView by grouping items into rows of getColumnCount()
 * entries, so each ListView position is one row. getView builds a horizontal LinearLayout per row
 * container once, with weighted column views and optional dividers, then on every call rebinds
 * each column through updateView. Each column view carries a ViewHolder tag holding its item and
 * absolute position, which the click handlers read to call the listeners or forward to
 * ListView.performItemClick. getColumnCount should stay constant, since row grouping, layout and
 * position math all depend on it.
 */
package com.sollevia.common.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public abstract class AbstractListColumnAdapter<T> extends BaseAdapter implements TypedListAdapter<T> {

    /**
     * Rows of at most getColumnCount() items; null until setItems gets a non-null list, in which
     * case getCount returns 0.
     */
    private List<List<T>> mItems;

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    /**
     * -1 means no selection; the value is only stored and returned, getView does not read it.
     */
    private int mSelectedPosition = -1;

    // ~ Setters / Listeners
    // ====================

    @Override
    public void setItems(final List<T> items) {
        if (items == null) {
            mItems = null;
            notifyDataSetChanged();
        }
        else {
            mItems = new ArrayList<List<T>>();
            for (int i = 0; i < items.size(); i++) {
                List<T> itemsRow;
                // Example: with 3 columns and 7 items, indexes 0, 3 and 6 start new rows, giving
                // rows of 3, 3 and 1 items.
                if (i == 0 || i % getColumnCount() == 0) {
                    // New Row
                    itemsRow = new ArrayList<T>(getColumnCount());
                    mItems.add(itemsRow);
                }
                else {
                    // Add to last inserted row
                    itemsRow = mItems.get(mItems.size() - 1);
                }
                itemsRow.add(items.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Whole rows are reported disabled so the ListView does not handle taps on them; taps are
     * handled per column view in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    // ~ Interface implementation
    // =========================

    @Override
    public int getCount() {
        // Counts rows, not items, so the positions passed to getView are row indexes.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Takes an absolute item position, unlike getView: with 3 columns, position 7 maps to row 2,
     * column 1.
     */
    @Override
    public T getItem(int position) {
        int columnCount = getColumnCount();
        int rowIndex = position / columnCount;
        int columnIndex = position % columnCount;
        return mItems.get(rowIndex).get(columnIndex);
    }

    public List<T> getRow(int rowPosition) {
        return mItems.get(rowPosition);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, and that is the id passed to performItemClick.
        return 0;
    }

    /**
     * OnClick action is only supported when using a ListView as parent.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The click fallback casts parent to ListView, so other parents are refused up front.
        if (!(parent instanceof ListView)) {
            throw new IllegalArgumentException("The AbstractListColumnAdapter should only be used with a ListView !");
        }

        // Column views are built only for a new container; a recycled convertView keeps its
        // children, so column count and divider width must match those used when it was built.
        if (convertView == null) {
            // Row container
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setWeightSum(getColumnCount());

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // LinearLayout columns
            for (int i = 0; i < getColumnCount(); i++) {
                View view = inflater.inflate(getItemLayoutResourceId(), null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                // The last column gets no right margin, so spacing appears only between columns.
                params.setMargins(0, 0, (i == getColumnCount() - 1) ? 0 : getHorizontalSpacing(), 0);
                view.setLayoutParams(params);

                // Performs viewHolder task and cache result
                final ViewHolder viewHolder = new ViewHolder();
                view.setTag(viewHolder);
                // createViewHolder runs once per inflated column; its result is handed to every
                // later updateView for that view.
                viewHolder.tag = createViewHolder(view);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final ViewHolder holder = (ViewHolder) v.getTag();
                        if (mOnItemClickListener != null) {
                            // The position and item come from the bind pass below, so a click
                            // reports whatever was last bound to this view.
                            mOnItemClickListener.onItemClicked(holder.itemAbsolutePosition, holder.item);
                        }
                        else {
                            ListView listView = (ListView) parent;
                            // Header views shift ListView positions, so the header count is added
                            // to turn the item position into a list position.
                            int absoluteListPosition = holder.itemAbsolutePosition + listView.getHeaderViewsCount();
                            listView.performItemClick(v, absoluteListPosition, getItemId(holder.itemAbsolutePosition));
                        }
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final ViewHolder holder = (ViewHolder) v.getTag();
                        if (mOnItemLongClickListener != null) {
                            mOnItemLongClickListener.onItemClicked(holder.itemAbsolutePosition, holder.item);
                            return true;
                        }
                        // Returning false leaves the long click unconsumed when no listener is
                        // set.
                        return false;
                    }
                });

                linearLayout.addView(view);

                // Adds item divider
                if (getHorizontalDividerWidth() > 0 && i < getColumnCount() - 1) {
                    LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(
                            getHorizontalDividerWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
                    View horizontalDividerView = new View(parent.getContext());
                    horizontalDividerView.setBackgroundResource(getHorizontalDividerResourceId());
                    horizontalDividerView.setLayoutParams(paramsVertical);
                    linearLayout.addView(horizontalDividerView);
                }
            }
            convertView = linearLayout;
        }

        // Fill data into cached layouts
        for (int i = 0; i < getColumnCount(); i++) {
            // View at position i
            LinearLayout linearLayout = ((LinearLayout) convertView);
            // Example: 3 columns with dividers puts the columns at child indexes 0, 2 and 4.
            int index = getHorizontalDividerWidth() > 0 && i > 0 ? i * 2 : i; // Dividers take 2 positions
            View view = linearLayout.getChildAt(index);

            List<T> itemsRow = getRow(position);
            // The last row may be shorter; spare columns become INVISIBLE rather than GONE so they
            // keep their weight and the shown columns keep equal width.
            if (i < itemsRow.size()) {
                view.setVisibility(View.VISIBLE);

                ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.item = itemsRow.get(i);
                // Example: row 2, column 1 with 3 columns gives item 7, the same mapping getItem
                // uses.
                viewHolder.itemAbsolutePosition = (getColumnCount() * position) + i;

                updateView(viewHolder.itemAbsolutePosition, view, parent, itemsRow.get(i), viewHolder.tag);
            }
            else {
                view.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    // ~ Methods
    // =========================================================================

    protected int getHorizontalSpacing() {
        // Right margin in pixels between adjacent columns; default none.
        return 0;
    }

    /**
     * Background for divider views, used only when getHorizontalDividerWidth() is above 0.
     */
    protected int getHorizontalDividerResourceId() {
        return 0;
    }

    /**
     * A value above 0 adds divider views between columns and changes the child index mapping in
     * getView.
     */
    protected int getHorizontalDividerWidth() {
        return 0;
    }

    protected abstract int getItemLayoutResourceId();

    /**
     * Bind data from an item to the indicated layout view.
     * 
     * @param position
     *            the absolute position of the item in the adapter.
     * @param view
     *            the view holding the layout where the data item must be bind.
     * @param parent
     *            the ListView containing the row
     * @param data
     *            the data contained at this item, the data for the layout
     * @param viewHolderTag
     *            the tag provided by the method #createViewHolder(View)
     */
    protected abstract void updateView(int position, View view, ViewGroup parent, T data, Object viewHolderTag);

    /**
     * Creates the object cached on each inflated column view and later passed to updateView.
     * 
     * @param row
     *            The inflated view.
     * @return An object that is later used to bind the data.
     */
    protected abstract Object createViewHolder(View row);

    /**
     * Used for row grouping in setItems, the layout weight sum, and every position-to-row/column
     * conversion.
     */
    public abstract int getColumnCount();

    // ~ Listener interfaces
    // ====================

    @Deprecated
    public interface OnItemClickListener<T> {
        /**
         * When set, this listener replaces forwarding the click to the ListView.
         */
        public void onItemClicked(int position, T item);
    }

    public interface OnItemLongClickListener<T> {
        /**
         * Called on long click with the same absolute position and item as the click listener.
         */
        public void onItemClicked(int position, T item);
    }

    // ~ ViewHolder
    // ==========================================================================

    private class ViewHolder {

        /** Holds the adapter item of this view. **/
        T item;

        /** Holds the absolute position of this item in the adapter. **/
        int itemAbsolutePosition;

        /**
         * Object returned by createViewHolder for this column view, passed back to updateView.
         */
        Object tag;
    }

    // ~ Listener setters
    // ====================

    @Deprecated
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }
}
