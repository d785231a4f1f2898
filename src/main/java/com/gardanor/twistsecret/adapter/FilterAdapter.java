/*
 * Lists one numbered row per Filter constant, each showing that constant's icon. getItemCount is
 * the number of constants, and onBindViewHolder uses the position as an index into
 * Filter.values(), so rows follow the order in which the constants are declared.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.enums.Filter;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    private LayoutInflater mInflater;

    public static class FilterViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView mTitle;
        protected ImageView mPicture;

        public FilterViewHolder(View v)
        {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.filter_txt);
            mPicture = (ImageView) v.findViewById(R.id.filter_img);
        }
    }

    public FilterAdapter(Context ctx)
    {
        this.mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View filter_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(filter_view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        // Example: position 0 binds the first constant's icon, and the title format receives 1.
        Filter filter = Filter.values()[position];
        // Titles are numbered from 1, so the format string gets position + 1 rather than the
        // constant's name.
        viewHolder.mTitle.setText(
                String.format(mContext.getString(R.string.filter_filterNumber), position + 1));
        viewHolder.mPicture.setImageResource(filter.getIcon());
    }


    @Override
    public int getItemViewType(int position)
    {
        // One constant type for every row, since all rows use the filter_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position; it stays stable only while the Filter declaration order stays
        // the same.
        return position;
    }

    @Override
    public int getItemCount()
    {
        return Filter.values().length;
    }
}
