/*
 * Lets the user pick an image from a content picker or the camera, crop it, then save and resize
 * it in the background and hand the resulting Uri to the target fragment. Control runs from a
 * launch method through onActivityResult, which chains gallery or camera results into the crop
 * screen and the crop result into the save loader, whose callbacks notify the target and close the
 * dialog. The capture Uri, the crop output Uri and the chosen source are shared between these
 * steps and are written to the saved state so a recreated fragment can finish the flow. With a
 * forced source, the buttons are hidden and that source is launched at once.
 */
package com.gardanor.twistsecret.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.gardanor.twistsecret.helper.PictureHelper;
import com.gardanor.twistsecret.loader.ConvertGalleryImageLoader;
import com.gardanor.twistsecret.loader.SaveAndResizePictureLoader;
import com.gardanor.twistsecret.util.FileUtils;

public class ChoosePictureDialogFragment extends BaseDialogFragment {

	public static final String TAG = ChoosePictureDialogFragment.class.getSimpleName();

	/**
	 * Request codes tell onActivityResult which screen is answering, so the three values must stay
	 * distinct.
	 */
	private static final int GALLERY_REQUEST = 0;
	private static final int CAMERA_REQUEST = 1;
	private static final int CROP_REQUEST = 2;

	private static final String ARG_URI = "ARG_URI";
	/**
	 * Restarting under this id replaces any earlier save load rather than running a second one.
	 */
	private static final int SAVE_AND_RESIZE_PICTURE_LOADER_ID = 0;
	private static final int CONVERT_GALLERY_IMAGE_LOADER_ID = 1;
	private static final String ARG_CROP_TYPE = "ARG_CROP_TYPE";

	/**
	 * Aspect ratio handed to PictureHelper.cropPicture with the crop request, e.g. IPAD gives 4 by
	 * 3.
	 */
	public enum CropType {
		SQUARE(1, 1), IPAD(4, 3);

		private int mXRatio;
		private int mYRatio;

		private CropType(int xRatio, int yRatio) {
			mXRatio = xRatio;
			mYRatio = yRatio;
		}

		public int getXRatio() {
			return mXRatio;
		}

		public int getYRatio() {
			return mYRatio;
		}
	}

	/**
	 * Implemented by the target fragment; it receives the saved, resized picture and the source
	 * the user chose.
	 */
	public interface OnPictureRetrievedListener {

		enum Source {
			GALLERY, CAMERA;
		}

		void onPictureRetrieved(Uri uri, Source source);
	}

	private static final String ARG_FORCED_SOURCE = "ARG_FORCED_SOURCE";
	private static final String STATE_PICTURE_URI = "STATE_PICTURE_URI";
	private static final String STATE_CROPPED_PICTURE_URI = "STATE_CROPPED_PICTURE_URI";
	private static final String STATE_SELECTED_SOURCE = "STATE_SELECTED_SOURCE";

	private ViewHolder mViewHolder;
	private CropType mCropType;
	/**
	 * Capture location returned by PictureHelper.takePicture; only the camera path sets it, and
	 * the crop step deletes the file it names.
	 */
	private Uri mPictureUri;
	private Uri mCroppedPictureUri;
	/**
	 * Set when a source is launched and reported to the listener once the save finishes.
	 */
	private OnPictureRetrievedListener.Source mSelectedSource;
	/**
	 * Null means the dialog shows its gallery and camera buttons; otherwise that source opens
	 * directly.
	 */
	private OnPictureRetrievedListener.Source mForcedSource;

	/**
	 * Arguments go in a Bundle so they survive recreation, and the generic bound makes the cast of
	 * getTargetFragment to the listener hold. The shorter overloads default the crop to IPAD and
	 * the forced source to null.
	 */
	public static <T extends Fragment & OnPictureRetrievedListener> ChoosePictureDialogFragment newInstance(
			T targetFragment, CropType cropType,
			OnPictureRetrievedListener.Source forcedSource) {
		ChoosePictureDialogFragment f = new ChoosePictureDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_CROP_TYPE, cropType);
		args.putSerializable(ARG_FORCED_SOURCE, forcedSource);
		f.setArguments(args);
		f.setTargetFragment(targetFragment, 0);
		return f;
	}
	
	public static <T extends Fragment & OnPictureRetrievedListener> ChoosePictureDialogFragment newInstance(
			T targetFragment, CropType cropType) {
		return newInstance(targetFragment, cropType, null);
	}

	public static <T extends Fragment & OnPictureRetrievedListener> ChoosePictureDialogFragment newInstance(
			T targetFragment) {
		return newInstance(targetFragment, CropType.IPAD, null);
	}
	
	public static <T extends Fragment & OnPictureRetrievedListener> ChoosePictureDialogFragment newInstance(
			T targetFragment, OnPictureRetrievedListener.Source forcedSource) {
		return newInstance(targetFragment, CropType.IPAD, forcedSource);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCropType = (CropType) getArguments().getSerializable(ARG_CROP_TYPE);
		mForcedSource = (OnPictureRetrievedListener.Source) getArguments().getSerializable(ARG_FORCED_SOURCE);
		// The camera or crop screen may outlive this fragment; its result needs these again.
		if (savedInstanceState != null) {
			mPictureUri = savedInstanceState.getParcelable(STATE_PICTURE_URI);
			mCroppedPictureUri = savedInstanceState.getParcelable(STATE_CROPPED_PICTURE_URI);
			mSelectedSource = (OnPictureRetrievedListener.Source) savedInstanceState.getSerializable(STATE_SELECTED_SOURCE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PICTURE_URI, mPictureUri);
		outState.putParcelable(STATE_CROPPED_PICTURE_URI, mCroppedPictureUri);
		outState.putSerializable(STATE_SELECTED_SOURCE, mSelectedSource);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before content is set, which is why it happens here
		// and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.choose_picture_dialog_fragment,
				container, false);

		mViewHolder = new ViewHolder();
		mViewHolder.gallery = v.findViewById(R.id.gallery);
		mViewHolder.camera = v.findViewById(R.id.camera);

		if (mForcedSource != null) {
			// In forced mode only the launched screen should be seen, so the dialog's own content
			// is hidden.
			v.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment is attached to its activity by now, which startActivityForResult needs. A
		// recreated dialog launches nothing: the screen it opened before is still in front.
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
		mSelectedSource = OnPictureRetrievedListener.Source.GALLERY;

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, GALLERY_REQUEST);
	}

	private void launchCameraIntent() {
		AnalyticsHelper.sendEvent(getActivity(), "CreationSourceImgVid", "Selection", "Camera");
		mSelectedSource = OnPictureRetrievedListener.Source.CAMERA;

		// The camera result is read from this returned Uri, not from the result Intent, so it has
		// to be kept across recreation.
		mPictureUri = PictureHelper.takePicture(this, CAMERA_REQUEST);
	}

	private void launchCropIntent(Uri uri) {
		mCroppedPictureUri = PictureHelper.cropPicture(this, uri, mCropType,
				CROP_REQUEST);
	}

	/**
	 * Chain of steps: a gallery result crops the picked Uri, a camera result crops mPictureUri,
	 * and a crop result deletes the camera original and saves the cropped file. A cancelled step
	 * closes a forced dialog, since it has no visible buttons, but leaves a normal one open for
	 * another choice.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GALLERY_REQUEST:
				launchCropIntent(data.getData());
				break;
			case CAMERA_REQUEST:
				launchCropIntent(mPictureUri);
				break;
			case CROP_REQUEST:
				// The gallery path leaves this null, so a picked gallery item is not deleted.
				if (mPictureUri != null) {
					FileUtils.deleteFile(mPictureUri);
				}
				launchSaveAndResizeLoader(mCroppedPictureUri);
				break;
			default:
				break;
			}
		} else if (mForcedSource != null) {
			dismiss();
		}
	}

	/**
	 * Progress stays up until onLoadFinished dismisses it.
	 */
	private void launchSaveAndResizeLoader(Uri uri) {
		showProgress();

		Bundle args = new Bundle();
		args.putParcelable(ARG_URI, uri);
		getLoaderManager().restartLoader(SAVE_AND_RESIZE_PICTURE_LOADER_ID,
				args, mSaveAndResizePictureLoaderCallbacks);
	}

	private LoaderManager.LoaderCallbacks<Uri> mSaveAndResizePictureLoaderCallbacks = new LoaderManager.LoaderCallbacks<Uri>() {
		@Override
		public Loader<Uri> onCreateLoader(int id, Bundle args) {
			Uri uri = args.getParcelable(ARG_URI);
			return new SaveAndResizePictureLoader(getActivity(), uri);
		}

		@Override
		public void onLoadFinished(Loader<Uri> loader, Uri uri) {
			dismissProgress();

			// A null result means the save failed; the error is shown instead of calling the
			// listener.
			if (uri != null) {
				OnPictureRetrievedListener listener = (OnPictureRetrievedListener) getTargetFragment();
				listener.onPictureRetrieved(uri, mSelectedSource);
			} else {
				showError(R.string.error_commun_failed);
			}

			// A fragment transaction may not be committed from inside onLoadFinished, so dismiss
			// is posted to run afterwards.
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

	private LoaderManager.LoaderCallbacks<Uri> mConvertGalleryImageLoaderCallbacks = new LoaderManager.LoaderCallbacks<Uri>() {
		@Override
		public Loader<Uri> onCreateLoader(int id, Bundle args) {
			Uri source = args.getParcelable(ARG_URI);
			return new ConvertGalleryImageLoader(getActivity(), source);
		}

		@Override
		public void onLoadFinished(Loader<Uri> loader, Uri result) {
			dismissProgress();

			if (result != null) {
				launchCropIntent(result);
			}
		}

		@Override
		public void onLoaderReset(Loader<Uri> loader) {
		}
	};

	/**
	 * Drops the view references so the holder doesn't keep a destroyed view tree alive.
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
