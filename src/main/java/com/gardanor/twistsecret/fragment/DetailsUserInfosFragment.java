/*
 * Top bar of a post details screen. It shows the author's avatar and a title built from the
 * author's nickname, with wording that depends on the post type. The post arrives serialized in
 * the arguments and is read back in onCreate. Tapping the avatar or the title opens the author's
 * profile. The back control broadcasts the post before finishing the activity with RESULT_OK.
 */
package com.gardanor.twistsecret.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.ProfileActivity;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.widget.RotableImageView;

public class DetailsUserInfosFragment extends BaseFragment {
    private Post mPost;

    private View.OnClickListener mOnMemberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the post having an author; the listener is only attached when one exists.
            ProfileActivity.startActivity(getActivity(), mPost.getAuthor().getId());
        }
    };

    private ViewHolder mViewHolder;

    private static final String ARG_POST = "ARG_POST";

    public static DetailsUserInfosFragment newInstance(Post post) {
        DetailsUserInfosFragment f = new DetailsUserInfosFragment();
        Bundle args = new Bundle();
        // The post is serialized into the arguments, so it survives re-creation of the fragment.
        args.putSerializable(ARG_POST, post);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPost = (Post) getArguments().getSerializable(ARG_POST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.details_user_infos_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.avatar = (RotableImageView) v.findViewById(R.id.avatar);
        mViewHolder.back = v.findViewById(R.id.back);

        mViewHolder.title = (TextView) v.findViewById(R.id.title);

        mViewHolder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast goes out before the activity finishes, so listeners receive this
                // post's state.
                BroadcastHelper.sendUpdatePost(mPost, false);

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an author, the title keeps its layout text and nothing is clickable.
        if (mPost.getAuthor() != null) {
            // Post types other than these three leave the title unchanged, though the avatar and
            // click handlers are still set.
            if (mPost.getType() == Post.Type.COMMON_POST) {
                mViewHolder.title.setText(String.format(getString(R.string.post_details_title), mPost.getAuthor().getNickname()));
            } else if (mPost.getType() == Post.Type.PHOTOS_TUTORIAL) {
                mViewHolder.title.setText(String.format(getString(R.string.tuto_detail_navbar_photo_title), mPost.getAuthor()
                        .getNickname()));
            } else if (mPost.getType() == Post.Type.VIDEOS_TUTORIAL) {
                mViewHolder.title.setText(String.format(getString(R.string.tuto_detail_navbar_video_title), mPost.getAuthor()
                        .getNickname()));
            }
            // Assumes an author always has an avatar.
            mViewHolder.avatar.loadImage(mPost.getAuthor().getAvatar().getUrl());
            mViewHolder.title.setOnClickListener(mOnMemberClickListener);
            mViewHolder.avatar.setOnClickListener(mOnMemberClickListener);
        }
    }

    private static class ViewHolder {
        RotableImageView avatar;

        View back;

        TextView title;
    }
}
