/*
 * Shows an image loaded through Picasso, resized to the layout-param width and height and
 * center-cropped, and then draws outlines on top of it. After the image is drawn, onDraw strokes a
 * rectangle along the edges in the container colour. When a border colour is set, it strokes a
 * second rectangle inset by the stroke width. An optional source attribute is loaded from a posted
 * runnable rather than in the constructor. A load needs layout params holding pixel sizes, which
 * AvatarView sets in onSizeChanged before it calls loadImage.
 */
package com.gardanor.twistsecret.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardanor.twistsecret.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RotableImageView extends ImageView {

    /**
     * Stroke width in pixels, also used as the inset of the border rectangle.
     */
    private static final float STROKE_WIDTH = 5f;

    private int mContainerColor;
    private int mBorderColor;
    private int mSource;

    private Paint mPaint;

    public RotableImageView(Context context) {
        super(context);
        init(null);
    }

    public RotableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RotableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RotableImageView, 0, 0);
            try {
                // The container colour defaults to black; a border colour of 0 means no border is
                // drawn.
                mContainerColor = a.getColor(R.styleable.RotableImageView_container_color, Color.BLACK);
                mBorderColor = a.getColor(R.styleable.RotableImageView_border_color, 0);
                mSource = a.getResourceId(R.styleable.RotableImageView_src, 0);
            } finally {
                a.recycle();
            }
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        // STROKE draws only outlines, so the image stays visible inside the rectangles.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        // The inflater sets the layout params only after the constructor, so the load waits
        // until the view is attached.
        if(mSource != 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadImage(mSource);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mContainerColor);
	    // Drawn after super.onDraw, so the outline sits over the image.
	    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        if(mBorderColor != 0) {
            mPaint.setColor(mBorderColor);
            // Inset by the stroke width, e.g. a 100 by 100 canvas gets a border from 5 to 95 on
            // both axes.
            canvas.drawRect(STROKE_WIDTH, STROKE_WIDTH, canvas.getWidth() - STROKE_WIDTH, canvas.getHeight() - STROKE_WIDTH, mPaint);
        }
    }

    public void loadImage(String url) {
        Picasso
                .with(getContext())
                .load(url)
                .resize(getLayoutParams().width, getLayoutParams().height)
                .centerCrop()
                .into(this, mPicassoCallback);
    }

    public void loadImage(int resource) {
        Picasso
                .with(getContext())
                .load(resource)
                .resize(getLayoutParams().width, getLayoutParams().height)
                .centerCrop()
                .into(this, mPicassoCallback);
    }

    public void loadImage(Uri uri) {
        Picasso
                .with(getContext())
                .load(uri)
                .resize(getLayoutParams().width, getLayoutParams().height)
                .centerCrop()
                .into(this, mPicassoCallback);
    }

    /**
     * On success the bitmap is taken from Picasso's drawable and set directly, which requires that
     * drawable to be a BitmapDrawable; errors are ignored.
     */
    private Callback mPicassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            setImageBitmap(bitmap);
        }

        @Override
        public void onError() {

        }
    };
}
