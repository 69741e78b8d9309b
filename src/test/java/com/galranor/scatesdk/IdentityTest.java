/*
 * Checks that the adid set through SetAdid, the appId and the userId reach the deviceData of the
 * next event. It also checks that timezoneOffset is written as text such as "UTC+5:30", taken from
 * the default zone at the time each event is sent.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    @Test
    public void identityAndTimezoneTextReachTheNextEvent() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        GalranorCoreSDK.init("example-app", RuntimeEnvironment.getApplication());
        GalranorCoreSDK.SetAdid("adid-1");
        // Asia/Kolkata has a half-hour offset, so the expected "UTC+5:30" shows that minutes are
        // written after the colon.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        GalranorCoreSDK.event("first");

        JsonObject deviceData = services.awaitEvent("first").getAsJsonObject("deviceData");
        assertEquals("adid-1", deviceData.get("adid").getAsString());
        assertEquals("example-app", deviceData.get("appId").getAsString());
        assertEquals(GalranorCoreSDK.GetUserID(), deviceData.get("userId").getAsString());
        assertEquals("UTC+5:30", deviceData.get("timezoneOffset").getAsString());

        // The zone changes between events, which shows the offset is read for each event rather
        // than once at init. A negative offset keeps its minutes, as in "UTC-3:30".
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        GalranorCoreSDK.event("second");
        assertEquals("UTC-3:30", services.awaitEvent("second").getAsJsonObject("deviceData").get("timezoneOffset").getAsString());
    }
}
