/*
 * Renders a feed of posts in a RecyclerView as one of three card layouts chosen by post type, plus
 * an optional progress footer and no header rows. getContentItemViewType maps each Post's type to
 * a view type. onCreateContentItemViewHolder inflates the matching holder and captures the
 * Context, and onBindContentItemViewHolder casts the holder and calls its setValues, which fills
 * the shared views in BaseViewHolder before the subclass handles pictures. Click handlers on each
 * holder look up the post at the holder's position in mPosts and forward it to whichever optional
 * callbacks were set. setLiked, addShare and update change posts in place and then notify the
 * RecyclerView.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.model.Author;
import com.gardanor.twistsecret.model.Picture;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.util.HeaderFooterRecyclerViewAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends HeaderFooterRecyclerViewAdapter
{
    /**
     * View type ids produced by getContentItemViewType and switched on in both
     * onCreateContentItemViewHolder and onBindContentItemViewHolder, so the three values must stay
     * distinct.
     */
    private static final int VIEW_TYPE_COMMON_POST = 0;
    private static final int VIEW_TYPE_PHOTOS_TUTORIAL_POST = 1;
    private static final int VIEW_TYPE_VIDEOS_TUTORIAL_POST = 2;

    public interface OnPostClickListener
    {
        public void onPostClick(Post post);
    }

    public interface OnReportClickListener
    {
        public void onReportClick(Post post);
    }

    public interface OnAuthorClickListener
    {
        public void onAuthorClick(Author author);
    }

    public interface OnLikeClickListener
    {
        public void onLikeClick(Post post);
    }

    /**
     * Holds the views shared by all three post layouts, so every layout must contain each id
     * looked up here; the report, avatar, likes and shares views also get click listeners, so a
     * missing one would make findViewById return null and the listener call throw.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView avatar;
        public TextView nickname;
        public TextView postType;
        public TextView date;
        public View gardanorLogo;
        public TextView description;
        public TextView likesCount;
        public TextView viewsCount;
        public TextView commentsCount;
        public TextView sharesCount;
        public View report;

        public BaseViewHolder(View v)
        {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            nickname = (TextView) v.findViewById(R.id.nickname);
            postType = (TextView) v.findViewById(R.id.type);
            date = (TextView) v.findViewById(R.id.date);
            gardanorLogo = v.findViewById(R.id.gardanor_logo);
            description = (TextView) v.findViewById(R.id.description);
            report = v.findViewById(R.id.report);
            likesCount = (TextView) v.findViewById(R.id.likes_count);
            viewsCount = (TextView) v.findViewById(R.id.views_count);
            commentsCount = (TextView) v.findViewById(R.id.comments_count);
            sharesCount = (TextView) v.findViewById(R.id.shares_count);

            // The listener fields declared below are initialized before this constructor body
            // runs, so they are non-null here; they are attached once per holder and resolve the
            // post at click time, so a recycled holder reports the post it currently shows.
            v.setOnClickListener(mOnClickListener);
            report.setOnClickListener(mOnReportInternalClickListener);
            avatar.setOnClickListener(mOnAuthorInternalClickListener);
            likesCount.setOnClickListener(mOnLikeInternalClickListener);
            sharesCount.setOnClickListener(mOnShareInternalClickListener);
        }

        /**
         * The holder's adapter position is used directly as an index into mPosts; if no post
         * listener was set, the click is ignored.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnPostClickListener != null)
                {
                    mOnPostClickListener.onPostClick(mPosts.get(getPosition()));
                }
            }
        };

        private View.OnClickListener mOnReportInternalClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnReportClickListener != null)
                {
                    mOnReportClickListener.onReportClick(mPosts.get(getPosition()));
                }
            }
        };

        /**
         * Forwards the clicked post's Author rather than the Post itself.
         */
        private View.OnClickListener mOnAuthorInternalClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnAuthorClickListener != null)
                {
                    mOnAuthorClickListener.onAuthorClick(mPosts.get(getPosition()).getAuthor());
                }
            }
        };

        private View.OnClickListener mOnLikeInternalClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnLikeClickListener != null)
                {
                    mOnLikeClickListener.onLikeClick(mPosts.get(getPosition()));
                }
            }
        };

        /**
         * Share clicks use the separate mOnShareClickListener field, which is typed as
         * OnLikeClickListener, so the receiver gets them through onLikeClick.
         */
        private View.OnClickListener mOnShareInternalClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnShareClickListener != null)
                {
                    mOnShareClickListener.onLikeClick(mPosts.get(getPosition()));
                }
            }
        };

        /**
         * Relies on mContext, which onCreateContentItemViewHolder sets before RecyclerView binds
         * any holder it created.
         */
        public void setValues(Post post)
        {
            PicassoHelper.load(avatar, post.getAuthor().getAvatar(), true, false);

            nickname.setText(post.getAuthor().getNickname());
            // Each branch builds the same "prefix <b>label</b> suffix" HTML from string resources,
            // with only the bolded label changing; any type outside the three listed gets the
            // unknown label, and Html.fromHtml renders the b tag as bold.
            switch (post.getType())
            {

                case COMMON_POST:
                    postType.setText(Html.fromHtml(mContext.getString(R.string.post_posttype) + " <b>" + mContext.getString(R.string.post_posttype_common_post) + "</b> " + mContext.getString(R.string.post_posttype2)));
                    break;
                case PHOTOS_TUTORIAL:
                    postType.setText(Html.fromHtml(mContext.getString(R.string.post_posttype) + " <b>" + mContext.getString(R.string.post_posttype_tutorial_photo) + "</b> " + mContext.getString(R.string.post_posttype2)));
                    break;
                case VIDEOS_TUTORIAL:
                    postType.setText(Html.fromHtml(mContext.getString(R.string.post_posttype) + " <b>" + mContext.getString(R.string.post_posttype_tutorial_video) + "</b> " + mContext.getString(R.string.post_posttype2)));
                    break;
                default:
                    postType.setText(Html.fromHtml(mContext.getString(R.string.post_posttype) + " <b>" + mContext.getString(R.string.post_posttype_unknown) + "</b> " + mContext.getString(R.string.post_posttype2)));
                    break;
            }
            date.setText(DATE_FORMAT.format(post.getCreationDate()));
            // GONE rather than INVISIBLE, so unofficial posts take up no space for the logo.
            gardanorLogo.setVisibility(post.isOfficial() ? View.VISIBLE : View.GONE);
            description.setText(post.getBody());
            // The left drawable follows isLiked; setLiked changes the flag and the count together,
            // so icon and number stay in step after a rebind.
            likesCount.setCompoundDrawablesWithIntrinsicBounds(
                    post.isLiked() ? R.drawable.ico_like_on : R.drawable.ico_like_off, 0, 0, 0);
            likesCount.setText(String.valueOf(post.getLikesCount()));
            viewsCount.setText(String.valueOf(post.getViewsCount()));
            commentsCount.setText(String.valueOf(post.getCommentsCount()));
            sharesCount.setText(String.valueOf(post.getSharesCount()));
        }
    }

    public class CommonPostViewHolder extends BaseViewHolder
    {
        public ImageView picture;

        public CommonPostViewHolder(View v)
        {
            super(v);
            picture = (ImageView) v.findViewById(R.id.picture);
        }

        public void setValues(Post post)
        {
            super.setValues(post);

            // Visibility is set on both branches because holders are recycled; otherwise a picture
            // shown for an earlier post would stay visible for a post without previews. Only the
            // first preview is shown.
            if (post.getPreviews() != null && !post.getPreviews().isEmpty())
            {
                picture.setVisibility(View.VISIBLE);

                PicassoHelper.load(picture, post.getPreviews().get(0), true, true);
            }
            else
            {
                picture.setVisibility(View.GONE);
            }
        }
    }

    public class PhotosTutorialViewHolder extends BaseViewHolder
    {
        public View picturesContainer;
        public ImageView[] previewPictures;

        public PhotosTutorialViewHolder(View v)
        {
            super(v);
            picturesContainer = v.findViewById(R.id.pictures_container);
            // Three fixed slots; previews beyond the third are not shown.
            previewPictures = new ImageView[3];
            previewPictures[0] = (ImageView) v.findViewById(R.id.picture1);
            previewPictures[1] = (ImageView) v.findViewById(R.id.picture2);
            previewPictures[2] = (ImageView) v.findViewById(R.id.picture3);
        }

        public void setValues(Post post)
        {
            super.setValues(post);

            if (post.getPreviews() != null && !post.getPreviews().isEmpty())
            {
                List<Picture> previews = post.getPreviews();
                int previewsCount = previews.size();
                // Example: with one preview, slot 0 loads it and becomes visible while slots 1 and
                // 2 are hidden; with five previews, slots 0 to 2 show the first three.
                for (int i = 0; i < previewPictures.length; ++i)
                {
                    ImageView picture = previewPictures[i];
                    if (i < previewsCount)
                    {
                        Picture previewPicture = previews.get(i);
                        PicassoHelper.load(picture, previewPicture, true, true);
                        picture.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        picture.setVisibility(View.GONE);
                    }
                }
                picturesContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                // With no previews only the container is hidden; the inner slots keep whatever
                // visibility they were last given.
                picturesContainer.setVisibility(View.GONE);
            }
        }
    }

    public class VideosTutorialViewHolder extends BaseViewHolder
    {
        public ImageView picture;

        public VideosTutorialViewHolder(View v)
        {
            super(v);
            picture = (ImageView) v.findViewById(R.id.picture);
        }

        public void setValues(Post post)
        {
            super.setValues(post);

            // Same rule as the common post card: the first preview is shown if there is one, and
            // the view is hidden otherwise.
            if (post.getPreviews() != null && !post.getPreviews().isEmpty())
            {
                picture.setVisibility(View.VISIBLE);
                PicassoHelper.load(picture, post.getPreviews().get(0), true, true);
            }
            else
            {
                picture.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the footer's progress view; onBindFooterItemViewHolder leaves it unchanged.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public View footerView;

        public FooterViewHolder(View v)
        {
            super(v);
            footerView = v;
        }
    }

    /**
     * Default-locale date-time formatter, created once per adapter and used by every bind.
     */
    private final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

    /**
     * True at start, so getFooterItemCount reports 1 until setFooterVisible(false) is called.
     */
    private boolean mIsFooterVisible = true;
    /**
     * Indexed directly by content position and by holder positions in the click handlers; setItems
     * swaps in the caller's list, which addItems, setLiked and update then change.
     */
    private List<Post> mPosts;
    private OnPostClickListener mOnPostClickListener;
    private OnReportClickListener mOnReportClickListener;
    private OnAuthorClickListener mOnAuthorClickListener;
    private OnLikeClickListener mOnLikeClickListener;
    private OnLikeClickListener mOnShareClickListener;
    /**
     * Null until the first content holder is created in onCreateContentItemViewHolder.
     */
    private Context mContext;

    public FeedAdapter()
    {
        mPosts = new ArrayList<Post>();
    }

    /**
     * Keeps the given list object itself; a null list makes getContentItemCount return 0.
     */
    public void setItems(List<Post> posts)
    {
        mPosts = posts;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list and redraws every row.
     */
    public void addItems(List<Post> posts)
    {
        mPosts.addAll(posts);
        notifyDataSetChanged();
    }

    public void setOnPostClickListener(OnPostClickListener onPostClickListener)
    {
        mOnPostClickListener = onPostClickListener;
    }

    public void setOnReportClickListener(OnReportClickListener onReportClickListener)
    {
        mOnReportClickListener = onReportClickListener;
    }

    public void setOnAuthorClickListener(OnAuthorClickListener onAuthorClickListener)
    {
        mOnAuthorClickListener = onAuthorClickListener;
    }

    public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener)
    {
        mOnLikeClickListener = onLikeClickListener;
    }

    public void setOnShareClickListener(OnLikeClickListener onShareClickListener)
    {
        mOnShareClickListener= onShareClickListener;
    }

    /**
     * Redraws everything because the footer count switches between 1 and 0.
     */
    public void setFooterVisible(boolean isFooterVisible)
    {
        mIsFooterVisible = isFooterVisible;
        notifyDataSetChanged();
    }

    /**
     * Changes the first post whose id matches. For example, liking a post with 4 likes sets 5, and
     * unliking it sets 4 again; the count is not checked against the previous flag. The whole list
     * is redrawn even when no id matches.
     */
    public void setLiked(String postId, boolean isLiked)
    {
        for (Post post : mPosts)
        {
            if (post.getId().equals(postId))
            {
                post.setLiked(isLiked);
                post.setLikesCount(isLiked ? post.getLikesCount() + 1 : post.getLikesCount() - 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * i counts in step with the for-each loop, so only the matching row is redrawn; for example,
     * the third post gives notifyItemChanged(2). With no match, nothing is notified.
     */
    public void addShare(String postId)
    {
        int i = 0;
        for (Post post : mPosts)
        {
            if (post.getId().equals(postId))
            {
                post.setSharesCount(post.getSharesCount() + 1);
                notifyItemChanged(i);
                break;
            }
            ++i;
        }
    }

    private void onBindCommonPostViewHolder(CommonPostViewHolder holder, Post commonPost)
    {
        holder.setValues(commonPost);
    }

    private void onBindPhotosTutorialViewHolder(PhotosTutorialViewHolder holder, Post photosTutorialPost)
    {
        holder.setValues(photosTutorialPost);
    }

    private void onBindVideosTutorialViewHolder(VideosTutorialViewHolder holder, Post videosTutorialPost)
    {
        holder.setValues(videosTutorialPost);
    }

    /**
     * Post types other than the three listed map to -1, which matches none of the cases in the
     * create and bind switches below.
     */
    @Override
    protected int getContentItemViewType(int position)
    {
        int viewType = -1;
        Post post = mPosts.get(position);
        switch (post.getType())
        {

            case COMMON_POST:
                viewType = VIEW_TYPE_COMMON_POST;
                break;
            case PHOTOS_TUTORIAL:
                viewType = VIEW_TYPE_PHOTOS_TUTORIAL_POST;
                break;
            case VIDEOS_TUTORIAL:
                viewType = VIEW_TYPE_VIDEOS_TUTORIAL_POST;
                break;
        }
        return viewType;
    }

    /**
     * No header rows, so the header create and bind methods below do nothing.
     */
    @Override
    protected int getHeaderItemCount()
    {
        return 0;
    }

    @Override
    protected int getFooterItemCount()
    {
        return mIsFooterVisible ? 1 : 0;
    }

    /**
     * Returns 0 for a null list instead of throwing.
     */
    @Override
    protected int getContentItemCount()
    {
        return mPosts != null ? mPosts.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType)
    {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType)
    {
        // One footer layout, progress_footer, for every footer row.
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_footer, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType)
    {
        BaseViewHolder holder = null;
        // Captured here for the string lookups in setValues.
        mContext = parent.getContext();

        switch (contentViewType)
        {
            case VIEW_TYPE_COMMON_POST:
                holder = new CommonPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_post, parent, false));
                break;
            case VIEW_TYPE_PHOTOS_TUTORIAL_POST:
                holder = new PhotosTutorialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photos_tutorial_post, parent, false));
                break;
            case VIEW_TYPE_VIDEOS_TUTORIAL_POST:
                holder = new VideosTutorialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos_tutorial_post, parent, false));
                break;
        }
        return holder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder headerViewHolder, int position)
    {

    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder footerViewHolder, int position)
    {

    }

    /**
     * Recomputes the view type from the post to choose the cast; it matches the holder class
     * because onCreateContentItemViewHolder chose that class from the same mapping.
     */
    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder contentViewHolder, int position)
    {
        Post post = mPosts.get(position);
        switch (getContentItemViewType(position))
        {
            case VIEW_TYPE_COMMON_POST:
                onBindCommonPostViewHolder((CommonPostViewHolder) contentViewHolder, post);
                break;
            case VIEW_TYPE_PHOTOS_TUTORIAL_POST:
                onBindPhotosTutorialViewHolder((PhotosTutorialViewHolder) contentViewHolder, post);
                break;
            case VIEW_TYPE_VIDEOS_TUTORIAL_POST:
                onBindVideosTutorialViewHolder((VideosTutorialViewHolder) contentViewHolder, post);
                break;
        }
    }

    /**
     * Replaces the first post with the same id by the given one, then redraws that row only. A
     * null post, or an id not in the list, changes nothing and sends no notification.
     */
    public void update(Post post)
    {
        if (post != null)
        {
            for (int i = 0; i < mPosts.size(); i++)
            {
                if (mPosts.get(i).getId().equals(post.getId()))
                {
                    // Copies the old previews onto the incoming post before storing it, so the
                    // preview images are kept even though the new object is different.
                    post.setPreviews(mPosts.get(i).getPreviews());
                    mPosts.set(i, post);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
