package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the push SDK's server (com.ibm.mce.sdk), on 127.0.0.1 only. It answers the
 * requests the SDK sends from what it received and stored: registrations (3.0/registration/gcm),
 * phone home (…/admin), timezone, user and channel attributes, event batches (…/events), location
 * sync (dla/1.0/…/locations) over the locations put into it with addLocation, and the device id
 * registration (dla/1.0/…/register).
 * Request bodies come gzip-compressed, as the SDK sends them.
 */
public class MceStandInServer {
    public static class User {
        public final String id;
        public final String appKey;
        public String state = "active";
        public final Map<String, Object> attributes = new LinkedHashMap<>();

        User(String id, String appKey) {
            this.id = id;
            this.appKey = appKey;
        }
    }

    public static class Channel {
        public final String id;
        public final User user;
        public final String installId;
        public String token;
        public boolean pushEnabled;
        public String timezoneId;
        public String deviceId;
        public final Map<String, Object> attributes = new LinkedHashMap<>();
        public final List<JSONObject> events = new ArrayList<>();

        Channel(String id, User user, String installId) {
            this.id = id;
            this.user = user;
            this.installId = installId;
        }
    }

    public final Set<String> appKeys = new HashSet<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Channel> channels = new LinkedHashMap<>();
    public final Map<String, JSONObject> locations = new LinkedHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public long locationsChanged = System.currentTimeMillis();
    public long phoneHomeFrequencyHours = 24;
    public int port;
    public HttpServer server;

    public MceStandInServer(int port, String... appKeys) throws IOException {
        this.port = port;
        Collections.addAll(this.appKeys, appKeys);
        start();
    }

    /** Listens again (after stop) with what it stored. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addLocation(JSONObject location) throws Exception {
        locations.put(location.getString("locationId"), location);
        locationsChanged = System.currentTimeMillis();
    }

    public synchronized Channel channel(String channelId) {
        return channels.get(channelId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        int code;
        String reply = "";
        try {
            String body = readBody(exchange);
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            synchronized (this) {
                if (p.length == 4 && p[0].equals("3.0") && p[1].equals("registration")) {
                    if (!appKeys.contains(p[3])) {
                        code = 400;
                        reply = "Invalid Application Key";
                    } else if (method.equals("POST")) {
                        Channel channel = register(p[3], json);
                        code = 200;
                        reply = new JSONObject().put("userId", channel.user.id).put("channelId", channel.id).toString();
                    } else {
                        Channel channel = channels.get(json.optString("channelId"));
                        code = channel == null ? 404 : 204;
                        if (channel != null) {
                            setToken(channel, json);
                        }
                    }
                } else if (p.length >= 5 && p[0].equals("3.0") && p[1].equals("apps") && p[3].equals("users")) {
                    User user = users.get(p[4]);
                    Channel channel = p.length >= 7 && p[5].equals("channels") ? channels.get(p[6]) : null;
                    String last = p[p.length - 1];
                    if (user == null || !user.appKey.equals(p[2]) || (p.length >= 7 && channel == null)) {
                        code = 404;
                    } else if (last.equals("admin")) {
                        code = 200;
                        reply = new JSONObject().put("phoneHomeFrequencyHours", phoneHomeFrequencyHours)
                                .put("registrationState", channel.token != null ? "registered" : "unregistered")
                                .put("deviceToken", channel.token).put("userState", user.state)
                                .put("channelState", "active").put("userId", user.id).put("channelId", channel.id).toString();
                    } else if (last.equals("timezoneId")) {
                        channel.timezoneId = json.optString("timezoneId", null);
                        code = 202;
                    } else if (last.equals("attributes")) {
                        attributes(channel != null ? channel.attributes : user.attributes, method, json);
                        code = 202;
                    } else if (last.equals("events") && method.equals("POST")) {
                        JSONArray events = json.getJSONArray("events");
                        for (int i = 0; i < events.length(); i++) {
                            channel.events.add(events.getJSONObject(i));
                        }
                        code = 202;
                    } else {
                        code = 404;
                    }
                } else if (p.length >= 8 && p[0].equals("dla") && p[2].equals("apps") && channels.containsKey(p[7])
                        && p[p.length - 1].equals("locations")) {
                    code = 200;
                    reply = nearbyLocations(json).toString();
                } else if (p.length == 9 && p[0].equals("dla") && p[2].equals("apps") && channels.containsKey(p[7])
                        && p[8].equals("register")) {
                    // a device id (type zebra) added once with POST, changed with PUT
                    Channel channel = channels.get(p[7]);
                    code = method.equals("POST") && channel.deviceId != null ? 400 : 200;
                    if (code == 200) {
                        channel.deviceId = json.optString("deviceId", null);
                    }
                } else {
                    code = 404;
                }
            }
        } catch (Exception e) {
            code = 400;
            reply = String.valueOf(e.getMessage());
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, code == 204 || out.length == 0 ? -1 : out.length);
        if (out.length > 0 && code != 204) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private Channel register(String appKey, JSONObject json) throws Exception {
        String installId = json.optString("installId");
        Channel channel = null;
        if (!json.optBoolean("invalidateExistingUser")) {
            for (Channel c : channels.values()) {
                if (c.user.appKey.equals(appKey) && c.installId.equals(installId) && !"deleted".equals(c.user.state)) {
                    channel = c;
                }
            }
        }
        if (channel == null) {
            User user = new User(UUID.randomUUID().toString(), appKey);
            users.put(user.id, user);
            channel = new Channel(UUID.randomUUID().toString(), user, installId);
            channels.put(channel.id, channel);
        }
        channel.timezoneId = json.optString("timezoneId", null);
        setToken(channel, json);
        attributes(channel.attributes, "POST", json);
        return channel;
    }

    private static void setToken(Channel channel, JSONObject json) {
        channel.token = json.has("registrationId") ? json.optString("registrationId") : null;
        channel.pushEnabled = json.optBoolean("isPushEnabled");
    }

    /** POST updates the given attributes, PUT replaces them all, DELETE removes the keys. */
    private static void attributes(Map<String, Object> stored, String method, JSONObject json) throws Exception {
        if (method.equals("DELETE")) {
            JSONArray keys = json.getJSONArray("keys");
            for (int i = 0; i < keys.length(); i++) {
                stored.remove(keys.getString(i));
            }
            return;
        }
        if (method.equals("PUT")) {
            stored.clear();
        }
        JSONArray attributes = json.optJSONArray("attributes");
        for (int i = 0; attributes != null && i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            stored.put(attribute.getString("key"), attribute.opt("value"));
        }
    }

    /** The stored locations whose area meets the circle the SDK asks about. */
    private JSONObject nearbyLocations(JSONObject json) throws Exception {
        double latitude = json.getDouble("latitude");
        double longitude = json.getDouble("longitude");
        double radius = json.getDouble("radius");
        JSONArray found = new JSONArray();
        for (JSONObject location : locations.values()) {
            if (distance(latitude, longitude, location.getDouble("latitude"), location.getDouble("longitude"))
                    <= radius + location.optDouble("radius", 0)) {
                found.put(location);
            }
        }
        String lastSynced = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US) {{
            setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }}.format(new java.util.Date(locationsChanged));
        return new JSONObject().put("lastSynced", lastSynced).put("deletedLocationIds", new JSONArray()).put("locations", found);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        in.transferTo(raw);
        if (raw.size() == 0) {
            return "";
        }
        byte[] bytes = raw.toByteArray();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            bytes = new GZIPInputStream(new java.io.ByteArrayInputStream(bytes)).readAllBytes();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
