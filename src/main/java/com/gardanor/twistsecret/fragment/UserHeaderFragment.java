/*
 * Header for a user profile that shows name, avatar, nickname, birthday and city. It inflates one
 * layout for the user's own profile and another for other members. On phones the header expands
 * and collapses by doubling or halving the avatar size and margins. On tablets it toggles the
 * visibility of topMainMenu. The open state lives in static mIsTopMenuOpen, which is shared by all
 * instances, reapplied in onResume and can also be set by a local broadcast. For other members,
 * the edit/follow button restarts a subscribe or unsubscribe loader, whose result updates the icon
 * and the User's subscribed flag. The call order is onCreate (arguments, own-profile decision),
 * onCreateView (layout, views), onActivityCreated (listeners, receiver), onResume (text and
 * state), then onDestroyView (unregister, drop views).
 */
package com.gardanor.twistsecret.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.CreateUserActivity;
import com.gardanor.twistsecret.activity.MainActivity;
import com.gardanor.twistsecret.activity.MenuActivity;
import com.gardanor.twistsecret.activity.ProfileActivity;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.interfaces.UserHeaderState;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.SubscribeToUserLoader;
import com.gardanor.twistsecret.loader.UnsubscribeFromUserLoader;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.utils.DebugLog;

import java.text.SimpleDateFormat;

public class UserHeaderFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_BURGER = "ARG_BURGER";
    private static final String ARG_USER = "ARG_USER";

    /**
     * Distinct ids keep the two loaders separate within this fragment's LoaderManager.
     */
    private static final int SUBSCRIBE_TO_USER_LOADER_ID = 3;
    private static final int UNSUBSCRIBE_FROM_USER_LOADER_ID = 4;

    private static class ViewHolder {
        View topMainMenu;
        RelativeLayout topMainMenuBottom;
        TextView topMainMenuAbout;
        TextView topMainMenuNickname;
        TextView topMainMenuBirthday;
        TextView topMainMenuCity;
        TextView topMainMenuFullName;
        ImageView topMainMenuClose;
        ImageView topMainMenuEditOrFollow;
        ImageView avatar;
        FrameLayout frameLayoutAvatar;
        ImageView icoBurger;
        View logout;

        View topMainMenuAvatar; //big avatar
    }

    /**
     * Stays true when the fragment was created without arguments.
     */
    private boolean mIsIcoBurgerVisible = true;
    /**
     * Decided once in onCreate. It selects the layout and how the edit/follow button behaves.
     */
    private boolean mIsOwnProfile;
    private User mUser;
    private ViewHolder mViewHolder;
    private UserHeaderState mOnHeaderChangedListener;

    /**
     * Static, so one open/closed state is shared by every instance and outlives any single
     * fragment. In this code only showTopMenu writes it, and onResume reapplies it.
     */
    public static boolean mIsTopMenuOpen = false;

    private BroadcastReceiver mCloseTopMenuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it closes the menu.
            Boolean state = intent.getBooleanExtra(BroadcastHelper.BROADCAST_HEADER_STATE, false);
            if (mViewHolder != null)
                showTopMenu(state);
        }
    };

    /**
     * The loader is built from mUser's id, so mUser must be set whenever changeSubscription runs.
     * On error the icon and flag are left as they were and only a log line is written. On success
     * the icon changes, and the flag turns true so the next tap unsubscribes.
     */
    private LoaderManager.LoaderCallbacks<Void> mSubscribeToUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            return new SubscribeToUserLoader(getActivity(), mUser.getId());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            dismissProgress();
            if (((AbstractErrorHandlingLoader) loader).hasErrors()) {
                DebugLog.e("Error");
            } else {
                if(AppManager.getInstance().isTablet())
                    mViewHolder.topMainMenuEditOrFollow.setImageDrawable(getResources().getDrawable(R.drawable.ico_member_subscribed_on));
                else
                    mViewHolder.topMainMenuEditOrFollow.setImageDrawable(getResources().getDrawable(R.drawable.ico_follow));
                mUser.setSubscribed(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * Mirrors the subscribe callbacks. On success it shows the subscribed-off icon and clears the
     * flag, so the next tap subscribes again.
     */
    private LoaderManager.LoaderCallbacks<Void> mUnsubscribeFromUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int i, Bundle bundle) {
            return new UnsubscribeFromUserLoader(getActivity(), mUser.getId());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void aVoid) {
            dismissProgress();
            if (((AbstractErrorHandlingLoader) loader).hasErrors()) {
                DebugLog.e("Error");
            } else {
                if(AppManager.getInstance().isTablet())
                    mViewHolder.topMainMenuEditOrFollow.setImageDrawable(getResources().getDrawable(R.drawable.ico_member_subscribed_off));
                else
                    mViewHolder.topMainMenuEditOrFollow.setImageDrawable(getResources().getDrawable(R.drawable.ico_member_subscribed_off));
                mUser.setSubscribed(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * The user travels as a Serializable argument and may be null. In that case onResume shows the
     * current user from UserManager.
     */
    public static UserHeaderFragment newInstance(boolean isIcoBurgerVisible, User user) {
        UserHeaderFragment f = new UserHeaderFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_BURGER, isIcoBurgerVisible);
        args.putSerializable(ARG_USER, user);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsIcoBurgerVisible = getArguments().getBoolean(ARG_BURGER);
            mUser = (User) getArguments().getSerializable(ARG_USER);
        }

        // Because && binds tighter than ||, this reads as (user set and equal to the current user)
        // or (tag equals MainFragment's simple name). A fragment tagged that way counts as the
        // user's own profile whatever user it holds.
        if (mUser != null && mUser.equals(UserManager.getInstance().getUser())
                || getTag().equals(MainFragment.class.getSimpleName()))
            mIsOwnProfile = true;
        else
            mIsOwnProfile = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        if (mIsOwnProfile) {
            v = inflater.inflate(R.layout.user_header_fragment, container, false);
        } else {
            v = inflater.inflate(R.layout.profile_header_fragment, container, false);
        }

        mViewHolder = new ViewHolder();

        mViewHolder.topMainMenu = v.findViewById(R.id.top_main_menu);
        mViewHolder.topMainMenuAbout = (TextView) v.findViewById(R.id.top_main_menu_about);
        mViewHolder.topMainMenuNickname = (TextView) v.findViewById(R.id.top_main_menu_nickname);
        mViewHolder.topMainMenuBirthday = (TextView) v.findViewById(R.id.top_main_menu_birthday);
        mViewHolder.topMainMenuCity = (TextView) v.findViewById(R.id.top_main_menu_city);

        mViewHolder.topMainMenuFullName = (TextView) v.findViewById(R.id.top_main_menu_fullNames);

        mViewHolder.topMainMenuAvatar = v.findViewById(R.id.top_menu_avatar);
        mViewHolder.frameLayoutAvatar = (FrameLayout) v.findViewById(R.id.frame_layout_avatar);
        mViewHolder.avatar = (ImageView) v.findViewById(R.id.avatar);
        mViewHolder.topMainMenuEditOrFollow = (ImageView) v.findViewById(R.id.top_main_menu_edit_or_follow);


        mViewHolder.logout = v.findViewById(R.id.logout);
        // On tablets the close and burger views stay null, so the null checks in onActivityCreated
        // skip their listeners. topMainMenuBottom is also left unset, which is fine because
        // showTopMenu reads it only on phones. For another member, the icon reflects the
        // subscribed flag as it was passed in.
        if (AppManager.getInstance().isTablet()) {
            mViewHolder.topMainMenuClose = null;
            mViewHolder.icoBurger = null;

            if (!mIsOwnProfile && mUser.isSubscribed() ) {
                mViewHolder.topMainMenuEditOrFollow.setImageDrawable(getResources().getDrawable(R.drawable.ico_member_subscribed_on));
            }
        } else {
            mViewHolder.topMainMenuClose = (ImageView) v.findViewById(R.id.top_main_menu_close);
            mViewHolder.icoBurger = (ImageView) v.findViewById(R.id.display_side_menu);
            if (!mIsOwnProfile && mUser.isSubscribed() ) {
                mViewHolder.topMainMenuEditOrFollow.setImageDrawable(getResources().getDrawable(R.drawable.ico_follow));
            }
            mViewHolder.topMainMenuBottom = (RelativeLayout) v.findViewById(R.id.top_main_menu_bottom);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If mUser is null, the current user is shown instead.
        updateTopMenu(mUser == null ? UserManager.getInstance().getUser() : mUser);
        // Phones always reapply the shared open state. Tablets do so only for the own-profile
        // header tagged as MainFragment.
        if ((mIsOwnProfile && getTag().equals(MainFragment.class.getSimpleName()))
                || !AppManager.getInstance().isTablet()) {
            showTopMenu(mIsTopMenuOpen);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A tablet showing another member only toggles the subscription and registers no receiver.
        // Every other case registers the close-menu receiver. In those cases the button opens
        // CreateUserActivity for the own profile, or toggles the subscription for someone else.
        if (AppManager.getInstance().isTablet() && !mIsOwnProfile) {
            mViewHolder.topMainMenuEditOrFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSubscription();
                }
            });
        } else {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCloseTopMenuReceiver,
                    new IntentFilter(BroadcastHelper.BROADCAST_CLOSE_TOP_MENU));
            mViewHolder.topMainMenuEditOrFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsOwnProfile) {
                        CreateUserActivity.startActivity(getActivity(), true);
                    } else {
                        changeSubscription();
                    }
                }
            });
        }

        // Flips the shared open state. Only phones have this view.
        if (mViewHolder.topMainMenuClose != null) {
            mViewHolder.topMainMenuClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTopMenu(!(mIsTopMenuOpen));
                }
            });
        }

        // The burger shows only when the layout provides it and the arguments ask for it. The
        // drawer opens only when the host is a MenuActivity.
        if (mViewHolder.icoBurger != null && mIsIcoBurgerVisible) {
            mViewHolder.icoBurger.setVisibility(View.VISIBLE);
            mViewHolder.icoBurger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MenuActivity) {
                        ((MenuActivity) getActivity()).openDrawer();
                    }
                }
            });
        }
        // Logout shows on phones and, on tablets, only inside ProfileActivity.
        if (!AppManager.getInstance().isTablet() || getActivity() instanceof ProfileActivity) {
            mViewHolder.logout.setVisibility(View.VISIBLE);
            mViewHolder.logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
        }
    }

    /**
     * The loader is chosen from the current subscribed flag. restartLoader discards any earlier
     * run with the same id, so each tap makes a new request. Progress shown here is dismissed in
     * onLoadFinished.
     */
    private void changeSubscription() {
        showProgress();
        if (mUser.isSubscribed()) {
            getLoaderManager().restartLoader(UNSUBSCRIBE_FROM_USER_LOADER_ID, null, mUnsubscribeFromUserLoaderCallbacks);
        } else {
            getLoaderManager().restartLoader(SUBSCRIBE_TO_USER_LOADER_ID, null, mSubscribeToUserLoaderCallbacks);
        }
    }

    /**
     * On tablets the first name is formatted into the profile_user_about string. Each label is
     * bolded through Html.fromHtml. A null nickname or birthday shows the generic unknown string.
     * The city falls back to profile_user_cityUnknown when the address is null or its line2 is
     * null or blank; for example "  " trims to "". The birthday shows month name and day in the
     * default locale. The full name appears only on a tablet inside MainActivity.
     */
    public void updateTopMenu(User user) {
        String name = user.getFirstName();
        if (AppManager.getInstance().isTablet()) {
            name = String.format(getString(R.string.profile_user_about), name);
        }
        mViewHolder.topMainMenuAbout.setText(name);

        PicassoHelper.load(mViewHolder.avatar, user.getAvatar(), true, false);

        mViewHolder.topMainMenuNickname.setText(Html.fromHtml("<b>" + getString(R.string.profile_user_nickname) + "</b> " + (user.getNickname() == null ? getString(R.string.generic_unknow) : user.getNickname())));
        mViewHolder.topMainMenuBirthday.setText(Html.fromHtml("<b>" + getString(R.string.profile_user_birthday) + "</b> " + (user.getDateOfBirth() == null ? getString(R.string.generic_unknow) : new SimpleDateFormat("MMMM dd").format(user.getDateOfBirth()))));
        mViewHolder.topMainMenuCity.setText(Html.fromHtml("<b>" + getString(R.string.profile_user_city) + "</b> " + (user.getAddress() == null || user.getAddress().getLine2() == null || user.getAddress().getLine2().trim().equals("") ? getString(R.string.profile_user_cityUnknown) : user.getAddress().getLine2())));
        if (AppManager.getInstance().isTablet() && getActivity() instanceof MainActivity) {
            mViewHolder.topMainMenuFullName.setVisibility(View.VISIBLE);
            mViewHolder.topMainMenuFullName.setText(user.getFirstName() + " " + user.getLastName());
        }
        mViewHolder.topMainMenuCity.setText(Html.fromHtml("<b>" + getString(R.string.profile_user_city) + "</b> " + (user.getAddress() == null || user.getAddress().getLine2() == null || user.getAddress().getLine2().trim().equals("") ? getString(R.string.profile_user_cityUnknown) : user.getAddress().getLine2())));
    }

    private void showTopMenu(boolean showMenu) {
        if (AppManager.getInstance().isTablet()) {
            // Tablet path: plain show/hide of the whole menu, recording the new state.
            if (showMenu) {
                mViewHolder.topMainMenu.setVisibility(View.VISIBLE);
                UserHeaderFragment.mIsTopMenuOpen = true;
            } else {
                mViewHolder.topMainMenu.setVisibility(View.GONE);
                UserHeaderFragment.mIsTopMenuOpen = false;
            }
        } else {
            // The frame's layout params are changed in place.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mViewHolder.frameLayoutAvatar.getLayoutParams();
            if (showMenu) {
                // The visibility check makes repeated calls harmless: showing an already open
                // header does nothing, so the avatar is not doubled twice. For example, a 40×40
                // avatar with 8px margins grows to 80×80 with 16px margins, and collapsing brings
                // it back to 40 and 8.
                if (mViewHolder.topMainMenuBottom.getVisibility() == View.GONE) {
                    mViewHolder.topMainMenuBottom.setVisibility(View.VISIBLE);
                    mViewHolder.topMainMenuAvatar.getLayoutParams().height *= 2;
                    mViewHolder.topMainMenuAvatar.getLayoutParams().width *= 2;
                    mViewHolder.topMainMenuClose.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
                    lp.setMargins(lp.leftMargin * 2, lp.topMargin * 2, lp.rightMargin * 2, lp.bottomMargin * 2);

                    UserHeaderFragment.mIsTopMenuOpen = true;
                }
            } else {
                if (mViewHolder.topMainMenuBottom.getVisibility() == View.VISIBLE) {
                    mViewHolder.topMainMenuBottom.setVisibility(View.GONE);
                    mViewHolder.topMainMenuAvatar.getLayoutParams().height /= 2;
                    mViewHolder.topMainMenuAvatar.getLayoutParams().width /= 2;
                    mViewHolder.topMainMenuClose.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                    lp.setMargins(lp.leftMargin / 2, lp.topMargin / 2, lp.rightMargin / 2, lp.bottomMargin / 2);
                    UserHeaderFragment.mIsTopMenuOpen = false;
                }
            }
        }
        // The listener is called on every call, even when the phone guard changed nothing.
        if (mOnHeaderChangedListener != null)
            mOnHeaderChangedListener.OnHeaderStateChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onActivityCreated goes with the view; its null check still
        // guards a broadcast on its way.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCloseTopMenuReceiver);
        // Drops the view references. The receiver's null check relies on this.
        mViewHolder = null;
    }

    /**
     * Holds a single listener; each call replaces the previous one, and null stops notifications.
     */
    public void setOnHeaderChangedListener(UserHeaderState listener) {
        mOnHeaderChangedListener = listener;
    }
}
