/*
 * A tilted square avatar image with a nickname label, inflated from a layout into a frame. Custom
 * attributes give the avatar margins and the nickname text size. Image requests that arrive before
 * the first size change are only remembered, because RotableImageView resizes to its layout
 * params, which are only set here in onSizeChanged. After sizing the avatar and placing the
 * nickname, onSizeChanged marks the view ready and loads the remembered source. Only one source is
 * kept at a time.
 */
package com.gardanor.twistsecret.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.utils.DebugLog;

public class AvatarView extends FrameLayout {

    private static final float ROTATION = -5.1f;
    /**
     * Percent of the view width: 10/64 gives 15.625 percent for the left margin and 4/64 gives
     * 6.25 percent for the right margin.
     */
    private static final float NICKNAME_LEFT_RATIO = 10.f / 64.f * 100.f;
    private static final float NICKNAME_RIGHT_RATIO = 4.f / 64.f * 100.f;
    private static final float NICKNAME_BOTTOM_RATIO = 6.6666665f;

    private ViewHolder mViewHolder;

    private int mMarginLeft;
	private int mMarginTop;
	private int mMarginRight;
    private int mNicknameTextSize;

    private String mCurrentImageUrl;
    private int mCurrentImageResource = 0;
    private Uri mCurrentImageUri;

    /**
     * False until the first onSizeChanged; until then loadImage only records the source.
     */
    private boolean mIsReady = false;

    public AvatarView(Context context) {
        super(context);
        init(null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View v = inflate(getContext(), R.layout.avatar_view, this);
        mViewHolder = new ViewHolder();
        mViewHolder.background = (ImageView) v.findViewById(R.id.avatar_view_background);
        mViewHolder.avatar = (RotableImageView) v.findViewById(R.id.avatar_view_avatar);
        mViewHolder.nickname = (TextView) v.findViewById(R.id.avatar_view_nickname);

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AvatarView, 0, 0);
            try {
                mMarginLeft = a.getDimensionPixelSize(R.styleable.AvatarView_left_margin, 0);
                mMarginTop = a.getDimensionPixelSize(R.styleable.AvatarView_top_margin, 0);
                mMarginRight = a.getDimensionPixelSize(R.styleable.AvatarView_right_margin, 0);
                mNicknameTextSize = a.getDimensionPixelSize(R.styleable.AvatarView_nickname_text_size, 0);
                DebugLog.d("nickname size : " + mNicknameTextSize);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Each loadImage first clears the other two sources, so reloadImage finds exactly the last one
     * requested.
     */
    public void loadImage(String url) {
        clearCurrentImages();
        mCurrentImageUrl = url;

        if(mIsReady) {
            mViewHolder.avatar.loadImage(url);
        }
    }

    public void loadImage(int resource) {
        clearCurrentImages();
        mCurrentImageResource = resource;

        if(mIsReady) {
            mViewHolder.avatar.loadImage(resource);
        }
    }

    public void loadImage(Uri uri) {
        clearCurrentImages();
        mCurrentImageUri = uri;

        if(mIsReady) {
            mViewHolder.avatar.loadImage(uri);
        }
    }

    private void reloadImage() {
        // The checks go in the order resource, URL, URI; the zero and empty checks mean an unset
        // source is skipped.
        if(mCurrentImageResource != 0) {
            mViewHolder.avatar.loadImage(mCurrentImageResource);
        } else if(!TextUtils.isEmpty(mCurrentImageUrl)) {
            mViewHolder.avatar.loadImage(mCurrentImageUrl);
        } else if(mCurrentImageUri != null) {
            mViewHolder.avatar.loadImage(mCurrentImageUri);
        }
    }

    private void clearCurrentImages() {
        mCurrentImageResource = 0;
        mCurrentImageUrl = null;
        mCurrentImageUri = null;
    }

    public void setNickname(String nickname) {
        mViewHolder.nickname.setText(nickname);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

	    // The avatar is square and sized from the width alone, e.g. width 200 with margins 10 and
	    // 20 gives 170 by 170, whatever the height is.
	    int size = w - mMarginLeft - mMarginRight;
		FrameLayout.LayoutParams avatarLayoutParams = (FrameLayout.LayoutParams) mViewHolder.avatar.getLayoutParams();
	    avatarLayoutParams.width = size;
	    avatarLayoutParams.height = size;
	    avatarLayoutParams.leftMargin = mMarginLeft;
	    avatarLayoutParams.topMargin = mMarginTop;
	    mViewHolder.avatar.setLayoutParams(avatarLayoutParams);
	    mViewHolder.avatar.setRotation(ROTATION);

        // For example w = 128 gives 128 / 100 * 15.625 = 20 px left and 8 px right.
        int leftMargin = (int) (w / 100f * NICKNAME_LEFT_RATIO);
        int rightMargin = (int) (w / 100f * NICKNAME_RIGHT_RATIO);
        int bottomMargin = (int) (h / 100f * NICKNAME_BOTTOM_RATIO);
        FrameLayout.LayoutParams nicknameParams = (FrameLayout.LayoutParams) mViewHolder.nickname.getLayoutParams();
        nicknameParams.leftMargin = leftMargin;
        nicknameParams.rightMargin = rightMargin;
        nicknameParams.bottomMargin = bottomMargin;
        mViewHolder.nickname.setLayoutParams(nicknameParams);

        // Zero means the attribute was absent, so the layout's text size is kept.
        if(mNicknameTextSize != 0) {
            mViewHolder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNicknameTextSize);
        }

        mIsReady = true;

        // The remembered image is reloaded on every size change because the target pixel size may
        // have changed.
        reloadImage();
    }

    private static class ViewHolder {
		ImageView background;
		RotableImageView avatar;
        TextView nickname;
    }
}
