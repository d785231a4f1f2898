/*
 * Shows one photo in the preview_row layout. It first decodes the path as a local file and, if
 * that yields no bitmap, hands the same path to PicassoHelper. The path arrives as a fragment
 * argument set by newInstance.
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
import com.gardanor.twistsecret.helper.PicassoHelper;

public class StepPreviewPhotoFragment extends BaseFragment {

	String mPath;

	public static final String TAG = "StepPreviewFragment";
	public static final String KEY_POSITION = "KEY_POSITION";
	public static final String KEY_PATH = "KEY_PATH";

	public static StepPreviewPhotoFragment newInstance(final String path, int position) {

		StepPreviewPhotoFragment fragment = new StepPreviewPhotoFragment();

		Bundle args = new Bundle();

		args.putInt(KEY_POSITION, position);
		args.putString(KEY_PATH, path);

		fragment.setArguments(args);

		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	protected ViewHolder mViewHolder;

	@Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.preview_row, container, false);

		mViewHolder = new ViewHolder();
		// Only preview_img is bound here; the layout's play icon is left untouched.
		mViewHolder.mPicture = (ImageView) view.findViewById(R.id.preview_img);
		return view;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPath = getArguments().getString(KEY_PATH);
		// decodeFile returns null when the path cannot be decoded as a local image, for example a
		// remote URL. That null result is what selects the PicassoHelper branch.
		Bitmap bitmap = BitmapFactory.decodeFile(mPath);
		// A null bitmap is set too, which clears the ImageView before the fallback load begins.
		mViewHolder.mPicture.setImageBitmap(bitmap);

		if (bitmap == null) {
			PicassoHelper.load(mViewHolder.mPicture,
					mPath,
					true,
					false);
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		mViewHolder = null;
	}

	protected static class ViewHolder {

		ImageView mPicture;

	}
}
