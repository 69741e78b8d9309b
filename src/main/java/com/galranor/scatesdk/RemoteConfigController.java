/*
 * Fetches key-value remote configs over HTTP, caches them in SharedPreferences, publishes them to
 * GalranorCoreSDK's static fields and tells registered listeners the outcome. One lazily created
 * instance holds the listeners, keyed by ULID. fetchRemoteConfigs posts the current device
 * snapshot as JSON. On HTTP 200 it saves and publishes the configs and reports true. On any other
 * status or an exception, it retries at once through retryFetch until the retry count reaches
 * three, then reports false. loadConfigsFromLocal returns the cached map that GalranorCoreSDK
 * applies at start.
 */
package com.galranor.scatesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galranor.scatesdk.models.RemoteConfigData;
import com.galranor.scatesdk.models.RemoteConfigListener;
import com.galranor.scatesdk.models.RemoteConfigRequest;
import com.galranor.scatesdk.models.RemoteConfigResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfigController {
    /**
     * The galranor.configBaseUrl system property can replace the base URL; it needs a trailing
     * slash, because the path is appended directly.
     */
    private static final String BASE_URL = System.getProperty("galranor.configBaseUrl", "https://api.analytics-vendor.example/");
    private static final String CONFIG_URL = BASE_URL + "v1/config";
    private static final String SHARED_PREFS_FILE = "GalranorSDK";
    private static final String REMOTE_CONFIGS_KEY = "GalranorRemoteConfigs";
    /**
     * Counts retries after the first attempt: starting at 0 gives attempts numbered 0 to 3, four
     * requests in all.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private static RemoteConfigController instance;

    /**
     * Static and shared by every instance; each run of the constructor replaces it with an empty
     * map.
     */
    private static Map<String, RemoteConfigListener> listeners;

    public RemoteConfigController(){
        // A ConcurrentHashMap lets listeners be added or removed while a fetch iterates over them.
        listeners = new ConcurrentHashMap<String, RemoteConfigListener>();
    }

    public static RemoteConfigController getInstance() {
        if (instance == null) {
            instance = new RemoteConfigController();
        }
        return instance;
    }

    public void fetchRemoteConfigs(RemoteConfigData configData, int retryCount) {
        try {
            // Each attempt, including retries, replaces the device data with a fresh snapshot,
            // which is null if gathering failed.
            configData.deviceData = DeviceMetadataController.gatherData();
            URL url = new URL(CONFIG_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000); // Sets the connection timeout to 5 seconds
            conn.setReadTimeout(5000); // Sets the read timeout to 5 seconds
            Gson gson = new Gson();

            // Send the request body
            String jsonInputString = gson.toJson(new RemoteConfigRequest(configData.deviceData));
            // Output must be enabled before getOutputStream; closing the stream in the try block
            // finishes the body.
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonInputString.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // getResponseCode sends the request and blocks until the status arrives or the read
            // timeout expires.
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) { // 200 OK
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    // Parse the response to extract configs
                    RemoteConfigResponse remoteConfig = gson.fromJson(response.toString(), RemoteConfigResponse.class);


                    GalranorCoreSDK.log(gson.toJson(remoteConfig));
                    // The order is cache, then the in-memory map, then the flag, then the
                    // listeners, so a listener that calls getRemoteConfig sees the new values.
                    saveConfigsToLocal(remoteConfig.getConfigs());

                    GalranorCoreSDK.remoteConfigs = remoteConfig.getConfigs();

                    GalranorCoreSDK.remoteConfigsInitiated = true;

                    for (RemoteConfigListener listener : listeners.values()) {
                        // A listener that throws is logged and skipped, so the rest are still
                        // notified.
                        try {
                            listener.onRemoteConfigInitialized(true);
                        } catch (Exception e) {
                            GalranorCoreSDK.log("Error in remote config listener: " + e.getMessage());
                        }
                    }
                }
            } else {
                GalranorCoreSDK.log("HTTP Error: " + status);
                retryFetch(configData, retryCount);
            }
        } catch (Exception e) {
            // Failures while connecting, writing, reading or parsing lead to a retry, the same as
            // a non-200 status.
            GalranorCoreSDK.log("Error fetching remote configs: " + e.getMessage());
            retryFetch(configData, retryCount);
        }
    }

    private void retryFetch(RemoteConfigData configData, int retryCount) {
        // Retries run immediately and recursively on the same thread, with no delay between them.
        if (retryCount < MAX_RETRY_COUNT) {
            GalranorCoreSDK.log("Retrying fetch... Attempt " + (retryCount + 1));
            fetchRemoteConfigs(configData, retryCount + 1);
        } else {
            GalranorCoreSDK.log("Max retry attempts reached. Failed to fetch remote configs.");

            // Marked initialized even after failure, so getRemoteConfig serves any previously
            // loaded map or else the defaults.
            GalranorCoreSDK.remoteConfigsInitiated = true;

            for (RemoteConfigListener listener : listeners.values()) {
                listener.onRemoteConfigInitialized(false);
            }
        }
    }

    public void saveConfigsToLocal(Map<String, String> configs) {
        // Requires GalranorCoreSDK.init to have set the context.
        SharedPreferences prefs = GalranorCoreSDK.getContext().getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(configs);
        // The whole map is stored as one JSON string that replaces the previous one; apply writes
        // it asynchronously.
        editor.putString(REMOTE_CONFIGS_KEY, json);
        editor.apply();
        GalranorCoreSDK.log("Configs saved to SharedPreferences");
    }

    public Map<String, String> loadConfigsFromLocal() {
        // Also depends on the context from init and reads the same file and key that
        // saveConfigsToLocal writes.
        SharedPreferences prefs = GalranorCoreSDK.getContext().getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        String configsJson = prefs.getString(REMOTE_CONFIGS_KEY, null);
        if (configsJson != null) {
            Gson gson = new Gson();
            // Parsed into a raw HashMap; values that were saved from a String map come back as
            // strings.
            return gson.fromJson(configsJson, HashMap.class);
        } else {
            GalranorCoreSDK.log("No configs found in SharedPreferences");
            return null;
        }
    }

    public String addListener(RemoteConfigListener listener) {
        // Each listener gets a new ULID, so adding the same listener twice creates two entries
        // that need separate removal.
        String id = GalranorCoreSDK.generateULID();
        listeners.put(id, listener);
        return id;
    }

    public void removeListener(String id) {
        listeners.remove(id);
    }
}
