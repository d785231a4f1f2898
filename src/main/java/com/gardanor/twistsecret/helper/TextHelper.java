/*
 * Wraps text in a SpannableString whose single StyleSpan covers the whole length, to render a
 * string bold or normal, or to restyle a TextView's current text in place.
 */
package com.gardanor.twistsecret.helper;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class TextHelper {

    public static SpannableString getBoldText(String text) {
        SpannableString res = new SpannableString(text);
        res.setSpan(new StyleSpan(Typeface.BOLD), 0, res.length(), 0);
        return res;
    }

    public static SpannableString getNormalText(String text) {
        SpannableString res = new SpannableString(text);
        res.setSpan(new StyleSpan(Typeface.NORMAL), 0, res.length(), 0);
        return res;
    }

    public static void setTypeface(TextView textView, int typeface) {
        // Converting to a String first drops any spans already on the view's text, so only the new
        // typeface span applies.
        SpannableString str = new SpannableString(textView.getText().toString());
        str.setSpan(new StyleSpan(typeface), 0, str.length(), 0);
        textView.setText(str);
    }

}
