/*
 * Checks that each predefined-event method sends an event under its fixed name. Its argument, if
 * any, goes into customValue, or into the name in the case of OnboardingStep.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PredefinedEventsTest {

    @Test
    public void predefinedEventsArriveUnderTheirNamesWithTheirArgument() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        GalranorCoreSDK.init("example-app", RuntimeEnvironment.getApplication());

        GalranorCoreSDK.OnboardingStart();
        // OnboardingStep("2") is expected to arrive as the event "onboarding_2".
        GalranorCoreSDK.OnboardingStep("2");
        GalranorCoreSDK.LoginSuccess("google");
        GalranorCoreSDK.PaywallPurchased("yearly");
        GalranorCoreSDK.FeatureClicked("export");
        GalranorCoreSDK.DailyStreakClosed();

        // awaitEvent looks events up by name, so the order of these waits doesn't matter. Each
        // wait allows about ten seconds.
        assertNotNull(services.awaitEvent("onboarding_start"));
        assertNotNull(services.awaitEvent("onboarding_2").get("deviceData"));
        assertEquals("google", services.awaitEvent("login_success").get("customValue").getAsString());
        assertEquals("yearly", services.awaitEvent("paywall_purchased").get("customValue").getAsString());
        assertEquals("export", services.awaitEvent("feature_clicked").get("customValue").getAsString());
        // DailyStreakClosed takes no argument and sends "dailystreak_closed".
        assertNotNull(services.awaitEvent("dailystreak_closed"));
    }
}
