/*
 * Shows the language screen and, when the validate view is tapped, opens MainActivity with
 * isNewTask true, whose NEW_TASK and CLEAR_TASK flags drop this activity from the task.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardanor.twistsecret.R;

/**
 * Activity where user can choose language and validate
 */
public class ChooseLanguageActivity extends BaseActivity {

    /**
     * Uses a plain explicit intent with no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ChooseLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_language_activity);

        //setup validate button
        View validate = findViewById(R.id.validate);
        // The listener field is already set here because field initializers run when the activity
        // is constructed, before onCreate.
        validate.setOnClickListener(mOnValidateClickListener);
    }

    private View.OnClickListener mOnValidateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //navigate to MainActivity
            MainActivity.startActivity(ChooseLanguageActivity.this, true);
        }
    };
}
