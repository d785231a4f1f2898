/*
 * Feeds the language list to a list widget. Count, items and ids all come straight from
 * Language.values(), so an item's id is just its position. Each row's check mark is read from
 * SettingsLanguagesManager only when getView binds that row, so after the selection changes the
 * list must be rebound, for example through notifyDataSetChanged, before it shows the change.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.manager.SettingsLanguagesManager;
import com.gardanor.twistsecret.model.Language;

/**
 * One row per Language, in declaration order, checked while SettingsLanguagesManager holds it.
 */
public class LanguagesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public LanguagesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Language.values().length;
    }

    @Override
    public Language getItem(int position) {
        return Language.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the text and check are set again below for every
        // position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_language, parent, false);
        }
        Language language = getItem(position);
        CheckedTextView title = (CheckedTextView) convertView.findViewById(R.id.title);
        title.setText(language.getDisplayTitle());
        title.setChecked(SettingsLanguagesManager.getInstance().contains(language));
        return convertView;
    }
}
