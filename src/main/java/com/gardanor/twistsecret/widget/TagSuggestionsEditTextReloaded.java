/*
 * Suggests tag names for the '#' token under the cursor through MultiAutoCompleteTextView and
 * HashtagTokenizer, and colors hashtags. The tokenizer marks the text after the nearest '#' in the
 * current word as the token. Each filtering pass on that token also restarts a loader with it, and
 * the loader callbacks refill the shared adapter and filter again with a marker key code so no
 * load loop starts. A chosen suggestion replaces the token and is followed by a space, after which
 * the whole text is recolored, as it is when a space or newline is typed; setLoaderManager must be
 * called before the first token is filtered.
 */
package com.gardanor.twistsecret.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.TagSuggestionsLoader;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TagSuggestionsEditTextReloaded extends MultiAutoCompleteTextView {

    private static final String ARG_TAG_PREFIX = "ARG_TAG_PREFIX";

    /**
     * Key code that marks filtering calls made from onLoadFinished; the four-argument
     * performFiltering skips the loader restart for it.
     */
    private static final int LOADER_KEYCODE = -1;
    private static final int TAG_SUGGESTIONS_LOADER_ID = 0;

    private ArrayAdapter<String> mTagSuggestionsAdapter;

    private LoaderManager mLoaderManager;

    /**
     * Callbacks for the suggestion loader; their args always come from launchRefreshTagSuggestions
     * and hold the prefix.
     */
    private LoaderManager.LoaderCallbacks<List<String>> mTagSuggestionsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<String>>() {
        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {
            String tagPrefix = args.getString(ARG_TAG_PREFIX);
            return new TagSuggestionsLoader(getContext(), tagPrefix);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> tagSuggestions) {
            // The casts rely on onCreateLoader building an AbstractErrorHandlingLoader. On error
            // the adapter keeps its current items.
            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            tagSuggestions.add("curly");
            tagSuggestions.add("curlyyyyy");
            tagSuggestions.add("coucou");
            tagSuggestions.add("Yooo");

            if (hasErrors) {
                ErrorHelper.checkAndHandleFatalError(getContext(), errors);
            } else {
                mTagSuggestionsAdapter.clear();
                mTagSuggestionsAdapter.addAll(tagSuggestions);

                // The two-argument performFiltering lets the parent find the token at the cursor
                // with the tokenizer and filter the new items; LOADER_KEYCODE keeps that pass from
                // starting a new load.
                performFiltering(getText().toString(), LOADER_KEYCODE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {

        }
    };

    private TextWatcher mOnTextChangedListener = new TextWatcher() {
        private boolean mCanColorize = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every typed space or newline recolors the hashtags. setText inside colorizeHashtags
            // calls this method again with start 0; the flag stops that nested call from
            // colorizing again when the text starts with a space or newline.
            if (count >= 1 && mCanColorize && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
                mCanColorize = false;
                colorizeHashtags();
            } else {
                mCanColorize = true;
            }

            // Lifts the dropdown from below the view to just under the cursor's line: a height of
            // 200 and a baseline of 40 give an offset of -160.
            Layout layout = getLayout();
            if (layout != null) {
                int pos = getSelectionStart();
                int line = layout.getLineForOffset(pos);
                int baseline = layout.getLineBaseline(line);
                int bottom = getHeight();

                setDropDownVerticalOffset(baseline - bottom);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public TagSuggestionsEditTextReloaded(Context context) {
        super(context);

        init();
    }

    public TagSuggestionsEditTextReloaded(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TagSuggestionsEditTextReloaded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // The token the parent measures against this threshold excludes the '#', so suggestions
        // start at four characters after it.
        setThreshold(4);
        addTextChangedListener(mOnTextChangedListener);

        mTagSuggestionsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line);
        List<String> tags = new ArrayList<>();
        tags.add("curly");
        tags.add("yoooo");
        tags.add("coucou");
        mTagSuggestionsAdapter.addAll(tags);

        setAdapter(mTagSuggestionsAdapter);

        // The tokenizer decides which span of text is filtered, replaced and sent to the loader.
        setTokenizer(new HashtagTokenizer());
    }

    public void setLoaderManager(LoaderManager loaderManager) {
        mLoaderManager = loaderManager;
    }

    @Override
    protected void replaceText(CharSequence text) {
        // The parent puts terminateToken(text) in place of the token, so "#ta" with "tag" chosen
        // becomes "#tag ". The inserted text starts with the suggestion and not with a separator,
        // so the text watcher does not recolor; the call below does.
        super.replaceText(text);

        colorizeHashtags();
    }

    @Override
    public void performValidation() {
        if (getValidator() == null) {
            DebugLog.d("validator is null");
        } else {
            DebugLog.d("validator is NOT null");
        }

        super.performValidation();
    }

    private void colorizeHashtags() {
        // Saved before setText, which moves the cursor, and restored afterwards.
        int currentSelection = getSelectionStart();

        setText(getColorizedHashtags());
        setSelection(currentSelection);
    }

    /**
     * Colors from the latest '#' to the next space or newline, or to the end of the text; "a #tag
     * b" gets a span over 2..6. Earlier colors are cleared first.
     */
    private SpannableStringBuilder getColorizedHashtags() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getText());
        for (ForegroundColorSpan span : ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class)) {
            ssb.removeSpan(span);
        }
        int textLength = getText().length();

        int currentStart = -1;
        int currentEnd = -1;
        for (int i = 0; i < textLength; i++) {
            char currentChar = getText().charAt(i);

            if (currentChar == '#') {
                currentStart = i;
            }

            if (currentChar == ' ' || currentChar == '\n') {
                currentEnd = i;
            } else if (i == textLength - 1) {
                currentEnd = i + 1;
            }

            // The start < end check ignores a stale end. In "#a b #c" the span 0..2 is made first;
            // the space at 4 then sets end 4 before '#' sets start 5, so nothing is colored until
            // the last character sets end 7 and colors 5..7.
            if (currentStart != -1 && currentEnd != -1 && currentStart < currentEnd) {
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                ssb.setSpan(fcs, currentStart, currentEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                currentStart = -1;
                currentEnd = -1;
            }
        }

        return ssb;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        // The parent filters the adapter on text[start, end), which is the token after '#'. The
        // same slice becomes the loader prefix, so "#tagx" asks for "tagx".
        super.performFiltering(text, start, end, keyCode);

        DebugLog.d("fitler : " + text.subSequence(start, end));
        if (keyCode != LOADER_KEYCODE) {
            launchRefreshTagSuggestions(text.toString().substring(start, end));
        }
    }

    private void launchRefreshTagSuggestions(String prefix) {
        Bundle args = new Bundle();
        args.putString(ARG_TAG_PREFIX, prefix);

        // restartLoader drops any running load under the same ID, so only the newest prefix
        // delivers results. mLoaderManager is null until setLoaderManager is called.
        mLoaderManager.restartLoader(TAG_SUGGESTIONS_LOADER_ID, args, mTagSuggestionsLoaderCallbacks);
    }

    public class HashtagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Walks back to just after the nearest '#' within the word: "#ab" with the cursor at
            // the end gives start 1 and token "ab"; "#ab cd" gives no token.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != '#' && text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\n') {
                i--;
            }
            if (i < 1 || text.charAt(i - 1) != '#') {
                return cursor;
            }

            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // The token ends at the first space or newline at or after the cursor, or at the end
            // of the text: "#ab cd" with the cursor at 1 ends at 3.
            int i = cursor;
            int len = text.length();
            DebugLog.d("findTokenEnd");

            while (i < len) {
                if (text.charAt(i) == ' ' || text.charAt(i) == '\n') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The appended space ends the hashtag, so the next keystroke starts a new word.
            return text + " ";
        }
    }

}
