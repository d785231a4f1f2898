/*
 * Checks that AbstractAsyncTaskLoader delivers its cached result again when it is stopped and then
 * restarted, without calling loadInBackground a second time, even when that result is null. A
 * counter counts loads and a listener collects deliveries while the test polls for each one.
 */
package com.sollevia.common.loader;

import android.support.v4.content.Loader;

import com.gardanor.twistsecret.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AbstractAsyncTaskLoaderTest {

    /**
     * A restarted screen gets the result again, null included, without a second request: a
     * like or a comment is never sent twice.
     */
    @Test
    public void aRestartRedeliversTheResultWithoutLoadingAgain() throws Exception {
        // Atomic because loadInBackground runs on the loader's worker thread while the test thread
        // reads the count.
        final AtomicInteger loads = new AtomicInteger();
        AbstractAsyncTaskLoader<Void> loader = new AbstractAsyncTaskLoader<Void>(RuntimeEnvironment.getApplication()) {
            @Override
            public Void loadInBackground() {
                loads.incrementAndGet();
                return null;
            }
        };
        final List<Void> delivered = new ArrayList<>();
        // Registering a listener by hand lets the loader deliver without a LoaderManager.
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Void>() {
            @Override
            public void onLoadComplete(Loader<Void> l, Void data) {
                delivered.add(data);
            }
        });
        loader.startLoading();
        StandIn.waitFor(() -> delivered.size() == 1);
        // Stop and then start is the cycle a recreated screen puts its loader through.
        loader.stopLoading();
        loader.startLoading();
        StandIn.waitFor(() -> delivered.size() == 2);
        // A second load would mean a like or comment request went out twice.
        assertEquals(1, loads.get());
        // The null result is delivered again, not treated as if nothing were loaded.
        assertNull(delivered.get(1));
    }
}
