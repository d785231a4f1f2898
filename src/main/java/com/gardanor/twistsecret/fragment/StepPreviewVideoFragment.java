/*
 * Shows a video step as a thumbnail with a play button that opens VideoPlayerActivity on the video
 * path. There are two factories: one takes a VideoStep and uses the URLs of its thumbnail and
 * video, the other takes raw strings. Both store the paths as arguments, which onCreate reads
 * back. onActivityCreated then loads the thumbnail and wires the play button, decoding the
 * thumbnail locally first and falling back to PicassoHelper when it decodes to null.
 */
package com.gardanor.twistsecret.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.VideoPlayerActivity;
import com.gardanor.twistsecret.helper.PicassoHelper;
import com.gardanor.twistsecret.model.VideoStep;

public class StepPreviewVideoFragment extends BaseFragment {

	public static final String ARG_THUMB_PATH = "ARG_THUMB_PATH";
	public static final String ARG_VIDEO_PATH = "ARG_VIDEO_PATH";
	public static final String TAG = "StepPreviewFragment";
	public final static String KEY_POSITION = "KEY_POSITION";

	private ViewHolder mViewHolder;
	/**
	 * The empty default is replaced in onCreate by the argument value, which may be null if the
	 * caller passed null.
	 */
	private String mThumbPath = "";

	private String mVideoPath = "";

	public static StepPreviewVideoFragment newInstance(VideoStep step, int position) {

		StepPreviewVideoFragment fragment = new StepPreviewVideoFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		// The step must have both a thumbnail and a video, otherwise these chained getUrl calls
		// throw a NullPointerException.
		args.putString(ARG_THUMB_PATH, step.getThumbnail().getUrl());
		args.putString(ARG_VIDEO_PATH, step.getVideo().getUrl());
		fragment.setArguments(args);

		return fragment;
	}

	public static StepPreviewVideoFragment newInstance(final String thumbnail, final String videoPath, int position) {

		StepPreviewVideoFragment fragment = new StepPreviewVideoFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		args.putString(ARG_THUMB_PATH, thumbnail);
		args.putString(ARG_VIDEO_PATH, videoPath);

		fragment.setArguments(args);

		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mVideoPath = getArguments().getString(ARG_VIDEO_PATH);
		mThumbPath = getArguments().getString(ARG_THUMB_PATH);

	}

	@Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.preview_row, container, false);

		mViewHolder = new ViewHolder();
		mViewHolder.picture = (ImageView) view.findViewById(R.id.preview_img);
		mViewHolder.play = (ImageView) view.findViewById(R.id.preview_play);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A local path decodes to a bitmap; a URL or an unreadable file gives null and goes to
		// PicassoHelper instead.
		Bitmap  thumb = BitmapFactory.decodeFile(mThumbPath);

		if (thumb == null) {
			PicassoHelper.load(mViewHolder.picture, mThumbPath, true, false);
		} else {
			mViewHolder.picture.setImageBitmap(thumb);
		}
		// The play icon is made visible here; the photo preview inflates the same preview_row
		// layout and never shows it.
		mViewHolder.play.setVisibility(View.VISIBLE);
		mViewHolder.play.setOnClickListener(mOnClickPlayStep);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		mViewHolder = null;
	}

	private View.OnClickListener mOnClickPlayStep = new View.OnClickListener() {
		@Override public void onClick(final View view) {
			// Plays the path read in onCreate, not the thumbnail. getActivity() is null if the
			// fragment has been detached.
			VideoPlayerActivity.startActivity(getActivity(), mVideoPath);
		}
	};

	private static class ViewHolder {

		ImageView picture;
		ImageView play;
	}


}
