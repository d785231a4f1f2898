/*
 * A fragment that runs one user form in three modes: registering a new account, finishing a
 * social-network sign-up by filling in only the fields the server reported missing, and editing
 * the signed-in user's profile. onCreate picks the mode from the arguments, and onCreateView binds
 * the views into a ViewHolder. onActivityCreated then wires the listeners and hides or prefills
 * fields for that mode. The validate button starts the mode's loader, which turns the form into a
 * UserRequest; its callback either shows the errors or moves on, and success dialogs close the
 * screen when dismissed. The picked avatar file, the chosen birth date and the holder (cleared in
 * onDestroyView) are shared by all of these steps.
 */
package com.gardanor.twistsecret.fragment;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.activity.MainActivity;
import com.gardanor.twistsecret.activity.WizardActivity;
import com.gardanor.twistsecret.adapter.CountriesAdapter;
import com.gardanor.twistsecret.fragment.dialog.ChoosePictureDialogFragment;
import com.gardanor.twistsecret.fragment.dialog.InformationDialogFragment;
import com.gardanor.twistsecret.fragment.dialog.UpdatePasswordDialogFragment;
import com.gardanor.twistsecret.helper.AnalyticsHelper;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.KeyboardHelper;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.AbstractErrorHandlingLoader;
import com.gardanor.twistsecret.loader.CompleteRegistrationLoader;
import com.gardanor.twistsecret.loader.CreateUserLoader;
import com.gardanor.twistsecret.loader.UpdateUserLoader;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.SocialNetworkSession;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.UserRequest;
import com.gardanor.twistsecret.util.FileUtils;
import com.gardanor.twistsecret.utils.DebugLog;
import com.gardanor.twistsecret.widget.AvatarView;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the picture listener so the chooser dialog can hand back the cropped avatar, and the
 * password listener so the update-password dialog can report the user's choice.
 */
public class CreateUserFragment extends BaseFragment implements ChoosePictureDialogFragment.OnPictureRetrievedListener, UpdatePasswordDialogFragment.OnConfirmChoiceListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_MISSING_FIELDS = "EXTRA_MISSING_FIELDS";
    private static final String ARG_PENDING_SESSION = "ARG_PENDING_SESSION";
    private static final String ARG_IS_EDIT = "IS_EDIT";
    /**
     * Chained loader IDs (0, 1, 2) keep the three loaders apart, so restarting one never replaces
     * another mode's loader.
     */
    private static final int CREATE_USER_LOADER_ID = 0;
    private static final int COMPLETE_PROFILE_LOADER_ID = CREATE_USER_LOADER_ID + 1;
    private static final int UPDATE_USER_LOADER_ID = COMPLETE_PROFILE_LOADER_ID + 1;
    /**
     * Request codes 0 and 1 are handed to InformationDialogFragment; mOnDismissInfo closes the
     * screen for either of them.
     */
    private static final int REQUEST_INFO_SUCCESS_REGISTER = 0;
    private static final int REQUEST_INFO_SUCCESS_UPDATE_PROFILE = REQUEST_INFO_SUCCESS_REGISTER + 1;

    /**
     * USER_DATE_FORMAT is the device-locale form shown in the field, while WS_DATE_FORMAT is the
     * fixed year-month-day form sent in requests; Locale.US keeps its digits and layout the same
     * on every device.
     */
    private static final DateFormat USER_DATE_FORMAT = DateFormat.getDateInstance();
    private static final SimpleDateFormat WS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The mode is set once in onCreate and chooses which fields show, which loader runs and where
     * closing leads.
     */
    private enum Type {
        CREATE_USER,
        COMPLETE_PROFILE,
        EDIT_PROFILE
    }

    /**
     * Holds the views found in onCreateView; fields is filled by addAllFieldsToList, and
     * missingFieldsViews exists only after hideUnusedFields has run in complete-profile mode.
     */
    private static class ViewHolder {
        List<View> fields;
        List<View> missingFieldsViews;
        EditText nickname;
        EditText email;
        EditText password;
        EditText passwordConfirmation;
        EditText firstName;
        EditText lastName;
        EditText zipCode;
        EditText dateOfBirth;
        EditText summary;
        EditText addressLine1;
        EditText addressLine2;
        View cancel;
        View validateButton;
        AvatarView avatar;
        Spinner country;
        Spinner gender;
        List<View> dividers;
        Button updatePasswordButton;
        DatePickerDialog datePickerDialog;
        View fragmentCreateUser;
    }

    /**
     * Null between onDestroyView and the next onCreateView, so any code reached after the view is
     * gone must not rely on it.
     */
    private ViewHolder mViewHolder;
    private Type mType;
    /**
     * Local file of the avatar the user picked; it is sent with the request and deleted when
     * replaced or when the screen closes.
     */
    private Uri mPictureUri;
    /**
     * Server-reported fields still needed; replaced when a complete-registration round returns a
     * new list.
     */
    private List<SocialNetworkSession.MissingField> mMissingFields;
    private Session mPendingSession;
    private CountriesAdapter mCountriesAdapter;
    /**
     * Maps a field's view tag to the string resource shown when the server says that field is
     * missing.
     */
    private HashMap<String, Integer> mMissingFieldsStrings;
    /**
     * Kept apart from the text field because the text uses the display format, while requests need
     * WS_DATE_FORMAT.
     */
    private Date mDateOfBirth;

    /**
     * Track the keyboard and the summary focus so the layout listener acts only once on each open
     * or close change.
     */
    private boolean mIsKeyboardOpen = false;
    private boolean mSummaryHasFocus = false;

    /**
     * isEdit must be non-null because putBoolean takes a primitive, and a non-null missingFields
     * list must be Serializable (an ArrayList, for example) or the cast throws.
     */
    public static CreateUserFragment newInstance(List<SocialNetworkSession.MissingField> missingFields, Session pendingSession, Boolean isEdit) {
        CreateUserFragment fragment = new CreateUserFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MISSING_FIELDS, (Serializable) missingFields);
        args.putSerializable(ARG_PENDING_SESSION, pendingSession);
        args.putBoolean(ARG_IS_EDIT, isEdit);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Null missing fields and a null session select create-user mode.
     */
    public static CreateUserFragment newInstance() {
        return newInstance(null, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edit mode wins over everything else. Otherwise complete-profile mode needs both a
        // missing-fields list and a pending session; for example, a list with a null session still
        // gives CREATE_USER.
        boolean isEdit = false;
        if (getArguments() != null) {
            isEdit = getArguments().getBoolean(ARG_IS_EDIT);
            mMissingFields = (List<SocialNetworkSession.MissingField>) getArguments().getSerializable(ARG_MISSING_FIELDS);
            mPendingSession = (Session) getArguments().getSerializable(ARG_PENDING_SESSION);
        }

        if (isEdit) {
            mType = Type.EDIT_PROFILE;
        } else {
            mType = mMissingFields == null || mPendingSession == null ?
                    Type.CREATE_USER : Type.COMPLETE_PROFILE;
        }

        // Built here rather than with the view, so the same adapter serves every recreated view.
        mCountriesAdapter = new CountriesAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_user_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.fragmentCreateUser = view.findViewById(R.id.fragment_create_user);
        mViewHolder.avatar = (AvatarView) view.findViewById(R.id.avatar);
        mViewHolder.email = (EditText) view.findViewById(R.id.email);
        mViewHolder.nickname = (EditText) view.findViewById(R.id.nickname);
        mViewHolder.password = (EditText) view.findViewById(R.id.password);
        mViewHolder.passwordConfirmation = (EditText) view.findViewById(R.id.password_confirmation);
        mViewHolder.firstName = (EditText) view.findViewById(R.id.first_name);
        mViewHolder.lastName = (EditText) view.findViewById(R.id.last_name);
        mViewHolder.zipCode = (EditText) view.findViewById(R.id.zipcode);
        mViewHolder.addressLine1 = (EditText) view.findViewById(R.id.address_line1);
        mViewHolder.addressLine2 = (EditText) view.findViewById(R.id.address_line2);
        mViewHolder.summary = (EditText) view.findViewById(R.id.summary);
        mViewHolder.dateOfBirth = (EditText) view.findViewById(R.id.date_of_birth);
        mViewHolder.country = (Spinner) view.findViewById(R.id.country);
        mViewHolder.gender = (Spinner) view.findViewById(R.id.gender);
        mViewHolder.cancel = view.findViewById(R.id.cancel);
        mViewHolder.validateButton = view.findViewById(R.id.validate);
        mViewHolder.updatePasswordButton = (Button) view.findViewById(R.id.update_password_button);

        // Divider indices 0 to 2 always exist, but index 3 (divider4) is added only on phones,
        // which is why onActivityCreated guards get(3) with the same tablet check.
        mViewHolder.dividers = new ArrayList<>();
        mViewHolder.dividers.add(view.findViewById(R.id.divider1));
        mViewHolder.dividers.add(view.findViewById(R.id.divider2));
        mViewHolder.dividers.add(view.findViewById(R.id.divider3));
        if (!AppManager.getInstance().isTablet()) {
            mViewHolder.dividers.add(view.findViewById(R.id.divider4));
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fields list must exist before hideUnusedFields and showErrors walk it, and the
        // strings map reads the view tags, so both run before any mode-specific step.
        addAllFieldsToList();

        addMissingFieldsStringsMap();

        // Complete-profile mode shows only the fields the server asked for.
        if (mType == Type.COMPLETE_PROFILE) {
            hideUnusedFields();
        }

        // The default avatar stays until a photo is picked or, in edit mode, the user's avatar URL
        // is loaded below.
        mViewHolder.avatar.loadImage(R.drawable.avatar_default);
        mViewHolder.avatar.setOnClickListener(mOnPickPhotoFromCameraClick);
        mViewHolder.nickname.addTextChangedListener(mNicknameTextWatcher);
        mViewHolder.validateButton.setOnClickListener(mOnValidateButtonClick);
        mViewHolder.cancel.setOnClickListener(mOnCancelButtonClick);
        mViewHolder.dateOfBirth.setOnClickListener(mBirthdateButtonClick);
        mViewHolder.updatePasswordButton.setOnClickListener(mUpdatePasswordButtonClick);
        mViewHolder.firstName.requestFocus();

        // The summary focus handling, like the layout listener, applies only to tablet layouts.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mViewHolder.summary.setOnFocusChangeListener(mOnSummaryClick);
        }

        // Compares the keyboard's visibility with mIsKeyboardOpen, so each open or close is
        // handled once rather than on every layout pass. The avatar is hidden when the keyboard
        // opens while the summary has focus, and shown again on close. isAdded guards layout
        // passes that arrive after the fragment has left its activity.
        mViewHolder.fragmentCreateUser.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isAdded() && getResources().getBoolean(R.bool.is_tablet)) {
                    if (KeyboardHelper.isKeyboardVisible(mViewHolder.fragmentCreateUser)) {
                        if (!mIsKeyboardOpen) {
                            mIsKeyboardOpen = true;

                            if (mSummaryHasFocus) {
                                if (mViewHolder.avatar.getVisibility() == View.VISIBLE) {
                                    mViewHolder.avatar.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        if (mIsKeyboardOpen) {
                            mIsKeyboardOpen = false;

                            if (mViewHolder.avatar.getVisibility() == View.GONE) {
                                mViewHolder.avatar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        // Preselects the country matching the device locale; edit mode overrides this with the
        // user's stored country.
        mViewHolder.country.setAdapter(mCountriesAdapter);
        mViewHolder.country.setSelection(mCountriesAdapter.getPosition(Locale.getDefault()));

        // Edit mode hides the credential fields in favour of the update-password button, and shows
        // the birth date, address and summary fields.
        if (mType == Type.EDIT_PROFILE) {
            mViewHolder.email.setVisibility(View.GONE);
            mViewHolder.password.setVisibility(View.GONE);
            mViewHolder.passwordConfirmation.setVisibility(View.GONE);
            mViewHolder.updatePasswordButton.setVisibility(View.VISIBLE);

            mViewHolder.dateOfBirth.setVisibility(View.VISIBLE);
            mViewHolder.country.setVisibility(View.VISIBLE);
            mViewHolder.zipCode.setVisibility(View.VISIBLE);
            mViewHolder.addressLine1.setVisibility(View.VISIBLE);
            mViewHolder.addressLine2.setVisibility(View.VISIBLE);
            mViewHolder.summary.setVisibility(View.VISIBLE);

            // get(3) is only safe on phones, where divider4 was added in onCreateView.
            mViewHolder.dividers.get(2).setVisibility(View.VISIBLE);
            if (!AppManager.getInstance().isTablet()) {
                mViewHolder.dividers.get(3).setVisibility(View.VISIBLE);
            }
            mViewHolder.dividers.get(1).setVisibility(View.GONE);

            // Prefills the form from the current user, so a user must be loaded before edit mode
            // is opened.
            User user = UserManager.getInstance().getUser();
            mViewHolder.firstName.setText(user.getFirstName());
            mViewHolder.lastName.setText(user.getLastName());
            mViewHolder.nickname.setText(user.getNickname());
            // Position 0 is MALE and anything else goes to 1, matching the +1 mapping in the
            // request: MALE is position 0 and is sent as "1".
            mViewHolder.gender.setSelection(user.getGender() == User.Gender.MALE ? 0 : 1);

            // Seeding mDateOfBirth makes the picker open on the stored date and makes the update
            // request send it again unchanged.
            mDateOfBirth = user.getDateOfBirth();
            if (mDateOfBirth != null) {
                mViewHolder.dateOfBirth.setText(USER_DATE_FORMAT.format(user.getDateOfBirth()));
            }

            if (user.getAddress() != null) {
                mViewHolder.country.setSelection(mCountriesAdapter.getPosition(user.getAddress().getCountry()));
                mViewHolder.zipCode.setText(user.getAddress().getPostalCode());
                mViewHolder.addressLine1.setText(user.getAddress().getLine1());
                mViewHolder.addressLine2.setText(user.getAddress().getLine2());
            }
            mViewHolder.summary.setText(user.getSummary());
            if (user.getAvatar() != null) {
                mViewHolder.avatar.loadImage(user.getAvatar().getUrl());
            }
        }
    }

    /**
     * Runs once per ViewHolder; a new holder from onCreateView rebuilds the list and shows every
     * divider again.
     */
    private void addAllFieldsToList() {
        if (mViewHolder.fields == null) {
            mViewHolder.fields = new ArrayList<>();
            mViewHolder.fields.add(mViewHolder.firstName);
            mViewHolder.fields.add(mViewHolder.lastName);
            mViewHolder.fields.add(mViewHolder.nickname);
            mViewHolder.fields.add(mViewHolder.email);
            mViewHolder.fields.add(mViewHolder.password);
            mViewHolder.fields.add(mViewHolder.passwordConfirmation);
            mViewHolder.fields.add(mViewHolder.gender);
            mViewHolder.fields.add(mViewHolder.dateOfBirth);
            mViewHolder.fields.add(mViewHolder.country);
            mViewHolder.fields.add(mViewHolder.zipCode);
            mViewHolder.fields.add(mViewHolder.addressLine1);
            mViewHolder.fields.add(mViewHolder.addressLine2);
            mViewHolder.fields.add(mViewHolder.summary);

            setDividersVisibility(true);
        }
    }

    /**
     * Keys come from the layout's view tags, so these six views must have tags or toString throws;
     * fields without an entry fall back to the error kind's own message in showErrors.
     */
    private void addMissingFieldsStringsMap() {
        mMissingFieldsStrings = new HashMap<>();
        mMissingFieldsStrings.put(mViewHolder.firstName.getTag().toString(), R.string.registration_error_missing_first_name);
        mMissingFieldsStrings.put(mViewHolder.lastName.getTag().toString(), R.string.registration_error_missing_last_name);
        mMissingFieldsStrings.put(mViewHolder.nickname.getTag().toString(), R.string.registration_error_missing_nickname);
        mMissingFieldsStrings.put(mViewHolder.country.getTag().toString(), R.string.registration_error_missing_country);
        mMissingFieldsStrings.put(mViewHolder.email.getTag().toString(), R.string.registration_error_missing_email);
        mMissingFieldsStrings.put(mViewHolder.password.getTag().toString(), R.string.registration_error_missing_password);
    }

    /**
     * Turns the missing fields into their field names and shows each view whose tag is among them,
     * hiding the rest. For example, if "email" and "nickname" are missing, only those two stay
     * visible. The shown views are collected in missingFieldsViews for the complete-registration
     * loader. Views with no tag are always hidden, and mMissingFields must be non-null.
     */
    private void hideUnusedFields() {
        List<String> missingFieldsTag = new ArrayList<>();
        for (SocialNetworkSession.MissingField missingField : mMissingFields) {
            missingFieldsTag.add(missingField.getField());
        }

        mViewHolder.missingFieldsViews = new ArrayList<>();
        for (View view : mViewHolder.fields) {
            String tag = (String) view.getTag();
            if (!TextUtils.isEmpty(tag) && missingFieldsTag.contains(tag)) {
                if (!TextUtils.isEmpty(tag) && missingFieldsTag.contains(tag)) {
                    mViewHolder.missingFieldsViews.add(view);
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
        setDividersVisibility(false);
    }

    private void setDividersVisibility(boolean isVisible) {
        for (View divider : mViewHolder.dividers) {
            divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only afterTextChanged acts: it passes the current nickname to the avatar view on every edit.
     */
    private TextWatcher mNicknameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            mViewHolder.avatar.setNickname(mViewHolder.nickname.getText().toString());
        }
    };

    /**
     * Only create mode runs checkData before sending. restartLoader drops any earlier loader with
     * the same ID, so each click builds a fresh request from the current field values.
     */
    private View.OnClickListener mOnValidateButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mType == Type.CREATE_USER) {
                if (checkData()) {
                    showProgress();
                    getLoaderManager().restartLoader(CREATE_USER_LOADER_ID, null, mCreateUserLoaderCallbacks);
                }
            } else if (mType == Type.EDIT_PROFILE) {
                showProgress();
                getLoaderManager().restartLoader(UPDATE_USER_LOADER_ID, null, mUpdateUserLoaderCallbacks);
            } else {
                showProgress();
                getLoaderManager().restartLoader(COMPLETE_PROFILE_LOADER_ID, null, mCompleteRegistrationLoaderCallbacks);
            }
        }
    };

    /**
     * Cancel leaves the same way a success dialog does, including deleting any picked picture.
     */
    private View.OnClickListener mOnCancelButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeRegister();
        }
    };

    /**
     * Opens the picker on the stored date, or on today when none is set.
     */
    private View.OnClickListener mBirthdateButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar newCalendar = Calendar.getInstance();
            if (mDateOfBirth != null) {
                newCalendar.setTime(mDateOfBirth);
            }

            // Calendar.getInstance keeps the current time of day and only the date parts are
            // replaced. monthOfYear is zero-based like Calendar's, so it is passed through
            // unchanged.
            mViewHolder.datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    mDateOfBirth = newDate.getTime();
                    mViewHolder.dateOfBirth.setText(USER_DATE_FORMAT.format(mDateOfBirth));
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            mViewHolder.datePickerDialog.getDatePicker().setCalendarViewShown(false);
            // Capping the picker at the current moment stops future birth dates.
            mViewHolder.datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            mViewHolder.datePickerDialog.show();

        }
    };

    /**
     * Opens the picture chooser with square cropping; the result comes back through
     * onPictureRetrieved.
     */
    private View.OnClickListener mOnPickPhotoFromCameraClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChoosePictureDialogFragment.newInstance(CreateUserFragment.this, ChoosePictureDialogFragment.CropType.SQUARE).show(getFragmentManager(), ChoosePictureDialogFragment.TAG);
        }
    };

    /**
     * The dialog reports back through onConfirmUpdatePassword.
     */
    private View.OnClickListener mUpdatePasswordButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdatePasswordDialogFragment.newInstance(CreateUserFragment.this).show(getFragmentManager(), UpdatePasswordDialogFragment.TAG);
        }
    };

    /**
     * While the summary has focus, the window resizes for the keyboard instead of panning and the
     * avatar is hidden to make room; losing focus restores panning and the avatar. The null check
     * covers a focus loss that arrives once onDestroyView has cleared the holder.
     */
    private View.OnFocusChangeListener mOnSummaryClick = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mSummaryHasFocus = true;
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (mViewHolder.avatar.getVisibility() == View.VISIBLE) {
                    mViewHolder.avatar.setVisibility(View.GONE);
                }

            } else {
                mSummaryHasFocus = false;
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                if (mViewHolder != null) {
                    if (mViewHolder.avatar.getVisibility() == View.GONE) {
                        mViewHolder.avatar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * The request is built from the fields at the moment the loader is created, so values typed
     * afterwards are not sent.
     */
    private LoaderManager.LoaderCallbacks<User> mCreateUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<User>() {
        @Override
        public Loader<User> onCreateLoader(int id, Bundle args) {
            UserRequest userRequest = setUserRequestFromFields();
            return new CreateUserLoader(getActivity(), userRequest);
        }

        @Override
        public void onLoadFinished(Loader<User> loader, User user) {
            dismissProgress();

            // The loader records server errors instead of throwing; any error is shown on the
            // fields it names, and an empty list counts as success.
            List<WSError> errors = ((AbstractErrorHandlingLoader<?>) loader).getErrors();
            if (errors != null && !errors.isEmpty()) {
                DebugLog.d(errors.toString());
                showErrors(errors);
            } else {
                // On the success path the returned user is expected to be non-null.
                DebugLog.d(user.toString());

                // The dialog is posted rather than shown directly, because committing fragment
                // transactions inside onLoadFinished throws IllegalStateException.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        InformationDialogFragment.newInstance(mOnDismissInfo, getString(R.string.register_create_success), REQUEST_INFO_SUCCESS_REGISTER).show(getFragmentManager(), InformationDialogFragment.TAG);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<User> loader) {
            // Do nothing
        }
    };

    /**
     * Closes the screen once either success dialog is dismissed; other request codes are ignored.
     */
    InformationDialogFragment.OnDismissListener mOnDismissInfo = new InformationDialogFragment.OnDismissListener() {
        @Override
        public void onDismiss(int requestCode) {
            if (requestCode == REQUEST_INFO_SUCCESS_REGISTER || requestCode == REQUEST_INFO_SUCCESS_UPDATE_PROFILE) {
                closeRegister();
            }
        }
    };

    /**
     * Like the create callbacks, this reads the whole form into the request when the loader is
     * created.
     */
    private LoaderManager.LoaderCallbacks<User> mUpdateUserLoaderCallbacks = new LoaderManager.LoaderCallbacks<User>() {
        @Override
        public Loader<User> onCreateLoader(int id, Bundle args) {
            UserRequest userRequest = setUserRequestFromFields();
            return new UpdateUserLoader(getActivity(), userRequest);
        }

        @Override
        public void onLoadFinished(Loader<User> loader, User user) {
            dismissProgress();
            // Destroying the loader stops its finished result from being delivered again when the
            // fragment restarts, which would reopen the success dialog.
            getLoaderManager().destroyLoader(UPDATE_USER_LOADER_ID);

            List<WSError> errors = ((AbstractErrorHandlingLoader<?>) loader).getErrors();
            if (errors != null && !errors.isEmpty()) {
                // Update errors are logged and shown, but not on the fields.
                DebugLog.e(errors.toString());
                showError(errors);
            } else {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        InformationDialogFragment.newInstance(mOnDismissInfo, getString(R.string.profile_updated), REQUEST_INFO_SUCCESS_UPDATE_PROFILE).show(getFragmentManager(), InformationDialogFragment.TAG);
                    }
                });
            }

        }

        @Override
        public void onLoaderReset(Loader<User> loader) {
            // Do nothing

        }
    };

    /**
     * Deletes the picked avatar file first. On tablets, create and complete modes broadcast a move
     * to login instead of finishing the activity; edit mode and phones always finish.
     */
    private void closeRegister() {
        if (mPictureUri != null) {
            FileUtils.deleteFile(new File(mPictureUri.getPath()));
        }
        if (mType != Type.EDIT_PROFILE && AppManager.getInstance().isTablet()) {
            BroadcastHelper.sendNavigateLogin(getActivity());
        } else {
            getActivity().finish();
        }
    }

    /**
     * The confirmation is only compared when a password was typed, so an empty password passes
     * here. For example, "abc" against "abd" puts an error on the confirmation field and blocks
     * the request.
     */
    private boolean checkData() {
        String password = mViewHolder.password.getText().toString();
        String passwordConfirmation = mViewHolder.passwordConfirmation.getText().toString();

        boolean isValid = true;

        if (!TextUtils.isEmpty(password) && !password.equals(passwordConfirmation)) {
            mViewHolder.passwordConfirmation.setError(getString(R.string.error_passwords_dont_match));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Scans every tagged EditText (spinners are skipped) for INVALID_ATTRIBUTE errors whose key
     * equals the tag and whose kinds are non-empty. If several match, the last one wins, and a
     * field with no match gets its error cleared with null.
     */
    private void showErrors(List<WSError> errors) {
        for (View view : mViewHolder.fields) {
            if ((view instanceof EditText) && view.getTag() != null) {
                EditText field = (EditText) view;
                String errorMessage = null;
                for (WSError error : errors) {
                    if (error.getCode() == WSError.Code.INVALID_ATTRIBUTE && field.getTag().equals(error.getKey())
                            && !error.getKinds().isEmpty()) {
                        // The mapped "missing" text is used when the first kind is MISSING_FIELD,
                        // or is TOO_SHORT on the nickname, and the tag has a map entry. For
                        // example, nickname TOO_SHORT shows the missing-nickname string, while
                        // zipcode MISSING_FIELD has no entry and shows the kind's own message.
                        if (((!(error.getKinds().get(0).equals(WSError.Kind.MISSING_FIELD))) &&
                                        !(field.getTag().toString().equals("nickname") &&
                                                error.getKinds().get(0).equals(WSError.Kind.TOO_SHORT))) ||
                                !mMissingFieldsStrings.containsKey(field.getTag().toString())) {
                            errorMessage = getString(error.getKinds().get(0).getMessage());
                        } else {
                            errorMessage = getString(mMissingFieldsStrings.get(field.getTag().toString()));
                        }
                    }
                }
                field.setError(errorMessage);
            }
        }
    }

    /**
     * Reads every field whether it is visible or not. Gender is sent as position + 1 ("1" or "2"),
     * and the country comes from the adapter item at the spinner's position. The birth date and
     * avatar are added only when set.
     */
    private UserRequest setUserRequestFromFields() {
        UserRequest userRequest = new UserRequest()
                .setEmail(mViewHolder.email.getText().toString())
                .setNickname(mViewHolder.nickname.getText().toString())
                .setPassword(mViewHolder.password.getText().toString())
                .setFirstName(mViewHolder.firstName.getText().toString())
                .setLastName(mViewHolder.lastName.getText().toString())
                .setAddressCountry(mCountriesAdapter.getItem(mViewHolder.country.getSelectedItemPosition()).getCountry())
                .setAddressPostalCode(mViewHolder.zipCode.getText().toString())
                .setAddressLine1(mViewHolder.addressLine1.getText().toString())
                .setAddressLine2(mViewHolder.addressLine2.getText().toString())
                .setGender(String.valueOf(mViewHolder.gender.getSelectedItemPosition() + 1))
                .setSummary(mViewHolder.summary.getText().toString());

        if (mDateOfBirth != null) {
            userRequest.setDateOfBirth(WS_DATE_FORMAT.format(mDateOfBirth));
        }

        if (mPictureUri != null) {
            userRequest.setAvatar(new File(mPictureUri.getPath()));
        }

        return userRequest;
    }

    /**
     * Sends only the views shown by hideUnusedFields, each keyed by its tag. A picked birth date
     * is sent in request format, and otherwise the raw text is sent. Gender uses position + 1, the
     * "address" tag sends the selected adapter item's country, and any other spinner sends its
     * selected item as a String.
     */
    private LoaderManager.LoaderCallbacks<List<SocialNetworkSession.MissingField>> mCompleteRegistrationLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<SocialNetworkSession.MissingField>>() {
        @Override
        public Loader<List<SocialNetworkSession.MissingField>> onCreateLoader(int id, Bundle args) {
            UserRequest userRequest = new UserRequest();
            for (View view : mViewHolder.missingFieldsViews) {
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;

                    String tag = (String) editText.getTag();
                    if ("date_of_birth".equals(tag) && mDateOfBirth != null) {
                        userRequest.setTagValue(tag, WS_DATE_FORMAT.format(mDateOfBirth));
                    } else {
                        userRequest.setTagValue(tag, editText.getText().toString());
                    }
                } else if (view instanceof Spinner) {
                    Spinner spinner = (Spinner) view;

                    String tag = (String) spinner.getTag();
                    if ("gender".equals(tag)) {
                        userRequest.setTagValue(tag, String.valueOf(spinner.getSelectedItemPosition() + 1));
                    } else if ("address".equals(tag)) {
                        userRequest.setTagValue(tag, mCountriesAdapter.getItem(spinner.getSelectedItemPosition()).getCountry());
                    } else {
                        userRequest.setTagValue(tag, (String) spinner.getSelectedItem());
                    }
                }
            }

            return new CompleteRegistrationLoader(getActivity(), mPendingSession, userRequest);
        }

        @Override
        public void onLoadFinished(Loader<List<SocialNetworkSession.MissingField>> loader, List<SocialNetworkSession.MissingField> missingFields) {
            dismissProgress();

            List<WSError> errors = ((AbstractErrorHandlingLoader<?>) loader).getErrors();
            // Errors are only logged here and are not shown on the fields.
            if (errors != null && !errors.isEmpty()) {
                DebugLog.e(errors.toString());
            } else if (missingFields != null && !missingFields.isEmpty()) {
                // The server still needs more fields, so the form is narrowed again and
                // missingFieldsViews rebuilt for the next validate.
                mMissingFields = missingFields;
                hideUnusedFields();
            } else {
                // With nothing missing, registration is complete, and the app moves on to the
                // wizard or the main screen depending on the stored preference.
                if (PreferencesHelper.shouldShowWizard()) {
                    WizardActivity.startActivity(getActivity());
                } else {
                    MainActivity.startActivity(getActivity(), true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<SocialNetworkSession.MissingField>> loader) {
            // Do nothing
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the holder drops the view references; code that runs later, such as listeners
        // and loader callbacks, must check for null or not touch it.
        mViewHolder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen-view hit is sent only for account creation, not for completing or editing a
        // profile.
        if ((mType != null) && (mType.equals(Type.CREATE_USER))) {
            AnalyticsHelper.sendScreenViewHit(getActivity(), getString(R.string.analytics_screen_name_create_account));
        }
    }

    @Override
    public void onPictureRetrieved(Uri uri, ChoosePictureDialogFragment.OnPictureRetrievedListener.Source source) {
        // Deletes the previously picked file before replacing it, so at most one picked file is
        // kept.
        if (mPictureUri != null) {
            FileUtils.deleteFile(new File(mPictureUri.getPath()));
        }

        mPictureUri = uri;
        mViewHolder.avatar.loadImage(mPictureUri);
    }

    @Override
    public void onConfirmUpdatePassword(boolean choice) {
    }
}
