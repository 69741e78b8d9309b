package com.galranor.scatesdk.models;

import java.util.Map;

/**
 * Gson parses the config service's answer into this.
 */
public class RemoteConfigResponse {
    private Map<String, String> configs;

    public Map<String, String> getConfigs() {
        return configs;
    }
}
