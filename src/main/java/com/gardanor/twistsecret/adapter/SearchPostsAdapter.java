/*
 * Turns a list of search-result posts into RecyclerView rows. onCreateViewHolder inflates one row
 * layout and wraps it in a ViewHolder, which looks up its child views once and attaches its click
 * listeners. onBindViewHolder then fills those views from the Post at the bound position of the
 * inherited mList. Taps on the row, the like counter or the share counter hand that Post to the
 * matching listener inherited from SearchAdapter, but only when that listener has been set.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.model.Post;

import java.util.Date;
import java.util.List;

public class SearchPostsAdapter extends SearchAdapter
{
    public SearchPostsAdapter()
    {
    }

    public SearchPostsAdapter(Context ctx)
    {
        super(ctx);
    }

    public SearchPostsAdapter(List<Post> list, Context ctx, String keyword)
    {
        super(list, ctx, keyword);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout's own parameters are resolved.
        View itemView = mInflater.inflate(R.layout.search_item_posts, parent, false);
        SearchPostsAdapter.ViewHolder viewHolder = new SearchPostsAdapter.ViewHolder(itemView);

        return (viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position)
    {
        SearchPostsAdapter.ViewHolder holder = (SearchPostsAdapter.ViewHolder)baseHolder;

        // When mList is null nothing is bound, so a recycled holder keeps what it last showed.
        if(mList != null)
        {
            Date date = mList.get(position).getCreationDate();
            String body = mList.get(position).getBody();
            // Long bodies are cut to 100 characters and "..." is added, so a 150-character body
            // shows as 103 characters. Bodies of 100 characters or fewer are shown whole, and the
            // body must not be null.
            if(body.length() > 100) {
                body = body.substring(0, 100);
                body += "...";
            }

            // The default avatar is set explicitly so that a recycled holder never keeps the
            // previous post's photo.
            if(mList.get(position).getAuthor().getAvatar() != null)
                PicassoHelper.load(holder.vPhoto, mList.get(position).getAuthor().getAvatar(), true, true);
            else
                holder.vPhoto.setImageResource(R.drawable.avatar_default);

            // Only the first preview is shown. With no previews the view is set to GONE so that a
            // recycled row does not show another post's image.
            if(mList.get(position).getPreviews() != null && mList.get(position).getPreviews().size() > 0) {
                PicassoHelper.load(holder.vPreview, mList.get(position).getPreviews().get(0).getUrl(), true, true);
                holder.vPreview.setVisibility(View.VISIBLE);
            }
            else
                holder.vPreview.setVisibility(View.GONE);

            holder.vNickname.setText(mList.get(position).getAuthor().getNickname());
            // The label is built as HTML so that Html.fromHtml can render the post-type name in
            // bold after the localized prefix.
            holder.vPostType.setText(Html.fromHtml(mContext.getString(R.string.post_posttype) + " <b>" + mContext.getString(R.string.post_posttype_common_post) + "</b> "));
            // Times are shown relative to now, down to minutes. Times older than a week switch to
            // an absolute date and time.
            holder.vDate.setText(DateUtils.getRelativeDateTimeString(mContext, date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
            holder.vBody.setText(body);
            holder.vLikeCount.setText(String.valueOf(mList.get(position).getLikesCount()));
            // The like icon on the left of the counter reflects whether the current user has liked
            // the post.
            holder.vLikeCount.setCompoundDrawablesWithIntrinsicBounds(mList.get(position).isLiked() ? R.drawable.ico_like_on : R.drawable.ico_like_off, 0, 0, 0);
            holder.vViewCount.setText(String.valueOf(mList.get(position).getViewsCount()));
            holder.vCommentCount.setText(String.valueOf(mList.get(position).getCommentsCount()));
            holder.vShareCount.setText(String.valueOf(mList.get(position).getSharesCount()));
        }
    }

    /**
     * The holder is an inner, non-static class so that its listeners can read the adapter's mList
     * and listener fields when a tap happens.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView vPhoto;
        public ImageView vPreview;
        public TextView vNickname;
        public TextView vPostType;
        public TextView vDate;
        public TextView vBody;
        public TextView vLikeCount;
        public TextView vViewCount;
        public TextView vCommentCount;
        public TextView vShareCount;

        /**
         * getPosition() is read at tap time, not at bind time, so the Post passed on follows the
         * holder's current position.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnPostClickListener != null)
                    mOnPostClickListener.onPostClick(mList.get(getPosition()));
            }
        };

        private View.OnClickListener mOnLikeInternalClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnLikeClickListener != null)
                    mOnLikeClickListener.onLikeClick(mList.get(getPosition()));
            }
        };

        /**
         * Share taps go to mOnShareClickListener through its onLikeClick method.
         */
        private View.OnClickListener mOnShareInternalClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnShareClickListener != null)
                    mOnShareClickListener.onLikeClick(mList.get(getPosition()));
            }
        };

        public ViewHolder(View v)
        {
            super(v);
            this.vPhoto = (ImageView) v.findViewById(R.id.search_posts_photo);
            this.vPreview = (ImageView) v.findViewById(R.id.search_posts_preview);
            this.vNickname = (TextView) v.findViewById(R.id.search_posts_nickname);
            this.vPostType = (TextView) v.findViewById(R.id.search_posts_post_type);
            this.vDate = (TextView) v.findViewById(R.id.search_posts_date);
            this.vBody = (TextView) v.findViewById(R.id.search_posts_body);
            this.vLikeCount = (TextView) v.findViewById(R.id.search_posts_like_count);
            this.vViewCount = (TextView) v.findViewById(R.id.search_posts_view_count);
            this.vCommentCount = (TextView) v.findViewById(R.id.search_posts_comment_count);
            this.vShareCount = (TextView) v.findViewById(R.id.search_posts_share_count);

            v.setOnClickListener(mOnClickListener);
            this.vLikeCount.setOnClickListener(mOnLikeInternalClickListener);
            this.vShareCount.setOnClickListener(mOnShareInternalClickListener);
        }
    }
}
