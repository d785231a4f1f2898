package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardanor.twistsecret.R;

/**
 * Shows the terms of use by loading a bundled HTML page into a WebView that is cached in
 * onCreateView.
 */
public class SettingsCguFragment extends BaseFragment {
    private static class ViewHolder {
        WebView webView;
    }

    private ViewHolder mViewHolder;

    public static SettingsCguFragment newInstance() {
        SettingsCguFragment f = new SettingsCguFragment();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.settings_cgu_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.webView = (WebView) v.findViewById(R.id.cgu_text);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.webView.loadUrl("file:///android_res/raw/eula.html");
    }
}
