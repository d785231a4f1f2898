/*
 * Builds the navigation menu: a ListView of menu sections under a header that shows the current
 * user's avatar and nickname. Tapping the avatar opens the user's own profile and, except on
 * tablets, broadcasts a request to close the drawer. Tapping a section marks it selected in the
 * adapter and broadcasts the chosen section. The profile section starts selected.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.ProfileActivity;
import com.gardanor.twistsecret.adapter.MenuAdapter;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.MenuSection;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.widget.AvatarView;

public class MenuFragment extends BaseFragment {

    private static class ViewHolder {

        AvatarView avatar;

        ListView menu;

    }

    private ViewHolder mViewHolder;

    private MenuAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new MenuAdapter(getActivity());
        // Uses the enum ordinal as an adapter position, which matches only while the adapter lists
        // sections in MenuSection order.
        mAdapter.setSelectedPosition(MenuSection.PROFILE.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.menu = (ListView) v.findViewById(R.id.menu);

        // Inflates the header against the ListView for layout params without attaching it, then
        // adds it as a non-selectable header before setAdapter runs in onActivityCreated.
        View header = inflater.inflate(R.layout.menu_header, mViewHolder.menu, false);
        mViewHolder.avatar = (AvatarView) header.findViewById(R.id.avatar);

        mViewHolder.menu.addHeaderView(header, null, false);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        User user = UserManager.getInstance().getUser();

        // Loads an avatar image only when the user has one; the nickname is set in either case.
        if (user.getAvatar() != null) {
            mViewHolder.avatar.loadImage(user.getAvatar().getUrl());
        }

        mViewHolder.avatar.setNickname(user.getNickname());

        mViewHolder.avatar.setOnClickListener(mOnAvatarClick);

        mViewHolder.menu.setOnItemClickListener(mOnMenuSectionItemClicked);
        mViewHolder.menu.setAdapter(mAdapter);
    }

    private View.OnClickListener mOnAvatarClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ProfileActivity.startActivity(getActivity());

            // On tablets no close-drawer broadcast is sent.
            if (!AppManager.getInstance().isTablet()) {
                BroadcastHelper.sendCloseDrawer();
            }
        }

    };

    private AdapterView.OnItemClickListener mOnMenuSectionItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include the header view; convert to an adapter position.
            position -= mViewHolder.menu.getHeaderViewsCount();

            // With one header view, a tap on list position 1 becomes adapter position 0, the first
            // section.
            MenuSection menuSection = mAdapter.getItem(position);
            mAdapter.setSelectedPosition(position);

            BroadcastHelper.sendMenuSectionClicked(menuSection);
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so the views can be released while the adapter survives.
        mViewHolder = null;
    }

}
