/*
 * Robolectric tests for screens opened by starting their activity class directly from the launched
 * app: the web services tester and the search activity. The tester tests check results through the
 * log entries Robolectric keeps for the tag "SOLLEVIA", not through the screen. Gallery picks,
 * camera captures and crops are answered through the App helper. A server is started through
 * StandIn, and the user is signed up before each launch.
 */
package com.gardanor.twistsecret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.gardanor.twistsecret.Device;
import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.fragment.SearchFragment;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import start.App;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HiddenScreensTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        PreferencesHelper.setTermsOfUseAccepted();
        PreferencesHelper.setWizardShown();
    }

    /**
     * Starts the given activity on top of the one App.launch opened, then settles before
     * returning.
     */
    private static App open(Class<? extends Activity> screen) throws Exception {
        App app = App.launch();
        app.activity().startActivity(new Intent(app.activity(), screen));
        app.settle(2);
        return app;
    }

    /** Whether the app logged a message with this start. */
    private static boolean logged(String start) {
        // Matches on the start of each message only. Returns false when the tag has no log
        // entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SOLLEVIA")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theTesterCallsTheServerAndLogsWhatItGets() throws Exception {
        User me = StandIn.signUpAndIn(mContext);
        App app = open(WebServicesTesterActivity.class);
        app.click(R.id.get_user);
        // The logged user must be the one just signed up, so its id has to appear somewhere in the
        // tag's log.
        assertTrue(logged("User : ") && ShadowLog.getLogsForTag("SOLLEVIA").toString().contains(me.getId()));
        app.click(R.id.get_post);
        // No post with the requested id exists, so the call logs a NOT_FOUND error.
        assertTrue(logged("[Error{code=NOT_FOUND"));
        app.click(R.id.choose_picture).click(R.id.gallery);
        app.answer(Activity.RESULT_OK, new Intent().setData(SignUpTest.galleryPicture()));
        // The crop screen's done button belongs to the crop library, so its id comes from that
        // library's R class.
        app.click(com.soundcloud.android.crop.R.id.btn_done);
        assertTrue(logged("Post Created : "));
    }

    @Test
    public void theTestersVideoMakesAVideoTutorialAndItsPhotoOutlivesARecreation() throws Exception {
        StandIn.signUpAndIn(mContext);
        Device.installCamera(mContext);
        App app = open(WebServicesTesterActivity.class);
        app.click(R.id.choose_video).click(R.id.camera);
        // Writes a 1 << 20 byte, that is 1,048,576 byte, recording with a 320 by 240 frame for the
        // camera request the app just sent.
        Device.recordVideo(app.externalRequest(), 1 << 20, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        app.answer(Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("SOLLEVIA").toString().contains("type=VIDEOS_TUTORIAL"));

        app.click(R.id.create_post);
        // The photo request names its output file in EXTRA_OUTPUT, and the gallery picture is
        // copied over that file. REPLACE_EXISTING lets the copy succeed if the file is already
        // there.
        Uri photo = app.externalRequest().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get(SignUpTest.galleryPicture().getPath()), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
        // The activity is recreated before the result is answered, so the new instance must still
        // know where the photo was written.
        app.recreate(app.activity());
        app.answer(Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("SOLLEVIA").toString().contains("type=PHOTOS_TUTORIAL"));
    }

    @Test
    public void searchActivityShowsTheSearchWithTheDrawer() throws Exception {
        StandIn.signUpAndIn(mContext);
        App app = open(SearchActivity.class);
        // The search activity holds a SearchFragment in its content container, with the drawer
        // opened from its icon.
        assertTrue(((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof SearchFragment);
        app.click(R.id.drawer_icon);
        assertTrue(((DrawerLayout) app.view(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }
}
