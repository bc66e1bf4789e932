/*
 * STAND-IN: this local server stands in for the weather/place service (query.yahooapis.com/v1/public/yql)
 * and the notification server (notifications.example/notification/...), which can't be reached here.
 * It runs on 127.0.0.1 for tests and the start commands, and answers every request by parsing it and
 * looking the answer up in stubs/data/stubs-data.json (the PNG it serves is stubs/data/stubs-large_icon.png).
 */
package com.renrifen.watchface.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the YQL weather and geo.places queries and the notification server.
 * <pre>
 *   StubServer server = new StubServer().start();
 *   StubServer.redirect(LocationService.client, server.getPort());
 *   ...
 *   server.stop();
 * </pre>
 */
public final class StubServer {
    /**
     * Only the bare woeid form matches. A query that adds a unit clause such as and u='c', which
     * the public YQL weather table accepted, gets the 400 answer here.
     */
    private static final Pattern WEATHER_QUERY = Pattern.compile(
            "select\\s+\\*\\s+from\\s+weather\\.forecast\\s+where\\s+woeid\\s*=\\s*['\"]?(\\d+)['\"]?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern PLACES_QUERY = Pattern.compile(
            "select\\s+\\*\\s+from\\s+geo\\.places\\s+where\\s+text\\s*=\\s*(['\"])(.*)\\1\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern LAT_LON = Pattern.compile(
            "\\(\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*\\)");

    private final JsonObject mData;
    private final byte[] mLargeIcon;
    private HttpServer mServer;

    public StubServer() {
        mData = JsonParser.parseString(new String(readResource("/stubs-data.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mLargeIcon = readResource("/stubs-large_icon.png");
    }

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public StubServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * Makes the client send every request to 127.0.0.1:port over http, keeping path and query.
     * The client keeps one such interceptor: a previous one is replaced.
     */
    public static void redirect(OkHttpClient client, int port) {
        client.interceptors().removeIf(i -> i instanceof Redirect);
        client.interceptors().add(new Redirect(port));
    }

    private static final class Redirect implements Interceptor {
        private final int mPort;

        Redirect(int port) {
            mPort = port;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            HttpUrl url = chain.request().httpUrl().newBuilder()
                    .scheme("http").host("127.0.0.1").port(mPort).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/public/yql")) {
                yql(exchange, query.get("q"));
            } else if (path.equals("/notification/notification.json")) {
                if (query.get("app_id") == null) {
                    sendJson(exchange, 400, error("app_id missing"));
                } else {
                    sendJson(exchange, 200, mData.get("notification"));
                }
            } else if (path.equals("/notification/large_icon.png")) {
                send(exchange, 200, "image/png", mLargeIcon);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void yql(HttpExchange exchange, String q) throws IOException {
        Matcher weather = q == null ? null : WEATHER_QUERY.matcher(q);
        Matcher places = q == null ? null : PLACES_QUERY.matcher(q);
        if (weather != null && weather.matches()) {
            sendJson(exchange, 200, weatherResult(weather.group(1)));
        } else if (places != null && places.matches()) {
            sendJson(exchange, 200, placesResult(places.group(2)));
        } else {
            sendJson(exchange, 400, error("query not understood: " + q));
        }
    }

    private JsonObject weatherResult(String woeid) {
        for (JsonElement e : mData.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (place.get("woeid").getAsString().equals(woeid)) {
                JsonObject weather = place.getAsJsonObject("weather");
                JsonObject channel = new JsonObject();
                JsonObject units = new JsonObject();
                // Units are always F here, and the channel holds only units, location, wind and
                // item's condition and forecast. The public weather.forecast channel also carried
                // blocks such as atmosphere and astronomy.
                units.addProperty("temperature", "F");
                channel.add("units", units);
                JsonObject location = new JsonObject();
                location.addProperty("city", place.get("name").getAsString());
                location.addProperty("region", place.get("admin1").getAsString());
                location.addProperty("country", place.get("country").getAsString());
                channel.add("location", location);
                channel.add("wind", weather.get("wind"));
                JsonObject item = new JsonObject();
                item.add("condition", weather.get("condition"));
                item.add("forecast", weather.get("forecast"));
                channel.add("item", item);
                JsonObject results = new JsonObject();
                results.add("channel", channel);
                return queryResult(1, results);
            }
        }
        return queryResult(0, JsonNull.INSTANCE);
    }

    /** Places whose name contains the text, or the one nearest to a "(lat,lon)" text. */
    private JsonObject placesResult(String text) {
        JsonArray found = new JsonArray();
        JsonArray all = mData.getAsJsonArray("places");
        Matcher latLon = LAT_LON.matcher(text);
        if (latLon.matches()) {
            double lat = Double.parseDouble(latLon.group(1));
            double lon = Double.parseDouble(latLon.group(2));
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement e : all) {
                JsonObject place = e.getAsJsonObject();
                double dLat = place.get("lat").getAsDouble() - lat;
                double dLon = (place.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
                double d = dLat * dLat + dLon * dLon;
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            found.add(placeJson(nearest));
        } else {
            String needle = text.toLowerCase(Locale.ROOT);
            for (JsonElement e : all) {
                JsonObject place = e.getAsJsonObject();
                if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(placeJson(place));
                }
            }
        }
        if (found.size() == 0) {
            return queryResult(0, JsonNull.INSTANCE);
        }
        JsonObject results = new JsonObject();
        results.add("place", found.size() == 1 ? found.get(0) : found);
        return queryResult(found.size(), results);
    }

    private static JsonObject placeJson(JsonObject place) {
        JsonObject json = new JsonObject();
        json.addProperty("woeid", place.get("woeid").getAsString());
        json.addProperty("name", place.get("name").getAsString());
        json.add("admin1", content(place.get("admin1").getAsString()));
        json.add("country", content(place.get("country").getAsString()));
        return json;
    }

    private static JsonObject content(String value) {
        JsonObject json = new JsonObject();
        json.addProperty("content", value);
        return json;
    }

    private static JsonObject queryResult(int count, JsonElement results) {
        JsonObject query = new JsonObject();
        query.addProperty("count", count);
        query.add("results", results);
        JsonObject json = new JsonObject();
        json.add("query", query);
        return json;
    }

    private static JsonObject error(String description) {
        JsonObject error = new JsonObject();
        error.addProperty("description", description);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return json;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readResource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }
}
