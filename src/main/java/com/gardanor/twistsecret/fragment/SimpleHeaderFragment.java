/*
 * Builds a header bar whose centre image, drawer icon and back icon are chosen by arguments passed
 * to newInstance. Those arguments go into a Bundle, onCreate copies them into fields, onCreateView
 * caches the child views in a ViewHolder, and onActivityCreated applies the image, the visibility
 * and the click listeners. On a tablet, as reported by AppManager, the drawer icon is never shown
 * and never gets a listener. setBackButtonVisible and setDrawerIconVisible switch icons later, so
 * they must be called only while the view exists.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.MenuActivity;
import com.gardanor.twistsecret.manager.AppManager;

public class SimpleHeaderFragment extends BaseFragment {

	public static final String TAG = "SimpleHeaderFragment";

	private ViewHolder mViewHolder;

	private boolean mIsDrawerIconVisible;
	private boolean mIsBackButtonVisible;
	/**
	 * -1 means no centre image. A caller passes -1 to keep the layout's own image.
	 */
	private int mIcoCenterToDisplay = -1;

	private final static String ARG_IS_DRAWER_ICON_VISIBLE = "ARG_IS_DRAWER_ICON_VISIBLE";
	private final static String ARG_IS_BACK_BUTTON_VISIBLE = "ARG_IS_BACK_BUTTON_VISIBLE";
	private final static String ARG_ICO_CENTER = "ARG_ICO_CENTER";

	public static SimpleHeaderFragment newInstance(boolean drawerIcon, boolean backButton, int icoCenter) {
		SimpleHeaderFragment fragment = new SimpleHeaderFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_DRAWER_ICON_VISIBLE, drawerIcon);
		args.putBoolean(ARG_IS_BACK_BUTTON_VISIBLE, backButton);
		args.putInt(ARG_ICO_CENTER, icoCenter);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsDrawerIconVisible = getArguments().getBoolean(ARG_IS_DRAWER_ICON_VISIBLE);
		mIsBackButtonVisible = getArguments().getBoolean(ARG_IS_BACK_BUTTON_VISIBLE);
		mIcoCenterToDisplay = getArguments().getInt(ARG_ICO_CENTER);
	}

	@Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.simple_header_fragment, container, false);

		mViewHolder = new ViewHolder();
		mViewHolder.drawerIcon = view.findViewById(R.id.drawer_icon);
		mViewHolder.backIcon = view.findViewById(R.id.back_icon);
		mViewHolder.icoCenter = (ImageView) view.findViewById(R.id.ico_center);
		mViewHolder.logout = view.findViewById(R.id.logout);

		return view;
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mIcoCenterToDisplay != -1) {
			mViewHolder.icoCenter.setImageResource(mIcoCenterToDisplay);
		}

		// The drawer icon wins when both flags are set. On a tablet a true drawer flag falls
		// through to the else branch: with drawer=true and back=true on a tablet, the back icon is
		// shown.
		if (mIsDrawerIconVisible && !AppManager.getInstance().isTablet()) {
			mViewHolder.drawerIcon.setVisibility(View.VISIBLE);
		} else if (mIsBackButtonVisible) {
			mViewHolder.backIcon.setVisibility(View.VISIBLE);
		}

		if (!AppManager.getInstance().isTablet()) {
			mViewHolder.drawerIcon.setOnClickListener(mOnDrawerIconClick);
		}
		mViewHolder.backIcon.setOnClickListener(mOnBackIconClick);
		mViewHolder.logout.setOnClickListener(mOnLogoutClick);
	}

	//LISTENERS

	private View.OnClickListener mOnDrawerIconClick = new View.OnClickListener() {
		// The instanceof check fails when the host is not a MenuActivity, or when the fragment is
		// detached and getActivity() is null, so the tap then does nothing.
		@Override public void onClick(final View view) {
			if (getActivity() instanceof MenuActivity) {
				((MenuActivity) getActivity()).openDrawer();
			}
		}
	};

	private View.OnClickListener mOnBackIconClick = new View.OnClickListener() {
		// The tap is forwarded only when this header is nested in a SettingsFragment; otherwise it
		// is ignored.
		@Override public void onClick(final View view) {
			if (getParentFragment() instanceof SettingsFragment) {
				((SettingsFragment) getParentFragment()).onBackButtonClick();
			}
		}
	};

	private View.OnClickListener mOnLogoutClick = new View.OnClickListener() {
		// Delegates to the inherited logout().
		@Override public void onClick(final View view) {
			logout();
		}
	};

	/**
	 * Uses mViewHolder, so it throws if called before onCreateView or after onDestroyView.
	 */
	public void setBackButtonVisible() {
		if (!AppManager.getInstance().isTablet()) {
			mViewHolder.drawerIcon.setVisibility(View.GONE);
		}

		mViewHolder.backIcon.setVisibility(View.VISIBLE);
	}

	public void setDrawerIconVisible() {
		mViewHolder.backIcon.setVisibility(View.GONE);
		if (!AppManager.getInstance().isTablet()) {
			mViewHolder.drawerIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references so the destroyed view hierarchy is not held by the fragment.
		mViewHolder = null;
	}

	private static class ViewHolder {

		View drawerIcon, backIcon;
		ImageView icoCenter;
		View logout;
	}
}
