package com.galranor.scatesdk.models;

/**
 * Told after each remote config fetch: true when configs arrived, false when every attempt failed.
 */
public interface RemoteConfigListener {
    void onRemoteConfigInitialized(boolean success);
}
