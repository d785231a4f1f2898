/*
 * Profile header whose container shrinks as a list below it scrolls. The user comes from the
 * arguments or, when none was passed, from UserManager's current user. The hosting code feeds
 * scroll offsets to onListScrollChanged. The header's full height is measured lazily on the first
 * call that finds it laid out, and the container's height is then clamped between that height and
 * a fixed minimum.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.utils.DebugLog;
import com.gardanor.twistsecret.widget.RotableImageView;

public class HeaderFragment extends BaseFragment {

    private static final String ARG_USER = "ARG_USER";

    private ViewHolder mViewHolder;

    /**
     * Lower bound for the header height, in pixels, since it is written straight into the layout
     * params.
     */
    private int mMinimumHeight = 200;

    private User mUser;

    /**
     * 0 means the full height has not been measured yet.
     */
    private int mMaximumHeight = 0;

    public static HeaderFragment newInstance(User user) {
        HeaderFragment f = new HeaderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        f.setArguments(args);

        return f;
    }

    public static HeaderFragment newInstance() {
        // A null user makes onCreate fall back to the current user.
        return newInstance(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = (User) getArguments().getSerializable(ARG_USER);
        if (mUser == null) {
            mUser = UserManager.getInstance().getUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.header_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.container = v.findViewById(R.id.container);
        mViewHolder.avatar = (RotableImageView) v.findViewById(R.id.avatar);
        mViewHolder.fadingContainer = v.findViewById(R.id.fading_container);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PicassoHelper.load(mViewHolder.avatar, mUser.getAvatar(), true, false);
    }

    public void onListScrollChanged(int scrollY) {
        DebugLog.d("onListScrollChanged : " + scrollY);
        // The height is measured on the first call rather than at creation, because a view that is
        // not yet laid out reports 0. In that case the measurement is retried on the next scroll.
        if (mMaximumHeight == 0) {
            mMaximumHeight = mViewHolder.container.getHeight();
            DebugLog.d("maximum height : " + mMaximumHeight);
        }

        // The header collapses as the list scrolls down, from the full height to 200, and a
        // scroll out of that range leaves it fully open or fully shrunken. For example, with a
        // full height of 600, a scroll of 250 sets the height to 350, and one of 500 sets it to
        // 200. Nothing is resized while the full height is unknown.
        if (mMaximumHeight == 0) {
            DebugLog.d("return");
            return;
        }

        // The cast requires the container's parent to be a FrameLayout.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) mViewHolder.container.getLayoutParams();
        containerParams.height = Math.min(mMaximumHeight, Math.max(mMinimumHeight, mMaximumHeight - scrollY));
        mViewHolder.container.setLayoutParams(containerParams);
    }

    private static class ViewHolder {
        View container;

        RotableImageView avatar;

        View fadingContainer;
    }
}
