package com.galranor.scatesdk.models;

/**
 * The payload of a GalranorTask: EventData or RemoteConfigData.
 */
public interface GalranorTaskData {
}
