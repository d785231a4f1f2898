/*
 * Shows user search results as rows with avatar, nickname, a follow icon and labelled lines for
 * birthday, city, subscriber count and photo and video tutorial counts. Results arrive through
 * addItems, which replaces the list on a new keyword and merges on the same one. setSubscribed
 * updates one user's flag and subscriber count in place. Row clicks go to an OnMemberClickListener
 * through the ViewHolder, while follow icon clicks go to an OnSubscribeClickListener attached
 * during binding; both interfaces come from MembersAdapter.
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
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchMembersAdapter extends RecyclerView.Adapter<SearchMembersAdapter.ViewHolder> {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private List<User> mList;
	/**
	 * Used to resolve the label strings in onBindViewHolder.
	 */
	private Context mContext;
	private String mKeyword;
	private LayoutInflater mInflater;
	private MembersAdapter.OnMemberClickListener mOnMemberClickListener;
	private MembersAdapter.OnSubscribeClickListener mOnSubscribeClickListener;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Constructors
	// ===========================================================

	public SearchMembersAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public SearchMembersAdapter(List<User> list, Context ctx, String keyword) {
		this(ctx);
		mList = list;
		mKeyword = keyword;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = mInflater.inflate(R.layout.search_item_members, viewGroup, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		if (mList != null) {
			User user = mList.get(position);

			// A user without an avatar gets the default drawable, so a recycled row does not keep
			// the previous user's picture.
			if (user.getAvatar() != null) {
				PicassoHelper.load(viewHolder.vPhoto, user.getAvatar(), true, true);
			} else {
				viewHolder.vPhoto.setImageResource(R.drawable.avatar_default);
			}

			// The follow icon is hidden for the user equal to the one held by UserManager and
			// otherwise reflects the subscribed flag.
			if (user.equals(UserManager.getInstance().getUser())) {
				viewHolder.vFollow.setVisibility(View.GONE);
			} else {
				viewHolder.vFollow.setVisibility(View.VISIBLE);
				viewHolder.vFollow.setImageResource(user.isSubscribed() ? R.drawable.ico_member_subscribed_on : R.drawable.ico_member_subscribed_off);
			}

			viewHolder.vNickname.setText(user.getNickname());

			// "EEEE dd" gives the weekday name and day of month in the default locale, e.g.
			// "Monday 05". Without a date of birth, only the bold label is shown.
			if (user.getDateOfBirth() != null) {
				viewHolder.vBirthday.setText(Html.fromHtml("<b>" + mContext.getString(R.string.profile_user_birthday) + "</b> "
				+ new SimpleDateFormat("EEEE dd").format(user.getDateOfBirth())));
			} else {
				viewHolder.vBirthday.setText(Html.fromHtml("<b>" + mContext.getString(R.string.profile_user_birthday) + "</b> "));
			}

			// The city line shows only its label; no user value is appended.
			viewHolder.vCity.setText(Html.fromHtml("<b>" + mContext.getString(R.string.profile_user_city) + "</b> "));
			// Each label is wrapped in <b> and rendered by Html.fromHtml, so only the label is
			// bold. The friends line is filled from the subscriber count.
			viewHolder.vFriendsCount.setText(Html.fromHtml("<b>" + mContext.getString(R.string.profile_menu_friends) + "</b> "
			+ String.valueOf(user.getSubscribersCount())));
			viewHolder.vPhotoCount.setText(Html.fromHtml("<b>" + mContext.getString(R.string.tuto_photo) + "</b> "
			+ String.valueOf(user.getPhotoTutorialsCount())));
			viewHolder.vVideoCount.setText(Html.fromHtml("<b>" + mContext.getString(R.string.tuto_video) + "</b> "
			+ String.valueOf(user.getVideoTutorialsCount())));

			// A new listener is attached on every bind, and it reports the user at the position
			// captured when the row was bound.
			viewHolder.vFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnSubscribeClickListener != null) {
						mOnSubscribeClickListener.onSubscribeClick(mList.get(position));
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return (mList != null) ? mList.size() : 0;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Add a list of users
	 * 
	 * @param list
	 * @param keywords
	 */
	public void addItems(List<User> list, String keywords) {
		if (list != null) {
			// Same replace-or-merge rule as SearchAdapter.addItems: a new keyword or no list yet
			// replaces the list. The same keyword appends only users not already contained, each
			// with its own insertion notice.
			if (mList == null || !mKeyword.equals(keywords)) {
				mList = new ArrayList<User>();
				mList.addAll(list);
				notifyDataSetChanged();
			} else {
				for (User u : list) {
					if (!mList.contains(u)) {
						mList.add(u);
						notifyItemInserted(mList.indexOf(u));
					}
				}
			}

			mKeyword = keywords;
		}
	}

	public void setOnSubscribeClickListener(MembersAdapter.OnSubscribeClickListener onSubscribeClickListener) {
		mOnSubscribeClickListener = onSubscribeClickListener;
	}

	public void setSubscribed(String userId, Boolean isSubscribe) {
		int index = 0;

		// index counts the users passed before the match, so it is the matched user's position at
		// the break.
		for (User user : mList) {
			if (user.getId().equals(userId)) {
				user.setSubscribed(isSubscribe);

				// isSubscribe is unboxed here, so it must be non-null. Subscribing adds one.
				// Unsubscribing subtracts one only above zero, so a user at 0 stays at 0 and a
				// user at 3 drops to 2.
				if (isSubscribe) {
					user.setSubscribersCount(user.getSubscribersCount() + 1);
				} else {
					if (user.getSubscribersCount() > 0) {
						user.setSubscribersCount(user.getSubscribersCount() - 1);
					}
				}

				break;
			}

			index++;
		}

		notifyItemChanged(index);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public class ViewHolder extends RecyclerView.ViewHolder {

		// Views
		public ImageView vPhoto;
		public TextView vNickname;
		public ImageView vFollow;
		public TextView vBirthday, vCity, vFriendsCount, vPhotoCount, vVideoCount;

		public ViewHolder(View v) {
			super(v);

			vPhoto = (ImageView) v.findViewById(R.id.search_members_photo);
			vNickname = (TextView) v.findViewById(R.id.search_members_nickname);
			vFollow = (ImageView) v.findViewById(R.id.search_members_follow);
			vBirthday = (TextView) v.findViewById(R.id.search_members_birthday);
			vCity = (TextView) v.findViewById(R.id.search_members_city);
			vFriendsCount = (TextView) v.findViewById(R.id.search_members_friends_count);
			vPhotoCount = (TextView) v.findViewById(R.id.search_members_count_photo);
			vVideoCount = (TextView) v.findViewById(R.id.search_members_count_video);

			// The info block and the whole row share one listener, so a tap on either reports the
			// same member.
			v.findViewById(R.id.layout_infos).setOnClickListener(mOnMemberClickInternalListener);
			v.setOnClickListener(mOnMemberClickInternalListener);
		}

		/**
		 * This instance initializer is set right after super(v), before the constructor body uses
		 * it. At click time it reads the adapter's listener and looks the user up by
		 * getPosition().
		 */
		private View.OnClickListener mOnMemberClickInternalListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMemberClickListener != null) {
					mOnMemberClickListener.onMemberClick(mList.get(getPosition()));
				}
			}
		};

	}

	public void setOnMemberClickListener(MembersAdapter.OnMemberClickListener onMemberClickListener) {
		mOnMemberClickListener = onMemberClickListener;
	}
}
