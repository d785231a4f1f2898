package com.sollevia.common.adapter;

import android.widget.ListAdapter;

import java.util.List;

/**
 * A list adapter whose items are set as a whole.
 */
public interface TypedListAdapter<T> extends ListAdapter {

    void setItems(List<T> items);
}
