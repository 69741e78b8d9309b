/*
 * Checks what a first init leaves behind: a userId and an installTime stored in the
 * "GalranorUserDetails" preferences and returned by GetUserID and getInstallTime, an
 * sdk_initialized event carrying appId and userId, and a config request. A second init with
 * another app id is expected only to fetch configs again.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void initKeepsIdentityAndSendsSdkInitialized() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        Application app = RuntimeEnvironment.getApplication();

        GalranorCoreSDK.init("example-app", app);

        SharedPreferences prefs = app.getSharedPreferences("GalranorUserDetails", Context.MODE_PRIVATE);
        assertNotNull(GalranorCoreSDK.GetUserID());
        assertEquals(prefs.getString("userId", null), GalranorCoreSDK.GetUserID());
        // With -1 as the default, a missing key reads as -1 and cannot match a real install time.
        assertEquals(prefs.getLong("installTime", -1), GalranorCoreSDK.getInstallTime());

        JsonObject event = services.awaitEvent("sdk_initialized");
        assertNotNull(event);
        assertEquals("example-app", event.getAsJsonObject("deviceData").get("appId").getAsString());
        assertEquals(GalranorCoreSDK.GetUserID(), event.getAsJsonObject("deviceData").get("userId").getAsString());
        // A predicate that is always true just waits for the first config request to arrive.
        assertNotNull(ServicesStandIn.await(services.configRequests, request -> true));

        // A repeat call only refreshes configs.
        GalranorCoreSDK.init("other-app", app);
        // The predicate ignores the body and waits until a second request has arrived.
        assertNotNull(ServicesStandIn.await(services.configRequests, request -> services.configRequests.size() == 2));
        // The repeat init with "other-app" leaves the app id unchanged.
        assertEquals("example-app", GalranorCoreSDK.GetAppID());
        GalranorCoreSDK.event("marker");
        assertNotNull(services.awaitEvent("marker"));
        // Only sdk_initialized and marker are present, so the repeat init sent no second
        // sdk_initialized.
        assertEquals(2, services.events.size());
    }
}
