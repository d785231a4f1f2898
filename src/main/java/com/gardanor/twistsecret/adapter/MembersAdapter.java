/*
 * Feeds a RecyclerView with a list of users as content rows, no header rows and an optional single
 * footer row inflated from a progress layout, through the count, create and bind hooks of
 * HeaderFooterRecyclerViewAdapter. Callers fill the list with setItems or addItems, then change
 * subscription flags or remove users, and each change triggers a refresh notification.
 * MemberViewHolder shows one user's avatar, nickname and counters. It passes row clicks and
 * subscription icon clicks to the two listener interfaces, looking the user up in the shared list
 * by the holder's position.
 */
package com.gardanor.twistsecret.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.util.HeaderFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends HeaderFooterRecyclerViewAdapter {

	public interface OnSubscribeClickListener {
		void onSubscribeClick(User member);
	}

	public interface OnMemberClickListener {
		void onMemberClick(User member);
	}

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private List<User> mUsers;
	/**
	 * The footer starts out shown, so a new adapter reports one footer row until
	 * setFooterVisible(false) is called.
	 */
	private boolean mIsFooterVisible = true;
	private OnSubscribeClickListener mOnSubscribeClickListener;
	private OnMemberClickListener mOnMemberClickListener;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setItems(List<User> list) {
		// The caller's list is stored by reference, not copied, so later addItems calls append to
		// that same list object.
		mUsers = list;
		notifyDataSetChanged();
	}

	public void addItems(List<User> list) {
		// Lets addItems work before any setItems call by starting from an empty list.
		if (mUsers == null) {
			mUsers = new ArrayList<User>();
		}

		mUsers.addAll(list);
		notifyDataSetChanged();
	}

	public void setSubscribed(String userId, boolean isSubscribed) {
		// Only the first user whose id matches is updated, and the whole list is refreshed even
		// when no id matches.
		for (User user : mUsers) {
			if (userId.equals(user.getId())) {
				user.setSubscribed(isSubscribed);
				break;
			}
		}

		notifyDataSetChanged();
	}

	public void remove(User user) {
		// Matching uses User.equals through findPosition. When the user is absent the position is
		// -1, and nothing is removed or notified.
		int position = findPosition(user);
		if (position >= 0) {
			mUsers.remove(position);
			notifyItemRemoved(position);
		}
	}

	private int findPosition(User user) {
		int index = -1;

		// Bounding by getContentItemCount rather than mUsers.size() means a null list runs zero
		// iterations and returns -1.
		for (int i = 0; i < getContentItemCount(); i++) {
			if (mUsers.get(i).equals(user)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Toggling changes the footer count between 1 and 0, so a full refresh is issued rather than a
	 * single-item notice.
	 */
	public void setFooterVisible(boolean visible) {
		mIsFooterVisible = visible;
		notifyDataSetChanged();
	}

	public void setOnSubscribeClickListener(OnSubscribeClickListener listener) {
		mOnSubscribeClickListener = listener;
	}

	public void setOnMemberClickListener(OnMemberClickListener listener) {
		mOnMemberClickListener = listener;
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected int getHeaderItemCount() {
		return 0;
	}

	@Override
	protected int getFooterItemCount() {
		return mIsFooterVisible ? 1 : 0;
	}

	@Override
	protected int getContentItemCount() {
		return (mUsers != null) ? mUsers.size() : 0;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
		return null;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType) {
		return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_footer, parent,
				false));
	}

	@Override
	protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType) {
		return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent,
				false));
	}

	@Override
	protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {
	}

	@Override
	protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder footerViewHolder, int position) {
	}

	@Override
	protected void onBindContentItemViewHolder(RecyclerView.ViewHolder contentViewHolder, int position) {
		// The received position is used directly as an index into mUsers.
		User user = mUsers.get(position);
		((MemberViewHolder) contentViewHolder).setValues(user);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public class FooterViewHolder extends RecyclerView.ViewHolder {

		public View footerView;

		public FooterViewHolder(View v) {
			super(v);
			footerView = v;
		}
	}

	public class MemberViewHolder extends RecyclerView.ViewHolder {

		ImageView avatar;
		ImageView subscriptionState;
		TextView nickname;
		TextView photoTutorialsCount;
		TextView videoTutorialsCount;
		TextView subscriptionsCount;

		public MemberViewHolder(View v) {
			super(v);

			avatar = (ImageView) v.findViewById(R.id.avatar);
			subscriptionState = (ImageView) v.findViewById(R.id.subscription_state);
			nickname = (TextView) v.findViewById(R.id.nickname);
			photoTutorialsCount = (TextView) v.findViewById(R.id.photo_tutorials_count);
			videoTutorialsCount = (TextView) v.findViewById(R.id.video_tutorials_count);
			subscriptionsCount = (TextView) v.findViewById(R.id.subscriptions_count);

			// The two listener fields below are instance initializers, which run right after
			// super(v), so they are already set when these calls run.
			v.setOnClickListener(mOnMemberClickInternalListener);
			subscriptionState.setOnClickListener(mOnSubscriptionStateClickListener);
		}

		public void setValues(User user) {
			PicassoHelper.load(avatar, user.getAvatar(), true, false);

			// The subscription icon is hidden for the user equal to the one held by UserManager.
			// Every other user gets an on or off icon from their subscribed flag.
			if (user.equals(UserManager.getInstance().getUser())) {
				subscriptionState.setVisibility(View.GONE);
			} else {
				subscriptionState.setVisibility(View.VISIBLE);
				subscriptionState.setImageResource(user.isSubscribed() ? R.drawable.ico_member_subscribed_on
						: R.drawable.ico_member_subscribed_off);
			}

			nickname.setText(user.getNickname());
			photoTutorialsCount.setText(String.valueOf(user.getPhotoTutorialsCount()));
			videoTutorialsCount.setText(String.valueOf(user.getVideoTutorialsCount()));
			// This counter is filled from getSubscribersCount.
			subscriptionsCount.setText(String.valueOf(user.getSubscribersCount()));
		}

		/**
		 * The adapter's listener field is read at click time, so a listener set after the holder
		 * was built is still used. With no listener set, the click is ignored. The clicked user is
		 * taken from mUsers at getPosition().
		 */
		private View.OnClickListener mOnMemberClickInternalListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMemberClickListener != null) {
					mOnMemberClickListener.onMemberClick(mUsers.get(getPosition()));
				}
			}
		};

		private View.OnClickListener mOnSubscriptionStateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSubscribeClickListener != null) {
					mOnSubscribeClickListener.onSubscribeClick(mUsers.get(getPosition()));
				}
			}
		};

	}
}
