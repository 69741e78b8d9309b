/*
 * The worker chooses a handler by type, then casts data to that type's payload class.
 */
package com.galranor.scatesdk.models;

public class GalranorTask {
    public GalranorTaskTypes type;
    public GalranorTaskData data;

    public GalranorTask(GalranorTaskTypes type, GalranorTaskData data) {
        this.type = type;
        this.data = data;
    }
}
