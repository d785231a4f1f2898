package com.gardanor.twistsecret;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.gardanor.twistsecret.fragment.UserHeaderFragment;
import com.gardanor.twistsecret.helper.ErrorHelper;
import com.gardanor.twistsecret.loader.CreateUserLoader;
import com.gardanor.twistsecret.loader.LoginLoader;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;
import com.gardanor.twistsecret.retrofit.model.UserRequest;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in server on the app's ws_endpoint port, started once for the test run,
 * and a wait for what the app does on its own threads.
 */
public class StandIn {

    /**
     * Starts the server once; each test then starts signed out, and with no receiver or header
     * state left by the screens of an earlier test (statics live as long as the test run).
     */
    public static StandInServer start() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionManager.getInstance().clear();
        ErrorHelper.sCanRedirectToLoginActivity = true;
        UserHeaderFragment.mIsTopMenuOpen = false;
        return StandInServer.running();
    }

    public static String uniqueName() {
        return "m" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs a new member up (nickname@example.com, password secret1) and in; returns the user. */
    public static User signUpAndIn(Context context) {
        String nickname = uniqueName();
        String email = nickname + "@example.com";
        UserRequest request = new UserRequest().setEmail(email).setNickname(nickname).setPassword("secret1")
                .setFirstName("First").setLastName("Last").setAddressCountry("FR");
        if (new CreateUserLoader(context, request).loadInBackground() == null) {
            throw new AssertionError("Sign-up failed");
        }
        LoginLoader login = new LoginLoader(context, new SessionRequest().setEmail(email).setPassword("secret1"));
        login.loadInBackground();
        if (login.hasErrors()) {
            throw new AssertionError("Sign-in failed: " + login.getErrors());
        }
        return UserManager.getInstance().getUser();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
