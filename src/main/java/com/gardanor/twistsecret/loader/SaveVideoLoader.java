/*
 * Resolves a picked video to a file Uri based on where it came from. A video from the gallery is
 * turned into a local file by FileUtils and returned as a file Uri. A video from any other source
 * is returned unchanged.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.net.Uri;

import com.gardanor.twistsecret.fragment.dialog.ChooseVideoDialogFragment.OnVideoRetrievedListener;
import com.gardanor.twistsecret.util.FileUtils;
import com.gardanor.twistsecret.util.FileUtils.FileType;
import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import java.io.File;

public class SaveVideoLoader extends AbstractAsyncTaskLoader<Uri> {

    private Uri mUri;
    private OnVideoRetrievedListener.Source mSource;

    public SaveVideoLoader(Context context, Uri uri, OnVideoRetrievedListener.Source source) {
        super(context);
        mUri = uri;
        mSource = source;
    }

    @Override
    public Uri loadInBackground() {
        // Only GALLERY takes the conversion path; every other Source value passes mUri straight
        // through.
        if (mSource == OnVideoRetrievedListener.Source.GALLERY) {
            File videoFileFromGallery = FileUtils.getDocumentFile(getContext(), mUri, FileType.VIDEO);
            return Uri.fromFile(videoFileFromGallery);
        } else {
            return mUri;
        }
    }

}
