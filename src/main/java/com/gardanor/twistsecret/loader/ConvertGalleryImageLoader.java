/*
 * Copies a picked content Uri to a local picture file through FileUtils and returns a file Uri for
 * it. Unlike the error-handling loaders, it records no errors.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.net.Uri;

import com.gardanor.twistsecret.util.FileUtils;
import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import java.io.File;

public class ConvertGalleryImageLoader extends AbstractAsyncTaskLoader<Uri> {

	private Uri mSource;

	public ConvertGalleryImageLoader(Context context, Uri source) {
		super(context);
		mSource = source;
	}

	@Override
	public Uri loadInBackground() {
		File file = FileUtils.getDocumentFile(getContext(), mSource, FileUtils.FileType.PICTURE);
		return Uri.fromFile(file);
	}

}
