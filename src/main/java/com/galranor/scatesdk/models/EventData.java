/*
 * Payload of an EVENT task; Gson reads its private fields reflectively when GalranorQueueWorker
 * builds the POST body.
 */
package com.galranor.scatesdk.models;

public class EventData implements GalranorTaskData {
    private String name;
    private long createDate;
    private long endDate;
    private String customValue;
    /**
     * Overwritten on the upload thread just before sending.
     */
    public DeviceData deviceData;

    public EventData(String name, long createDate, long endDate, String customValue, DeviceData deviceData) {
        this.name = name;
        this.createDate = createDate;
        this.endDate = endDate;
        this.customValue = customValue;
        this.deviceData = deviceData;
    }

}
