/*
 * Collects a snapshot of device, app and SDK identity values into a DeviceData record used for
 * remote-config requests. initialize stores the application context synchronously. It then uses a
 * new thread to resolve the advertising and Android IDs, start the SDK queue worker and raise the
 * initiated flag. gatherData can run as soon as the context is stored and reads the static ID
 * fields as they stand, so an early snapshot may carry null IDs. The private helpers read battery,
 * storage, display, biometric, package and timezone values fresh on each call.
 */
package com.galranor.scatesdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galranor.scatesdk.models.DeviceData;

import java.util.TimeZone;

public class DeviceMetadataController {

    /**
     * Holds the application context rather than the caller's context, so this static field does
     * not keep an Activity alive; gatherData treats null as not initialized.
     */
    private static Context appContext;
    /**
     * Advertising ID. It stays null while the background lookup runs, when limit ad tracking is
     * on, and when the lookup throws.
     */
    private  static String gaid;
    /**
     * The Settings.Secure ANDROID_ID value, which the background thread sets after the advertising
     * ID lookup.
     */
    private static String androidId;
     /**
      * Set true only after the queue worker has been started; GalranorCoreSDK.directEvent reads it
      * to choose between processing a task at once and queueing it.
      */
     protected static boolean initiated = false;

    protected static void initialize(Context context) {
        appContext = context.getApplicationContext();
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and throws if called on the main thread,
        // so the lookups run on a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                    if (!isLimitAdTrackingEnabled) {
                        gaid = adInfo.getId();
                    }
                } catch (Exception e) {

                    gaid = null;

                }
                androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The worker is started before initiated becomes true, so directEvent never hands
                // a task to a worker that has not been started.
                GalranorCoreSDK.initQueue();
                initiated = true;
            }
        }).start();
    }

    /**
     * Gathers all metadata and returns a DeviceData object.
     */
    protected  static DeviceData gatherData() {
        // Any failure in the body, including the not-initialized IllegalStateException below, is
        // caught at the end and becomes a null return, so callers must handle null.
        try{

        if (appContext == null) {
            throw new IllegalStateException("DeviceMetadata is not initialized. Call initialize(context) first.");
        }

        DeviceData deviceData = new DeviceData();
        // appId, userId and adid are read as they stand at call time and may be null before init
        // or SetAdid.
        deviceData.appId = GalranorCoreSDK.GetAppID();
        deviceData.userId = GalranorCoreSDK.GetUserID();
        deviceData.adid = GalranorCoreSDK.GetAdid();
        deviceData.deviceModel = Build.MODEL;
        deviceData.deviceName = Build.MANUFACTURER;
        deviceData.osVersion = Build.VERSION.RELEASE;
        // This is the country code only, such as "US", and is empty when the default locale has no
        // country.
        deviceData.locale = java.util.Locale.getDefault().getCountry();

        // Screen size and scale
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        deviceData.screenWidth = displayMetrics.widthPixels;
        deviceData.screenHeight = displayMetrics.heightPixels;
        // density is the scale factor relative to 160 dpi, so a 320 dpi screen gives 2.0.
        deviceData.screenScale = displayMetrics.density;

        // Battery level
        deviceData.batteryLevel = getBatteryLevel();
        deviceData.isBatteryMonitoringEnabled = true; // Assuming battery monitoring is enabled

        // Battery state
        deviceData.batteryState = getBatteryState();

        // Bold text enabled (accessibility settings, limited support)
        deviceData.isBoldTextEnabled = appContext.getResources().getConfiguration().fontScale > 1.0;

        // Biometric support
        deviceData.isBiometricSupported = isBiometricSupported();

        // App bundle ID
        deviceData.bundle = getAppBundleId();

        // App install time (stored in SharedPreferences)
        deviceData.installTime = GalranorCoreSDK.getInstallTime();

        // Local installation time
        deviceData.localInstallTime = getInstallationTime(appContext);

        // Storage metrics
        deviceData.totalDiskSpace = getTotalDiskSpace();
        // Both disk values describe the app data partition at the moment of the call.
        deviceData.freeDiskSpace = getFreeDiskSpace();

        // Timezone offset
        deviceData.timezoneOffset = getUTCOffset();

        // App version and build number
        try {
            // If the app's own package cannot be found, the inner catch swallows the exception.
            // appVersion and buildNumber are then left unset, but the rest of the snapshot is
            // still returned.
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            deviceData.appVersion = packageInfo.versionName;
            // getLongVersionCode exists only from API 28, so older devices fall back to the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                deviceData.buildNumber = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                deviceData.buildNumber = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Platform
        deviceData.platform = "android";

        // Device identifiers: advertising ID (null when ad tracking is limited) and Android ID
        deviceData.idfa =   gaid;

        // Both IDs are copied from the static fields as they are now, so a snapshot taken before
        // the background thread finishes has nulls here.
        deviceData.idfv = androidId;

        return deviceData;

    }catch (Exception e){return  null;}
    }

    // Helper functions for metadata retrieval

    private static float getBatteryLevel() {

        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast only returns
        // its last Intent and leaves nothing registered.
        IntentFilter batteryStatus = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = appContext.registerReceiver(null, batteryStatus);
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The method returns -1 when either extra is missing or no intent came back.
            if (level != -1 && scale != -1) {
                // The cast to float keeps integer division from truncating the ratio: level 45
                // with scale 50 gives 0.9 * 100 = 90.0.
                return (level / (float) scale) * 100;
            }
        }
        return -1; // Unknown level
    }


    private static long getTotalDiskSpace() {
        // The block count times the block size gives bytes; for example, 1,000,000 blocks of 4096
        // bytes is 4,096,000,000.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long totalBlocks = statFs.getBlockCountLong();
        long blockSize = statFs.getBlockSizeLong();
        return totalBlocks * blockSize;
    }

    private static long getFreeDiskSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the blocks available to the app, which can be fewer than all free blocks.
        long availableBlocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        return availableBlocks * blockSize;
    }

    private static String getUTCOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving time, so the string shows the standard offset.
        int offset = timeZone.getRawOffset();
        // Integer division truncates toward zero and keeps the sign, while minutes take the
        // absolute value. For example, -12,600,000 ms gives hours -3 and minutes 210 % 60 = 30, so
        // "UTC-3:30"; 19,800,000 ms gives "UTC+5:30".
        int hours = offset / (60 * 60 * 1000);
        int minutes = Math.abs(offset / (60 * 1000)) % 60;
        return String.format("UTC%+d:%02d", hours, minutes);
    }


    private static boolean isBiometricSupported() {
        boolean isSupported = false;

        // Biometric is only available on API 29 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Check if the USE_BIOMETRIC permission is granted
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED) {
                BiometricManager biometricManager = (BiometricManager) appContext.getSystemService(Context.BIOMETRIC_SERVICE);
                if (biometricManager != null) {
                    int canAuthenticate = biometricManager.canAuthenticate();
                    // Any result other than no hardware counts as supported, so a device with a
                    // sensor but nothing enrolled still reports true.
                    if (canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
                        isSupported = true;
                    }
                }
            }
        }

        return isSupported;
    }

    /**
     * Get the app's installation time in milliseconds.
     */
    private static long getInstallationTime(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // firstInstallTime comes from the package manager and is separate from the
            // SharedPreferences value that fills installTime.
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1; // Return -1 on failure
        }
    }

    /**
     * Get the app's package name as bundle ID.
     */
    private static String getAppBundleId() {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null; // Return null on failure
        }
    }

    /**
     * Get the battery state as an integer.
     */
    private static int getBatteryState() {
        IntentFilter batteryStatus = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = appContext.registerReceiver(null, batteryStatus);
        if (batteryIntent != null) {
            // Returns the raw BatteryManager status constant, or -1 when the extra is absent.
            return batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        return BatteryManager.BATTERY_STATUS_UNKNOWN; // Unknown state
    }


}
