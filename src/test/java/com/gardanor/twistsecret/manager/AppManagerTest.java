/*
 * Calls AppManager.init under resource qualifiers set per test and reads back whether it took the
 * tablet branch and which screen density it chose. The singleton is set up again in every test, so
 * each result comes from that test's configuration only.
 */
package com.gardanor.twistsecret.manager;


import com.gardanor.twistsecret.model.ScreenDensity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phone and tablet branches and the image scale asked from the server come from resource
 * qualifiers, read once by AppManager.init.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    @Config(qualifiers = "mdpi")
    public void phoneAtMdpi() {
        // init is called in each test because the values are read from the configuration at that
        // moment.
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertFalse(AppManager.getInstance().isTablet());
        assertEquals(ScreenDensity.MDPI, AppManager.getInstance().getScreenDensity());
    }

    @Test
    @Config(qualifiers = "sw600dp-xxhdpi")
    public void tabletAtXxhdpi() {
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(AppManager.getInstance().isTablet());
        // An xxhdpi screen maps to the scale string 3x that is sent to the server.
        assertEquals("3x", AppManager.getInstance().getScreenDensity().getWsScale());
    }
}
