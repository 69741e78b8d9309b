package com.galranor.scatesdk.models;

/**
 * Gson serializes this as the body of a config request.
 */
public class RemoteConfigRequest {
    public DeviceData deviceData;

    public RemoteConfigRequest(DeviceData deviceData) {
        this.deviceData = deviceData;
    }
}
