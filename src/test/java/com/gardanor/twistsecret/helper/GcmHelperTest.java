package com.gardanor.twistsecret.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GcmHelperTest {

    /** The registration id is asked for once, then kept with the app's version. */
    @Test
    public void theRegistrationIdIsKeptForThisVersion() {
        String token = GcmHelper.getRegistrationToken();
        assertNotNull(token);
        assertEquals(token, GcmHelper.getSavedRegistrationToken());
        assertEquals(token, GcmHelper.getRegistrationToken());
    }
}
