/*
 * Returns the parsed tag list, or stores and returns an empty list when none was parsed, so
 * repeated calls hand back the same list object.
 */
package com.gardanor.twistsecret.retrofit.model;

import java.util.ArrayList;
import java.util.List;

public class TagSuggestionsResponse {

    private List<String> tags;

    public List<String> toTagSuggestions() {
        if (tags == null)
            tags = new ArrayList<String>();

        return tags;
    }
}
