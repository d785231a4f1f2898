/*
 * Lists languages under an "all languages" header row. The adapter is built once in onCreate, and
 * the header is added in onCreateView before onActivityCreated sets the adapter. Tapping the
 * header calls allLanguagesSelected on SettingsLanguagesManager, and tapping a row toggles that
 * row's language. Both paths then call notifyDataSetChanged so the rows are redrawn. The
 * asset-locale loop in onActivityCreated only writes to the debug log.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.adapter.LanguagesAdapter;
import com.gardanor.twistsecret.manager.SettingsLanguagesManager;
import com.gardanor.twistsecret.model.Language;
import com.gardanor.twistsecret.utils.DebugLog;

import java.util.Locale;

public class SettingsLanguagesFragment extends BaseFragment {
    private static class ViewHolder {
        ListView languages;
    }

    private ViewHolder mViewHolder;

    private LanguagesAdapter mAdapter;

    public static SettingsLanguagesFragment newInstance() {
        SettingsLanguagesFragment f = new SettingsLanguagesFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once, so it survives view recreation.
        mAdapter = new LanguagesAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_languages_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.languages = (ListView) v.findViewById(R.id.languages);

        // The header reuses the item_language row layout with the "all" title. It is added as not
        // selectable, so the list's item click listener never receives it, which is why it has its
        // own click listener. Headers are added before setAdapter, which older ListView versions
        // require.
        View header = inflater.inflate(R.layout.item_language, mViewHolder.languages, false);
        ((TextView) header.findViewById(R.id.title)).setText(R.string.settings_language_all);
        header.setOnClickListener(mOnHeaderClickListener);
        mViewHolder.languages.addHeaderView(header, null, false);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only logs each asset locale with its display language; the result does not feed the
        // list.
        String[] locales = getActivity().getAssets().getLocales();

        for (String locale : locales) {
            Locale loc = new Locale(locale);
            DebugLog.d("locale : " + locale + " - " + loc.getDisplayLanguage());
        }

        mViewHolder.languages.setAdapter(mAdapter);
        mViewHolder.languages.setOnItemClickListener(mOnLanguageClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mViewHolder = null;
    }

    private View.OnClickListener mOnHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingsLanguagesManager.getInstance().allLanguagesSelected();
            mAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener mOnLanguageClickListener = new
            AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include header rows, so the header count is subtracted to get the
            // adapter index; with one header, the first language at list position 1 maps to
            // adapter item 0.
            Language language = mAdapter.getItem(position
                    - mViewHolder.languages.getHeaderViewsCount());
            SettingsLanguagesManager.getInstance().toggleLanguage(language);
            mAdapter.notifyDataSetChanged();
        }
    };
}
