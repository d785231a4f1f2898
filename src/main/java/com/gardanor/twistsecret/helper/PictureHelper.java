/*
 * Captures, crops, resizes and saves photos. takePicture and cropPicture each create an empty JPEG
 * file with createFile, start an activity that writes into it, and return its Uri, which the
 * caller must keep to find the image when the result arrives. getResizedFile later decodes such a
 * file with a sample size computed from the 600 by 600 default limits, applies its EXIF rotation
 * and overwrites the same file as a quality-60 JPEG through saveBitmapToFile.
 */
package com.gardanor.twistsecret.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.fragment.dialog.ChoosePictureDialogFragment;
import com.gardanor.twistsecret.utils.DebugLog;
import com.soundcloud.android.crop.CropImageActivity;
import com.sollevia.common.util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureHelper
{
    private  final static int    DEFAULT_MAX_WIDTH   = 600;
    private  final static int    DEFAULT_MAX_HEIGHT  = 600;
    private  final static int    COMPRESS_QUALITY    = 60;
    private  final static int    IO_BUFFER_SIZE      = 8 * 1024;


    /**
     * Returns the Uri the camera app will write to, or null when no activity handles image capture
     * or the file cannot be created; in either case no activity is started.
     */
    public static Uri takePicture(Fragment fragment, int requestForPictureTaking)
    {
        Uri imageUri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            try {
                File imageFile = createFile();
                if (imageFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    fragment.startActivityForResult(takePictureIntent, requestForPictureTaking);
                    imageUri = Uri.fromFile(imageFile);
                }
            } catch (IOException ex) {
                DebugLog.e("catch fail : " + ex.getLocalizedMessage());
            }
        }
        else {
            DebugLog.e("fail");
        }

        return imageUri;
    }

    /**
     * Starts CropImageActivity on cropPictureUri with the crop type's aspect ratio and returns the
     * Uri of the new file it is told to write, or null if that file cannot be created.
     */
    public static Uri cropPicture(Fragment fragment, Uri cropPictureUri, ChoosePictureDialogFragment.CropType cropType, int requestForPictureCropping) {
        Uri imageUri = null;
        try {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), CropImageActivity.class);
            intent.setData(cropPictureUri);

            File file = createFile();
            if (file != null) {
                imageUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                intent.putExtra("aspect_x", cropType.getXRatio());
                intent.putExtra("aspect_y", cropType.getYRatio());

                fragment.startActivityForResult(intent, requestForPictureCropping);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageUri;
    }

    public static File createFile() throws IOException {
        // createTempFile adds random digits after the timestamp prefix, so two calls in the same
        // second still get distinct files. If getExternalFilesDir returns null, the file goes to
        // the system temporary directory instead.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = MyTwistApplication.getContext().getExternalFilesDir(null);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Resizes in place: the returned File is the input file, now overwritten with the smaller
     * JPEG. Null is returned for a null file or one that cannot be decoded.
     */
    public static File getResizedFile(File file, int maxWidth, int maxHeight) throws IOException {
        File resizedFile = null;
        if (file != null)
        {
            Bitmap bitmap = getResizedBitmapFromFile(file, maxWidth, maxHeight);
            if (bitmap != null)
            {
                resizedFile = file;
                saveBitmapToFile(resizedFile, bitmap, Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY);
            }
        }
        return resizedFile;
    }

    public static File getResizedFile(File file) throws IOException {
        return getResizedFile(file, DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);
    }

    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


    private static Bitmap getResizedBitmapFromFile(File file, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels, so the sample size
        // can be picked before the real decode.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bmOptions);

        int scaleFactor = BitmapUtils.calculateInSampleSize(bmOptions, maxWidth, maxHeight);
        bmOptions.inJustDecodeBounds = false;
        // inSampleSize makes the decoder skip pixels; with a value of 4, a 2400 by 1800 photo
        // decodes at 600 by 450.
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap =  BitmapFactory.decodeFile(file.getPath(), bmOptions);
        // An empty or undecodable file gives no bitmap, and so no resized file.
        if (bitmap == null) {
            return null;
        }

        // EXIF is read from the file before getResizedFile overwrites it. The rotation is applied
        // to the pixels because Bitmap.compress writes no orientation tag.
        ExifInterface exifReader = new ExifInterface(file.getPath());
        int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
        int rotationInDegrees = exifToDegrees(orientation);
        Matrix matrix = new Matrix();
        if (orientation != 0) {
            matrix.preRotate(rotationInDegrees);
        }
        // With a rotation of 0 the matrix is the identity and the bitmap keeps its orientation;
        // true enables filtering.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (bitmap.getHeight()), matrix, true);

        return bitmap;
    }

    /**
     * The file is truncated and rewritten; compressQuality runs from 0 to 100 and is ignored for
     * PNG.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap, Bitmap.CompressFormat format, int compressQuality) throws IOException {
        OutputStream outStream = null;

        try {
            // The 8 KiB buffer is written out when the stream is closed in finally, including when
            // compress throws. A failed compress or close is reported, since the file is then
            // incomplete.
            outStream = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
            if (!bitmap.compress(format, compressQuality, outStream)) {
                throw new IOException("The picture could not be written to " + file);
            }
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    public static void saveBitmapToFile(File file, Bitmap bitmap) throws IOException {
        saveBitmapToFile(file, bitmap, Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY);
    }
}
