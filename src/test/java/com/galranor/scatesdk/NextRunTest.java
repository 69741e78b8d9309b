/*
 * Checks that what an earlier run kept in preferences serves the next run. The userId and
 * installTime are read back rather than made anew. The cached configs answer getRemoteConfig both
 * before and after every fetch for an app missing from configs.json fails with 404.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NextRunTest {

    @Test
    public void whatOneRunKeptServesTheNextWhileTheServiceFails() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        Application app = RuntimeEnvironment.getApplication();
        // What an earlier run kept.
        app.getSharedPreferences("GalranorUserDetails", Context.MODE_PRIVATE).edit()
                .putString("userId", "kept-user").putLong("installTime", 42L).commit();
        app.getSharedPreferences("GalranorSDK", Context.MODE_PRIVATE).edit()
                .putString("GalranorRemoteConfigs", "{\"greeting\":\"cached\"}").commit();

        CountDownLatch failed = new CountDownLatch(1);
        GalranorCoreSDK.addRemoteConfigListener(success -> {
            if (!success) failed.countDown();
        });
        // The configs file lacks this app, so every fetch gets 404.
        GalranorCoreSDK.init("unknown-app", app);

        assertEquals("kept-user", GalranorCoreSDK.GetUserID());
        assertEquals(42L, GalranorCoreSDK.getInstallTime());
        // This is checked right after init returns and before the fetch outcome is known, so the
        // value comes from the cache.
        assertEquals("cached", GalranorCoreSDK.getRemoteConfig("greeting", "default"));

        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // Four requests are counted, so the fetch is expected to be tried four times before the
        // listener is told false.
        assertEquals(4, services.configRequests.size());
        // A failed fetch leaves the cached configs in place.
        assertEquals("cached", GalranorCoreSDK.getRemoteConfig("greeting", "default"));
    }
}
