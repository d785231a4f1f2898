/*
 * Binds search-result tutorial posts, both photo and video tutorials, into RecyclerView rows. It
 * works like the posts adapter: the holder finds its views once and forwards taps as Posts, and
 * onBindViewHolder fills the views from the inherited mList. AppManager's isTablet() shapes every
 * step. On tablets the holder also finds a separate video block, and binding switches between the
 * photo and video sub-layouts. On phones the three preview slots are shared by both types, so
 * binding has to resize and re-show them because holders are recycled between photo rows and video
 * rows.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.model.Post;

import java.util.Date;
import java.util.List;

public class SearchTutosAdapter extends SearchAdapter
{
    public SearchTutosAdapter()
    {
    }

    public SearchTutosAdapter(Context ctx)
    {
        super(ctx);
    }

    public SearchTutosAdapter(List<Post> list, Context ctx, String keyword)
    {
        super(list, ctx, keyword);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is passed with attachToRoot false, leaving attachment to the RecyclerView.
        View itemView = mInflater.inflate(R.layout.search_item_tutos, parent, false);
        SearchTutosAdapter.ViewHolder viewHolder = new SearchTutosAdapter.ViewHolder(itemView);

        return (viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position)
    {

        SearchTutosAdapter.ViewHolder holder = (SearchTutosAdapter.ViewHolder)baseHolder;

        if(mList != null)
        {
            Date date = mList.get(position).getCreationDate();
            String body = mList.get(position).getBody();
            // Body and title are both cut to 100 characters plus "...". A 120-character title is
            // shown as its first 100 characters followed by the ellipsis, and neither text may be
            // null.
            if(body.length() > 100) {
                body = body.substring(0, 100);
                body += "...";
            }

            String title = mList.get(position).getTitle();
            if(title.length() > 100) {
                title = title.substring(0, 100);
                title += "...";
            }

            // Unlike the posts adapter, the avatar loads with both PicassoHelper flags false and
            // falls back to a different default drawable.
            if(mList.get(position).getAuthor().getAvatar() != null)
                PicassoHelper.load(holder.vPhoto, mList.get(position).getAuthor().getAvatar(), false, false);
            else
                holder.vPhoto.setImageResource(R.drawable.members_photo_default);

            holder.vNickname.setText(mList.get(position).getAuthor().getNickname());
            holder.vDate.setText(DateUtils.getRelativeDateTimeString(mContext, date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
            holder.vTitle.setText(title);
            holder.vBody.setText(body);

            // The photo-tutorial counters serve photo rows on any device and every row on phones,
            // because phones have no separate video counters. On tablets, video rows use the V
            // counters further down instead.
            if(mList.get(position).getType() == Post.Type.PHOTOS_TUTORIAL || !AppManager.getInstance().isTablet()) {
                holder.vLikePCount.setText(String.valueOf(mList.get(position).getLikesCount()));
                holder.vLikePCount.setCompoundDrawablesWithIntrinsicBounds(mList.get(position).isLiked() ? R.drawable.ico_like_on_white : R.drawable.ico_like_off_white, 0, 0, 0);
                holder.vViewPCount.setText(String.valueOf(mList.get(position).getViewsCount()));
                holder.vCommentPCount.setText(String.valueOf(mList.get(position).getCommentsCount()));
                holder.vSharePCount.setText(String.valueOf(mList.get(position).getSharesCount()));
            }

            // Rows whose type is neither photo nor video tutorial get no type label and no preview
            // handling here, so those views keep whatever they last showed.
            if(mList.get(position).getType() == Post.Type.PHOTOS_TUTORIAL) {
                holder.vPostType.setText(Html.fromHtml(mContext.getString(R.string.post_posttype) + " <b>" + mContext.getString(R.string.post_posttype_tutorial_photo) + "</b> "));

                ImageView[] tabPreview = new ImageView[3];
                tabPreview[0] = holder.vPreview1;
                tabPreview[1] = holder.vPreview2;
                tabPreview[2] = holder.vPreview3;

                // previews are filled from the last slot backwards
                for (int i = 0; i < 3; ++i) {
                    // A photo row expects a non-null previews list, and the size check guards the
                    // index. With two previews, preview 0 goes to vPreview3, preview 1 goes to
                    // vPreview2, and vPreview1 is left empty. Empty slots are INVISIBLE on
                    // tablets, which keeps their space, and GONE on phones, which collapses them.
                    if (mList.get(position).getPreviews().size() > i && mList.get(position).getPreviews().get(i).getUrl() != null) {
                        PicassoHelper.load(tabPreview[2-i], mList.get(position).getPreviews().get(i).getUrl(), true, true);
                        tabPreview[2-i].setVisibility(View.VISIBLE);
                    } else
                        tabPreview[2-i].setVisibility(AppManager.getInstance().isTablet() ? View.INVISIBLE : View.GONE);
                }
                // Tablets show only the photo sub-layout. Phones hide the play icon and shrink
                // vPreview1 back to a 70 dp square, undoing the 170 dp size that a video row may
                // have set on this recycled holder.
                if(AppManager.getInstance().isTablet()) {
                    holder.vLayoutVideo.setVisibility(View.GONE);
                    holder.vLayoutPhoto.setVisibility(View.VISIBLE);
                } else {
                    holder.vPlayVideo.setVisibility(View.GONE);
                    // The size is converted from dp to px with the screen density, so at density
                    // 2.0 it is 140 px. New RelativeLayout params carry no rules or margins, so
                    // any that the layout file gave vPreview1 are dropped.
                    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int) (70 * mContext.getResources().getDisplayMetrics().density), (int) (70 * mContext.getResources().getDisplayMetrics().density));
                    holder.vPreview1.setLayoutParams(llp);
                }
            }
            else if(mList.get(position).getType() == Post.Type.VIDEOS_TUTORIAL) {
                // Video tutorial branch: it sets the label, then either fills the tablet video
                // block or reuses the phone preview strip.
                holder.vPostType.setText(Html.fromHtml(mContext.getString(R.string.post_posttype) + " <b>" + mContext.getString(R.string.post_posttype_tutorial_video) + "</b> "));

                // These V views exist only on tablets, because the holder looks them up only
                // there; the isTablet() check keeps them from being touched on phones.
                if(AppManager.getInstance().isTablet()) {
                    holder.vLikeVCount.setText(String.valueOf(mList.get(position).getLikesCount()));
                    holder.vLikeVCount.setCompoundDrawablesWithIntrinsicBounds(mList.get(position).isLiked() ? R.drawable.ico_like_on_white : R.drawable.ico_like_off_white, 0, 0, 0);
                    holder.vViewVCount.setText(String.valueOf(mList.get(position).getViewsCount()));
                    holder.vCommentVCount.setText(String.valueOf(mList.get(position).getCommentsCount()));
                    holder.vShareVCount.setText(String.valueOf(mList.get(position).getSharesCount()));

                    // The first preview serves as the thumbnail. If there is none, a default
                    // tutorial image replaces any image left from recycling.
                    if(mList.get(position).getPreviews() != null && mList.get(position).getPreviews().size() > 0 && mList.get(position).getPreviews().get(0) != null)
                        PicassoHelper.load(holder.vPreviewVideo, mList.get(position).getPreviews().get(0).getUrl(), true, true);
                    else
                        holder.vPreviewVideo.setImageResource(R.drawable.tuto_default_preview);
                    // Hiding the photo sub-layout here, and hiding the video one in the photo
                    // branch, keeps only one visible when a holder moves between row types.
                    holder.vLayoutPhoto.setVisibility(View.GONE);
                    holder.vLayoutVideo.setVisibility(View.VISIBLE);
                } else {
                    // Phones reuse vPreview1 as the video thumbnail, enlarged to a 170 dp square
                    // (340 px at density 2.0) and shown again after a photo row hid it. The other
                    // two slots are hidden and the play icon is shown.
                    if(mList.get(position).getPreviews() != null && mList.get(position).getPreviews().size() > 0 && mList.get(position).getPreviews().get(0) != null) {
                        PicassoHelper.load(holder.vPreview1, mList.get(position).getPreviews().get(0).getUrl(), true, true);
                    } else
                        holder.vPreview1.setImageResource(R.drawable.tuto_default_preview);

                    // These params also replace the 70 dp ones that a photo row sets, so the size
                    // must be set again on every bind.
                    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int) (170 * mContext.getResources().getDisplayMetrics().density), (int) (170 * mContext.getResources().getDisplayMetrics().density));
                    holder.vPreview1.setLayoutParams(llp);
                    holder.vPreview1.setVisibility(View.VISIBLE);
                    holder.vPreview2.setVisibility(View.GONE);
                    holder.vPreview3.setVisibility(View.GONE);
                    holder.vPlayVideo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds three groups of views: common header fields, the P group for photo rows, and the V
     * group for tablet video rows. The V fields stay null on phones.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView vPhoto;
        public TextView vNickname;
        public TextView vPostType;
        public TextView vDate;
        public TextView vTitle;
        public TextView vBody;

        /**
         * Counters and preview slots used by photo rows everywhere and by all rows on phones.
         */
        public TextView vLikePCount;
        public TextView vViewPCount;
        public TextView vCommentPCount;
        public TextView vSharePCount;

        public ImageView vPreview1;
        public ImageView vPreview2;
        public ImageView vPreview3;
        public ImageView vPlayVideo;

        public View vLayoutPhoto;
        /**
         * Tablet-only video block, assigned only when isTablet() is true in the constructor.
         */
        public TextView vLikeVCount;
        public TextView vViewVCount;
        public TextView vCommentVCount;
        public TextView vShareVCount;
        public ImageView vPreviewVideo;
        public View vLayoutVideo;

        /**
         * Each listener resolves the Post through getPosition() at tap time, so it always forwards
         * the row currently shown.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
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
            this.vPhoto = (ImageView) v.findViewById(R.id.search_tutos_photo);
            this.vNickname = (TextView) v.findViewById(R.id.search_tutos_nickname);
            this.vPostType = (TextView) v.findViewById(R.id.search_tutos_tuto_type);
            this.vDate = (TextView) v.findViewById(R.id.search_tutos_date);
            this.vTitle = (TextView) v.findViewById(R.id.search_tutos_title);
            this.vBody = (TextView) v.findViewById(R.id.search_tutos_body);

            this.vLikePCount = (TextView) v.findViewById(R.id.search_tutoP_like_count);
            this.vViewPCount = (TextView) v.findViewById(R.id.search_tutoP_view_count);
            this.vCommentPCount = (TextView) v.findViewById(R.id.search_tutoP_comment_count);
            this.vSharePCount = (TextView) v.findViewById(R.id.search_tutoP_share_count);
            this.vPreview1 = (ImageView) v.findViewById(R.id.search_tuto_preview1);
            // The preview images open the post as well, since they may cover much of the row.
            this.vPreview1.setOnClickListener(mOnClickListener);
            this.vPreview2 = (ImageView) v.findViewById(R.id.search_tuto_preview2);
            this.vPreview2.setOnClickListener(mOnClickListener);
            this.vPreview3 = (ImageView) v.findViewById(R.id.search_tuto_preview3);
            this.vPreview3.setOnClickListener(mOnClickListener);
            this.vPlayVideo = (ImageView) v.findViewById(R.id.search_tutoV_play);
            this.vLayoutPhoto = v.findViewById(R.id.search_tuto_layout_photo);

            // Lookups and listeners for the video block happen only on tablets, whose layout is
            // expected to contain these ids.
            if(AppManager.getInstance().isTablet()) {
                this.vLikeVCount = (TextView) v.findViewById(R.id.search_tutoV_like_count);
                this.vViewVCount = (TextView) v.findViewById(R.id.search_tutoV_view_count);
                this.vCommentVCount = (TextView) v.findViewById(R.id.search_tutoV_comment_count);
                this.vShareVCount = (TextView) v.findViewById(R.id.search_tutoV_share_count);
                this.vPreviewVideo = (ImageView) v.findViewById(R.id.search_tutoV_preview);
                this.vLayoutVideo = v.findViewById(R.id.search_tuto_layout_video);
                this.vLayoutVideo.setOnClickListener(mOnClickListener);
                this.vShareVCount.setOnClickListener(mOnShareInternalClickListener);
                this.vLikeVCount.setOnClickListener(mOnLikeInternalClickListener);
            }

            // The row itself and the photo-group counters get listeners on every device.
            v.setOnClickListener(mOnClickListener);
            this.vSharePCount.setOnClickListener(mOnShareInternalClickListener);
            this.vLikePCount.setOnClickListener(mOnLikeInternalClickListener);
        }
    }
}
