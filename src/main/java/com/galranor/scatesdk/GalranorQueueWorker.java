package com.galranor.scatesdk;

import com.google.gson.Gson;
import com.galranor.scatesdk.models.EventData;
import com.galranor.scatesdk.models.RemoteConfigData;
import com.galranor.scatesdk.models.GalranorTask;
import com.galranor.scatesdk.models.GalranorTaskTypes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pulls tasks from a GalranorTaskQueue on its own thread and hands event uploads to a separate
 * single-thread executor, so this loop never waits on the network.
 */
public class GalranorQueueWorker implements Runnable {
    private volatile boolean isRunning;
    private GalranorTaskQueue taskQueue;
    private static String BaseURL = System.getProperty("galranor.eventsBaseUrl", "https://api.events-service.example/");
    private static String EventURL = BaseURL + "v1/event";
    private Gson gson = new Gson();

    public GalranorQueueWorker(GalranorTaskQueue taskQueue) {
        this.taskQueue = taskQueue;
        this.isRunning = false;
    }

    /**
     * Starts the queue worker.
     * If the worker is not already running, this method sets the `isRunning` flag to true
     * and starts a new thread to run this worker.
     */
    public synchronized void start() {
        if (!isRunning) {
            isRunning = true;
            new Thread(this).start();
        }
    }

    /**
     * Stops the queue worker.
     * This method sets the `isRunning` flag to false, which causes the worker to stop processing tasks.
     */
    public void stop() {
        isRunning = false;
    }

    /**
     * The main run loop of the queue worker.
     * This method continuously checks for tasks in the queue and processes them.
     */
    @Override
    public void run() {
        // take() blocks until a task arrives, so after stop() the flag is only rechecked once the
        // next task is taken or the thread is interrupted.
        while (isRunning) {
            // Any exception, including an interrupt or a failing task, is swallowed so that one
            // bad task never ends the loop.
            try {
                GalranorTask task = taskQueue.dequeue();
                if (task != null) {
                    process(task);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Processes a given task.
     * If the task is an event, it sends event data to the event URL.
     * If the task is a remote config, it fetches remote config data.
     *
     * @param task the task to be processed
     */
    public void process(GalranorTask task) {
        // A task of any other type, or an EVENT whose data is not EventData, is dropped without a
        // log entry.
        if (task.type == GalranorTaskTypes.EVENT) {
            if (task.data instanceof EventData) {
                EventData eventData = (EventData) task.data;
                sendEventData(eventData, EventURL);
            }
        } else if (task.type == GalranorTaskTypes.REMOTE_CONFIG) {
            // The cast is unchecked: data of another type throws here, and run() swallows that
            // exception.
            RemoteConfigData remoteConfigData = (RemoteConfigData) task.data;
            RemoteConfigController.getInstance().fetchRemoteConfigs(remoteConfigData, 0);
        }
    }

    /**
     * A single thread, so events are posted one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns null instead of throwing; sendEventData treats null as a reason to skip the event.
     */
    public String serializeEventData(EventData eventData) {
        try {
            return gson.toJson(eventData);
        } catch (Exception e) {
            GalranorCoreSDK.log("Error encoding eventData: " + e.getMessage());
            return null;
        }
    }

    public void sendEventData(EventData eventData, String eventURL) {
        executor.submit(() -> {
            try {
                // Device data is gathered at send time and replaces whatever the event was built
                // with.
                eventData.deviceData = DeviceMetadataController.gatherData();

                URL url = new URL(eventURL);
                GalranorCoreSDK.log("Connecting to URL: " + url);
                // No request is made yet; the connection opens at getOutputStream(), so a failed
                // serialization below sends nothing.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                connection.setReadTimeout(5000);

                String jsonInputString = serializeEventData(eventData);
                if (jsonInputString == null) {
                    GalranorCoreSDK.log("Error serializing event data");
                    return;
                }

                GalranorCoreSDK.log("Serialized Event Data: " + jsonInputString);

                try (OutputStream os = connection.getOutputStream()) {
                    // UTF-8 bytes match the encoding the JSON content type implies.
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                    GalranorCoreSDK.log("Data sent to the server.");
                } catch (IOException e) {
                    GalranorCoreSDK.log("Error writing data to output stream: " + e.getMessage());
                    e.printStackTrace();
                    connection.disconnect();
                    return;
                }

                int responseCode = connection.getResponseCode();
                GalranorCoreSDK.log("HTTP Response Code: " + responseCode);

                // Only 200 counts as success; other 2xx codes such as 201 or 204 are logged as
                // errors.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    GalranorCoreSDK.log("Data sent successfully!");
                } else {
                    GalranorCoreSDK.log("HTTP Error: " + responseCode + " - " + connection.getResponseMessage());
                }
                connection.disconnect();
            } catch (MalformedURLException e) {
                GalranorCoreSDK.log("MalformedURLException: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                GalranorCoreSDK.log("IOException: " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                GalranorCoreSDK.log("Unexpected error: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }
}
