/*
 * Checks that listeners added before init hear the outcome of the config fetch, and that a
 * listener taken off with the id addRemoteConfigListener returned is not called. ServicesStandIn
 * serves stubs/services/configs.json, so the fetch for "example-app" is expected to succeed and
 * report true.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigListenersTest {

    @Test
    public void removedListenerIsNotToldWhileAddedOneIs() throws Exception {
        ServicesStandIn.startForSdk();
        // A CopyOnWriteArrayList, because the listeners may be called on a thread other than the
        // test's.
        List<String> told = new CopyOnWriteArrayList<>();
        CountDownLatch keptTold = new CountDownLatch(1);
        GalranorCoreSDK.addRemoteConfigListener(success -> {
            told.add("kept " + success);
            keptTold.countDown();
        });
        // The String that addRemoteConfigListener returns is the handle that
        // removeRemoteConfigListener takes.
        String removed = GalranorCoreSDK.addRemoteConfigListener(success -> told.add("removed " + success));
        GalranorCoreSDK.removeRemoteConfigListener(removed);

        GalranorCoreSDK.init("example-app", RuntimeEnvironment.getApplication());

        assertTrue(keptTold.await(10, TimeUnit.SECONDS));
        // An exact match shows that the kept listener ran once with true and that the removed one
        // added nothing.
        assertEquals(List.of("kept true"), told);
    }
}
