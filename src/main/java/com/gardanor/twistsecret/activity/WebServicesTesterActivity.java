package com.gardanor.twistsecret.activity;

import android.os.Bundle;

import com.gardanor.twistsecret.fragment.WebServicesTesterFragment;

/**
 * Developer screen that calls each web service; opened by an explicit intent only.
 */
public class WebServicesTesterActivity extends MenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new WebServicesTesterFragment(), "WebServicesTesterFragment");
    }
}
