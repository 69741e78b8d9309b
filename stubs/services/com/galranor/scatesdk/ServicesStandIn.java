/*
 * Stand-in for the events service and the config service, which can't be reached here. A small
 * HTTP server on 127.0.0.1 at a free port; point the SDK at baseUrl() through the system
 * properties galranor.eventsBaseUrl and galranor.configBaseUrl.
 *   POST /v1/event  keeps each JSON body, in order, prints the event's name and answers 200.
 *   POST /v1/config looks deviceData.appId up in a JSON file (app id -> string keys to string
 *                   values), read at each request, and answers {"configs": {...}}, or 404 for an
 *                   app that the file lacks.
 */
package com.galranor.scatesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class ServicesStandIn {

    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final List<JsonObject> configRequests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public ServicesStandIn(Path configsFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/event", exchange -> {
            JsonObject event = readBody(exchange);
            events.add(event);
            System.out.println("events service received: " + event.get("name").getAsString());
            answer(exchange, 200, "{}");
        });
        server.createContext("/v1/config", exchange -> {
            JsonObject request = readBody(exchange);
            configRequests.add(request);
            String appId = request.getAsJsonObject("deviceData").get("appId").getAsString();
            JsonObject apps = JsonParser.parseString(Files.readString(configsFile)).getAsJsonObject();
            if (!apps.has(appId)) {
                answer(exchange, 404, "{}");
                return;
            }
            JsonObject body = new JsonObject();
            body.add("configs", apps.get(appId));
            answer(exchange, 200, body.toString());
        });
        server.start();
    }

    /**
     * Serves stubs/services/configs.json and points both of the SDK's base URLs here. Call it
     * before the SDK's classes load, as they read the URLs once.
     */
    public static ServicesStandIn startForSdk() throws IOException {
        ServicesStandIn standIn = new ServicesStandIn(Paths.get("stubs/services/configs.json"));
        System.setProperty("galranor.eventsBaseUrl", standIn.baseUrl());
        System.setProperty("galranor.configBaseUrl", standIn.baseUrl());
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Waits about ten seconds at most for a kept body that matches, and returns it, or null. It
     * counts sleeps, as Robolectric's clock stands still.
     */
    public static JsonObject await(List<JsonObject> received, Predicate<JsonObject> match) throws InterruptedException {
        for (int tries = 0; tries < 500; tries++, Thread.sleep(20)) {
            for (JsonObject body : received) {
                if (match.test(body)) return body;
            }
        }
        return null;
    }

    public JsonObject awaitEvent(String name) throws InterruptedException {
        return await(events, event -> event.get("name").getAsString().equals(name));
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
