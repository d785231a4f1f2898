/*
 * Login screen that, on tablets, switches between a login panel and a create-user panel inside one
 * animated container, and on phones opens CreateUserActivity instead. Local broadcasts registered
 * from onStart to onStop drive the switch: a create-account broadcast opens the create-user view,
 * a cancel broadcast returns to login. A switch fades out the current panel, animates the
 * container bounds to the next panel's dimension resources, fixes its layout size, then shows and
 * fades in the next ViewAnimator child. launchNewsFeed moves on to the wizard or to MainActivity.
 */
package com.gardanor.twistsecret.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.fragment.LoginFragment;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.service.GcmIntentService;

/**
 * Activity handling the login screen
 */
public class LoginActivity extends BaseActivity {

    /**
     * Duration in milliseconds of the bounds animation that resizes the fragment container.
     */
    private static final long MAIN_ANIMATION_DURATION = 400;

    /**
     * Duration in milliseconds of each fade, both the fade-out before resizing and the fade-in
     * after it.
     */
    private static final long ALPHA_ANIMATION_DURATION = 200;

    private static final String EXTRA_FROM_FATAL_ERROR = "EXTRA_FROM_FATAL_ERROR";

    /**
     * Child indices in the switcher ViewAnimator; they are passed to setDisplayedChild and
     * compared with getDisplayedChild, so they must match the children's order in the layout.
     */
    private static final int VIEW_LOGIN = 0;

    private static final int VIEW_CREATE_USER = 1;

    /**
     * Filled in onCreate and cleared in onDestroy; the animation listener and back handling read
     * it.
     */
    private ViewHolder mViewHolder;

    private static class ViewHolder {

        ViewAnimator switcher;

        View generalContainer;

        View fragmentContainer;

        View loginFragmentContainer;

        View createUserFragmentContainer;
    }

    /**
     * Tablets stay on this screen and animate to the create-user panel; phones open a separate
     * CreateUserActivity.
     */
    private BroadcastReceiver mNavigateToCreateAccountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppManager.getInstance().isTablet()) {
                openCreateUserFragment();
            } else {
                Intent i = new Intent(LoginActivity.this, CreateUserActivity.class);
                startActivity(i);
            }
        }
    };

    private BroadcastReceiver mCancelCreateAccountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            openLoginFragment();
        }
    };

    /**
     * The extra key is the same literal that launchNewsFeed reads back, so push data received
     * before login can be forwarded to MainActivity.
     */
    public static Intent createIntent(Context context, @Nullable GcmIntentService.CustomData customData) {
        Intent intent = new Intent(context, LoginActivity.class);

        if (customData != null) {
            intent.putExtra("EXTRA_PUSH_CUSTOM_DATA", customData);
        }

        return intent;
    }

    /**
     * With isNewTask, NEW_TASK plus CLEAR_TASK removes the task's other activities so this screen
     * becomes its only one; fromFatalError makes onCreate show the disconnected error.
     */
    public static void startActivity(Context context, boolean isNewTask, boolean fromFatalError) {
        Intent intent = new Intent(context, LoginActivity.class);

        intent.putExtra(EXTRA_FROM_FATAL_ERROR, fromFatalError);

        if (isNewTask)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * When the wizard should be shown, push data is not passed on; otherwise MainActivity becomes
     * the root of a cleared task, carrying any push data from this activity's launch intent (a
     * null value is skipped by createIntent).
     */
    public void launchNewsFeed() {
        //navigate to MainActivity
        if (PreferencesHelper.shouldShowWizard()){
            WizardActivity.startActivity(this);
        } else {
            GcmIntentService.CustomData customData = getIntent().getParcelableExtra("EXTRA_PUSH_CUSTOM_DATA");
            Intent mainActivity = MainActivity.createIntent(this, customData);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivity);
        }
    }

    public static void startActivity(Context context) {
        LoginActivity.startActivity(context, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) findViewById(R.id.switcher);
        mViewHolder.generalContainer = findViewById(R.id.general_container);
        mViewHolder.fragmentContainer = findViewById(R.id.fragment_container);
        mViewHolder.loginFragmentContainer = findViewById(R.id.login_fragment_container);
        mViewHolder.createUserFragmentContainer = findViewById(R.id.create_user_fragment_container);

        boolean isFromFatalError = getIntent().getBooleanExtra(EXTRA_FROM_FATAL_ERROR, false);

        // Shows the disconnected error. Login redirects from ErrorHelper are allowed again only
        // 1000 ms later, even if the activity stops first: its own handler is not cleared by
        // BaseActivity.onStop.
        if (isFromFatalError) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ErrorHelper.sCanRedirectToLoginActivity = true;
                }
            }, 1000);

            ErrorHelper.showError(getSupportFragmentManager(), R.string.error_disconnected);
        }
    }

    /**
     * Finishes a panel switch once the whole animator set has ended, using the target size and
     * child index captured when the set was built.
     */
    private class CustomAnimatorListener implements Animator.AnimatorListener {

        private int mFinalWidth;

        private int mFinalHeight;

        private int mViewToDisplay;

        public CustomAnimatorListener(int finalWidth, int finalHeight, int viewToDisplay) {
            mFinalWidth = finalWidth;
            mFinalHeight = finalHeight;
            mViewToDisplay = viewToDisplay;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            //readjust width/height for fragment container
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewHolder.fragmentContainer.getLayoutParams();
            // The animated edge values are replaced by the next layout pass, so the final width
            // and height are written into the layout params to keep the new size.
            params.width = mFinalWidth;
            params.height = mFinalHeight;
            mViewHolder.fragmentContainer.setLayoutParams(params);

            //display child
            mViewHolder.switcher.setDisplayedChild(mViewToDisplay);

            //starts fade animator
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mViewToDisplay == VIEW_CREATE_USER ? mViewHolder.createUserFragmentContainer : mViewHolder.loginFragmentContainer, View.ALPHA, 0f, 1f);
            // Fades in the panel now displayed, the opposite of the one faded out in
            // startAnimation.
            alpha.setDuration(ALPHA_ANIMATION_DURATION);
            alpha.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private void openLoginFragment() {
        startAnimation(VIEW_LOGIN);
    }

    private void openCreateUserFragment() {
        startAnimation(VIEW_CREATE_USER);
    }

    /**
     * The target box is centred in the general container: with a 1200 px wide container and a 600
     * px dimension the margin is 300, so left goes to 300 and right to 900. Integer division
     * rounds the margin down, so 1201 minus 600 gives margin 300 and a 601 px box.
     */
    private void startAnimation(int viewToDisplay) {
        AnimatorSet animatorSet = new AnimatorSet();

        int totalWidth = mViewHolder.generalContainer.getWidth();
        int totalHeight = mViewHolder.generalContainer.getHeight();
        int desiredWidth = getResources().getDimensionPixelSize(viewToDisplay == VIEW_LOGIN ? R.dimen.login_screen_width : R.dimen.create_user_screen_width);
        int desiredHeight = getResources().getDimensionPixelSize(viewToDisplay == VIEW_LOGIN ? R.dimen.login_screen_height : R.dimen.create_user_screen_height);

        int horizontalMargin = (totalWidth - desiredWidth) / 2;
        int left = horizontalMargin;
        int right = totalWidth - horizontalMargin;
        int verticalMargin = (totalHeight - desiredHeight) / 2;
        int top = verticalMargin;
        int bottom = totalHeight - verticalMargin;

        // The property names map to View.setLeft, setRight, setTop and setBottom, which move the
        // edges directly without a layout pass.
        ObjectAnimator anim1 = ObjectAnimator.ofInt(mViewHolder.fragmentContainer, "left", mViewHolder.fragmentContainer.getLeft(), left);
        ObjectAnimator anim2 = ObjectAnimator.ofInt(mViewHolder.fragmentContainer, "right", mViewHolder.fragmentContainer.getRight(), right);
        ObjectAnimator anim3 = ObjectAnimator.ofInt(mViewHolder.fragmentContainer, "top", mViewHolder.fragmentContainer.getTop(), top);
        ObjectAnimator anim4 = ObjectAnimator.ofInt(mViewHolder.fragmentContainer, "bottom", mViewHolder.fragmentContainer.getBottom(), bottom);

        //hide view by animating alpha to 0
        ObjectAnimator alpha = ObjectAnimator.ofFloat(viewToDisplay == VIEW_LOGIN ? mViewHolder.createUserFragmentContainer : mViewHolder.loginFragmentContainer, View.ALPHA, 1f, 0f);

        anim1.setDuration(MAIN_ANIMATION_DURATION);
        anim2.setDuration(MAIN_ANIMATION_DURATION);
        anim3.setDuration(MAIN_ANIMATION_DURATION);
        anim4.setDuration(MAIN_ANIMATION_DURATION);
        alpha.setDuration(ALPHA_ANIMATION_DURATION);

        // The 200 ms fade-out plays first, then the four edge animators run together for 400 ms,
        // so onAnimationEnd fires about 600 ms after start and begins the 200 ms fade-in.
        animatorSet.play(anim1).with(anim2).with(anim3).with(anim4).after(alpha);

        animatorSet.addListener(new CustomAnimatorListener(desiredWidth, desiredHeight, viewToDisplay));

        animatorSet.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so broadcasts sent while the activity
        // is stopped are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNavigateToCreateAccountReceiver, new IntentFilter(BroadcastHelper.BROADCAST_CREATE_ACCOUNT));
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelCreateAccountReceiver, new IntentFilter(BroadcastHelper.BROADCAST_CANCEL_CREATE_ACCOUNT));
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNavigateToCreateAccountReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelCreateAccountReceiver);
    }

    @Override
    public void onBackPressed() {
        //we can go back only in the case of tablet mode
        if (AppManager.getInstance().isTablet()) {
            // On tablets, back from the create-user panel animates back to login instead of
            // leaving; from the login panel it does the default.
            if (mViewHolder.switcher.getDisplayedChild() == VIEW_CREATE_USER)
                openLoginFragment();
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //forward to LoginFragment
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        // Forwarded by hand so LoginFragment sees results delivered to this activity; skipped when
        // no fragment with id login_fragment exists.
        if (loginFragment != null)
            loginFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mViewHolder = null;
    }
}
