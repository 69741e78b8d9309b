/*
 * Checks the pause and resume path. A pause after 30 seconds on Robolectric's clock sends
 * galranor_session, with endDate minus createDate at least 30000 ms. A resume after five more
 * minutes away brings a second config fetch.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the SDK reads Robolectric's clock, which the test moves on.
@Config(instrumentedPackages = "com.galranor.scatesdk")
public class SessionsTest {

    @Test
    public void pauseSendsSessionAndLongAbsenceRefetchesConfigs() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        GalranorCoreSDK.init("example-app", RuntimeEnvironment.getApplication());
        // Waiting for init's event and first fetch here means the later count of 2 is caused by
        // the resume.
        assertNotNull(services.awaitEvent("sdk_initialized"));
        assertNotNull(ServicesStandIn.await(services.configRequests, request -> true));

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The instrumented SDK reads Robolectric's clock, so this time shows up in the session's
        // dates.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        activity.pause();

        JsonObject session = services.awaitEvent("galranor_session");
        assertNotNull(session);
        assertTrue(session.get("endDate").getAsLong() - session.get("createDate").getAsLong() >= 30_000);

        // Five minutes away is expected to be long enough for the resume to fetch configs again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        activity.resume();
        assertNotNull(ServicesStandIn.await(services.configRequests, request -> services.configRequests.size() == 2));
    }
}
