/*
 * Static helpers that give the Robolectric environment the device pieces a test needs before it
 * drives the app. locate turns on GPS, hands it a location and sets the town the Geocoding shadow
 * returns; installCamera registers one activity for both capture intents and MediaStoreProvider
 * under the media store's authority; recordVideo then does the camera's work by sizing a file at
 * the request's output path and giving the metadata shadow its size, duration and frame. Geocoding
 * takes effect only in tests that list it among their Config shadows.
 */
package com.gardanor.twistsecret;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what a device holds besides the app, which Robolectric lacks. Its place and
 * geocoder, a camera app, the media store that scans the files handed to it, and the decoder that
 * reads a video's frames.
 */
public class Device {

    /** Answers the media store's file scan with the file's own Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Whatever the method name, the path argument is read as a file path and returned under
         * EXTRA_STREAM as that file's Uri.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // true tells the framework the provider has started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The device's geocoder, which finds every place in one town. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Static so locate can set it with no handle on the shadow instance.
         */
        static String sLocality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns one address whatever maxResults is, with the asked coordinates and the
            // configured town.
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality(sLocality);
            return Collections.singletonList(address);
        }
    }

    /** The device is located here, in this town (with the Geocoding shadow). */
    public static void locate(Context context, double latitude, double longitude, String town) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // GPS is enabled and then given the location, which the shadow passes to listeners and
        // keeps as the last known location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
        Geocoding.sLocality = town;
    }

    public static void installCamera(Context context) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "device.camera";
        camera.activityInfo.name = "Camera";
        // Both capture intents resolve to this one entry, so the app finds a camera for video and
        // for photos.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Maps MediaStore.AUTHORITY to MediaStoreProvider, so media store calls in the test reach
        // its call method.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The camera records a two-second video of this size where it was asked, whose middle frame is this. */
    public static void recordVideo(Intent request, long bytes, Bitmap frame) throws Exception {
        // The output Uri the app put in its capture request, so the file lands where the app
        // expects the recording.
        String path = ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Sizes the file without writing content: 24 << 20 makes 24 MiB.
            file.setLength(bytes);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(frame.getWidth()));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(frame.getHeight()));
        // Duration in milliseconds, so 2000 is two seconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Frame time in microseconds: 1000000 is the one-second mark, the middle of the clip.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
    }
}
