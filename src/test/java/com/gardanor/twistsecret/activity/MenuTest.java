/*
 * Drives the side menu through Robolectric and checks which fragment fills the content container
 * after each pick. pick() opens the drawer only when the device is not a tablet, then clicks the
 * list row for a MenuSection. setUp marks the terms and the wizard as done before any launch, and
 * each test signs a member up through StandIn before launching. photoTutorial() creates a one-step
 * photo tutorial through CreatePostLoader and is shared with SettingsTest. The last test uses it
 * to tell the members' tutorial tab from the official one.
 */
package com.gardanor.twistsecret.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.adapter.TutorialsPagerAdapter;
import com.gardanor.twistsecret.fragment.MainFragment;
import com.gardanor.twistsecret.fragment.MembersFragment;
import com.gardanor.twistsecret.fragment.SearchFragment;
import com.gardanor.twistsecret.fragment.SettingsFragment;
import com.gardanor.twistsecret.fragment.TutorialsFragment;
import com.gardanor.twistsecret.helper.PreferencesHelper;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.loader.CreateUserLoader;
import com.gardanor.twistsecret.loader.LoginLoader;
import com.gardanor.twistsecret.model.MenuSection;
import com.gardanor.twistsecret.model.PictureStepCreation;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;
import com.gardanor.twistsecret.retrofit.model.UserRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import start.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
        // Without these two flags a launch opens the terms screen or the wizard first, as
        // SignInTest and SignUpTest show.
        PreferencesHelper.setTermsOfUseAccepted();
        PreferencesHelper.setWizardShown();
    }

    /**
     * The tests compare this fragment's class, so an empty container fails with a
     * NullPointerException rather than an assertion message.
     */
    private static Fragment content(App app) {
        return ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Opens the drawer from the screen's header, on phones, and picks the section. */
    static void pick(App app, MenuSection section) {
        // On a tablet the menu stays beside the content, as the tablet test asserts, so the drawer
        // is opened only on phones; drawer_icon is clicked when the screen has it, else
        // display_side_menu.
        if (!app.activity().getResources().getBoolean(R.bool.is_tablet)) {
            app.click(app.view(R.id.drawer_icon) != null ? R.id.drawer_icon : R.id.display_side_menu);
        }
        ListView menu = (ListView) app.view(R.id.menu_fragment);
        // A ListView counts header views before the adapter rows, so a section's row is its
        // ordinal plus the header count: with one header, ordinal 2 is position 3.
        // getChildAt(position) expects that row to be laid out on screen.
        int position = section.ordinal() + menu.getHeaderViewsCount();
        menu.performItemClick(menu.getChildAt(position), position, position);
        app.settle(2);
    }

    @Test
    public void eachSectionOpensItsScreenAndTheAvatarTheOwnProfile() throws Exception {
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        // This array is indexed by MenuSection.ordinal(), so its order must follow the enum's
        // declaration order and not the order of the loop below.
        Class<?>[] screens = {SearchFragment.class, MainFragment.class, TutorialsFragment.class, MembersFragment.class, SettingsFragment.class};
        for (MenuSection section : new MenuSection[]{MenuSection.SEARCH, MenuSection.TUTORIALS, MenuSection.MEMBERS, MenuSection.INFOS, MenuSection.PROFILE}) {
            pick(app, section);
            assertEquals(screens[section.ordinal()], content(app).getClass());
        }
        // The menu is reopened directly through display_side_menu; a missing EXTRA_USER_ID on the
        // opened ProfileActivity is what marks it as the member's own profile.
        app.click(R.id.display_side_menu);
        app.view(R.id.menu_fragment).findViewById(R.id.avatar).performClick();
        app.settle(2);
        assertTrue(app.activity() instanceof ProfileActivity);
        assertNull(app.activity().getIntent().getStringExtra("EXTRA_USER_ID"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletTheMenuStaysBesideTheScreen() throws Exception {
        StandIn.signUpAndIn(mContext);
        App app = App.launch();
        pick(app, MenuSection.INFOS);
        assertEquals(SettingsFragment.class, content(app).getClass());
        assertTrue(app.view(R.id.menu_fragment).isShown());
    }

    static Post photoTutorial(Context context, String title) throws Exception {
        // A real JPEG is needed: a 40x30 bitmap compressed at quality 90 into a temp file in the
        // cache dir. The try-with-resources closes the stream before the loader reads the file.
        File picture = File.createTempFile("step", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PictureStepCreation step = new PictureStepCreation();
        step.setPicture(picture);
        step.setDescription("Step");
        // Calling loadInBackground directly runs the load on the test thread and returns the
        // created Post. The body is set to the title, which lets firstBody compare titles.
        return new CreatePostLoader(context, Post.Type.PHOTOS_TUTORIAL,
                new CreatePostRequest().setTitle(title).setBody(title).setPictureSteps(Collections.singletonList(step)), null).loadInBackground();
    }

    /**
     * Reads the description of the top laid-out row in the list of the pager's current page; for
     * the test this must be the tutorial just created.
     */
    private static String firstBody(App app) {
        ViewPager pager = (ViewPager) app.view(R.id.pager);
        Fragment page = ((TutorialsPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list);
        return ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString();
    }

    @Test
    public void theTutorialsScreenShowsTheMembersAndTheOfficialTutorials() throws Exception {
        // A second account is created and logged in first, and its tutorial is expected under the
        // official tab. A new member then signs up and posts, so the two tabs must show different
        // titles in their first rows.
        String official = "official@twistsecret.example";
        new CreateUserLoader(mContext, new UserRequest().setEmail(official).setNickname("TwistSecret").setPassword("secret1")
                .setFirstName("Twist").setLastName("Secret").setAddressCountry("FR")).loadInBackground();
        new LoginLoader(mContext, new SessionRequest().setEmail(official).setPassword("secret1")).loadInBackground();
        String officialTitle = StandIn.uniqueName();
        photoTutorial(mContext, officialTitle);
        StandIn.signUpAndIn(mContext);
        String memberTitle = StandIn.uniqueName();
        photoTutorial(mContext, memberTitle);

        App app = App.launch();
        pick(app, MenuSection.TUTORIALS);
        assertEquals(memberTitle, firstBody(app));
        // gardanor_tutorials switches the pager to the other tab; firstBody always reads whichever
        // page is current.
        app.click(R.id.gardanor_tutorials);
        assertEquals(officialTitle, firstBody(app));
    }
}
