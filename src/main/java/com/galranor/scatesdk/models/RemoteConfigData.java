/*
 * Payload of a REMOTE_CONFIG task, passed unchanged to RemoteConfigController.fetchRemoteConfigs.
 */
package com.galranor.scatesdk.models;

public class RemoteConfigData implements GalranorTaskData {
    public DeviceData deviceData;

    public RemoteConfigData(DeviceData deviceData) {
        this.deviceData = deviceData;
    }
}
