/*
 * Checks that init still runs through to sending sdk_initialized when it is given an Activity as
 * its Context rather than the Application.
 */
package com.galranor.scatesdk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitFromActivityTest {

    @Test
    public void initFromAnActivityContextCompletes() throws Exception {
        ServicesStandIn services = ServicesStandIn.startForSdk();
        // setup() takes the activity through create, start and resume before init sees it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GalranorCoreSDK.init("example-app", activity);

        assertNotNull(services.awaitEvent("sdk_initialized"));
    }
}
