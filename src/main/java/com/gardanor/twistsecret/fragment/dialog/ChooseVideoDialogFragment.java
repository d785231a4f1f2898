/*
 * Lets the user pick a video from a content picker or record one with the camera, then saves it in
 * the background and hands the saved Uri and its source to the target fragment. A launch method
 * opens the picker or camera, onActivityResult packs the returned Uri and source into loader
 * arguments, and the loader callbacks notify the target and close the dialog. The camera capture
 * Uri is kept in saved state so its result can still be read after recreation. With a forced
 * source the buttons are hidden and that source opens at once.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.VideoHelper;
import com.gardanor.twistsecret.loader.SaveVideoLoader;

public class ChooseVideoDialogFragment extends BaseDialogFragment {

	public static final String TAG = ChooseVideoDialogFragment.class.getSimpleName();

	/**
	 * Distinct request codes let onActivityResult tell the picker's answer from the camera's.
	 */
	private static final int GALLERY_REQUEST = 0;
	private static final int CAMERA_REQUEST = 1;

	private static final String ARG_URI = "ARG_URI";
	private static final String ARG_FORCED_SOURCE = "ARG_FORCED_SOURCE";
	/**
	 * Carries the source through the loader arguments so the callbacks can report it when loading
	 * ends.
	 */
	private static final String ARG_SOURCE = "ARG_SOURCE";
	private static final String STATE_VIDEO_URI = "STATE_VIDEO_URI";
	private static final int SAVE_VIDEO_LOADER_ID = 0;

	/**
	 * Implemented by the target fragment; receives the saved video's Uri and where it came from.
	 */
	public interface OnVideoRetrievedListener {

		enum Source {
			GALLERY, CAMERA;
		}

		void onVideoRetrieved(Uri uri, Source source);
	}

	private ViewHolder mViewHolder;
	/**
	 * Capture location returned by VideoHelper.takeVideo; the camera result is read from here
	 * rather than from the result Intent.
	 */
	private Uri mVideoUri;
	/**
	 * Null shows the gallery and camera buttons; a value opens that source directly.
	 */
	private OnVideoRetrievedListener.Source mForcedSource;

	/**
	 * The generic bound guarantees the target can be cast to the listener later; the one-argument
	 * overload passes no forced source.
	 */
	public static <T extends Fragment & OnVideoRetrievedListener> ChooseVideoDialogFragment newInstance(
			T targetFragment, OnVideoRetrievedListener.Source forcedSource) {
		ChooseVideoDialogFragment f = new ChooseVideoDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_FORCED_SOURCE, forcedSource);
		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);
		return f;
	}

	public static <T extends Fragment & OnVideoRetrievedListener> ChooseVideoDialogFragment newInstance(
			T targetFragment) {
		return newInstance(targetFragment, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mForcedSource = (OnVideoRetrievedListener.Source) getArguments().getSerializable(ARG_FORCED_SOURCE);
		// The camera may outlive this fragment; its result needs the capture location again.
		if (savedInstanceState != null) {
			mVideoUri = savedInstanceState.getParcelable(STATE_VIDEO_URI);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_VIDEO_URI, mVideoUri);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Window features must be requested before content is added, so this can't move to
		// onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.choose_video_dialog_fragment,
				container, false);

		mViewHolder = new ViewHolder();
		mViewHolder.gallery = v.findViewById(R.id.gallery);
		mViewHolder.camera = v.findViewById(R.id.camera);

		if (mForcedSource != null) {
			// In forced mode the dialog's content stays hidden so only the launched screen is
			// seen.
			v.setVisibility(View.GONE);
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A recreated dialog launches nothing: the screen it opened before is still in front.
		if (mForcedSource != null && savedInstanceState == null) {
			switch (mForcedSource) {
			case CAMERA:
				launchCameraIntent();
				break;
			case GALLERY:
				launchGalleryIntent();
				break;
			default:
				break;
			}
		} else {
			mViewHolder.gallery.setOnClickListener(mOnGalleryClick);
			mViewHolder.camera.setOnClickListener(mOnCameraClick);
		}
	}

	private View.OnClickListener mOnGalleryClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			launchGalleryIntent();
		}
	};

	private View.OnClickListener mOnCameraClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			launchCameraIntent();
		}
	};

	private void launchGalleryIntent() {
		AnalyticsHelper.sendEvent(getActivity(), "CreationSourceImgVid", "Selection", "Library");
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, GALLERY_REQUEST);
	}

	private void launchCameraIntent() {
		AnalyticsHelper.sendEvent(getActivity(), "CreationSourceImgVid", "Selection", "Camera");
		mVideoUri = VideoHelper.takeVideo(this, CAMERA_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Progress is shown before the loader starts and removed in onLoadFinished. A cancelled
		// step closes a forced dialog, which has nothing visible, but leaves a normal one open.
		if (resultCode == Activity.RESULT_OK) {
			showProgress();
			Bundle args = new Bundle();
			switch (requestCode) {
			case GALLERY_REQUEST:
				args.putParcelable(ARG_URI, data.getData());
				args.putSerializable(ARG_SOURCE, OnVideoRetrievedListener.Source.GALLERY);
				break;
			case CAMERA_REQUEST:
				args.putParcelable(ARG_URI, mVideoUri);
				args.putSerializable(ARG_SOURCE, OnVideoRetrievedListener.Source.CAMERA);
				break;
			default:
				break;
			}
			
			// restartLoader replaces any earlier load under this id with one using the new
			// arguments.
			getLoaderManager().restartLoader(SAVE_VIDEO_LOADER_ID, args,
					mSaveVideoLoaderCallbacks);
		} else if (mForcedSource != null) {
			dismiss();
		}
	}

	private LoaderManager.LoaderCallbacks<Uri> mSaveVideoLoaderCallbacks = new LoaderManager.LoaderCallbacks<Uri>() {
		
		// Captured in onCreateLoader from the arguments so onLoadFinished can pass the same source
		// on.
		private OnVideoRetrievedListener.Source mSource;

		@Override
		public Loader<Uri> onCreateLoader(int id, Bundle args) {
			Uri uri = args.getParcelable(ARG_URI);
			mSource = (OnVideoRetrievedListener.Source) args.getSerializable(ARG_SOURCE);
			return new SaveVideoLoader(getActivity(), uri, mSource);
		}

		@Override
		public void onLoadFinished(Loader<Uri> loader, Uri uri) {
			dismissProgress();

			// A null result skips the listener; the dialog still closes, with no error shown.
			if (uri != null) {
				OnVideoRetrievedListener listener = (OnVideoRetrievedListener) getTargetFragment();
				listener.onVideoRetrieved(uri, mSource);
			}

			// Fragment transactions may not be committed inside onLoadFinished, so dismiss is
			// posted to run afterwards.
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					dismiss();
				}
			});
		}

		@Override
		public void onLoaderReset(Loader<Uri> loader) {
		}
	};

	private int getDuration(Uri uri) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(getActivity(), uri);

		String strDuration = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		long millis = Long.parseLong(strDuration);

		return (int) (millis / 1000);
	}

	/**
	 * Drops view references so the destroyed view tree isn't retained.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mViewHolder = null;
	}

	private static class ViewHolder {
		View gallery;
		View camera;
	}
}
