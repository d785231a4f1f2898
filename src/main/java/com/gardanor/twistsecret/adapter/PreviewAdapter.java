/*
 * Shows the pictures of a list of creation steps as rows, each with left and right arrow images
 * around the photo. onBindViewHolder decodes the step's picture file into a bitmap, hiding the
 * left arrow on the first row and the right arrow on the last. The last-row test reads the count
 * field, which only getItemCount refreshes, so binding relies on getItemCount having run for the
 * current list. setItems swaps the list and refreshes all rows.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.model.PictureStepCreation;

import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// ===========================================================
	// Constants
	// ===========================================================

	// ===========================================================
	// Fields
	// ===========================================================

	private List<PictureStepCreation> mSteps;
	private LayoutInflater mInflater;
	/**
	 * Item count cached by getItemCount and read by onBindViewHolder; it stays 0 until
	 * getItemCount first runs.
	 */
	int count = 0;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Constructors
	// ===========================================================

	public PreviewAdapter(List<PictureStepCreation> list, Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		// The list is kept by reference, so changes the caller makes to it are seen by the next
		// getItemCount and bind.
		mSteps = list;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View preview_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_row, parent, false);
		RecyclerView.ViewHolder holder = new PreviewViewHolder(preview_view);

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final PreviewViewHolder thisPreview = (PreviewViewHolder) holder;

		// With three steps, position 0 hides only the left arrow, position 2 only the right, and
		// position 1 shows both. With a single step both arrows are hidden.
		if (position == 0) {
			thisPreview.mArrowLeft.setVisibility(View.GONE);
		} else {
			thisPreview.mArrowLeft.setVisibility(View.VISIBLE);
		}

		// The last step has no right arrow
		if (position == count - 1) {
			thisPreview.mArrowRight.setVisibility(View.GONE);
		} else {
			thisPreview.mArrowRight.setVisibility(View.VISIBLE);
		}

		// The whole file is decoded on every bind with no caching or downsampling. If decoding
		// fails, BitmapFactory returns null and the image view is left without a bitmap.
		Bitmap photo = BitmapFactory.decodeFile(mSteps.get(position).getPicture().getPath());
		thisPreview.mPicture.setImageBitmap(photo);

	}

	@Override
	public int getItemViewType(int position) {
		// All rows share one view type, so every holder is a PreviewViewHolder and the cast in
		// onBindViewHolder holds.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// Besides answering, this refreshes count for onBindViewHolder.
		count = mSteps.size();
		return count;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void setItems(List<PictureStepCreation> list) {
		mSteps = list;
		notifyDataSetChanged();
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class PreviewViewHolder extends RecyclerView.ViewHolder {

		protected ImageView mPicture;
		protected ImageView mArrowLeft;
		protected ImageView mArrowRight;

		public PreviewViewHolder(View v) {
			super(v);
			mPicture = (ImageView) v.findViewById(R.id.preview_img);
			mArrowLeft = (ImageView) v.findViewById(R.id.preview_arrow_left);
			mArrowRight = (ImageView) v.findViewById(R.id.preview_arrow_right);
		}
	}

	public static class PhotoViewHolder extends RecyclerView.ViewHolder {

		protected TextView mCounter;
		protected ImageView mPicture;

		public PhotoViewHolder(View v) {
			super(v);
			mCounter = (TextView) v.findViewById(R.id.news_item_text_desc);
			mPicture = (ImageView) v.findViewById(R.id.news_item_text_portrait);
		}
	}

}
