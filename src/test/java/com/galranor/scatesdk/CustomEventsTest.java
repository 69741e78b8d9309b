/*
 * Sends four events through the three custom event overloads after init, then checks the bodies
 * that ServicesStandIn kept. It checks their order, their customValue, the dates passed to the
 * timed overload, and the deviceData fields attached to each event.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

    @Test
    public void eventsArriveInOrderWithPropsDatesAndDeviceData() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set before init so that it can be checked later as deviceData.idfv.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        GalranorCoreSDK.init("example-app", app);

        GalranorCoreSDK.event("level_start");
        GalranorCoreSDK.event("level_end", "{\"score\":7}");
        GalranorCoreSDK.event("level_timed", 1000L, 2000L, "timed");
        GalranorCoreSDK.event("level_null", null);
        // Waiting for the last event is enough here, because the next assertion requires all five
        // to have arrived in the order they were sent.
        assertNotNull(services.awaitEvent("level_null"));

        List<String> names = services.events.stream().map(event -> event.get("name").getAsString()).collect(Collectors.toList());
        // init sends sdk_initialized first, so the events sent by the test start at index 1.
        assertEquals(List.of("sdk_initialized", "level_start", "level_end", "level_timed", "level_null"), names);
        // The overload with no props is expected to send an empty customValue.
        assertEquals("", services.events.get(1).get("customValue").getAsString());
        assertEquals("{\"score\":7}", services.events.get(2).get("customValue").getAsString());
        JsonObject timed = services.events.get(3);
        // The four-argument overload passes createDate 1000 and endDate 2000 through unchanged.
        assertEquals(1000L, timed.get("createDate").getAsLong());
        assertEquals(2000L, timed.get("endDate").getAsLong());
        assertEquals("timed", timed.get("customValue").getAsString());
        // Null props become "".
        assertEquals("", services.events.get(4).get("customValue").getAsString());

        // One event's deviceData is enough to show which fields every event carries.
        JsonObject deviceData = timed.getAsJsonObject("deviceData");
        assertEquals("android", deviceData.get("platform").getAsString());
        // These fields vary by host, so only their presence is checked.
        for (String field : List.of("appId", "userId", "deviceModel", "osVersion", "timezoneOffset", "bundle", "idfa")) {
            assertNotNull(field, deviceData.get(field));
        }
        // installTime must equal what getInstallTime reports, which is the value init kept.
        assertEquals(GalranorCoreSDK.getInstallTime(), deviceData.get("installTime").getAsLong());
        assertTrue(deviceData.get("screenWidth").getAsInt() > 0);
        assertEquals("android-id-1", deviceData.get("idfv").getAsString());
    }
}
