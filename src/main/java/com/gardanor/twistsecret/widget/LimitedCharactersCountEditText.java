/*
 * An EditText with a counter of characters left and an optional geolocation toggle button,
 * inflated from a layout. XML attributes set the text, hint, gravity, background, length limit and
 * button visibility. setValues applies these once at construction, with a LengthFilter enforcing
 * the limit and the counter seeded from the initial text. An internal TextWatcher then keeps the
 * counter equal to the limit minus the current length. Watchers added through
 * addTextChangedListener attach to the same EditText. The button's activated state serves as the
 * toggle.
 */
package com.gardanor.twistsecret.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardanor.twistsecret.R;

public class LimitedCharactersCountEditText extends FrameLayout {

    private final static int DEFAULT_MAX_CHARACTERS = 140;

    private ViewHolder mViewHolder;

    private String mText;
    private String mHint;
    private int mGravity;
    private int mBackground;
    private boolean mShowGeolocationIcon;
	/**
	 * The default applies both when there are no attributes and when max_characters is missing.
	 */
	private int mMaxCharacters = DEFAULT_MAX_CHARACTERS;

    public LimitedCharactersCountEditText(Context context) {
        super(context);
        init(null);
    }

    public LimitedCharactersCountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LimitedCharactersCountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.limited_characters_count_edit_text, this);
        mViewHolder = new ViewHolder();
        mViewHolder.editText = (EditText) findViewById(R.id.edit_text);
        mViewHolder.geolocation = (ImageButton) findViewById(R.id.geolocation);
        mViewHolder.charactersCount = (TextView) findViewById(R.id.characters_count);

        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LimitedCharactersCountEditText, 0, 0);
            try {
                mText = a.getString(R.styleable.LimitedCharactersCountEditText_text);
                mHint = a.getString(R.styleable.LimitedCharactersCountEditText_hint);
                mGravity = a.getInt(R.styleable.LimitedCharactersCountEditText_gravity, Gravity.LEFT);
                // 0 when absent; setBackgroundResource(0) then removes the EditText's background.
                mBackground = a.getResourceId(R.styleable.LimitedCharactersCountEditText_background, 0);
                mShowGeolocationIcon = a.getBoolean(R.styleable.LimitedCharactersCountEditText_show_geolocation_icon, false);
	            mMaxCharacters = a.getInt(R.styleable.LimitedCharactersCountEditText_max_characters, DEFAULT_MAX_CHARACTERS);
            } finally {
                a.recycle();
            }
        }

        // Runs before the watcher is added, so the initial setText does not fire it; the counter
        // is set explicitly inside setValues instead.
        setValues();

        mViewHolder.editText.addTextChangedListener(mTextWatcher);
    }

    private void setValues() {
        mViewHolder.editText.setText(mText);
        mViewHolder.editText.setHint(mHint);
        mViewHolder.editText.setGravity(mGravity);
        mViewHolder.editText.setBackgroundResource(mBackground);
	    // Replaces any filters the layout gave the EditText with a single length limit.
	    mViewHolder.editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxCharacters)});
	    // For example a limit of 140 and an initial text of 20 characters shows 120.
	    mViewHolder.charactersCount.setText(String.valueOf(mMaxCharacters - mViewHolder.editText.length()));

        // Without the attribute the button keeps its layout visibility and gets no click listener,
        // so it cannot be toggled.
        if (mShowGeolocationIcon) {
            mViewHolder.geolocation.setVisibility(View.VISIBLE);
            mViewHolder.geolocation.setOnClickListener(mOnGeolocationClick);
        }
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        mViewHolder.editText.addTextChangedListener(textWatcher);
    }

	/**
	 * The change reaches the internal watcher, which updates the counter.
	 */
	public void setText(String text) {
		mViewHolder.editText.setText(text);
	}

	public void setHint(String hint) {
		mViewHolder.editText.setHint(hint);
	}

    public Editable getText() {
        return mViewHolder.editText.getText();
    }

    /**
     * True only when the button is visible and has been toggled on.
     */
    public boolean isGeolocationEnabled() {
        return mViewHolder.geolocation.getVisibility() == View.VISIBLE && mViewHolder.geolocation.isActivated();
    }

	public EditText getEditText() {
		return mViewHolder.editText;
	}

    private View.OnClickListener mOnGeolocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click flips the activated state, so the first click turns geolocation on.
            mViewHolder.geolocation.setActivated(!mViewHolder.geolocation.isActivated());
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Uses the length of the whole new text, e.g. 35 characters with a limit of 140 shows
            // 105.
            int remainingCharacters = mMaxCharacters - charSequence.length();
            mViewHolder.charactersCount.setText(String.valueOf(remainingCharacters));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private static class ViewHolder {
		EditText editText;
		ImageButton geolocation;
        TextView charactersCount;
	}
}
