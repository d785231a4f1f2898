/*
 * Checks model rules that need no server: when a session counts as valid, pages parsed from JSON,
 * lookups of enums by code, and equality of posts and users by id. The JSON is read with the same
 * underscore naming policy as the server's answers.
 */
package com.gardanor.twistsecret.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ModelRulesTest {

    /**
     * LOWER_CASE_WITH_UNDERSCORES lets keys such as current_page fill camel-case fields like
     * currentPage.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    @Test
    public void sessionIsValidOnlyWithAToken() {
        Session session = new Session();
        assertFalse(session.isValid());
        // An empty token is as invalid as no token at all.
        session.setToken("");
        assertFalse(session.isValid());
        session.setToken("t");
        assertTrue(session.isValid());
    }

    @Test
    public void paginationTellsTheFirstAndTheLastPage() {
        // Page 2 of 3 is neither the first page nor the last.
        Pagination middle = GSON.fromJson("{\"current_page\":2,\"total_pages\":3}", Pagination.class);
        assertFalse(middle.isFirstPage());
        assertFalse(middle.isLastPage());
        // A single page, 1 of 1, is both the first and the last.
        Pagination empty = GSON.fromJson("{\"current_page\":1,\"total_pages\":1}", Pagination.class);
        assertTrue(empty.isFirstPage());
        assertTrue(empty.isLastPage());
    }

    @Test
    public void typesAndGendersAreFoundByTheirCodes() {
        assertEquals(Post.Type.PHOTOS_TUTORIAL, Post.Type.findTypeByCode("tutorial_photo"));
        assertEquals(Post.Type.VIDEOS_TUTORIAL, Post.Type.findTypeByCode("tutorial_video"));
        // An unknown code falls back to COMMON_POST instead of null.
        assertEquals(Post.Type.COMMON_POST, Post.Type.findTypeByCode("unknown"));
        assertEquals("tutorial_video_posts", Post.Type.VIDEOS_TUTORIAL.getQueryPath());
        assertEquals(User.Gender.FEMALE, User.Gender.findGenderByCode("2"));
        // A null gender code gives null, unlike the Post type lookup.
        assertNull(User.Gender.findGenderByCode(null));
    }

    @Test
    public void copiesParsedApartAreEqualByTheirIds() {
        Post first = new Post();
        first.setId("p1");
        Post copy = new Post();
        copy.setId("p1");
        List<Post> page = new ArrayList<>(Arrays.asList(first));
        // contains uses equals, so two separately built posts with the same id count as one.
        assertTrue(page.contains(copy));
        User me = new User();
        me.setId("u1");
        User other = new User();
        other.setId("u2");
        assertFalse(me.equals(other));
        assertFalse(me.equals(null));
    }
}
