/*
 * The editor keeps one list of steps, mSteps, which the StepsAdapter shares by reference, so every
 * change to it is followed by notifyDataSetChanged. The selected cell is an adapter position, and
 * select() is the one path that changes it: it first writes the description field into the step
 * being left, then shows either the tutorial fields or that step. Pictures and videos arrive
 * through the two chooser dialogs' callbacks, which add a step and select it. onPause and Next
 * both store the current description before saveDraft rebuilds the draft from the fields and
 * mSteps. Next also requires checkData to pass before it replaces this fragment with the preview.
 */
package com.gardanor.twistsecret.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.adapter.FilterAdapter;
import com.gardanor.twistsecret.adapter.StepsAdapter;
import com.gardanor.twistsecret.enums.Filter;
import com.gardanor.twistsecret.fragment.dialog.ChoosePictureDialogFragment;
import com.gardanor.twistsecret.fragment.dialog.ChooseVideoDialogFragment;
import com.gardanor.twistsecret.helper.PictureHelper;
import com.gardanor.twistsecret.manager.DraftManager;
import com.gardanor.twistsecret.model.PictureStepCreation;
import com.gardanor.twistsecret.model.StepCreation;
import com.gardanor.twistsecret.model.VideoStepCreation;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.util.FileUtils;
import com.gardanor.twistsecret.utils.DebugLog;
import com.gardanor.twistsecret.widget.LimitedCharactersCountEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor of a photo or video tutorial: its title and description, then its steps, each a picture
 * (which a filter can change) or a video, with its own text. The cells of the steps list are the
 * tutorial's details, one per step, then the cell that adds a step. The work is kept as the draft
 * whenever the screen is left; Next shows the preview, from which the tutorial is published.
 */
public class CreateTutoPhotoFragment extends BaseFragment implements ChoosePictureDialogFragment.OnPictureRetrievedListener,
        ChooseVideoDialogFragment.OnVideoRetrievedListener {

    private static final String ARG_IS_PHOTO_MODE = "ARG_IS_PHOTO_MODE";

    /**
     * Read once from the arguments. It decides between picture and video steps, whether the filter
     * strip is shown, and which chooser dialog opens.
     */
    private boolean mIsPhotoMode;
    /**
     * Set only when a draft of the same mode was found, and used only to refill the title and body
     * fields.
     */
    private CreatePostRequest mDraft;
    /**
     * In photo mode only PictureStepCreation objects are added here, in video mode only
     * VideoStepCreation ones; the casts in saveDraft rely on this.
     */
    private List<StepCreation> mSteps = new ArrayList<>();
    /**
     * Adapter position of the selected cell: 0 for the tutorial's details, i for step i - 1.
     */
    private int mSelectedIndex;
    private StepsAdapter mStepsAdapter;
    /**
     * Null between onDestroyView and the next onCreateView.
     */
    private ViewHolder mViewHolder;

    public static CreateTutoPhotoFragment newInstance(boolean isPhotoMode) {
        CreateTutoPhotoFragment f = new CreateTutoPhotoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PHOTO_MODE, isPhotoMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was made through newInstance.
        mIsPhotoMode = getArguments().getBoolean(ARG_IS_PHOTO_MODE);

        // A draft of this mode is picked up where it was left; the feed has cleared any other.
        CreatePostRequest draft = DraftManager.getInstance().getPostRequest();
        // A draft of the other mode is left alone here, but the first onPause replaces it or
        // clears it through saveDraft.
        if (draft != null && draft.isPhotoMode == mIsPhotoMode) {
            mDraft = draft;
            // The draft's steps are copied into mSteps rather than kept as the same list; the step
            // objects themselves are shared.
            mSteps.addAll(mIsPhotoMode ? draft.getPictureSteps() : draft.getVideoSteps());
        }
        // Built in onCreate rather than with the view, so the adapter and its steps outlive a
        // destroyed and rebuilt view.
        mStepsAdapter = new StepsAdapter(mSteps, getActivity(), mIsPhotoMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_tuto_photo_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.cancel = v.findViewById(R.id.tuto_bar_cancel);
        mViewHolder.next = v.findViewById(R.id.tuto_bar_next);
        mViewHolder.details = v.findViewById(R.id.tuto_details);
        mViewHolder.title = (EditText) v.findViewById(R.id.tuto_title);
        mViewHolder.body = (LimitedCharactersCountEditText) v.findViewById(R.id.tuto_body);
        mViewHolder.stepDetails = v.findViewById(R.id.step_details);
        mViewHolder.stepPicture = (ImageView) v.findViewById(R.id.step_picture);
        mViewHolder.filters = (RecyclerView) v.findViewById(R.id.filters);
        mViewHolder.stepDescription = (EditText) v.findViewById(R.id.step_description);
        mViewHolder.removeStep = v.findViewById(R.id.remove_step);
        mViewHolder.steps = (RecyclerView) v.findViewById(R.id.steps);

        if (mDraft != null) {
            mViewHolder.title.setText(mDraft.getTitle());
            mViewHolder.body.setText(mDraft.getBody());
        }
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.steps.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mViewHolder.steps.setAdapter(mStepsAdapter);
        // Clicks on step cells reach mOnStepClick with the cell's adapter position.
        setOnItemClickListener(mViewHolder.steps, mOnStepClick);

        if (mIsPhotoMode) {
            mViewHolder.filters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mViewHolder.filters.setAdapter(new FilterAdapter(getActivity()));
            setOnItemClickListener(mViewHolder.filters, mOnFilterClick);
        } else {
            // Video steps have no filters, so the strip is hidden.
            mViewHolder.filters.setVisibility(View.GONE);
        }

        mViewHolder.cancel.setOnClickListener(mOnCancelClick);
        mViewHolder.next.setOnClickListener(mOnNextClick);
        mViewHolder.removeStep.setOnClickListener(mOnRemoveStepClick);

        // Every newly built view starts on the tutorial's details cell.
        select(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs before saveDraft so that the text typed for the selected step goes into the draft.
        storeStepDescription();
        saveDraft();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // storeStepDescription checks for null because of this.
        mViewHolder = null;
    }

    @Override
    public void onPictureRetrieved(Uri uri, ChoosePictureDialogFragment.OnPictureRetrievedListener.Source source) {
        // The uri's path is taken as a local file path; the source is not used.
        PictureStepCreation step = new PictureStepCreation();
        step.setPicture(new File(uri.getPath()));
        addStep(step);
    }

    @Override
    public void onVideoRetrieved(Uri uri, ChooseVideoDialogFragment.OnVideoRetrievedListener.Source source) {
        VideoStepCreation step = new VideoStepCreation();
        step.setVideo(new File(uri.getPath()));
        // The step's picture is a frame of its video, which previews it here and in the preview.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        // If no frame can be read, or savePicture returns null, the step has no picture, and
        // checkData then blocks Next until that step is removed.
        if (thumbnail != null) {
            step.setPicture(savePicture(thumbnail));
        }
        addStep(step);
    }

    private void addStep(StepCreation step) {
        mSteps.add(step);
        mStepsAdapter.notifyDataSetChanged();
        // Cell i + 1 shows step i, so the new size is the new step's cell. With two steps, adding
        // a third selects cell 3, which getSelectedStep maps to mSteps.get(2).
        select(mSteps.size());
    }

    /**
     * Shows the tutorial's details for cell 0, else the picture and text of the cell's step.
     */
    private void select(int index) {
        // Must run before the index changes; otherwise the typed text would be stored in the newly
        // selected step instead of the one being left.
        storeStepDescription();
        mSelectedIndex = index;
        mStepsAdapter.setSelectedIndex(index);
        mStepsAdapter.notifyDataSetChanged();

        StepCreation step = getSelectedStep();
        mViewHolder.details.setVisibility(step == null ? View.VISIBLE : View.GONE);
        mViewHolder.stepDetails.setVisibility(step == null ? View.GONE : View.VISIBLE);
        if (step != null) {
            showStepPicture(step);
            mViewHolder.stepDescription.setText(step.getDescription());
        }
    }

    private StepCreation getSelectedStep() {
        // Returns null for cell 0 and for any position outside 1..size, such as the add cell. With
        // three steps, cell 3 gives mSteps.get(2) and cell 4 gives null.
        return mSelectedIndex > 0 && mSelectedIndex <= mSteps.size() ? mSteps.get(mSelectedIndex - 1) : null;
    }

    private void showStepPicture(StepCreation step) {
        File picture = step.getPicture();
        // When a filtered version exists, it is shown instead of the original.
        if (step instanceof PictureStepCreation && ((PictureStepCreation) step).getFilteredPicture() != null) {
            picture = ((PictureStepCreation) step).getFilteredPicture();
        }
        // Decodes the whole file on the calling thread; a step without a picture clears the view.
        mViewHolder.stepPicture.setImageBitmap(picture != null ? BitmapFactory.decodeFile(picture.getPath()) : null);
    }

    private void storeStepDescription() {
        StepCreation step = getSelectedStep();
        // Does nothing on the details cell or once the view is gone.
        if (step != null && mViewHolder != null) {
            step.setDescription(mViewHolder.stepDescription.getText().toString());
        }
    }

    /**
     * Keeps the work as the draft, or drops the draft when nothing was entered.
     */
    private void saveDraft() {
        String title = mViewHolder.title.getText().toString();
        String body = mViewHolder.body.getText().toString();
        // When nothing was entered, the draft is cleared rather than saved empty.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body) && mSteps.isEmpty()) {
            DraftManager.getInstance().clear();
            return;
        }
        // A new request replaces the stored draft each time; nothing from mDraft is carried over.
        CreatePostRequest request = new CreatePostRequest().setTitle(title).setBody(body);
        request.isPhotoMode = mIsPhotoMode;
        // Geolocation comes from the body field's own setting.
        request.setGeolocationEnabled(mViewHolder.body.isGeolocationEnabled());
        if (mIsPhotoMode) {
            List<PictureStepCreation> pictureSteps = new ArrayList<>();
            for (StepCreation step : mSteps) {
                // Throws ClassCastException if a step of the other kind is in the list.
                pictureSteps.add((PictureStepCreation) step);
            }
            request.setPictureSteps(pictureSteps);
        } else {
            List<VideoStepCreation> videoSteps = new ArrayList<>();
            for (StepCreation step : mSteps) {
                videoSteps.add((VideoStepCreation) step);
            }
            request.setVideoSteps(videoSteps);
            // The first step's frame is the video tutorial's thumbnail.
            request.setThumbnail(mSteps.isEmpty() ? null : mSteps.get(0).getPicture());
        }
        DraftManager.getInstance().setCreatePostRequest(request);
    }

    /**
     * A tutorial needs a title and at least one step, and every step a picture; otherwise Next
     * does nothing.
     */
    private boolean checkData() {
        // The body and the step descriptions are optional.
        if (TextUtils.isEmpty(mViewHolder.title.getText().toString()) || mSteps.isEmpty()) {
            return false;
        }
        for (StepCreation step : mSteps) {
            // A video step whose frame could not be saved has no picture and fails this check.
            if (step.getPicture() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the selected step's original picture through the filter into a new file, which is
     * uploaded in its place. NONE goes back to the original.
     */
    private void applyFilter(Filter filter) {
        // Video steps and the details cell are ignored.
        if (!(getSelectedStep() instanceof PictureStepCreation)) {
            return;
        }
        PictureStepCreation step = (PictureStepCreation) getSelectedStep();
        // The old filtered file is deleted first, so a step keeps at most one filtered file and
        // each filter starts again from the original.
        if (step.getFilteredPicture() != null) {
            FileUtils.deleteFile(step.getFilteredPicture());
            step.setFilteredPicture(null);
        }
        if (filter != Filter.NONE) {
            Bitmap original = BitmapFactory.decodeFile(step.getPicture().getPath());
            // If the original cannot be decoded, the step is left with no filtered picture, so the
            // original is shown.
            if (original != null) {
                // The new bitmap has the same size as the original; filters change only the
                // colours.
                Bitmap filtered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(filtered);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix(filter)));
                canvas.drawBitmap(original, 0, 0, paint);
                // VIGNETTE has no case in getColorMatrix, so it gets the identity matrix plus this
                // darkening; LOMOISH gets both its colour matrix and the darkening.
                if (filter == Filter.VIGNETTE || filter == Filter.LOMOISH) {
                    Paint vignette = new Paint();
                    // The gradient runs from transparent at the centre to black at 0xc0 alpha at
                    // 0.7 of the longer side, and stays dark beyond that. For a 1000 by 800
                    // picture the centre is (500, 400) and the radius 700, so the corners, about
                    // 640 away, are not fully dark.
                    vignette.setShader(new RadialGradient(filtered.getWidth() / 2f, filtered.getHeight() / 2f,
                            Math.max(filtered.getWidth(), filtered.getHeight()) * 0.7f, 0x00000000, 0xc0000000, Shader.TileMode.CLAMP));
                    canvas.drawRect(0, 0, filtered.getWidth(), filtered.getHeight(), vignette);
                }
                // Null when saving fails, which leaves the original in use.
                step.setFilteredPicture(savePicture(filtered));
            }
        }
        showStepPicture(step);
        mStepsAdapter.notifyDataSetChanged();
    }

    /**
     * NONE, VIGNETTE and any other constant not listed keep the identity matrix that new
     * ColorMatrix() starts with.
     */
    private static ColorMatrix getColorMatrix(Filter filter) {
        ColorMatrix matrix = new ColorMatrix();
        switch (filter) {
            case AUTOFIX:
                matrix.set(scale(1.2f, 1.2f, 1.2f, -20f));
                break;
            case GRAYSCALE:
                matrix.setSaturation(0f);
                break;
            case LOMOISH:
                matrix.set(scale(1.4f, 1.4f, 1.2f, -40f));
                break;
            case NEGATIVE:
                // Each channel becomes 255 minus itself, so a red of 200 turns into 55.
                matrix.set(scale(-1f, -1f, -1f, 255f));
                break;
            case POSTERIZE:
                // Results are clamped to 0..255, so anything up to 76 becomes 0 and anything from
                // 178 up becomes 255. Few middle values are left: 100 becomes 60.
                matrix.set(scale(2.5f, 2.5f, 2.5f, -190f));
                break;
            case SEPIA:
                // Each output channel is a weighted sum of the input red, green and blue; alpha
                // passes unchanged.
                matrix.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case CROSSPROCESS:
                matrix.set(scale(1.2f, 1.1f, 0.7f, 10f));
                break;
            case DOCUMENTARY:
                matrix.setSaturation(0.3f);
                break;
            case FILLLIGHT:
                // Adds 40 to every channel without scaling it.
                matrix.set(scale(1f, 1f, 1f, 40f));
                break;
            case SATURATE:
                matrix.setSaturation(1.8f);
                break;
            case TEMPERATURE:
                matrix.set(scale(1.2f, 1f, 0.8f, 0f));
                break;
            case TINT:
                matrix.set(scale(1.1f, 0.9f, 1.1f, 0f));
                break;
            default:
                break;
        }
        return matrix;
    }

    /**
     * Multiplies red, green and blue by their factors, then adds the offset to each.
     */
    private static float[] scale(float red, float green, float blue, float offset) {
        // A 4 by 5 row-major colour matrix that passes alpha through. With AUTOFIX, a channel of
        // 100 stays 100 (100 × 1.2 − 20) and a channel of 200 becomes 220.
        return new float[]{red, 0, 0, 0, offset, 0, green, 0, 0, offset, 0, 0, blue, 0, offset, 0, 0, 0, 1, 0};
    }

    /**
     * Returns null when the file cannot be created or written, and callers then leave the step
     * without that picture.
     */
    private File savePicture(Bitmap bitmap) {
        try {
            File file = PictureHelper.createFile();
            PictureHelper.saveBitmapToFile(file, bitmap);
            return file;
        } catch (IOException e) {
            DebugLog.e("Unable to save picture : " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * RecyclerView adapters have no click listener of their own: each cell gets one as it is
     * attached.
     */
    private static void setOnItemClickListener(final RecyclerView recyclerView, final OnItemClickListener listener) {
        // The listener is set when a cell attaches and removed when it detaches, so a recycled
        // cell is given a fresh one each time it comes back.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        // NO_POSITION comes while a cell is being removed or the adapter has
                        // pending changes; such clicks are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mOnStepClick = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Cells are 0 for the details, 1..n for the steps and n + 1 for the add cell, so with
            // two steps a click on cell 3 opens the chooser.
            if (position == mSteps.size() + 1) {
                if (mIsPhotoMode) {
                    // The dialog gets this fragment as its listener, so its result comes back
                    // through onPictureRetrieved or onVideoRetrieved.
                    ChoosePictureDialogFragment.newInstance(CreateTutoPhotoFragment.this)
                            .show(getFragmentManager(), ChoosePictureDialogFragment.TAG);
                } else {
                    ChooseVideoDialogFragment.newInstance(CreateTutoPhotoFragment.this)
                            .show(getFragmentManager(), ChooseVideoDialogFragment.TAG);
                }
            } else {
                select(position);
            }
        }
    };

    private OnItemClickListener mOnFilterClick = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The position is used as an index into Filter.values(), so the strip's cells must
            // follow Filter's declaration order.
            applyFilter(Filter.values()[position]);
        }
    };

    private View.OnClickListener mOnRemoveStepClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StepCreation step = getSelectedStep();
            if (step != null) {
                mSteps.remove(step);
                mStepsAdapter.notifyDataSetChanged();
                // Reset before select so that storeStepDescription does nothing. The old index now
                // points at the next step, which would otherwise receive the removed step's text.
                mSelectedIndex = 0;
                select(0);
            }
        }
    };

    private View.OnClickListener mOnCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // finish still runs onPause, so the work is kept as the draft, or the draft is cleared
            // if nothing was entered.
            getActivity().finish();
        }
    };

    private View.OnClickListener mOnNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs first so that checkData and the draft both see the text typed for the selected
            // step.
            storeStepDescription();
            if (checkData()) {
                saveDraft();
                // Replaces whatever the activity's content_container holds and does not add the
                // change to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_container, CreateTutoPreviewFragment.newInstance(mIsPhotoMode), CreateTutoPreviewFragment.TAG)
                        .commit();
            }
        }
    };

    private static class ViewHolder {
        View cancel;
        View next;
        View details;
        EditText title;
        LimitedCharactersCountEditText body;
        View stepDetails;
        ImageView stepPicture;
        RecyclerView filters;
        EditText stepDescription;
        View removeStep;
        RecyclerView steps;
    }
}
