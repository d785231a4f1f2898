/*
 * Drives the main screen's feeds through App as a user would, after seeding posts, follows, likes
 * and shares straight through the app's loaders under whichever account signed in last. Helpers
 * find the list of the visible pager page, a shown row by its body text, and the like icon, and
 * fire a pull to refresh without a swipe gesture. Each test signs users up, then launches the app
 * so that the feed it opens already holds that data. The static upload flag set by one test is
 * cleared after every test so that it does not reach the next.
 */
package com.gardanor.twistsecret.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.activity.CreateCommonPostActivity;
import com.gardanor.twistsecret.adapter.MainPagerAdapter;
import com.gardanor.twistsecret.activity.CreateTutoActivity;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.CreateLikeLoader;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.loader.SharePostLoader;
import com.gardanor.twistsecret.loader.SubscribeToUserLoader;
import com.gardanor.twistsecret.manager.DraftManager;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.service.UploadPostService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.StandInServer;
import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private Context mContext;
    /**
     * Kept so that a test can ask the server what it recorded, as the report test does through
     * wasReported.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        // Both preferences are set before any test calls App.launch, which reads the app's state
        // only at launch.
        PreferencesHelper.setTermsOfUseAccepted();
        PreferencesHelper.setWizardShown();
    }

    @After
    public void tearDown() {
        // isBeingUploaded is static and so outlives a test;
        // creatingOffersTheDraftAndTheRunningUpload sets it to true.
        UploadPostService.isBeingUploaded = false;
    }

    private Post post(String body) {
        // Posts under whichever user signed in last and returns the post as the server created it,
        // so that its id can be used for likes, shares or reports.
        return new CreatePostLoader(mContext, Post.Type.COMMON_POST, new CreatePostRequest().setBody(body), null).loadInBackground();
    }

    /** An author with posts, then a member who follows them, signed in last. */
    private User authorFollowedByMember(int posts, String prefix) {
        User author = StandIn.signUpAndIn(mContext);
        for (int i = 0; i < posts; i++) {
            post(prefix + " " + i);
        }
        // A second sign-up replaces the author's session, so the follow below, and the app
        // launched later, act as the member.
        StandIn.signUpAndIn(mContext);
        new SubscribeToUserLoader(mContext, author.getId()).loadInBackground();
        return author;
    }

    /** The app on the main screen's tab. */
    private static App onTab(int tab) throws Exception {
        App app = App.launch();
        app.click(tab);
        return app;
    }

    /** The list of the main screen's page in view. */
    private static RecyclerView list(App app) {
        ViewPager pager = (ViewPager) app.view(R.id.pager);
        // Asks the adapter for the fragment of the current item; a page that has not been created
        // yet would fail on getView.
        Fragment page = ((MainPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
        return (RecyclerView) page.getView().findViewById(R.id.list);
    }

    /** The shown row whose text is this body. */
    private static View row(App app, String body) {
        RecyclerView list = list(app);
        // getChildCount counts only the rows laid out now, so a post scrolled off the list is
        // reported as missing even if the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = (TextView) list.getChildAt(i).findViewById(R.id.description);
            if (description != null && body.equals(description.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + body);
    }

    private static int likeIcon(View row) {
        // Index 0 of getCompoundDrawables is the drawable on the left; its shadow gives the
        // resource it was inflated from, which is compared with ico_like_on or ico_like_off.
        return shadowOf(((TextView) row.findViewById(R.id.likes_count)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** What the user's pull on the list does. */
    private static void pullToRefresh(App app) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in this private field; calling it runs the
        // same code as a real pull. The list's parent must be the SwipeRefreshLayout, or the cast
        // fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list(app).getParent())).onRefresh();
        app.settle(2);
    }

    private void scrollsThroughEveryPage(App app) {
        RecyclerView list = list(app);
        int count = 0;
        // Scrolls to the last item and settles until a scroll adds nothing. With 12 posts the
        // first pass sees 11 items, scrolling to position 10 loads the rest to make 12, and the
        // next pass finds 12 again and stops.
        while (list.getAdapter().getItemCount() != count) {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            app.settle(2);
        }
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void theFriendsFeedPagesUntilItsLastPost() throws Exception {
        authorFollowedByMember(12, "Paged");
        App app = onTab(R.id.friends);
        // The first load holds only 11 of the author's 12 posts, so passing
        // scrollsThroughEveryPage needs at least one more page.
        assertEquals(11, list(app).getAdapter().getItemCount());
        scrollsThroughEveryPage(app);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletTheFeedIsAStaggeredGrid() throws Exception {
        authorFollowedByMember(12, "Grid");
        App app = onTab(R.id.friends);
        assertTrue(list(app).getLayoutManager() instanceof StaggeredGridLayoutManager);
        scrollsThroughEveryPage(app);
    }

    /**
     * The tall screen lets the list lay out more rows at once, which row needs because it searches
     * only attached children.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void latestPutsTheNewestFirstAndTrendingTheMostLiked() throws Exception {
        StandIn.signUpAndIn(mContext);
        String older = StandIn.uniqueName();
        Post liked = post(older);
        String newer = StandIn.uniqueName();
        post(newer);
        // Three other users each like and share the older post, so trending has a clear leader
        // while latest is still ordered by time.
        for (int i = 0; i < 3; i++) {
            StandIn.signUpAndIn(mContext);
            new CreateLikeLoader(mContext, liked.getId()).loadInBackground();
            new SharePostLoader(mContext, liked.getId()).loadInBackground();
        }
        App app = onTab(R.id.newsfeed);
        app.click(R.id.feed_type_latest);
        assertTrue(list(app).indexOfChild(row(app, newer)) < list(app).indexOfChild(row(app, older)));
        app.click(R.id.feed_type_trending);
        // Only the first laid-out child is read: the most liked post must come first.
        assertEquals(older, ((TextView) list(app).getChildAt(0).findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void aLikeAndItsRemovalSurviveARefresh() throws Exception {
        authorFollowedByMember(1, "Liked");
        App app = onTab(R.id.friends);
        row(app, "Liked 0").findViewById(R.id.likes_count).performClick();
        app.settle(2);
        pullToRefresh(app);
        // The row is looked up again after each refresh because the refresh may rebind or replace
        // its views.
        assertEquals(R.drawable.ico_like_on, likeIcon(row(app, "Liked 0")));
        assertEquals("1", ((TextView) row(app, "Liked 0").findViewById(R.id.likes_count)).getText().toString());
        row(app, "Liked 0").findViewById(R.id.likes_count).performClick();
        app.settle(2);
        pullToRefresh(app);
        assertEquals(R.drawable.ico_like_off, likeIcon(row(app, "Liked 0")));
        assertEquals("0", ((TextView) row(app, "Liked 0").findViewById(R.id.likes_count)).getText().toString());
    }

    @Test
    public void aPostIsSharedInsideTheAppThenThroughAnotherApp() throws Exception {
        User author = authorFollowedByMember(1, "Shared");
        App app = onTab(R.id.friends);
        row(app, "Shared 0").findViewById(R.id.shares_count).performClick();
        // After the delay the share choices show as an AlertDialog list, and item 0 is the in-app
        // share.
        app.settle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        app.settle(2);
        assertEquals(app.activity().getString(R.string.post_share_success_common_post), ((TextView) app.view(R.id.message)).getText().toString());
        app.click(R.id.yes);
        pullToRefresh(app);
        // The count is read after a refresh, so it is the server's value, not only the row's local
        // change.
        assertEquals("1", ((TextView) row(app, "Shared 0").findViewById(R.id.shares_count)).getText().toString());
        // Once shared inside the app, only another app is offered.
        row(app, "Shared 0").findViewById(R.id.shares_count).performClick();
        app.settle(1);
        // Once shared in the app, the second click starts a chooser for another app, which App
        // records without answering it.
        Intent chooser = app.externalRequest();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped send intent carries text that begins with the author's nickname.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(author.getNickname()));
    }

    @Test
    public void aPostIsReportedOnceConfirmed() throws Exception {
        User author = StandIn.signUpAndIn(mContext);
        Post post = post("Reported");
        StandIn.signUpAndIn(mContext);
        new SubscribeToUserLoader(mContext, author.getId()).loadInBackground();
        App app = onTab(R.id.friends);
        row(app, "Reported").findViewById(R.id.report).performClick();
        app.settle(1);
        app.click(R.id.yes);
        // The server has the report only after the confirm dialog's yes, not after the first
        // click.
        assertTrue(mServer.wasReported(post.getId()));
    }

    @Test
    public void creatingOffersTheDraftAndTheRunningUpload() throws Exception {
        StandIn.signUpAndIn(mContext);
        CreatePostRequest draft = new CreatePostRequest().setTitle("Draft");
        // A saved draft is in place before launch, so the photo tutorial first asks whether to
        // continue it.
        DraftManager.getInstance().setCreatePostRequest(draft);
        App app = onTab(R.id.newsfeed);

        app.click(R.id.create_tutorial_photo);
        assertEquals(app.activity().getString(R.string.tuto_create_continue_draft), ((TextView) app.view(R.id.message)).getText().toString());
        app.click(R.id.yes);
        assertTrue(app.activity() instanceof CreateTutoActivity);
        // Accepting the draft opens the tutorial editor in photo mode with the draft's title kept
        // in DraftManager.
        assertTrue(app.activity().getIntent().getBooleanExtra("KEY_IS_PHOTO_MODE", false));
        assertEquals("Draft", DraftManager.getInstance().getPostRequest().getTitle());
        app.back();

        // With an upload marked as running, the video tutorial shows the unauthorized message, and
        // its yes still leads to CreateTutoActivity.
        UploadPostService.isBeingUploaded = true;
        app.click(R.id.create_tutorial_video);
        assertEquals(app.activity().getString(R.string.tuto_create_unauthorized), ((TextView) app.view(R.id.message)).getText().toString());
        app.click(R.id.yes);
        assertTrue(app.activity() instanceof CreateTutoActivity);
        app.back();

        // A common post opens its own activity with no prompt, even while the upload flag is still
        // set.
        app.click(R.id.create_common_post);
        assertTrue(app.activity() instanceof CreateCommonPostActivity);
    }
}
