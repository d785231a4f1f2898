/*
 * Covers the signed-out entry path: the terms screen, email sign-in, password recovery, and the
 * splash going straight to the main screen. setUp signs a member up through StandIn so a known
 * account exists, then clears SessionManager so each launch starts signed out. Error dialogs are
 * read back through Robolectric's latest AlertDialog and dismissed with android.R.id.button1
 * before the retry.
 */
package com.gardanor.twistsecret.activity;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private User mMember;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        mMember = StandIn.signUpAndIn(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().clear();
    }

    /**
     * A dialog message can be null; String.valueOf turns it into the text "null", so the assertion
     * reports a mismatch instead of throwing.
     */
    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void acceptingTheTermsLeadsToSignIn() throws Exception {
        App app = App.launch();
        // Only this test leaves the terms unaccepted, so the launch opens CguActivity first.
        assertTrue(app.activity() instanceof CguActivity);
        WebView terms = (WebView) app.view(R.id.cgu_text);
        assertEquals("file:///android_res/raw/eula.html", shadowOf(terms).getLastLoadedUrl());
        app.click(R.id.cgu_accept);
        assertTrue(app.activity() instanceof LoginActivity);
        assertTrue(PreferencesHelper.areTermsOfUseAccepted());
    }

    @Test
    public void signingInOpensTheWizardAfterAWrongPasswordIsRefused() throws Exception {
        PreferencesHelper.setTermsOfUseAccepted();
        App app = App.launch();
        app.click(R.id.gardanor_login_button);
        app.type(R.id.email, mMember.getNickname() + "@example.com").type(R.id.password, "wrong00");
        app.click(R.id.gardanor_connect_button);
        // The refused sign-in shows its error in a dialog, which must be dismissed before the
        // password can be retyped.
        assertEquals(app.activity().getString(R.string.login_error_incorrect_email_or_password), message());
        app.click(android.R.id.button1);
        app.type(R.id.password, "secret1").click(R.id.gardanor_connect_button);
        // The wizard is not marked as shown here, so a successful sign-in leads to WizardActivity.
        assertTrue(app.activity() instanceof WizardActivity);
        assertEquals(mMember, com.gardanor.twistsecret.manager.UserManager.getInstance().getUser());
    }

    @Test
    public void aSignedInMemberGoesFromTheSplashToTheMainScreen() throws Exception {
        // setUp cleared the session, so the member signs in again; with a valid session and
        // accepted terms the launch must skip sign-in entirely.
        StandIn.signUpAndIn(RuntimeEnvironment.getApplication());
        PreferencesHelper.setTermsOfUseAccepted();
        App app = App.launch();
        assertTrue(app.activity() instanceof MainActivity);
    }

    @Test
    public void aNewPasswordIsAskedForAKnownEmailOnly() throws Exception {
        PreferencesHelper.setTermsOfUseAccepted();
        App app = App.launch();
        app.click(R.id.gardanor_login_button).click(R.id.gardanor_connect_forgot_pass);
        // Submitting with no address must flag the field itself; an unknown address gets a dialog
        // instead.
        app.click(R.id.yes);
        assertNotNull(((EditText) app.view(R.id.forgot_password_mail)).getError());
        app.type(R.id.forgot_password_mail, "nobody@example.com").click(R.id.yes);
        assertEquals(app.activity().getString(R.string.login_recovery_password_error_no_user), message());
        app.click(android.R.id.button1);
        app.type(R.id.forgot_password_mail, mMember.getNickname() + "@example.com").click(R.id.yes);
        assertEquals(app.activity().getString(R.string.login_password_forgot_explain),
                ((TextView) app.view(R.id.message)).getText().toString());
    }
}
