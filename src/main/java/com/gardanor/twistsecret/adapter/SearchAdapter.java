/*
 * Holds the posts found for a search keyword and keeps them in step with later result pages,
 * edits, likes and shares, notifying the RecyclerView of each change. It creates and binds no row
 * views itself. Its list, keyword, context and listeners are protected, which gives subclasses
 * access to them. addItems compares the incoming keyword with the stored one to choose between
 * replacing and merging, while update, setLiked and addShare find posts by id.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gardanor.twistsecret.model.Post;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	protected List<Post> mList;
	protected Context mContext;
	protected String mKeyword;
	protected LayoutInflater mInflater;
	protected FeedAdapter.OnPostClickListener mOnPostClickListener;
	protected FeedAdapter.OnLikeClickListener mOnLikeClickListener;
	protected FeedAdapter.OnLikeClickListener mOnShareClickListener;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Constructors
	// ===========================================================

	public SearchAdapter() {
		// empty constructor
	}

	public SearchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * The caller's list is stored as is; a later addItems with a different keyword replaces it
	 * with a new list.
	 */
	public SearchAdapter(List<Post> list, Context ctx, String keyword) {
		this(ctx);
		mList = list;
		mKeyword = keyword;
	}

	/**
	 * Update a post
	 * 
	 * @param post
	 */
	public void update(Post post) {
		if (post != null) {
			for (int i = 0; i < mList.size(); i++) {
				// The incoming post takes over the previews of the entry it replaces, so they
				// survive the swap. Only the first matching id is replaced, and only its row is
				// redrawn.
				if (mList.get(i).getId().equals(post.getId())) {
					post.setPreviews(mList.get(i).getPreviews());
					mList.set(i, post);
					notifyItemChanged(i);
					break;
				}
			}
		}
	}

	/**
	 * Toggle like post
	 * 
	 * @param postId
	 * @param isLiked
	 */
	public void setLiked(String postId, boolean isLiked) {
		for (Post post : mList) {
			if (post.getId().equals(postId)) {
				post.setLiked(isLiked);
				// Likes move by exactly one: a post at 5 likes goes to 6 when liked and back to 5
				// when unliked.
				post.setLikesCount((isLiked) ? post.getLikesCount() + 1 : post.getLikesCount() - 1);
				break;
			}
		}

		// Every row is refreshed, even when no post matched.
		notifyDataSetChanged();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// No implementation needed
	}

	@Override
	public int getItemCount() {
		return (mList != null) ? mList.size() : 0;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Add a list of post
	 * 
	 * @param list
	 * @param keywords
	 */
	public void addItems(List<Post> list, String keywords) {
		if (list != null) {
			// A missing list or a changed keyword starts a fresh list. The same keyword merges,
			// appending only posts not already contained by equals. For example, with 10 posts for
			// one keyword and a next page of 10 in which 2 are already present, 8 are appended at
			// indices 10 to 17, each announced with its own insertion.
			if (mList == null || !mKeyword.equals(keywords)) {
				mList = new ArrayList<Post>();
				mList.addAll(list);
				notifyDataSetChanged();
			} else {
				for (Post p : list) {
					if (!mList.contains(p)) {
						mList.add(p);
						notifyItemInserted(mList.indexOf(p));
					}
				}
			}

			// The keyword is recorded only for a non-null list, so a null list leaves both the
			// list and the keyword unchanged.
			mKeyword = keywords;
		}
	}

	public void setOnPostClickListener(FeedAdapter.OnPostClickListener onPostClickListener) {
		mOnPostClickListener = onPostClickListener;
	}

	public void addShare(String postId) {
		// index counts the posts passed so far, so it equals the matched post's position when the
		// loop breaks.
		int index = 0;

		for (Post post : mList) {
			if (post.getId().equals(postId)) {
				post.setSharesCount(post.getSharesCount() + 1);
				notifyItemChanged(index);
				break;
			}

			index++;
		}
	}

	public void setOnLikeClickListener(FeedAdapter.OnLikeClickListener onLikeClickListener) {
		mOnLikeClickListener = onLikeClickListener;
	}

	public void setOnShareClickListener(FeedAdapter.OnLikeClickListener onShareClickListener) {
		mOnShareClickListener = onShareClickListener;
	}

}
