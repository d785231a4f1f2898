/*
 * Backs the step strip of tutorial creation. Position 0 is a description cell, then comes one cell
 * per StepCreation, and the last cell adds a new step. getItemCount recomputes the shared count
 * field, which getItemViewType and the step counter read, so both rely on RecyclerView having
 * called getItemCount first. selectedIndex is an adapter position: every cell except the selected
 * one shows its "unselected" overlay. isPhotoMode picks the step label and the add-step layout
 * when cells are created.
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
import com.gardanor.twistsecret.model.StepCreation;

import java.util.List;

public class StepsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<StepCreation> mSteps;
    /**
     * Always the step count plus 2, written only by getItemCount.
     */
    private int count = 0;
    /**
     * Adapter position of the selected cell; 0 means the description cell is selected.
     */
    private int selectedIndex = 0;
    private boolean isPhotoMode = true;

    /**
     * The list reference is stored as given, so later changes to it show up on the next bind or
     * refresh.
     */
    public StepsAdapter(List<StepCreation> steps, Context ctx, boolean mode) {
        isPhotoMode = mode;
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mSteps = steps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        // View types 1, 2 and 3 match the values returned by getItemViewType.
        switch(viewType) {
            case 1: {
                View description_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_step, parent, false);
                vh = new DescriptionViewHolder(description_view);
                break;
            }
            case 2: {
                View step_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_step, parent, false);
                // The label is chosen once per created view, so changing isPhotoMode after
                // creation would not update existing cells.
                if(isPhotoMode)
                    ((TextView)step_view.findViewById(R.id.add_photo_video)).setText(R.string.tuto_creation_cell_parts_title);
                else
                    ((TextView)step_view.findViewById(R.id.add_photo_video)).setText(R.string.tuto_creation_cell_video_parts_title);
                vh = new StepViewHolder(step_view);
                break;
            }
            case 3: {
                View add_step;
                if(isPhotoMode) {
                    add_step = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_step_photo, parent, false);
                } else {

                    add_step = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_step_video, parent, false);
                }

                vh = new NewStepViewHolder(add_step);
                break;
            }
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == 1) {
            DescriptionViewHolder descriptionHolder = (DescriptionViewHolder) holder;
            // The description overlay is hidden only while the description itself is selected.
            if(selectedIndex != 0)
                descriptionHolder.mLayout.setVisibility(View.VISIBLE);
            else
                descriptionHolder.mLayout.setVisibility(View.GONE);
        }
        else if(holder.getItemViewType() == 2) {
            StepViewHolder viewHolder = (StepViewHolder) holder;
            // Position 0 is the description, so adapter position 1 maps to mSteps.get(0).
            StepCreation step = mSteps.get(position - 1);

            if(step.getPicture() == null) {
                viewHolder.mImageLayout.setBackgroundResource(R.drawable.rectangle_pink_borders);
                // A recycled cell keeps no other step's picture.
                viewHolder.mPicture.setImageDrawable(null);
            }
            else {
                viewHolder.mImageLayout.setBackgroundResource(R.drawable.rectangle_pink_borders_filled_black);
            }

            if(viewHolder.mCounter != null) {
                // count - 2 equals the number of steps, so with three steps the cell at position 2
                // reads "2 / 3".
                viewHolder.mCounter.setText(position + " / " + (count-2));
            }

            // For picture steps the filtered file wins over the original. Files are decoded at
            // full size on the binding thread.
            if(step instanceof PictureStepCreation) {
                PictureStepCreation pictureStep = (PictureStepCreation) step;

                if(pictureStep.getFilteredPicture() != null) {
                    Bitmap photo = BitmapFactory.decodeFile(pictureStep.getFilteredPicture().getPath());
                    viewHolder.mPicture.setImageBitmap(photo);
                } else if(pictureStep.getPicture() != null) {
                    Bitmap photo = BitmapFactory.decodeFile(pictureStep.getPicture().getPath());
                    viewHolder.mPicture.setImageBitmap(photo);
                }
            } else if(step.getPicture() != null) {
                Bitmap photo = BitmapFactory.decodeFile(step.getPicture().getPath());
                viewHolder.mPicture.setImageBitmap(photo);
            }

            // The selected step hides its overlay, and every other step shows it.
            if(selectedIndex != position)
                viewHolder.mLayout.setVisibility(View.VISIBLE);
            else
                viewHolder.mLayout.setVisibility(View.GONE);

        }
    }

    // first cell is the description, last cell adds a new step, the rest are steps
    @Override
    public int getItemViewType(int position) {
        // The end is checked first. With no steps, count is 2, so position 0 is the description
        // and position 1 is the add-step cell.
        if(position == count-1)
            return 3;
        if(position == 0)
            return 1;
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // IDs are just positions, so they change whenever steps are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        count = mSteps.size() + 2;
        return count;
    }

    /**
     * The list is replaced and the whole list is redrawn, which also makes getItemCount refresh
     * count.
     */
    public void setItems(List<StepCreation> steps) {
        mSteps = steps;
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered here, so callers must notify the adapter for the overlays to change.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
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

    public static class StepViewHolder extends RecyclerView.ViewHolder {
        protected View mImageLayout;
        protected ImageView mPicture;
        protected View mLayout;
        protected TextView mCounter;

        public StepViewHolder(View v) {
            super(v);

            mImageLayout = v.findViewById(R.id.step_layout);
            mPicture = (ImageView) v.findViewById(R.id.step_img);
            mLayout = v.findViewById(R.id.step_unselected_bg);
            mCounter = (TextView) v.findViewById(R.id.tuto_counter);
        }
    }

    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {
        protected View mLayout;
        protected TextView mCounter;

        public DescriptionViewHolder(View v) {
            super(v);

            mLayout = v.findViewById(R.id.step_unselected_bg);
            mCounter = (TextView) v.findViewById(R.id.tuto_counter);
        }
    }

    /**
     * The add-step cell binds no data; its layout is fixed by isPhotoMode at creation.
     */
    public static class NewStepViewHolder extends RecyclerView.ViewHolder {
        public NewStepViewHolder(View v) {
            super(v);
        }
    }
}
