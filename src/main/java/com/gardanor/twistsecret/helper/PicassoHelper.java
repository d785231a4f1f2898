/*
 * Loads remote or local images into views with Picasso, optionally fitting and center-cropping
 * them and hiding the view when there is nothing to show. The ImageView overloads for a Picture
 * and for no options narrow down to the String-URL form. That form and the ImageView Uri form
 * start the request and, when hideOnFail is set, hide the view from Picasso's error callback. With
 * a null view, every overload does nothing.
 */
package com.gardanor.twistsecret.helper;

import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gardanor.twistsecret.model.Picture;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PicassoHelper {

    public static void load(@NonNull final ImageView imageView, @Nullable String url, boolean shouldFit, final boolean hideOnFail) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(url);
            // fit defers the request until the view is measured and scales the image to the view's
            // size; centerCrop fills that size and crops the overflow.
            if (shouldFit) {
                requestCreator.fit().centerCrop();
            }
            // imageView and hideOnFail are final so this callback can use them after the
            // asynchronous load ends.
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    if (hideOnFail) {
                        imageView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (hideOnFail && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }


    public static void load(@NonNull final GLSurfaceView imageView, @Nullable String url, boolean shouldFit, final boolean hideOnFail) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(url);
            if (shouldFit) {
                requestCreator.fit().centerCrop();
            }
        } else if (hideOnFail && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }


    public static void load(@NonNull final GLSurfaceView imageView, @Nullable Uri uri, boolean shouldFit, final boolean hideOnFail) {
        if (imageView != null && uri != null) {
            RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(uri);
            if (shouldFit) {
                requestCreator.fit().centerCrop();
            }
        } else if (hideOnFail && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }



    public static void load(@NonNull final ImageView imageView, @Nullable Uri uri, boolean shouldFit, final boolean hideOnFail) {
        if (imageView != null && uri != null) {
            RequestCreator requestCreator = Picasso.with(imageView.getContext()).load(uri);
            if (shouldFit) {
                requestCreator.fit().centerCrop();
            }
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    if (hideOnFail) {
                        imageView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (hideOnFail && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    public static void load(@NonNull final ImageView imageView, Picture picture, boolean shouldFit, final boolean hideOnFail) {
        // A null Picture, or one without a URL, is handled here by hiding the view when hideOnFail
        // is set, before the String form is reached.
        if (picture != null && !TextUtils.isEmpty(picture.getUrl()) && imageView != null) {
            load(imageView, picture.getUrl(), shouldFit, hideOnFail);
        } else if (hideOnFail && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Plain load with no fit or crop; the view stays visible if loading fails.
     */
    public static void load(@NonNull ImageView imageView, @Nullable String url) {
        load(imageView, url, false, false);
    }


    public static void load(@NonNull ImageView imageView, @Nullable Picture picture) {
        load(imageView, picture, false, false);
    }

}
