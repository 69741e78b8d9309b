/*
 * Plain holder for device and app details: GalranorQueueWorker replaces an event's copy with
 * DeviceMetadataController.gatherData() on the upload thread. Gson then writes each field into the
 * JSON body under its field name, so renaming a field changes the key the server receives.
 */
package com.galranor.scatesdk.models;

public class DeviceData {
    public String platform;
    public String osVersion;
    public int batteryState;
    public float batteryLevel;
    public boolean isBatteryMonitoringEnabled;
    public boolean isBoldTextEnabled;
    public String timezoneOffset;
    public long installTime;
    public long freeDiskSpace;
    public long totalDiskSpace;
    public String bundle;
    public String appVersion;
    public String buildNumber;
    public String appId;
    public String userId;
    public String locale;
    public String adid;
    public String idfa;
    public String idfv;
    public String deviceName;
    public String deviceModel;
    public int screenWidth;
    public int screenHeight;
    public float screenScale;
    public boolean isBiometricSupported;
    public long localInstallTime;
}
