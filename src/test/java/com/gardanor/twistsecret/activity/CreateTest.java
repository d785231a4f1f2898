/*
 * Robolectric tests of the post and tutorial editors, driven through the App helper against the
 * server returned by StandIn.start. Before each test that call clears shared state, and the test
 * accepts the terms, marks the wizard shown, empties the draft and signs a new member up and in;
 * afterwards the static upload flag is reset. Helpers add a gallery picture or open the camera
 * from the steps list, fill a photo tutorial up to its preview, and read the latest feed's texts.
 * The tests cover tag suggestions and place, preview and publish, cancelling and retrying from the
 * upload notification, editor recreation while a picture or video is pending, and draft keeping.
 */
package com.gardanor.twistsecret.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.Device;
import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.manager.DraftManager;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.service.UploadPostService;
import com.gardanor.twistsecret.widget.LimitedCharactersCountEditText;
import com.gardanor.twistsecret.widget.TagSuggestionsEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CreateTest {

    private Context mContext;
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Runs before sign-up, because it clears the session that signUpAndIn then fills.
        mServer = StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        PreferencesHelper.setTermsOfUseAccepted();
        PreferencesHelper.setWizardShown();
        // Clears any draft an earlier test left, since several tests check whether a draft is kept
        // or removed.
        DraftManager.getInstance().clear();
        StandIn.signUpAndIn(mContext);
    }

    @After
    public void tearDown() {
        // A static flag, reset so one test's upload state does not carry into the next.
        UploadPostService.isBeingUploaded = false;
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification is read; null when none is posted, which the cancel test
        // asserts.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Picks a gallery picture from the steps' last cell; the crop screen is then on top. */
    private static void pickPictureStep(App app) throws Exception {
        RecyclerView steps = (RecyclerView) app.view(R.id.steps);
        // settle(1) gives the chooser time to open before its gallery button is clicked.
        steps.getChildAt(steps.getChildCount() - 1).performClick();
        app.settle(1);
        app.click(R.id.gallery);
        app.answer(Activity.RESULT_OK, new Intent().setData(SignUpTest.galleryPicture()));
    }

    private static void addPictureStep(App app) throws Exception {
        pickPictureStep(app);
        // Confirming the crop turns the picture into a step.
        app.click(com.soundcloud.android.crop.R.id.btn_done);
    }

    /** Opens the camera from the steps' last cell; returns the camera's request. */
    private static Intent recordStep(App app) {
        RecyclerView steps = (RecyclerView) app.view(R.id.steps);
        steps.getChildAt(steps.getChildCount() - 1).performClick();
        app.settle(1);
        app.click(R.id.camera);
        // recordVideo writes the recording to this request's output path.
        return app.externalRequest();
    }

    /** The photo tutorial's editor filled with a title and two steps, then its preview. */
    private static App photoTutorialPreview(String title) throws Exception {
        App app = App.launch();
        app.click(R.id.create_tutorial_photo);
        app.type(R.id.tuto_title, title);
        ((LimitedCharactersCountEditText) app.view(R.id.tuto_body)).setText(title);
        addPictureStep(app);
        app.type(R.id.step_description, "Part the hair");
        addPictureStep(app);
        app.type(R.id.step_description, "Cross the strands");
        // Next leaves the editor for the preview.
        app.click(R.id.tuto_bar_next);
        return app;
    }

    /** The texts of the latest posts' rows. */
    static List<String> latest(App app) {
        // Only children laid out on screen are read, so this lists the rows currently shown.
        app.click(R.id.feed_type_latest);
        RecyclerView list = (RecyclerView) app.view(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.description)).getText().toString());
        }
        return texts;
    }

    @Test
    @Config(shadows = Device.Geocoding.class)
    public void aPostIsCreatedWithASuggestedTagAPictureAndItsPlace() throws Exception {
        // A unique tag, so posts from other tests cannot be suggested first.
        String tag = "tag" + StandIn.uniqueName();
        // An older post carrying the tag gives the server something to suggest.
        new CreatePostLoader(mContext, Post.Type.COMMON_POST, new CreatePostRequest().setBody("Older #" + tag), null).loadInBackground();
        Device.locate(mContext, 45.76, 4.83, "Lyon");
        App app = App.launch();
        app.click(R.id.create_common_post);
        TagSuggestionsEditText body = (TagSuggestionsEditText) app.view(R.id.body);
        body.setText("My look ");
        // The cursor goes after "My look " (8 characters), so the insert types "#" and the tag's
        // first seven characters at the cursor.
        body.setSelection(8);
        body.getText().insert(8, "#" + tag.substring(0, 7));
        // Gives the suggestion request time to come back before the adapter is read.
        app.settle(2);
        assertEquals(tag, body.getAdapter().getItem(0));
        // Puts the full tag in place of the partial one before publishing.
        body.setText("My look #" + tag);
        app.click(R.id.add_picture).click(R.id.gallery);
        app.answer(Activity.RESULT_OK, new Intent().setData(SignUpTest.galleryPicture()));
        app.click(com.soundcloud.android.crop.R.id.btn_done);
        // Turns on the location, then publishes; the app returns to MainActivity.
        app.click(R.id.geolocation).click(R.id.create);
        assertTrue(app.activity() instanceof MainActivity);

        assertEquals("My look #" + tag, latest(app).get(0));
        ((RecyclerView) app.view(R.id.list)).getChildAt(0).performClick();
        // On the post's detail, the location is the town locate set through the Geocoding shadow.
        app.settle(3);
        assertEquals("Lyon", ((TextView) app.view(R.id.location)).getText().toString());
        assertTrue(app.view(R.id.picture).isShown());
    }

    @Test
    public void aPhotoTutorialIsPreviewedEditedAndPublished() throws Exception {
        String title = StandIn.uniqueName();
        App app = photoTutorialPreview(title);
        assertEquals(title, ((TextView) app.view(R.id.preview_title)).getText().toString());
        app.click(R.id.preview_edit);
        assertEquals(title, ((TextView) app.view(R.id.tuto_title)).getText().toString());
        app.click(R.id.tuto_bar_next).click(R.id.tuto_bar_finalize);
        app.settle(2);
        // The finished notification and the cleared draft together show the upload completed.
        assertEquals(mContext.getString(R.string.upload_post_notification_message_finished), notification().extras.getString(Notification.EXTRA_TEXT));
        assertNull(DraftManager.getInstance().getPostRequest());

        assertEquals(title, latest(app).get(0));
        ((RecyclerView) app.view(R.id.list)).getChildAt(0).performClick();
        app.settle(3);
        app.click(R.id.layout_start);
        assertEquals("Part the hair", ((TextView) app.view(R.id.preview_description)).getText().toString());
        // The step counter's maximum is 2, for the two steps photoTutorialPreview added.
        assertEquals(" / 2", ((TextView) app.view(R.id.preview_count_max)).getText().toString());
    }

    @Test
    public void aVideoUploadIsCancelledFromItsNotification() throws Exception {
        Device.installCamera(mContext);
        String title = StandIn.uniqueName();
        App app = App.launch();
        app.click(R.id.create_tutorial_video);
        app.type(R.id.tuto_title, title);
        // 24 << 20 bytes is 24 MiB; the camera's result carries no data because the file already
        // sits at the requested output path.
        Device.recordVideo(recordStep(app), 24 << 20, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        app.answer(Activity.RESULT_OK, null);
        app.type(R.id.step_description, "Roll it");
        app.click(R.id.tuto_bar_next);

        // While uploads are held the upload stays in progress, so the notification still shows
        // sending, with a progress maximum of 100 and its first action.
        mServer.holdUploads();
        try {
            app.click(R.id.tuto_bar_finalize);
            Notification sending = notification();
            assertEquals(100, sending.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            sending.actions[0].actionIntent.send();
            app.settle(2);
        } finally {
            // Released in finally so a failing assertion does not leave the server holding uploads
            // for later tests.
            mServer.releaseUploads();
        }
        app.settle(2);
        // After the cancel, no notification, draft, upload flag or published post remains.
        assertNull(notification());
        assertNull(DraftManager.getInstance().getPostRequest());
        assertFalse(UploadPostService.isBeingUploaded);
        assertFalse(latest(app).contains(title));
    }

    @Test
    public void aPictureCroppedWhileTheEditorIsRecreatedBecomesAStep() throws Exception {
        App app = App.launch();
        app.click(R.id.create_tutorial_photo);
        Activity editor = app.activity();
        pickPictureStep(app);
        // The editor is recreated while the crop screen is on top; the crop's result must still
        // reach the new editor.
        app.recreate(editor);
        app.click(com.soundcloud.android.crop.R.id.btn_done);
        assertEquals(3, ((RecyclerView) app.view(R.id.steps)).getAdapter().getItemCount());
    }

    @Test
    public void aVideoRecordedWhileTheEditorIsRecreatedBecomesAStepAndAStepShowsOnlyItsOwnFrame() throws Exception {
        Device.installCamera(mContext);
        App app = App.launch();
        app.click(R.id.create_tutorial_video);
        Intent recording = recordStep(app);
        // The editor is recreated while the camera request is open; the video is then written at
        // the path from the old editor's request.
        app.recreate(app.activity());
        Device.recordVideo(recording, 1 << 20, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        app.answer(Activity.RESULT_OK, null);
        assertEquals(3, ((RecyclerView) app.view(R.id.steps)).getAdapter().getItemCount());
        // A step whose video has no frame, in the cell that showed the removed step's frame.
        app.click(R.id.remove_step);
        // recordVideo is not called for this request, so the new step's video has no frame, and
        // its cell must not keep the removed step's image.
        recordStep(app);
        app.answer(Activity.RESULT_OK, null);
        ImageView picture = (ImageView) ((RecyclerView) app.view(R.id.steps)).getChildAt(1).findViewById(R.id.step_img);
        assertNull(picture.getDrawable());
    }

    @Test
    public void aFailedUploadIsRetriedFromItsNotification() throws Exception {
        String title = StandIn.uniqueName();
        App app = photoTutorialPreview(title);
        // With the server stopped, publishing fails and posts the error notification.
        mServer.stop();
        Notification failed;
        try {
            app.click(R.id.tuto_bar_finalize);
            failed = notification();
        } finally {
            // Restarted in finally on the default port so the retry and later tests can reach it.
            mServer.start(StandInServer.DEFAULT_PORT);
        }
        assertEquals(mContext.getString(R.string.post_share_error_generic), failed.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(mContext.getString(R.string.upload_post_notification_action_retry), failed.actions[0].title.toString());
        // Sending the retry action runs the upload again against the restarted server.
        failed.actions[0].actionIntent.send();
        app.settle(2);
        assertEquals(title, latest(app).get(0));
    }

    @Test
    public void anUnfinishedTutorialIsKeptUntilTheUserStartsAnew() throws Exception {
        App app = App.launch();
        app.click(R.id.create_tutorial_photo);
        app.type(R.id.tuto_title, "Unfinished");
        // Leaving the editor keeps its text as a draft, so reopening it asks whether to resume.
        app.back();
        app.click(R.id.create_tutorial_photo);
        app.click(R.id.yes);
        assertEquals("Unfinished", ((TextView) app.view(R.id.tuto_title)).getText().toString());
        app.back();
        app.click(R.id.create_tutorial_photo);
        // Answering no drops the draft, so the editor opens empty.
        app.click(R.id.no);
        assertEquals("", ((TextView) app.view(R.id.tuto_title)).getText().toString());
        assertNull(DraftManager.getInstance().getPostRequest());
    }
}
