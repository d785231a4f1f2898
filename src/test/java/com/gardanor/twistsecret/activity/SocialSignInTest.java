/*
 * completeProfile is shared by both tests. It expects CreateUserActivity with the password field
 * hidden, fills the names and nickname, and types an email only when that field is visible. It
 * then requires the wizard, a valid session and the typed nickname on the current user. The two
 * tests differ only in whether the email is asked for: facebook() expects the field, while
 * googlePlusSignsInWithTheDevicesAccount() expects it hidden and the address taken from an account
 * on the device.
 */
package com.gardanor.twistsecret.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new social account lacks some profile fields: they are asked for, then the account is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        PreferencesHelper.setTermsOfUseAccepted();
    }

    private static void completeProfile(App app, String nickname) {
        assertTrue(app.activity() instanceof CreateUserActivity);
        assertEquals(View.GONE, app.view(R.id.password).getVisibility());
        app.type(R.id.first_name, "Social").type(R.id.last_name, "Member").type(R.id.nickname, nickname);
        // Typing the email only when the field is visible lets the same helper serve both sign-in
        // buttons.
        if (app.view(R.id.email).getVisibility() == View.VISIBLE) {
            app.type(R.id.email, nickname + "@example.com");
        }
        app.click(R.id.validate);
        assertTrue(app.activity() instanceof WizardActivity);
        assertTrue(SessionManager.getInstance().isValid());
        assertEquals(nickname, UserManager.getInstance().getUser().getNickname());
    }

    @Test
    public void facebook() throws Exception {
        App app = App.launch();
        app.click(R.id.facebook_login_button);
        assertEquals(View.VISIBLE, app.view(R.id.email).getVisibility());
        completeProfile(app, StandIn.uniqueName());
    }

    @Test
    public void googlePlusSignsInWithTheDevicesAccount() throws Exception {
        String email = StandIn.uniqueName() + "@gmail.com";
        // Registers a device account of type com.google in Robolectric's AccountManager; the
        // session must later carry this same address as the user email.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        App app = App.launch();
        app.click(R.id.google_plus_login_button);
        assertEquals(View.GONE, app.view(R.id.email).getVisibility());
        completeProfile(app, StandIn.uniqueName());
        assertEquals(email, SessionManager.getInstance().getSession().getUserEmail());
    }
}
