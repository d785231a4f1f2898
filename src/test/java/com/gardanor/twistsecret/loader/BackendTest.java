/*
 * Runs the app's loaders one after another, with sign-ups in between switching the acting account,
 * and checks that data written by one user shows up in what another user later reads. One test
 * checks that a bad login reports its error on the loader; the other chains a picture post, a
 * comment, a like, a follow, two searches and a badge listing.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.fragment.MembersListFragment;
import com.gardanor.twistsecret.model.BadgesResponse;
import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.User;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.CommentRequest;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.gardanor.twistsecret.StandIn.signUpAndIn;
import static com.gardanor.twistsecret.StandIn.uniqueName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own loaders against the stand-in server: what one request stores, the next one reads.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Started before each test so that every loader below has a server to reach.
        StandIn.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheLoginScreensError() {
        User user = signUpAndIn(mContext);
        // Only the password differs from the signed-up account, so the answer must be
        // INCORRECT_EMAIL_OR_PASSWORD.
        LoginLoader login = new LoginLoader(mContext, new SessionRequest().setEmail(user.getNickname() + "@example.com").setPassword("wrong!!"));
        login.loadInBackground();
        // Errors are kept on the loader rather than thrown, and are read once loadInBackground has
        // returned.
        assertTrue(login.hasErrors());
        assertEquals(WSError.Code.INCORRECT_EMAIL_OR_PASSWORD, login.getErrors().get(0).getCode());
    }

    @Test
    public void postCommentLikeFollowSearchAndBadges() throws Exception {
        User author = signUpAndIn(mContext);
        String tag = uniqueName();
        // A real 40 by 30 JPEG is written to the cache directory so that the post uploads an image
        // and comes back with its URL.
        File picture = File.createTempFile("picture", ".jpg", mContext.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CreatePostLoader createPost = new CreatePostLoader(mContext, Post.Type.COMMON_POST,
                new CreatePostRequest().setBody("Hello #" + tag).setPicture(picture), null);
        Post post = createPost.loadInBackground();
        assertNotNull(post.getPicture().getUrl());

        // From here on the reader is signed in, so the comment, like and follow are the reader's
        // and the searches show the reader's view.
        User reader = signUpAndIn(mContext);
        CreateCommentLoader comment = new CreateCommentLoader(mContext, post.getId(), new CommentRequest().setBody("Nice"));
        Comment created = comment.loadInBackground();
        assertEquals(reader.getNickname(), created.getAuthor().getNickname());
        new CreateLikeLoader(mContext, post.getId()).loadInBackground();
        new SubscribeToUserLoader(mContext, author.getId()).loadInBackground();

        List<Post> found = new SearchCommonPostsLoader(mContext, tag).loadInBackground();
        // The tag comes from uniqueName, so exactly one post, this one, matches it.
        assertEquals(1, found.size());
        assertTrue(found.get(0).isLiked());
        assertEquals(1, found.get(0).getCommentsCount());

        List<User> users = new SearchUsersLoader(mContext, MembersListFragment.Type.ALL, author.getNickname()).loadInBackground();
        assertEquals(author, users.get(0));
        assertTrue(users.get(0).isSubscribed());

        BadgesResponse badges = new BadgesSectionsLoader(mContext).loadInBackground();
        List<String> owned = new java.util.ArrayList<>();
        for (com.gardanor.twistsecret.model.Badge badge : badges.myBadges) {
            owned.add(badge.getId());
        }
        // The reader commented, liked and followed, which earns those three badges; the reader
        // never posted, so the first-post badge is absent.
        assertTrue(owned.containsAll(java.util.Arrays.asList("badge-first-comment", "badge-first-like", "badge-follower")));
        assertFalse(owned.contains("badge-first-post"));
    }
}
