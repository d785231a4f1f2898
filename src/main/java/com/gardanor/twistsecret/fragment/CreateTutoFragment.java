/*
 * Inflates a container layout and, once the activity exists, puts a CreateTutoPhotoFragment into
 * content_container. Photo or video mode comes from a boolean extra on the activity's intent.
 * setContentFragment skips the replacement when a fragment with the same tag is already
 * registered, so recreating the fragment does not add a duplicate.
 */
package com.gardanor.twistsecret.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.twistsecret.R;

public class CreateTutoFragment extends Fragment {

    public static final String TAG = "CreateTutoFragment";

    private ViewHolder mViewHolder;

    /*******************
     * Static methods
     *******************/

    public static CreateTutoFragment newInstance() {
        CreateTutoFragment f = new CreateTutoFragment();
        return f;
    }

    /******************
     * Public methods
     ******************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_tuto_fragment, container, false);

        return v;
    }

    /**
     * Uses the activity's fragment manager, so the lookup covers every fragment in the activity
     * and not only this one's children.
     */
    public void setContentFragment(Fragment fragment, String tag) {
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        // A null tag cannot be looked up, so it always replaces.
        if (currentFragment == null || tag == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, fragment, tag);
            ft.commit();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // When the extra is missing, the default of true selects photo mode.
        boolean isPhoto = intent.getBooleanExtra("KEY_IS_PHOTO_MODE", true);

        // The fixed tag lets the check in setContentFragment find an existing instance after
        // recreation.
        setContentFragment(CreateTutoPhotoFragment.newInstance(isPhoto), "CreateTutoPhotoFragment");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewHolder = null;
    }

    private static class ViewHolder {
        View Pick_Photo_layout;
        View Pick_Video_layout;


    }
}
