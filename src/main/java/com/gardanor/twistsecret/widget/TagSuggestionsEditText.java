/*
 * Colors '#' hashtags and suggests tag names for the word under the cursor. Each filtering pass
 * cuts out the word between the nearest space or newline on each side of the cursor. When that
 * word starts with '#' and has at least four characters, the pass restarts a loader with the part
 * after '#'. The loader callbacks then refill the shared adapter and filter again with a marker
 * key code, so no new load starts from that pass. Picking a suggestion rewrites the word through
 * replaceText, and both typed separators and replacements recolor the whole text; setLoaderManager
 * must be called before a hashtag first reaches that length.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.TagSuggestionsLoader;
import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class TagSuggestionsEditText extends AutoCompleteTextView {

    /**
     * Bundle key that carries the tag prefix from launchRefreshTagSuggestions to onCreateLoader.
     */
    private static final String ARG_TAG_PREFIX = "ARG_TAG_PREFIX";

    private static final int MAX_SUGGESTIONS_COUNT = 10;

    /**
     * Key code passed to performFiltering when the call comes from onLoadFinished instead of from
     * typing; it keeps the filter from restarting the loader, which would otherwise start another
     * load after every result.
     */
    private static final int LOADER_KEYCODE = -1;
    private static final int TAG_SUGGESTIONS_LOADER_ID = 0;

    /**
     * Holds the latest loaded suggestions; onLoadFinished replaces its contents and the dropdown
     * filters them by prefix.
     */
    private ArrayAdapter<String> mTagSuggestionsAdapter;

    private LoaderManager mLoaderManager;

    /**
     * Runs only for loads started by launchRefreshTagSuggestions, which always passes a bundle
     * holding the prefix.
     */
    private LoaderManager.LoaderCallbacks<List<String>> mTagSuggestionsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<String>>() {
        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {
            String tagPrefix = args.getString(ARG_TAG_PREFIX);
            return new TagSuggestionsLoader(getContext(), tagPrefix);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> tagSuggestions) {
            // The casts rely on the loader built in onCreateLoader being an
            // AbstractErrorHandlingLoader. On error the adapter keeps its previous suggestions.
            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            if (hasErrors) {
                ErrorHelper.checkAndHandleFatalError(getContext(), errors);
            } else {
                mTagSuggestionsAdapter.clear();
                mTagSuggestionsAdapter.addAll(tagSuggestions);

                // Filters again so the new items show at once; LOADER_KEYCODE keeps
                // performFiltering from starting another load.
                performFiltering(getText().toString(), LOADER_KEYCODE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {

        }
    };

    /**
     * Bounds of the word around the cursor, start inclusive and end exclusive, as substring uses
     * them.
     */
    private static class CurrentWordPositions {
        public int start;
        public int end;
    }

    private TextWatcher mOnTextChangedListener = new TextWatcher() {
        private boolean mCanColorize = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A space or newline inserted at start recolors the text. The flag then stays false
            // until a change that does not qualify, so two qualifying changes in a row colorize
            // only once; this covers the setText inside colorizeHashtags, which reports the whole
            // text from offset 0.
            if (count >= 1 && mCanColorize && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
                mCanColorize = false;
                colorizeHashtags();
            } else {
                mCanColorize = true;
            }

            Layout layout = getLayout();
            if (layout != null) {
                int pos = getSelectionStart();
                int line = layout.getLineForOffset(pos);
                int baseline = layout.getLineBaseline(line);
                int bottom = getHeight();

                // Lifts the dropdown, which hangs below the view, up to just under the cursor's
                // line: a view 300 px tall whose cursor line has its baseline at 60 px gets offset
                // -240.
                setDropDownVerticalOffset(baseline - bottom);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public TagSuggestionsEditText(Context context) {
        super(context);

        init();
    }

    public TagSuggestionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TagSuggestionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // getThreshold adds one, so the effective minimum is 4: '#' plus three characters.
        setThreshold(3);
        addTextChangedListener(mOnTextChangedListener);

        mTagSuggestionsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line);
        setAdapter(mTagSuggestionsAdapter);
    }

    public void setLoaderManager(LoaderManager loaderManager) {
        mLoaderManager = loaderManager;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // For "a #tag b" with the cursor after "tag", the word spans 2..6 and is "#tag". The
        // prefix sent to the loader and to the filter is "tag".
        CurrentWordPositions currentWordPositions = getCurrentWordPositions();
        String currentWord = getText().toString().substring(currentWordPositions.start, currentWordPositions.end);

        if (!TextUtils.isEmpty(currentWord) && currentWord.startsWith("#") && currentWord.length() >= getThreshold()) {
            String prefix = currentWord.substring(1, currentWord.length());
            // Trigger tag refresh
            if (keyCode != LOADER_KEYCODE) {
                launchRefreshTagSuggestions(prefix);
            }

            super.performFiltering(prefix, keyCode);
        } else {
            // Any other word filters the adapter against the whole text.
            super.performFiltering(text, keyCode);
        }
    }

    /**
     * start is one past the last space or newline before the cursor, or 0 when there is none. end
     * is the first separator at or after the cursor, shifted from an index in after to one in the
     * text, or the text length when there is none. For "a #tag b" with the cursor at 6, the space
     * at 1 gives start 2, and the space at index 0 of " b" gives end 0 + 6 = 6.
     */
    private CurrentWordPositions getCurrentWordPositions() {
        String text = getText().toString();

        int cursorPosition = getSelectionStart();
        String before = text.substring(0, cursorPosition);

        int lastSpaceIndex = lastIndexOf(before, " ", -1);
        int lastNewLineIndex = lastIndexOf(before, "\n", -1);
        int start = Math.max(lastSpaceIndex, lastNewLineIndex) + 1;

        String after = text.substring(cursorPosition, text.length());

        int firstSpaceIndex = indexOf(after, " ", text.length());
        int firstNewLineIndex = indexOf(after, "\n", text.length());
        int end = Math.min(firstSpaceIndex, firstNewLineIndex);
        // A separator that is found always lies below text.length(), so only the fallback value
        // skips the shift by the cursor offset.
        if (end < text.length()) {
            end = end + before.length();
        }

        CurrentWordPositions currentWordPositions = new CurrentWordPositions();
        currentWordPositions.start = start;
        currentWordPositions.end = end;

        return currentWordPositions;
    }

    /**
     * Works like String.lastIndexOf but returns a chosen fallback; passing -1 makes start 0 when
     * no separator precedes the cursor.
     */
    private int lastIndexOf(String string, String toSearch, int defaultValue) {
        int lastIndex = string.lastIndexOf(toSearch);

        return lastIndex == -1 ? defaultValue : lastIndex;
    }

    private int indexOf(String string, String toSearch, int defaultValue) {
        int index = string.indexOf(toSearch);

        return index == -1 ? defaultValue : index;
    }

    @Override
    protected void replaceText(CharSequence text) {
        CurrentWordPositions currentWordPositions = getCurrentWordPositions();

        // super replace text replaces whole text by the replacing one, thats why replace text whole text here
        String wholeText = getText().toString();
        // Keeps the text up to and including the '#' at start, so the suggestion replaces only the
        // characters after it. "a #ta" with the cursor at 5 and "tag" chosen becomes "a #tag ".
        String firstPart = wholeText.substring(0, currentWordPositions.start + 1);
        String lastPart = wholeText.substring(currentWordPositions.end, wholeText.length());
        StringBuilder sb = new StringBuilder(firstPart)
                .append(text)
                .append(' ')
                .append(lastPart);

        super.replaceText(sb.toString());

        // Colorize text and set cursor after the added hashtag (2 offset = '#' + space)
        colorizeHashtags(currentWordPositions.start + text.length() + 2);
    }

    private void launchRefreshTagSuggestions(String prefix) {
        Bundle args = new Bundle();
        args.putString(ARG_TAG_PREFIX, prefix);

        // restartLoader drops any running load under the same ID, so only the newest prefix
        // delivers results. mLoaderManager is null until setLoaderManager is called.
        mLoaderManager.restartLoader(TAG_SUGGESTIONS_LOADER_ID, args, mTagSuggestionsLoaderCallbacks);
    }

    /**
     * setText replaces the whole content and moves the cursor, so the selection is set again
     * afterwards.
     */
    private void colorizeHashtags(int selectionAfter) {
        setText(getColorizedHashtags());
        setSelection(selectionAfter);
    }

    private void colorizeHashtags() {
        colorizeHashtags(getSelectionStart());
    }

    /**
     * Colors from the latest '#' to the next space or newline, or to the end of the text; "a #tag
     * b" gets a span over 2..6. With two '#' before a separator only the later one starts the
     * span. Earlier colors are cleared first.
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

            // The start < end check ignores a separator seen before the '#'. In "a b #x" end is
            // already 3 when '#' sets start to 4, so no span is made until the last character sets
            // end to 6 and colors 4..6.
            if (currentStart != -1 && currentEnd != -1 && currentStart < currentEnd) {
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                ssb.setSpan(fcs, currentStart, currentEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Clears both marks so the next hashtag is found from scratch.
                currentStart = -1;
                currentEnd = -1;
            }
        }

        return ssb;
    }

    @Override
    public int getThreshold() {
        return super.getThreshold() + 1;
    }
}
