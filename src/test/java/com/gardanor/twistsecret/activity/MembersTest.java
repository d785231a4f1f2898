/*
 * Robolectric tests for the member features: search across tutorials, posts and members, the
 * members lists with follow and unfollow, other members' profiles, editing one's own profile, and
 * badges. Each test creates users and content with StandIn and the loaders before launching the
 * app through the App helper. It reaches sections through MenuTest.pick and then checks
 * RecyclerView rows, icons by resource id, and the started activities' extras. Several tests sign
 * up more than one user. The last signUpAndIn decides who the app runs as, unless signIn switches
 * back.
 */
package com.gardanor.twistsecret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.loader.LoginLoader;
import com.gardanor.twistsecret.loader.SubscribeToUserLoader;
import com.gardanor.twistsecret.manager.UserManager;
import com.gardanor.twistsecret.model.MenuSection;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.VideoStepCreation;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MembersTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        PreferencesHelper.setTermsOfUseAccepted();
        PreferencesHelper.setWizardShown();
    }

    private void signIn(User user) {
        // Signs in again with this email form and password. It works only for users created with
        // those credentials.
        new LoginLoader(mContext, new SessionRequest().setEmail(user.getNickname() + "@example.com").setPassword("secret1")).loadInBackground();
    }

    private static int icon(View view, int id) {
        // The resource id the ImageView's drawable was created from, read through Robolectric's
        // shadow.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int count(App app, int list) {
        // The adapter's item count, which includes rows not laid out, unlike first.
        return ((RecyclerView) app.view(list)).getAdapter().getItemCount();
    }

    private static View first(App app, int list) {
        // The first laid out row only. It is null when no row is laid out.
        return ((RecyclerView) app.view(list)).getChildAt(0);
    }

    private static void search(App app, int tab, String query) {
        app.click(tab);
        app.type(R.id.search_field, query);
        app.click(R.id.search_button);
    }

    /** Every view of the tree with this id. */
    private static List<View> all(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
        return found;
    }

    @Test
    public void searchFindsTutorialsPostsAndMembersAndActsFromTheRows() throws Exception {
        User author = StandIn.signUpAndIn(mContext);
        // Unique words keep the searches from matching content left by other tests.
        String word = StandIn.uniqueName();
        MenuTest.photoTutorial(mContext, "Tuto #" + word);
        String videoWord = StandIn.uniqueName();
        VideoStepCreation step = new VideoStepCreation();
        step.setVideo(File.createTempFile("step", ".mp4", mContext.getCacheDir()));
        Files.write(step.getVideo().toPath(), new byte[]{1});
        new CreatePostLoader(mContext, Post.Type.VIDEOS_TUTORIAL, new CreatePostRequest().setTitle("Video #" + videoWord)
                .setBody("Video #" + videoWord).setVideoSteps(Collections.singletonList(step)), null).loadInBackground();
        // Eleven posts fill one page of 10 and put one more on the next, as the counts below
        // check.
        for (int i = 0; i < 11; i++) {
            new CreatePostLoader(mContext, Post.Type.COMMON_POST, new CreatePostRequest().setBody("Post " + i + " #" + word), null).loadInBackground();
        }
        // A second user now runs the app, so the content above belongs to someone else and can be
        // liked and followed.
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        MenuTest.pick(app, MenuSection.SEARCH);

        search(app, R.id.search_menu_tutos, word);
        assertEquals(1, count(app, R.id.search_list));
        first(app, R.id.search_list).findViewById(R.id.search_tutoP_like_count).performClick();
        app.settle(2);
        assertEquals("1", ((TextView) first(app, R.id.search_list).findViewById(R.id.search_tutoP_like_count)).getText().toString());
        // The row of the photo tutorial, with one preview, now shows the video tutorial's.
        search(app, R.id.search_menu_tutos, videoWord);
        // The video tutorial's first preview must be visible in the first row after searching for
        // its word.
        assertEquals(View.VISIBLE, first(app, R.id.search_list).findViewById(R.id.search_tuto_preview1).getVisibility());

        search(app, R.id.search_menu_posts, word);
        assertEquals(10, count(app, R.id.search_list));
        ((RecyclerView) app.view(R.id.search_list)).scrollToPosition(9);
        app.settle(2);
        assertEquals(11, count(app, R.id.search_list));
        ((RecyclerView) app.view(R.id.search_list)).scrollToPosition(0);
        app.settle(1);
        first(app, R.id.search_list).performClick();
        app.settle(3);
        assertTrue(app.activity() instanceof CommonPostDetailsActivity);
        app.back();

        // Following works after the switch to the members tab.
        search(app, R.id.search_menu_members, author.getNickname());
        // The birthday field must hold only the label text once trimmed.
        assertEquals(mContext.getString(R.string.profile_user_birthday),
                ((TextView) first(app, R.id.search_list).findViewById(R.id.search_members_birthday)).getText().toString().trim());
        first(app, R.id.search_list).findViewById(R.id.search_members_follow).performClick();
        app.settle(2);
        assertEquals(R.drawable.ico_member_subscribed_on, icon(first(app, R.id.search_list), R.id.search_members_follow));
        first(app, R.id.search_list).findViewById(R.id.layout_infos).performClick();
        app.settle(3);
        // Tapping the row's info layout opens the author's profile with their id in EXTRA_USER_ID.
        assertEquals(author.getId(), app.activity().getIntent().getStringExtra("EXTRA_USER_ID"));
        app.back();
        // An empty search leaves the results shown.
        app.click(R.id.search_button);
        assertTrue(app.view(R.id.search_list).isShown());
        // The tab changes while the unfollow runs.
        first(app, R.id.search_list).findViewById(R.id.search_members_follow).performClick();
        app.click(R.id.search_menu_posts);

        search(app, R.id.search_menu_members, "nobody" + word);
        // A query that matches no member shows the empty view with its retry.
        assertTrue(app.view(R.id.empty_retry).isShown());
    }

    @Test
    public void membersAreListedSearchedFollowedAndUnfollowed() throws Exception {
        User me = StandIn.signUpAndIn(mContext);
        User other = StandIn.signUpAndIn(mContext);
        // The other user, still signed in, subscribes to me before the switch back, so me has
        // exactly one subscriber.
        new SubscribeToUserLoader(mContext, me.getId()).loadInBackground();
        signIn(me);
        App app = App.launch();
        MenuTest.pick(app, MenuSection.MEMBERS);
        // More than one member is listed, since both users above exist.
        assertTrue(count(app, R.id.members) > 1);

        app.click(R.id.subscribers);
        assertEquals(other.getNickname(), ((TextView) first(app, R.id.members).findViewById(R.id.nickname)).getText().toString());

        app.click(R.id.all);
        app.type(R.id.search, other.getNickname());
        app.click(R.id.search_button);
        assertEquals(1, count(app, R.id.members));
        first(app, R.id.members).findViewById(R.id.subscription_state).performClick();
        app.settle(2);
        assertEquals(R.drawable.ico_member_subscribed_on, icon(first(app, R.id.members), R.id.subscription_state));

        app.click(R.id.subscriptions);
        assertEquals(1, count(app, R.id.members));
        first(app, R.id.members).findViewById(R.id.subscription_state).performClick();
        app.settle(2);
        assertEquals(0, count(app, R.id.members));
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(app.view(R.id.members).getParent())).onRefresh();
        app.settle(2);
        // After the only subscription is removed, a refresh shows the empty view.
        assertTrue(app.view(R.id.empty_retry).isShown());
    }

    @Test
    public void aSearchAfterTheLastPageStillPages() throws Exception {
        List<User> others = new ArrayList<>();
        // Eleven users are followed, one more than a page of 10 holds, by a twelfth user who signs
        // up last.
        for (int i = 0; i < 11; i++) {
            others.add(StandIn.signUpAndIn(mContext));
        }
        StandIn.signUpAndIn(mContext);
        for (User other : others) {
            new SubscribeToUserLoader(mContext, other.getId()).loadInBackground();
        }
        App app = App.launch();
        MenuTest.pick(app, MenuSection.MEMBERS);
        app.click(R.id.subscriptions);
        ((RecyclerView) app.view(R.id.members)).scrollToPosition(9);
        app.settle(2);
        assertEquals(11, count(app, R.id.members));
        app.type(R.id.search, "Last");
        app.click(R.id.search_button);
        ((RecyclerView) app.view(R.id.members)).scrollToPosition(9);
        app.settle(2);
        // After a search the list still pages, reaching 11 again once scrolled to position 9.
        assertEquals(11, count(app, R.id.members));
    }

    @Test
    public void anotherMembersProfileShowsTheirPostsAndFollowsFromTheHeader() throws Exception {
        // The other user creates one tutorial while signed in, then a third user signs up and
        // views their profile.
        User other = StandIn.signUpAndIn(mContext);
        MenuTest.photoTutorial(mContext, "Theirs");
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        ProfileActivity.startActivity(app.activity(), other.getId());
        app.settle(3);
        assertEquals("1", ((TextView) app.view(R.id.photo_tutorials_count)).getText().toString());
        assertEquals("Theirs", ((TextView) first(app, R.id.list).findViewById(R.id.description)).getText().toString());
        app.click(R.id.top_main_menu_close).click(R.id.top_main_menu_edit_or_follow);
        // After the menu is closed and the follow button tapped, the icon is ico_follow. A second
        // tap shows ico_member_subscribed_off.
        assertEquals(R.drawable.ico_follow, icon(app.activity().getWindow().getDecorView(), R.id.top_main_menu_edit_or_follow));
        app.click(R.id.top_main_menu_edit_or_follow);
        assertEquals(R.drawable.ico_member_subscribed_off, icon(app.activity().getWindow().getDecorView(), R.id.top_main_menu_edit_or_follow));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletTheProfileFollowsAtOnce() throws Exception {
        User other = StandIn.signUpAndIn(mContext);
        MenuTest.photoTutorial(mContext, "Theirs");
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        ProfileActivity.startActivity(app.activity(), other.getId());
        app.settle(3);
        // On a tablet the tutorial count is shown in brackets, and one tap shows the subscribed
        // icon.
        assertTrue(((TextView) app.view(R.id.profile_photo_tuto_count)).getText().toString().contains("(1)"));
        app.click(R.id.top_main_menu_edit_or_follow);
        assertEquals(R.drawable.ico_member_subscribed_on, icon(app.activity().getWindow().getDecorView(), R.id.top_main_menu_edit_or_follow));
    }

    @Test
    public void theOwnProfileIsEditedPhotoIncluded() throws Exception {
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        app.click(R.id.top_main_menu_close).click(R.id.top_main_menu_edit_or_follow);
        assertTrue(app.activity() instanceof CreateUserActivity);
        app.type(R.id.first_name, "Renamed");
        app.click(R.id.avatar).click(R.id.gallery);
        app.answer(Activity.RESULT_OK, new Intent().setData(SignUpTest.galleryPicture()));
        app.click(com.soundcloud.android.crop.R.id.btn_done);
        // Validate asks for confirmation, and yes returns to MainActivity with the new first name
        // shown.
        app.click(R.id.validate).click(R.id.yes);
        assertTrue(app.activity() instanceof MainActivity);
        assertEquals("Renamed", ((TextView) app.view(R.id.top_main_menu_about)).getText().toString());
        // The stored user's avatar URL must no longer end with the default avatar file after the
        // cropped gallery picture is uploaded.
        assertFalse(UserManager.getInstance().getUser().getAvatar().getUrl().endsWith("default-avatar.png"));
    }

    @Test
    public void theBadgesShowThoseEarnedApart() throws Exception {
        StandIn.signUpAndIn(mContext);
        // One common post is created before launch, which the check below expects to earn the
        // "First post" badge.
        new CreatePostLoader(mContext, Post.Type.COMMON_POST, new CreatePostRequest().setBody("First"), null).loadInBackground();
        App app = App.launch();
        app.click(R.id.badges);
        View root = app.activity().getWindow().getDecorView();
        assertEquals(1, all(root, R.id.badges_header_picture, new ArrayList<View>()).size());
        List<View> titles = all(root, R.id.badges_item_title, new ArrayList<View>());
        // Nine badge items are expected, with exactly one header picture above them.
        assertEquals(9, titles.size());
        for (View title : titles) {
            float alpha = ((View) title.getParent()).findViewById(R.id.badges_item_picture).getAlpha();
            // Only the "First post" badge is drawn fully opaque. Every other badge picture has an
            // alpha of 0.45, checked within 0.01.
            assertEquals("First post".equals(((TextView) title).getText().toString()) ? 1f : 0.45f, alpha, 0.01f);
        }
    }
}
