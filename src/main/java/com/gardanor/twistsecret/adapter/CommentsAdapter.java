/*
 * Adapter for a list of comments that renders avatar, nickname, relative date, body and a like
 * control with its count. Like and report taps are not handled here. They are forwarded with the
 * tapped Comment to listeners set by the owner, which may then call setLiked to update the local
 * copy. setItems replaces the internal list with a copy and addItems appends to it. No row is
 * selectable, since isEnabled returns false for every position.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.model.Comment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {

    public interface OnLikeButtonClickListener {
        void onLikeButtonClick(Comment pComment);
    }

    public interface OnReportClickListener {
        void onReportClick(Comment pComment);
    }

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    private List<Comment>           mComments;
    private LayoutInflater          mInflater;
    private Context                 mContext;
    private OnLikeButtonClickListener mOnLikeButtonClickListener;
    private OnReportClickListener   mOnReportClickListener;

    /**
     * Caches a row's child views in its tag, so findViewById runs only when the row is first
     * inflated.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView date;
        TextView body;
        TextView like;
        View     report;
    }

    // ============================================================================================
    // PUBLIC METHODS
    // ============================================================================================

    public CommentsAdapter(Context pContext) {
        mContext = pContext;
        mInflater = LayoutInflater.from(pContext);
    }

    public void setItems(List<Comment> pComments) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the
        // adapter.
        mComments = new ArrayList<>();
        mComments.addAll(pComments);
        notifyDataSetChanged();
    }

    public void addItems(List<Comment> pComments) {
        // Appending works even before setItems has been called, because the list is created on
        // first use.
        if (mComments == null) {
            mComments = new ArrayList<>();
        }
        mComments.addAll(pComments);
        notifyDataSetChanged();
    }

    public void setOnLikeButtonClickListener(OnLikeButtonClickListener pOnLikeButtonClickListener) {
        mOnLikeButtonClickListener = pOnLikeButtonClickListener;
    }

    public void setOnReportClickListener(OnReportClickListener pOnReportClickListener) {
        mOnReportClickListener = pOnReportClickListener;
    }

    /**
     * Updates only the first comment whose id matches. The count moves by one: 3 becomes 4 on a
     * like and 2 on an unlike, and an unlike at 0 stays 0. With no match nothing changes, but the
     * list is still refreshed.
     */
    public void setLiked(String pId, boolean pLiked) {
        for (Comment c : mComments) {
            if (c.getId().equals(pId)) {
                c.setLiked(pLiked);
                c.setLikesCount(pLiked ? c.getLikesCount() + 1 : ((c.getLikesCount() > 0) ? c.getLikesCount() - 1 : 0));
                break;
            }
        }
        notifyDataSetChanged();
    }

    // ============================================================================================
    // OVERRIDE
    // ============================================================================================

    @Override
    public int getCount() {
        // Zero until setItems or addItems first creates the list.
        return (mComments != null) ? mComments.size() : 0;
    }

    @Override
    public Comment getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list itself ignores row taps; only the like and report
        // views inside a row respond.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
            viewHolder.nickname = (TextView)convertView.findViewById(R.id.nickname);
            viewHolder.date = (TextView)convertView.findViewById(R.id.date);
            viewHolder.body = (TextView)convertView.findViewById(R.id.body);
            viewHolder.like = (TextView)convertView.findViewById(R.id.like);
            viewHolder.report = convertView.findViewById(R.id.report);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final Comment comment = getItem(position);

        // avatar
        PicassoHelper.load(viewHolder.avatar, comment.getAuthor().getAvatar(), true, false);
        // nickname
        viewHolder.nickname.setText(comment.getAuthor().getNickname());
        // date
        Calendar currentDate = Calendar.getInstance();
        // A creation time equal to or later than the device's current time shows date_now. Older
        // times go through DateUtils, shown relative to the minute and as an absolute date once
        // past a week.
        if (currentDate.getTime().compareTo(comment.getCreationDate()) <= 0) {
            viewHolder.date.setText(mContext.getString(R.string.date_now));
        } else {
            viewHolder.date.setText(DateUtils.getRelativeDateTimeString(mContext, comment.getCreationDate().getTime(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
        }
        // body
        viewHolder.body.setText(comment.getBody());
        // like
        viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(
                (comment.isLiked() ? R.drawable.ico_like_pink_filled_small : R.drawable.ico_like_pink_small), 0, 0, 0);
        // The plural string is used only above one like; 0 and 1 both use the singular format, and
        // each receives the count.
        if (comment.getLikesCount() > 1) {
            viewHolder.like.setText(String.format(mContext.getResources().getString(R.string.comment_likes), comment.getLikesCount()));
        } else {
            viewHolder.like.setText(String.format(mContext.getResources().getString(R.string.comment_like), comment.getLikesCount()));
        }
        // Listeners are set again on every bind, so a recycled row's taps always carry the comment
        // for its current position.
        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnLikeButtonClickListener != null) {
                    mOnLikeButtonClickListener.onLikeButtonClick(comment);
                }
            }
        });
        // report
        viewHolder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnReportClickListener != null) {
                    mOnReportClickListener.onReportClick(comment);
                }
            }
        });

        return convertView;
    }

}
