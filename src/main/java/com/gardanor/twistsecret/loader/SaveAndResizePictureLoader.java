/*
 * Turns a picture Uri into a file, asks PictureHelper for a resized copy, and returns that copy's
 * file Uri. An IOException is printed and the loader returns null. It also returns null when no
 * resized file comes back.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.net.Uri;

import com.gardanor.twistsecret.helper.PictureHelper;
import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import java.io.File;
import java.io.IOException;

public class SaveAndResizePictureLoader extends AbstractAsyncTaskLoader<Uri> {

    private Uri mUri;

    public SaveAndResizePictureLoader(Context context, Uri uri) {
        super(context);
        mUri = uri;
    }

    @Override
    public Uri loadInBackground() {
        try {
            // Only the Uri's path is used, so the Uri must point to a local file.
            File originalSizePictureFile = new File(mUri.getPath());
            File resizedPictureFile = PictureHelper.getResizedFile(originalSizePictureFile);
            if (resizedPictureFile != null) {
                return Uri.fromFile(resizedPictureFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
