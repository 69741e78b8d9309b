/*
 * Checks that services which accept connections but never answer do not hold the SDK up. The
 * config fetch gives up and the listener is told false, and each queued event is still tried in
 * turn, each attempt opening a new connection.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StalledServicesTest {

    @Test
    public void servicesThatNeverAnswerFailTheFetchAndHoldBackNoEvent() throws Exception {
        // Takes connections and never answers them.
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + stalled.getLocalPort() + "/";
            // Both base URLs point at the socket, so the event posts stall just as the fetches do.
            System.setProperty("galranor.configBaseUrl", url);
            System.setProperty("galranor.eventsBaseUrl", url);
            CountDownLatch failed = new CountDownLatch(1);
            GalranorCoreSDK.addRemoteConfigListener(success -> {
                if (!success) failed.countDown();
            });
            GalranorCoreSDK.init("example-app", RuntimeEnvironment.getApplication());
            GalranorCoreSDK.event("level_complete");

            // 40 seconds leaves room for four fetches that each wait out the SDK's timeout.
            assertTrue(failed.await(40, TimeUnit.SECONDS));
            // 4 fetches, then sdk_initialized and level_complete, each tried after the last one
            // gave up.
            stalled.setSoTimeout(20000);
            // accept takes one waiting connection or waits up to 20 s for one. If fewer than six
            // connections arrive, it throws and the test fails.
            for (int connection = 0; connection < 6; connection++) {
                stalled.accept();
            }
        }
    }
}
