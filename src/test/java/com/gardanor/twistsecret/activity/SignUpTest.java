/*
 * Walks through account creation: an avatar picked from the gallery and cropped, the form's
 * validation errors in order, the tablet's sign-in and sign-up switcher, and the wizard after a
 * first sign-in. setUp accepts the terms only, so a launch starts at sign-in and the wizard is
 * still due. galleryPicture writes a real JPEG into the cache so the crop screen has an image to
 * open.
 */
package com.gardanor.twistsecret.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.LoginLoader;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        PreferencesHelper.setTermsOfUseAccepted();
    }

    /** A picture in the device's gallery. */
    static Uri galleryPicture() throws Exception {
        File file = File.createTempFile("gallery", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * All six fields are retyped on each call; the nickname also builds the email, and only the
     * confirmation varies between calls.
     */
    private static void fill(App app, String nickname, String confirmation) {
        app.type(R.id.first_name, "New").type(R.id.last_name, "Member").type(R.id.nickname, nickname)
                .type(R.id.email, nickname + "@example.com").type(R.id.password, "secret1").type(R.id.password_confirmation, confirmation);
    }

    @Test
    public void signingUpWithAPhotoFromTheGallery() throws Exception {
        App app = App.launch();
        app.click(R.id.login_create_account);
        app.click(R.id.avatar).click(R.id.gallery);
        // The picker's result carries the gallery picture as the Intent's data; the crop screen's
        // done button must then return to CreateUserActivity.
        app.answer(Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        app.click(com.soundcloud.android.crop.R.id.btn_done);
        assertTrue(app.activity() instanceof CreateUserActivity);

        // With mismatched passwords the mismatch error is reported first; once they match, the
        // two-letter nickname ab is refused.
        fill(app, "ab", "other1");
        app.click(R.id.validate);
        assertEquals(app.activity().getString(R.string.error_passwords_dont_match),
                String.valueOf(((EditText) app.view(R.id.password_confirmation)).getError()));

        fill(app, "ab", "secret1");
        app.click(R.id.validate);
        assertEquals(app.activity().getString(R.string.registration_error_missing_nickname),
                String.valueOf(((EditText) app.view(R.id.nickname)).getError()));

        // A unique nickname keeps the account from clashing with any created earlier.
        String nickname = StandIn.uniqueName();
        fill(app, nickname, "secret1");
        app.click(R.id.validate);
        assertEquals(app.activity().getString(R.string.register_create_success), ((TextView) app.view(R.id.message)).getText().toString());
        app.click(R.id.yes);
        assertTrue(app.activity() instanceof LoginActivity);

        LoginLoader login = new LoginLoader(app.activity(), new SessionRequest().setEmail(nickname + "@example.com").setPassword("secret1"));
        login.loadInBackground();
        assertFalse(login.hasErrors());
        // An avatar URL other than the default one shows the cropped photo was stored with the
        // account.
        assertFalse(UserManager.getInstance().getUser().getAvatar().getUrl().endsWith("default-avatar.png"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletTheSignUpPanelReturnsToSignIn() throws Exception {
        App app = App.launch();
        app.click(R.id.login_create_account);
        // On the tablet, child 1 of the switcher is the sign-up panel and child 0 the sign-in
        // panel.
        assertEquals(1, ((android.widget.ViewAnimator) app.view(R.id.switcher)).getDisplayedChild());
        fill(app, StandIn.uniqueName(), "secret1");
        app.click(R.id.validate);
        app.click(R.id.yes);
        assertEquals(0, ((android.widget.ViewAnimator) app.view(R.id.switcher)).getDisplayedChild());
    }

    @Test
    public void theWizardLeadsToTheLanguagesThenToTheMainScreen() throws Exception {
        StandIn.signUpAndIn(RuntimeEnvironment.getApplication());
        App app = App.launch();
        WizardActivity.startActivity(app.activity());
        app.settle(1);
        // The test expects five pages; after the last next click the wizard flag is cleared and
        // the language screen opens.
        for (int page = 0; page < 5; page++) {
            app.click(R.id.next);
        }
        assertFalse(PreferencesHelper.shouldShowWizard());
        assertTrue(app.activity() instanceof ChooseLanguageActivity);
        app.click(R.id.validate);
        assertTrue(app.activity() instanceof MainActivity);
    }
}
