/*
 * Checks that GalranorCoreSDK.log writes under the "[GalranorSDK]" tag only while SetDebug(true)
 * is in force. The lines are read back through Robolectric's ShadowLog.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void sdkLinesAppearUnderItsTagOnlyWithDebugOn() throws Exception {
        ServicesStandIn.startForSdk();
        GalranorCoreSDK.log("while off");
        assertTrue(ShadowLog.getLogsForTag("[GalranorSDK]").isEmpty());

        GalranorCoreSDK.SetDebug(true);
        // With debug on, init is expected to log "GalranorSDK initialized".
        GalranorCoreSDK.init("example-app", RuntimeEnvironment.getApplication());
        assertTrue(ShadowLog.getLogsForTag("[GalranorSDK]").stream().anyMatch(entry -> entry.msg.equals("GalranorSDK initialized")));

        GalranorCoreSDK.SetDebug(false);
        // The count is taken after debug is turned off, so the equality below shows that log added
        // no line.
        int lines = ShadowLog.getLogsForTag("[GalranorSDK]").size();
        GalranorCoreSDK.log("off again");
        assertEquals(lines, ShadowLog.getLogsForTag("[GalranorSDK]").size());
    }
}
