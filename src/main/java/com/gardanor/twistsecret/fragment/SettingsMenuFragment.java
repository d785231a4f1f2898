/*
 * Settings menu with a push notification switch and entries for languages and terms of use. The
 * two entries open SettingsLanguagesFragment or SettingsCguFragment in fragment_container, with
 * back-stack entries and custom animations. Toggling the switch shows progress and restarts
 * UpdatePushStateLoader, which reads the switch's new state when it is created. If the update
 * fails without a fatal error, the switch is set back to the stored user push flag with its
 * listener detached, and the errors are shown.
 */
package com.gardanor.twistsecret.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.UpdatePushStateLoader;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class SettingsMenuFragment extends BaseFragment {
    public static final String TAG = SettingsMenuFragment.class.getSimpleName();

    /**
     * Identifies the push update loader within this fragment's loader manager.
     */
    private static final int UPDATE_PUSH_STATE_LOADER_ID = 0;

    private static class ViewHolder {
        TextView language;
        Switch pushState;
        View languageContainer;
        View termsOfUseContainer;
    }

    private ViewHolder mViewHolder;

    public static SettingsMenuFragment newInstance() {
        SettingsMenuFragment f = new SettingsMenuFragment();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.settings_menu_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.pushState = (Switch) v.findViewById(R.id.push_state);
        mViewHolder.language = (TextView) v.findViewById(R.id.language);
        mViewHolder.languageContainer = v.findViewById(R.id.language_container);
        mViewHolder.termsOfUseContainer = v.findViewById(R.id.terms_of_user_container);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        User user = UserManager.getInstance().getUser();
        // The listener is detached while the initial value is set, so showing the stored state
        // does not send an update; it is attached again right after.
        mViewHolder.pushState.setOnCheckedChangeListener(null);
        mViewHolder.pushState.setChecked(user.isPushEnabled());
        mViewHolder.pushState.setOnCheckedChangeListener(mOnPushStateChangeListener);
        mViewHolder.languageContainer.setOnClickListener(mOnLanguageClickListener);
        mViewHolder.termsOfUseContainer.setOnClickListener(mOnTermsOfUseClickListener);
    }

    /**
     * Used by both menu entries; the pushed page replaces the menu in the container.
     */
    private void setFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // The back-stack entry lets back return to the menu and makes the parent SettingsFragment
        // switch its header to the back button.
        ft.addToBackStack(null);
        // Set before replace, because custom animations apply only to operations added after this
        // call.
        ft.setCustomAnimations(R.anim.enter,
                R.anim.exit,
                R.anim.pop_enter,
                R.anim.pop_exit);

        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mViewHolder = null;
    }

    private CompoundButton.OnCheckedChangeListener mOnPushStateChangeListener = new
            CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // restartLoader gives each toggle a fresh loader, so onCreateLoader reads the switch
            // state just chosen.
            showProgress();
            getLoaderManager().restartLoader(UPDATE_PUSH_STATE_LOADER_ID, null,
                    mUpdatePushStateLoaderCallbacks);

        }
    };

    private View.OnClickListener mOnLanguageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setFragment(SettingsLanguagesFragment.newInstance());
        }
    };

    private View.OnClickListener mOnTermsOfUseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setFragment(SettingsCguFragment.newInstance());
        }
    };

    private LoaderManager.LoaderCallbacks<Boolean> mUpdatePushStateLoaderCallbacks = new LoaderManager
            .LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // isChecked is the value the user just set, which the loader sends as the new push
            // state.
            return new UpdatePushStateLoader(getActivity(), mViewHolder.pushState.isChecked());
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isSuccess) {
            // Progress is dismissed for every result, success or failure.
            dismissProgress();

            boolean hasErrors = ((AbstractErrorHandlingLoader) loader).hasErrors();
            List<WSError> errors = ((AbstractErrorHandlingLoader) loader).getErrors();

            // Failure means either loader errors or a false result; for example no errors but a
            // false result still takes this branch.
            if (hasErrors || !isSuccess) {
                // Fatal errors are left to ErrorHelper. Otherwise the switch is reverted to
                // UserManager's stored flag with its listener detached, so the revert does not
                // start another update.
                if (!ErrorHelper.checkAndHandleFatalError(getActivity(), errors)) {
                    // Inversed previous
                    mViewHolder.pushState.setOnCheckedChangeListener(null);
                    mViewHolder.pushState.setChecked(UserManager.getInstance().getUser()
                            .isPushEnabled());
                    mViewHolder.pushState.setOnCheckedChangeListener(mOnPushStateChangeListener);

                    showError(errors);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
            // Empty
        }
    };

}
