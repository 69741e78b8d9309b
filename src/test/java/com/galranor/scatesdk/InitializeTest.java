package com.galranor.scatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Test
    public void initKeepsIdentity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        GalranorCoreSDK.init("example-app", app);

        SharedPreferences prefs = app.getSharedPreferences("GalranorUserDetails", Context.MODE_PRIVATE);
        assertNotNull(GalranorCoreSDK.GetUserID());
        assertEquals(prefs.getString("userId", null), GalranorCoreSDK.GetUserID());
        assertEquals(prefs.getLong("installTime", -1), GalranorCoreSDK.getInstallTime());
    }
}
