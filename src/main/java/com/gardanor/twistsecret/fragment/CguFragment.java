/*
 * Shows the terms of use from a bundled HTML page, with accept and decline buttons. Accepting
 * records the choice in preferences, then opens the main screen when the session is valid and the
 * login screen otherwise. Both buttons finish the hosting activity.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.LoginActivity;
import com.gardanor.twistsecret.activity.MainActivity;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.manager.SessionManager;

public class CguFragment extends BaseFragment {

    public static final String TAG = "CguFragment";

    public static CguFragment newInstance() {
        CguFragment f = new CguFragment();
        return f;
    }

    private ViewHolder mViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cgu_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.text = (WebView) v.findViewById(R.id.cgu_text);
        mViewHolder.accept = v.findViewById(R.id.cgu_accept);
        mViewHolder.decline = v.findViewById(R.id.cgu_decline);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.accept.setOnClickListener(mOnAcceptClick);
        mViewHolder.decline.setOnClickListener(mOnDeclineClick);

        // The android_res URL loads eula.html from the app's raw resources, so no network is
        // needed.
        mViewHolder.text.loadUrl("file:///android_res/raw/eula.html");
    }

    private static class ViewHolder {
        WebView text;
        View accept;
        View decline;
    }

    private View.OnClickListener mOnAcceptClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The acceptance is stored before navigating, whichever screen comes next.
            PreferencesHelper.setTermsOfUseAccepted();

            if (SessionManager.getInstance().isValid()) {
                MainActivity.startActivity(getActivity());
            }
            else {
                LoginActivity.startActivity(getActivity());
            }

            // Finishing removes this screen, so Back does not return to the terms.
            getActivity().finish();
        }
    };

    private View.OnClickListener mOnDeclineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declining records nothing and only closes the activity.
            getActivity().finish();
        }
    };
}
