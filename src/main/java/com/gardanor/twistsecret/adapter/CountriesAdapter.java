/*
 * Spinner-style adapter with one entry per country found among the device's available locales,
 * sorted by display country name. The constructor keeps the first locale seen for each country
 * code. getPosition maps a locale or a code back to its index so a caller can preselect an entry.
 */
package com.gardanor.twistsecret.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountriesAdapter extends BaseAdapter {

    private List<Locale>     mCountries;
    private LayoutInflater   mInflater;

    /**
     * Compares localized display names with String.compareTo, so the order follows character
     * codes, not locale-aware collation.
     */
    private static Comparator<Locale> sCountryComparator= new Comparator<Locale>() {
        @Override
        public int compare(Locale lhs, Locale rhs) {
            return lhs.getDisplayCountry().compareTo(rhs.getDisplayCountry());
        }
    };

    public CountriesAdapter(Context pContext) {
        mInflater = LayoutInflater.from(pContext);
        List<String> countriesCodes = new ArrayList<>();
        mCountries = new ArrayList<>();
        String country;
        for (Locale locale : Locale.getAvailableLocales()) {
            country = locale.getCountry();
            // Locales without a country, such as language-only ones, are skipped, and so is a code
            // already seen. Several locales sharing a country code therefore produce one entry,
            // the first one met.
            if (!TextUtils.isEmpty(country) && !countriesCodes.contains(country)) {
                countriesCodes.add(locale.getCountry());
                mCountries.add(locale);
            }
        }
        Collections.sort(mCountries, sCountryComparator);
    }

    public int getPosition(Locale pLocale) {
        for (int i = 0; i < mCountries.size(); ++i) {
            if (mCountries.get(i).getCountry().equals(pLocale.getCountry())) {
                return i;
            }
        }
        // Returns 0, the first entry, when no country matches, so an unknown locale selects the
        // first country instead of an invalid position.
        return 0;
    }

    public int getPosition(String pCountryCode) {
        for (int i = 0; i < mCountries.size(); ++i) {
            if (mCountries.get(i).getCountry().equals(pCountryCode)) {
                return i;
            }
        }
        // Same lookup by raw country code, with the same fallback to the first entry.
        return 0;
    }

    @Override
    public int getCount() {
        return (mCountries != null) ? mCountries.size() : 0;
    }

    @Override
    public Locale getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // inflate view
        if (convertView == null) {
            // Every row uses the platform dropdown item layout, whose text1 view holds the display
            // country name.
            convertView = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        // get view and object
        TextView title = (TextView)convertView.findViewById(android.R.id.text1);
        Locale currentCountry = getItem(position);
        // setup view
        title.setText(currentCountry.getDisplayCountry());

        return convertView;
    }

}
