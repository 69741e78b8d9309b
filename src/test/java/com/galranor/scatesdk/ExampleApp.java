package com.galranor.scatesdk;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The README's example, run as `mvn -B -q test -Dtest=ExampleApp`: an app that uses the SDK, with
 * Robolectric as its host and the services' stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.App.class)
public class ExampleApp {

    /** The app's Application: it starts the SDK and listens for remote configs. */
    public static class App extends Application {
        static final CountDownLatch configsFetched = new CountDownLatch(1);

        @Override
        public void onCreate() {
            super.onCreate();
            GalranorCoreSDK.addRemoteConfigListener(success -> {
                System.out.println("configs fetched: " + success
                        + ", greeting = " + GalranorCoreSDK.getRemoteConfig("greeting", "Hello"));
                configsFetched.countDown();
            });
            GalranorCoreSDK.init("example-app", this);
        }
    }

    private static ServicesStandIn services;

    @BeforeClass
    public static void startServices() throws Exception {
        services = ServicesStandIn.startForSdk();
    }

    @Test
    public void run() throws Exception {
        // The host's part: one Activity through resume and pause.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        GalranorCoreSDK.event("level_complete", "{\"level\":3}");
        GalranorCoreSDK.PaywallShown("onboarding");
        activity.pause();

        App.configsFetched.await(10, TimeUnit.SECONDS);
        for (String name : new String[] {"sdk_initialized", "level_complete", "paywall_shown", "galranor_session"}) {
            System.out.println(services.awaitEvent(name));
        }
        System.out.println("getRemoteConfig(\"paywall_variant\", \"a\") = " + GalranorCoreSDK.getRemoteConfig("paywall_variant", "a"));
    }
}
