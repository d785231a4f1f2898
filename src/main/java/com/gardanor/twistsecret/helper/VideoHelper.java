/*
 * Starts a video capture activity that records into a new file under the app's external files
 * directory. It returns that file's Uri right away, so the caller can read the video once the
 * result for requestCode arrives. It returns null when no capture activity exists or the file
 * can't be created. The two-argument overload uses DEFAULT_QUALITY.
 */
package com.gardanor.twistsecret.helper;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.utils.DebugLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoHelper {

	/**
	 * Passed as MediaStore.EXTRA_VIDEO_QUALITY, where 1 asks for high quality and 0 for low.
	 */
	private static final int DEFAULT_QUALITY = 1;

	public static Uri takeVideo(Fragment fragment, int requestCode, int videoQuality) {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// With no activity able to handle video capture, nothing is started and null is returned.
		if (takeVideoIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
			try {
				File videoFile = createFile();
				// Continue only if the File was successfully created
				if (videoFile != null) {
					takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
					takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
					fragment.startActivityForResult(takeVideoIntent, requestCode);
					return Uri.fromFile(videoFile);
				}
			} catch (IOException ex) {
				// Error occurred while creating the File
				DebugLog.e("catch fail : " + ex.getLocalizedMessage());
			}
		} else {
			DebugLog.e("fail");
		}
		return null;
	}

	public static Uri takeVideo(Fragment fragment, int requestCode) {
		return takeVideo(fragment, requestCode, DEFAULT_QUALITY);
	}

	public static File createFile() throws IOException {
		// Create a video file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String videoFileName = "VID_" + timeStamp + "_";
		// getExternalFilesDir can return null when external storage is unavailable, and
		// createTempFile then falls back to the system temp directory.
		File storageDir = MyTwistApplication.getContext().getExternalFilesDir(null);

		File video = File.createTempFile(videoFileName, /* prefix */
		".mp4", /* suffix */
		storageDir /* directory */
		);
		return video;
	}
}
