package com.galranor.scatesdk.models;

/**
 * What a GalranorTask asks the queue worker to do.
 */
public enum GalranorTaskTypes {
    EVENT,
    REMOTE_CONFIG
}
