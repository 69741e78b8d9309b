package com.galranor.scatesdk.models;

/**
 * One foreground session, opened on activity resume and closed on pause.
 */
public class GalranorSession {
    public long startTime;
    public String id;

    public GalranorSession(long startTime, String id) {
        this.startTime = startTime;
        this.id = id;
    }
}
