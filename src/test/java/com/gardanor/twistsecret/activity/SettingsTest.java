/*
 * Exercises the settings, profile, logout and push notification flows, checking results both on
 * screen and by reading the account back through UserLoader or LoginLoader. The tall portrait
 * screen set by @Config applies to every test here. Each test signs a member up through StandIn
 * before launching. The tests reuse MenuTest.pick to reach a section, and MenuTest.photoTutorial
 * and CreateTest.latest for content. The default Locale and AppManager are process-wide, so the
 * language test sets them back to English in a finally block.
 */
package com.gardanor.twistsecret.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.loader.LoginLoader;
import com.gardanor.twistsecret.loader.UserLoader;
import com.gardanor.twistsecret.manager.AppManager;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.model.Language;
import com.gardanor.twistsecret.model.MenuSection;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        PreferencesHelper.setTermsOfUseAccepted();
        PreferencesHelper.setWizardShown();
    }

    private static String text(App app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void pushIsTurnedOffAndOnAndTheTermsAreShown() throws Exception {
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        // Settings left for another section, then opened again.
        MenuTest.pick(app, MenuSection.INFOS);
        MenuTest.pick(app, MenuSection.PROFILE);
        MenuTest.pick(app, MenuSection.INFOS);
        // The server value is read back after each click. The first click is expected to turn push
        // off, so push must start enabled, and the second click must turn it on again.
        app.click(R.id.push_state);
        assertFalse(new UserLoader(mContext).loadInBackground().isPushEnabled());
        app.click(R.id.push_state);
        assertTrue(new UserLoader(mContext).loadInBackground().isPushEnabled());
        app.click(R.id.terms_of_user_container);
        assertEquals("file:///android_res/raw/eula.html", shadowOf((WebView) app.view(R.id.cgu_text)).getLastLoadedUrl());
        // Recreating the activity, as a rotation would, must keep the terms page open; its back
        // icon being shown is what the test checks.
        app.recreate(app.activity());
        assertTrue(app.view(R.id.back_icon).isShown());
    }

    @Test
    public void theChosenLanguagesBringTheirPosts() throws Exception {
        String german = StandIn.uniqueName();
        StandIn.signUpAndIn(mContext);
        // The post is created while German is the default locale and AppManager has been
        // initialised again under it. The finally block resets both even if creation throws, so
        // later code does not run in German.
        Locale.setDefault(Locale.GERMAN);
        AppManager.getInstance().init(mContext);
        try {
            new CreatePostLoader(mContext, Post.Type.COMMON_POST, new CreatePostRequest().setBody(german), null).loadInBackground();
        } finally {
            Locale.setDefault(Locale.ENGLISH);
            AppManager.getInstance().init(mContext);
        }
        // A second signUpAndIn switches to a new member, whose feed must not yet hold the German
        // post.
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        assertFalse(CreateTest.latest(app).contains(german));
        MenuTest.pick(app, MenuSection.INFOS);
        app.click(R.id.language_container);
        ListView languages = (ListView) app.view(R.id.languages);
        // Same header offset as MenuTest.pick: the row position is the header count plus the
        // Language ordinal.
        int position = languages.getHeaderViewsCount() + Language.GERMAN.ordinal();
        languages.performItemClick(languages.getChildAt(position), position, position);
        MenuTest.pick(app, MenuSection.PROFILE);
        assertTrue(CreateTest.latest(app).contains(german));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOne() throws Exception {
        User me = StandIn.signUpAndIn(mContext);
        App app = App.launch();
        // Each click returns the App, so the calls chain: close the main menu, open edit, then the
        // password form.
        app.click(R.id.top_main_menu_close).click(R.id.top_main_menu_edit_or_follow).click(R.id.update_password_button);
        app.click(R.id.yes);
        assertNotNull(((EditText) app.view(R.id.old_password)).getError());
        // A wrong old password combined with mismatched new passwords yields the mismatch error,
        // so the match check comes before the old password is checked.
        app.type(R.id.old_password, "wrong1").type(R.id.new_password, "newer1").type(R.id.new_password_confirm, "other1");
        app.click(R.id.yes);
        assertEquals(app.activity().getString(R.string.error_passwords_dont_match), String.valueOf(((EditText) app.view(R.id.new_password)).getError()));
        app.type(R.id.new_password_confirm, "newer1");
        app.click(R.id.yes);
        assertEquals(app.activity().getString(R.string.password_edit_error_incorrect_password), String.valueOf(((EditText) app.view(R.id.old_password)).getError()));
        app.type(R.id.old_password, "secret1");
        app.click(R.id.yes);
        assertEquals(app.activity().getString(R.string.profile_password_updated), text(app, R.id.message));

        LoginLoader login = new LoginLoader(mContext, new SessionRequest().setEmail(me.getNickname() + "@example.com").setPassword("newer1"));
        login.loadInBackground();
        assertFalse(login.hasErrors());
    }

    @Test
    public void loggingOutEndsTheSession() throws Exception {
        StandIn.signUpAndIn(mContext);
        // The session is kept from before logout so it can be tried again afterwards.
        Session session = SessionManager.getInstance().getSession();
        App app = App.launch();
        app.click(R.id.logout).click(R.id.yes);
        assertTrue(app.activity() instanceof LoginActivity);
        assertFalse(SessionManager.getInstance().isValid());
        // Restoring the old session and loading the user must fail, showing the logout ended the
        // session on the server and did not only clear SessionManager.
        SessionManager.getInstance().setSession(session);
        UserLoader user = new UserLoader(mContext);
        user.loadInBackground();
        assertTrue(user.hasErrors());
    }

    @Test
    public void aPushOpensItsPostOrTheBadges() throws Exception {
        StandIn.signUpAndIn(mContext);
        String title = StandIn.uniqueName();
        Post post = MenuTest.photoTutorial(mContext, title);
        App app = App.launch();
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // A broadcast with the push receive action and message, type and id extras must post a
        // notification; type post carries the id of the tutorial created above.
        mContext.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "A new tutorial").putExtra("type", "post").putExtra("id", post.getId()));
        app.settle(2);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("A new tutorial", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        app.settle(3);
        assertTrue(app.activity() instanceof TutoDetailsActivity);
        assertEquals(title, text(app, R.id.preview_title));
        app.back();

        mContext.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "A new badge").putExtra("type", "badge").putExtra("id", "badge-photo-tutorial"));
        app.settle(2);
        // The first notification stays listed after its intent is sent, so the badge notification
        // is second and the count is 2.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        shadowOf(notifications).getAllNotifications().get(1).contentIntent.send();
        app.settle(3);
        // A badge push opens MainActivity with the badges list shown, not a detail screen.
        assertTrue(app.activity() instanceof MainActivity);
        assertTrue(app.view(R.id.badges_list).isShown());
    }
}
