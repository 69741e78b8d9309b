/*
 * Checks the config path. getRemoteConfig returns the default before any fetch. init sends
 * deviceData with the appId to the config service. Once the listener is told true, the fetched
 * value is served, a missing key falls back to its default, and the configs are stored as text
 * under "GalranorRemoteConfigs" in the "GalranorSDK" preferences.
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
public class RemoteConfigTest {

    @Test
    public void fetchedConfigsAreCachedAndServedWithDefaults() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        Application app = RuntimeEnvironment.getApplication();
        // No configs yet: the default.
        assertEquals("default", GalranorCoreSDK.getRemoteConfig("greeting", "default"));

        CountDownLatch told = new CountDownLatch(1);
        GalranorCoreSDK.addRemoteConfigListener(success -> {
            // The latch counts down only on success, so a failed fetch makes the await time out
            // instead of passing.
            if (success) told.countDown();
        });
        GalranorCoreSDK.init("example-app", app);
        assertTrue(told.await(10, TimeUnit.SECONDS));

        // The first config request must carry the app id that was given to init.
        assertEquals("example-app", services.configRequests.get(0).getAsJsonObject("deviceData").get("appId").getAsString());
        // This value comes from stubs/services/configs.json under "example-app".
        assertEquals("Hello from the config service", GalranorCoreSDK.getRemoteConfig("greeting", "default"));
        assertEquals("default", GalranorCoreSDK.getRemoteConfig("missing", "default"));
        assertTrue(app.getSharedPreferences("GalranorSDK", Context.MODE_PRIVATE)
                .getString("GalranorRemoteConfigs", "").contains("Hello from the config service"));
    }
}
