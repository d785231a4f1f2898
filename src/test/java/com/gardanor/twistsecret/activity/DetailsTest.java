/*
 * Robolectric tests that drive the post detail screens through the App helper, against a
 * StandInServer started before each test on a 360dp by 1200dp phone screen unless a test overrides
 * the qualifiers. Each test signs up through StandIn and creates its content directly with the
 * loaders' loadInBackground on the test thread. It then launches the app, opens the latest feed
 * and taps the row whose description matches, and checks what the opened screen shows or does.
 * Some tests stop the server after a screen is open so the next load fails. They restart it in a
 * finally block, so later tests still find it on the default port.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.fragment.PicturesFullScreenFragment;
import com.gardanor.twistsecret.fragment.dialog.ErrorDialogFragment;
import com.gardanor.twistsecret.fragment.dialog.DialogTabletCommentFragment;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.CreateCommentLoader;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.model.PictureStep;
import com.gardanor.twistsecret.model.PictureStepCreation;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.VideoStep;
import com.gardanor.twistsecret.model.VideoStepCreation;
import com.gardanor.twistsecret.retrofit.model.CommentRequest;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.widget.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import start.App;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DetailsTest {

    /**
     * Application context from Robolectric, used by every loader call and for the cache directory
     * that holds uploaded files.
     */
    private Context mContext;
    /**
     * Kept so a test can stop the server mid-test and start it again on
     * StandInServer.DEFAULT_PORT.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // The server is started before any loader call, because the helpers below talk to it right
        // away.
        mServer = StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        // Both preferences are set before App.launch in every test, so each run starts with them
        // already recorded.
        PreferencesHelper.setTermsOfUseAccepted();
        PreferencesHelper.setWizardShown();
    }

    private File file(String name) throws Exception {
        // Picks the suffix from the name: a name ending in "video" gets ".mp4", any other gets
        // ".jpg", so file("step0") is a jpg file. File.createTempFile rejects a prefix shorter
        // than three characters, so the name must be at least that long.
        File file = File.createTempFile(name, name.endsWith("video") ? ".mp4" : ".jpg", mContext.getCacheDir());
        // The content is the name's own bytes, so file("video") holds exactly the five bytes of
        // "video". The last test reads these back from the server.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /** A post with a picture, near Lyon, with this many comments by its author. */
    private Post commonPost(String body, int comments) throws Exception {
        // loadInBackground runs the request on the calling thread and returns the created Post,
        // whose id the comment loop then needs.
        Post post = new CreatePostLoader(mContext, Post.Type.COMMON_POST,
                new CreatePostRequest().setBody(body).setPicture(file("picture")).setNear("Lyon"), null).loadInBackground();
        for (int i = 0; i < comments; i++) {
            // Bodies run from "Comment 0" to "Comment n-1". A count of zero creates no comment.
            new CreateCommentLoader(mContext, post.getId(), new CommentRequest().setBody("Comment " + i)).loadInBackground();
        }
        return post;
    }

    /**
     * Builds a photo tutorial with this many steps and returns the Post the server sends back.
     */
    private Post photoTutorial(String title, int steps) throws Exception {
        List<PictureStepCreation> list = new ArrayList<>();
        for (int i = 0; i < steps; i++) {
            PictureStepCreation step = new PictureStepCreation();
            step.setPicture(file("step" + i));
            // Descriptions start at "Step 1" while the files start at step0, so for three steps
            // the descriptions run from "Step 1" to "Step 3".
            step.setDescription("Step " + (i + 1));
            list.add(step);
        }
        // The title is also sent as the body, so open(title) finds the row whichever of the two it
        // shows.
        return new CreatePostLoader(mContext, Post.Type.PHOTOS_TUTORIAL,
                new CreatePostRequest().setTitle(title).setBody(title).setPictureSteps(list), null).loadInBackground();
    }

    /** The app on the latest posts, opening the one whose row shows this text. */
    private static App open(String text) throws Exception {
        App app = App.launch();
        app.click(R.id.feed_type_latest);
        return openRow(app, text);
    }

    /** Opens the shown post whose row shows this text. */
    private static App openRow(App app, String text) {
        // Only rows currently laid out as children of the list are checked, not the whole adapter.
        // A post scrolled out of view ends in the AssertionError.
        RecyclerView list = (RecyclerView) app.view(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = (TextView) list.getChildAt(i).findViewById(R.id.description);
            if (description != null && text.equals(description.getText().toString())) {
                list.getChildAt(i).performClick();
                app.settle(3);
                return app;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Whether the screen on top shows an error. */
    private static boolean showsAnError(App app) {
        // Looks for the error dialog by its tag in the support fragment manager of the activity on
        // top. It needs a FragmentActivity.
        return ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentByTag(ErrorDialogFragment.TAG) != null;
    }

    private static void pullToRefresh(App app) throws Exception {
        // Reads the private mListener of the support SwipeRefreshLayout by reflection and calls
        // onRefresh directly, with no swipe gesture. The call throws NoSuchFieldException if the
        // library names the field otherwise.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(app.view(R.id.swipe_refresh_layout))).onRefresh();
        app.settle(2);
    }

    private static String text(App app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static int commentCount(App app) {
        // Counts through the wrapped adapter, so header and footer views such as the paging
        // progress footer are left out of the count.
        return ((HeaderViewListAdapter) ((ListView) app.view(R.id.comments)).getAdapter()).getWrappedAdapter().getCount();
    }

    /** The shown comment row with this body. */
    private static View comment(App app, String body) {
        ListView list = (ListView) app.view(R.id.comments);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.body);
            // A row must have a nickname view as well as a matching body. Rows without one are
            // skipped even when their body text matches.
            if (row.findViewById(R.id.nickname) != null && text != null && body.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No comment " + body);
    }

    private static void sendComment(App app, String body) {
        // Types into the comment field, then taps send. An empty body is covered by the comment
        // test.
        app.type(R.id.comment, body);
        app.click(R.id.create_comment);
    }

    @Test
    public void aCommonPostShowsItsDetailsAndPagesItsComments() throws Exception {
        // signUpAndIn leaves the new user signed in, so the post below is created with this user
        // as its author.
        User author = StandIn.signUpAndIn(mContext);
        commonPost("Details", 12);
        App app = open("Details");
        assertTrue(app.activity() instanceof CommonPostDetailsActivity);
        assertEquals("Details", text(app, R.id.body));
        assertEquals("Lyon", text(app, R.id.location));
        assertEquals("12", text(app, R.id.comments_count));
        assertTrue(text(app, R.id.title).contains(author.getNickname()));
        // The first page holds 10 of the 12 comments, while the count in the header already says
        // 12.
        assertEquals(10, commentCount(app));
        ListView list = (ListView) app.view(R.id.comments);
        // Refreshed before the last page: the progress footer is still there, and stays one.
        pullToRefresh(app);
        // A refresh before the last page must leave exactly one footer view, not a second progress
        // footer.
        assertEquals(1, list.getFooterViewsCount());
        // Scrolling far past the end reaches the last row, which loads the second page: 10 plus 2
        // gives 12.
        list.scrollListBy(10000);
        app.settle(2);
        assertEquals(12, commentCount(app));

        // A refresh after the last page starts over from the first page of 10.
        pullToRefresh(app);
        assertEquals(10, commentCount(app));
    }

    @Test
    public void aPostThatCannotBeLoadedSaysSo() throws Exception {
        StandIn.signUpAndIn(mContext);
        commonPost("Unreachable", 0);
        // The tutorial is created last. Both rows must be laid out in the feed for openRow to find
        // them.
        photoTutorial("Out of reach", 1);
        App app = open("Out of reach");
        // Stopped only after the tutorial has loaded, so only the loads below fail.
        mServer.stop();
        try {
            // The tutorial's comments must fail to load while the server is down.
            app.click(R.id.comments_count);
            assertTrue(showsAnError(app));
            // The backs unwind to the feed so that openRow can tap the tutorial row again.
            app.back().back().back();
            openRow(app, "Out of reach");
            assertTrue(showsAnError(app));
            app.back().back();
            openRow(app, "Unreachable");
            assertTrue(showsAnError(app));
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // above fails.
            mServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    @Test
    public void aCommentIsSentLikedAndReported() throws Exception {
        StandIn.signUpAndIn(mContext);
        commonPost("Commented", 1);
        App app = open("Commented");
        // An empty body sends nothing, so the count stays at the one comment created beforehand.
        sendComment(app, "");
        assertEquals(1, commentCount(app));
        sendComment(app, "Mine");
        assertEquals(2, commentCount(app));

        comment(app, "Mine").findViewById(R.id.like).performClick();
        app.settle(2);
        TextView like = (TextView) comment(app, "Mine").findViewById(R.id.like);
        // Index 0 of getCompoundDrawables is the left drawable. Robolectric's shadow tells which
        // resource it was created from, here the filled pink like icon.
        assertEquals(R.drawable.ico_like_pink_filled_small, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(like.getText().toString().startsWith("1"));

        // ListView positions include any header views. The id read at position 1 is the one the
        // server must record as reported once the dialog is confirmed.
        String commentId = ((com.gardanor.twistsecret.model.Comment) ((ListView) app.view(R.id.comments))
                .getItemAtPosition(1)).getId();
        comment(app, "Mine").findViewById(R.id.report).performClick();
        app.settle(1);
        // Tapping report alone only asks for confirmation, and the server has no report until yes
        // is tapped.
        assertFalse(mServer.wasReported(commentId));
        app.click(R.id.yes);
        assertTrue(mServer.wasReported(commentId));
    }

    /**
     * The smallest width of 800dp in landscape selects the tablet layouts for this test only.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletThePictureStandsBesideTheCommentsAndALoadThatFailsSaysSo() throws Exception {
        StandIn.signUpAndIn(mContext);
        commonPost("Tablet", 0);
        App app = open("Tablet");
        // On a tablet the post picture sits in the left pane and must be shown there.
        assertTrue(app.view(R.id.left_pane).findViewById(R.id.picture).isShown());
        sendComment(app, "From a tablet");
        assertNotNull(comment(app, "From a tablet"));
        // Back to the feed first, so the row can be opened again while the server is stopped.
        app.back();
        mServer.stop();
        try {
            openRow(app, "Tablet");
            assertTrue(showsAnError(app));
        } finally {
            mServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    @Test
    public void backFromTheAuthorsProfileBringsTheFeedUpToDate() throws Exception {
        User author = StandIn.signUpAndIn(mContext);
        commonPost("Profile", 0);
        App app = open("Profile");
        // The author's avatar, in its black frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        app.view(R.id.avatar).draw(canvas);
        assertEquals(Color.BLACK, shadowOf(canvas).getLastDrawnRect().paint.getColor());
        // The like is given before visiting the profile. The feed row must show it after coming
        // back.
        app.click(R.id.like);
        app.click(R.id.avatar);
        assertTrue(app.activity() instanceof ProfileActivity);
        // The profile is opened for the post's author, whose id is passed in the EXTRA_USER_ID
        // extra.
        assertEquals(author.getId(), ((ProfileActivity) app.activity()).getIntent().getStringExtra("EXTRA_USER_ID"));
        app.back();
        // Two backs lead from the profile to the details screen and then to the feed. The first
        // laid out row is the liked post, and its likes count must now read 1.
        app.back();
        RecyclerView list = (RecyclerView) app.view(R.id.list);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.likes_count)).getText().toString());
    }

    @Test
    public void aTutorialIsBrowsedStepByStepLikedAndShared() throws Exception {
        StandIn.signUpAndIn(mContext);
        photoTutorial("Braids", 3);
        App app = open("Braids");
        assertTrue(app.activity() instanceof TutoDetailsActivity);
        // The start layout is shown before browsing begins. Tapping it shows the first step.
        assertTrue(app.view(R.id.layout_start).isShown());
        app.click(R.id.layout_start);
        assertEquals("1", text(app, R.id.preview_count_current));
        assertEquals(" / 3", text(app, R.id.preview_count_max));
        assertEquals("Step 1", text(app, R.id.preview_description));
        // On step 1 the left arrow is hidden. On the last step the right arrow is hidden.
        assertFalse(app.view(R.id.preview_arrow_left).isShown());
        // Two taps on the right arrow go from step 1 to step 3, and one tap on the left arrow goes
        // back to step 2.
        app.click(R.id.preview_arrow_right).click(R.id.preview_arrow_right);
        assertEquals("3", text(app, R.id.preview_count_current));
        assertFalse(app.view(R.id.preview_arrow_right).isShown());
        app.click(R.id.preview_arrow_left);
        assertEquals("Step 2", text(app, R.id.preview_description));

        app.click(R.id.likes_count);
        assertEquals("1", text(app, R.id.likes_count));
        app.click(R.id.shares_count);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        app.settle(2);
        app.click(R.id.yes);
        assertEquals("1", text(app, R.id.shares_count));
    }

    @Test
    public void aTutorialsCommentsOpenOnTheirOwnScreen() throws Exception {
        StandIn.signUpAndIn(mContext);
        Post tutorial = photoTutorial("Comments", 1);
        // Thirty comments give the list more than one page, so a paging footer is still there
        // after the refresh.
        for (int i = 0; i < 30; i++) {
            new CreateCommentLoader(mContext, tutorial.getId(), new CommentRequest().setBody("Comment " + i)).loadInBackground();
        }
        App app = open("Comments");
        app.click(R.id.comments_count);
        // On a phone a tutorial's comments open in their own activity.
        assertTrue(app.activity() instanceof TutoDetailsCommentActivity);
        pullToRefresh(app);
        assertEquals(1, ((ListView) app.view(R.id.comments)).getFooterViewsCount());
        sendComment(app, "Nice");
        assertNotNull(comment(app, "Nice"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletATutorialsCommentsOpenInADialog() throws Exception {
        StandIn.signUpAndIn(mContext);
        photoTutorial("Dialog", 1);
        App app = open("Dialog");
        app.click(R.id.comments_count);
        // The tablet comment dialog is looked up under the tag "InformationDialogFragment" and
        // must be a DialogTabletCommentFragment.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) app.activity()).getSupportFragmentManager()
                .findFragmentByTag("InformationDialogFragment");
        assertTrue(dialog instanceof DialogTabletCommentFragment);
        sendComment(app, "In a dialog");
        assertNotNull(comment(app, "In a dialog"));
    }

    @Test
    public void aTapOnAStepShowsEveryPictureFullScreen() throws Exception {
        StandIn.signUpAndIn(mContext);
        Post tutorial = photoTutorial("Pictures", 3);
        App app = open("Pictures");
        app.click(R.id.layout_start);
        View pager = app.view(R.id.create_tuto_preview_list);
        // A tap is built from a down event and an up event at (50, 50), 50 ms apart, and
        // dispatched straight to the step pager.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Advancing the main looper by 500 ms lets any tap handling posted with a delay run before
        // the screen change is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        app.settle(2);
        assertTrue(app.activity() instanceof PicturesFullScreenActivity);
        List<String> urls = new ArrayList<>();
        // Builds the URLs of the three steps in order. The full screen activity must receive the
        // same list in the same order.
        for (int i = 0; i < 3; i++) {
            urls.add(((PictureStep) tutorial.getPictureSteps().get(i)).getPicture().getUrl());
        }
        assertEquals(urls, app.activity().getIntent().getStringArrayListExtra(PicturesFullScreenFragment.KEY_PATHS));
        ViewPager pictures = (ViewPager) app.view(R.id.pager);
        // One pager page for each of the three pictures, with a CirclePageIndicator beside them.
        assertEquals(3, pictures.getAdapter().getCount());
        assertTrue(app.view(R.id.indicator) instanceof CirclePageIndicator);
    }

    @Test
    public void aVideoStepPlaysFromTheServer() throws Exception {
        StandIn.signUpAndIn(mContext);
        VideoStepCreation step = new VideoStepCreation();
        // The video file holds the bytes of "video". The thumbnail and cover are jpg files holding
        // their own names.
        step.setVideo(file("video"));
        step.setPicture(file("thumbnail"));
        step.setDescription("Watch");
        Post tutorial = new CreatePostLoader(mContext, Post.Type.VIDEOS_TUTORIAL, new CreatePostRequest().setTitle("Curls")
                .setBody("Curls").setThumbnail(file("cover")).setVideoSteps(Arrays.asList(step)), null).loadInBackground();
        App app = open("Curls");
        app.click(R.id.layout_start);
        app.click(R.id.preview_play);
        assertTrue(app.activity() instanceof VideoPlayerActivity);
        // The shadow VideoView reports the path it was given, which must be the server URL of the
        // uploaded step video.
        String path = shadowOf((VideoView) app.view(R.id.video)).getVideoPath();
        assertEquals(((VideoStep) tutorial.getVideoSteps().get(0)).getVideo().getUrl(), path);
        // Fetching that URL must return exactly the uploaded bytes. try-with-resources closes the
        // stream even if the comparison fails.
        try (InputStream in = new URL(path).openStream()) {
            assertArrayEquals("video".getBytes(), in.readAllBytes());
        }
    }
}
