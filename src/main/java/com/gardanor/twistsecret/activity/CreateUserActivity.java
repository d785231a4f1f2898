/*
 * Hosts the create-user fragment and rebuilds its arguments from launch extras: an optional list
 * of missing fields, an optional pending session and an edit flag. The static starters fill those
 * extras, and onCreate reads them back once and hands them to CreateUserFragment.newInstance.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.CreateUserFragment;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.SocialNetworkSession;

import java.io.Serializable;
import java.util.List;

/**
 * Activity handling create account screen
 */
public class CreateUserActivity extends BaseActivity {

    private static final String EXTRA_MISSING_FIELDS = "EXTRA_MISSING_FIELDS";
    private static final String EXTRA_PENDING_SESSION = "EXTRA_PENDING_SESSION";
    private static final String IS_EDIT = "IS_EDIT";

    /**
     * The list is stored as a Serializable, so the runtime list must be serializable; the session
     * is read back with getSerializableExtra, so it travels the same way.
     */
    public static void startActivity(Context context, List<SocialNetworkSession.MissingField> fieldList, Session pendingSession, boolean isEdit) {
        Intent intent = new Intent(context, CreateUserActivity.class);
        intent.putExtra(EXTRA_MISSING_FIELDS, (Serializable)fieldList);
        intent.putExtra(EXTRA_PENDING_SESSION, pendingSession);
        intent.putExtra(IS_EDIT, isEdit);
        context.startActivity(intent);
    }

    public static void startActivity(Context context) {
        startActivity(context, null, null, false);
    }

    /**
     * isEdit is unboxed when passed on, so a null Boolean throws NullPointerException.
     */
    public static void startActivity(Context context, Boolean isEdit) {
        startActivity(context, null, null, isEdit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);

        CreateUserFragment f;

        // On recreation nothing is added, since the fragment manager restores the fragment already
        // in the container.
        if (savedInstanceState == null) {

            List<SocialNetworkSession.MissingField> fieldList = (List<SocialNetworkSession.MissingField>) getIntent().getSerializableExtra(EXTRA_MISSING_FIELDS);
            Session pendingSession = (Session) getIntent().getSerializableExtra(EXTRA_PENDING_SESSION);
            boolean isEdit = getIntent().getBooleanExtra(IS_EDIT, false);

            f = CreateUserFragment.newInstance(fieldList, pendingSession, isEdit);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        }
    }
}
