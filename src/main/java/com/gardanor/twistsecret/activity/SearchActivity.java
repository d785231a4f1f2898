/*
 * Shows SearchFragment as the content of a MenuActivity screen by passing a new instance and its
 * TAG to setContentFragment in onCreate.
 */
package com.gardanor.twistsecret.activity;

import android.os.Bundle;

import com.gardanor.twistsecret.fragment.SearchFragment;

public class SearchActivity extends MenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(SearchFragment.newInstance(), SearchFragment.TAG);
    }
}
