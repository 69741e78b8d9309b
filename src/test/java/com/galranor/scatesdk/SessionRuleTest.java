/*
 * Checks the rule for a session still open when another resume arrives: it is sent as
 * galranor_session only after it has lasted over 1000 ms. The test resumes once before that mark
 * and once after it, then expects exactly one session event.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

// Instrumented, the SDK reads Robolectric's clock, which the test moves on.
@Config(instrumentedPackages = "com.galranor.scatesdk")
@RunWith(RobolectricTestRunner.class)
public class SessionRuleTest {

    @Test
    public void sessionLeftOpenIsSentOnlyWhenOver1000Ms() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        // init opens a session.
        GalranorCoreSDK.init("example-app", RuntimeEnvironment.getApplication());
        // Moving the activity on moves the clock a little too.
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        // setup() resumes about 900 ms after init, which is under 1000 ms, so no session is
        // expected to be sent here.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        // This resume comes 1100 ms after the first, so the session then open has passed 1000 ms
        // and is expected to be sent.
        activity.resume();
        // The marker is sent last, so waiting for it gives any earlier session event time to
        // arrive.
        GalranorCoreSDK.event("marker");
        assertNotNull(services.awaitEvent("marker"));

        List<JsonObject> sessions = services.events.stream()
                .filter(event -> event.get("name").getAsString().equals("galranor_session"))
                .collect(Collectors.toList());
        // Exactly one session event shows that the 900 ms resume sent none.
        assertEquals(1, sessions.size());
        assertTrue(sessions.get(0).get("endDate").getAsLong() - sessions.get(0).get("createDate").getAsLong() >= 1100);
    }
}
