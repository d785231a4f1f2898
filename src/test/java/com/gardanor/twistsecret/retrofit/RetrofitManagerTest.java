/*
 * Checks how RetrofitManager turns failures and dates into app values: a request with no answer
 * becomes a network error, and server dates are read as UTC whatever the device's zone. The
 * default time zone is JVM-wide, so it is saved and then restored after every test.
 */
package com.gardanor.twistsecret.retrofit;

import com.gardanor.twistsecret.StandIn;
import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.loader.CreateCommentLoader;
import com.gardanor.twistsecret.loader.CreatePostLoader;
import com.gardanor.twistsecret.model.Comment;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.CommentRequest;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.TimeZone;

import retrofit.RetrofitError;

import static com.gardanor.twistsecret.StandIn.signUpAndIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    /**
     * Captured when the test object is built, before any test changes the default.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void aFailureWithoutAnAnswerIsANetworkError() {
        RetrofitError cause = RetrofitError.networkError("http://localhost/", new IOException("refused"));
        // MyErrorHandler is an inner class, so it is created on the manager instance; handleError
        // returns a Throwable, which is cast here.
        MyTwistErrorException e = (MyTwistErrorException) RetrofitManager.getInstance().new MyErrorHandler().handleError(cause);
        // With no response there is no HTTP status, so -1 stands for it.
        assertEquals(-1, e.getStatusCode());
        assertEquals(WSError.Code.NETWORK_UNAVAILABLE, e.getErrors().get(0).getCode());
    }

    @Test
    public void datesFromTheServerAreReadInUtcWhateverTheDevicesZone() throws Exception {
        StandIn.start();
        // Kiritimati is UTC+14, so a date read in the device's zone would be 14 hours off, far
        // outside the check below.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        signUpAndIn(RuntimeEnvironment.getApplication());
        Post post = new CreatePostLoader(RuntimeEnvironment.getApplication(), Post.Type.COMMON_POST,
                new CreatePostRequest().setBody("Dated"), null).loadInBackground();
        long before = System.currentTimeMillis();
        Comment comment = new CreateCommentLoader(RuntimeEnvironment.getApplication(), post.getId(),
                new CommentRequest().setBody("Now")).loadInBackground();
        long created = comment.getCreationDate().getTime();
        // The comment's creation time must be within 5 seconds of the clock read just before the
        // request.
        assertTrue(Math.abs(created - before) < 5000);
    }
}
