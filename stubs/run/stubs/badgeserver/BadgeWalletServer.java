// Stand-in for the badge wallet's sign-in and credential server, which can't be had. Test and run
// infrastructure, not part of the app: a plain HTTPS server on 127.0.0.1 that answers the requests
// io.zalmelia sends (POST /sessions, GET /profiles/self, and under
// /epi/cm/{instance}/mobile/v1/cm/{organization}: canProvision, prepareProvision, cards/{id}/status,
// cards/{id}/viewId, viewId) from the accounts it is given and what it stores. Its certificate is
// made at the first start and becomes the trust store of this JVM (the SDK only speaks https).
package stubs.badgeserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class BadgeWalletServer {
    public static final class Account {
        final String email, password, secondFactor, firstName, lastName, employeeNumber;

        Account(String email, String password, String secondFactor, String firstName, String lastName,
                String employeeNumber) {
            this.email = email;
            this.password = password;
            this.secondFactor = secondFactor;
            this.firstName = firstName;
            this.lastName = lastName;
            this.employeeNumber = employeeNumber;
        }
    }

    public static final class Card {
        public final String id = UUID.randomUUID().toString();
        public final String viewId = UUID.randomUUID().toString();
        public final String email, deviceId, walletType, blob;
        public volatile String status = "Active";

        Card(String email, String deviceId, String walletType, String blob) {
            this.email = email;
            this.deviceId = deviceId;
            this.walletType = walletType;
            this.blob = blob;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> pendingSecondFactor = new ConcurrentHashMap<>();
    public final Map<String, Card> cards = new ConcurrentHashMap<>();
    public final String instanceUUID = UUID.randomUUID().toString();
    public final String organizationUUID = UUID.randomUUID().toString();
    private final HttpsServer server;
    private static HeldCertificate certificate;
    /** The JKS trust store (password "standin") that holds the server's certificate */
    public static String trustStore;

    private BadgeWalletServer(int port) throws Exception {
        synchronized (BadgeWalletServer.class) {
            if (certificate == null) {
                certificate = new HeldCertificate.Builder()
                        .addSubjectAlternativeName("127.0.0.1")
                        .addSubjectAlternativeName("localhost")
                        .build();
                trust(certificate);
            }
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) */
    public static BadgeWalletServer start(int port) throws Exception {
        return new BadgeWalletServer(port);
    }

    public BadgeWalletServer addAccount(String email, String password, String secondFactor, String firstName,
                                        String lastName, String employeeNumber) {
        accounts.put(email, new Account(email, password, secondFactor, firstName, lastName, employeeNumber));
        return this;
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The content of the badge QR code that points the app at this server */
    public String badgeCode() {
        return "https://" + host() + "/epi/cm/" + instanceUUID + "/mobile/v1/cm/" + organizationUUID;
    }

    public void stop() {
        server.stop(0);
    }

    // The certificate joins the JVM's own trust anchors in a trust store file that this JVM's TLS
    // clients read by default
    private static void trust(HeldCertificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.exists()) {
            try (FileInputStream in = new FileInputStream(cacerts)) {
                store.load(in, "changeit".toCharArray());
            }
        } else {
            store.load(null, null);
        }
        store.setCertificateEntry("badge-wallet-server", certificate.certificate());
        File file = File.createTempFile("badge-wallet-server", ".jks");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "standin".toCharArray());
        }
        trustStore = file.getPath();
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("/sessions")) {
                signIn(exchange, body(exchange));
                return;
            }
            String email = sessions.get(bearer(exchange));
            if (email == null) {
                send(exchange, 401, error(401, "not signed in"));
                return;
            }
            Account account = accounts.get(email);
            String wallet = "/epi/cm/" + instanceUUID + "/mobile/v1/cm/" + organizationUUID + "/";
            if (method.equals("GET") && path.equals("/profiles/self")) {
                Map<String, Object> profile = new LinkedHashMap<>();
                profile.put("first_name", account.firstName);
                profile.put("last_name", account.lastName);
                profile.put("emails", Collections.singletonList(Collections.singletonMap("email", account.email)));
                profile.put("employee_number", account.employeeNumber);
                send(exchange, 200, profile);
            } else if (!path.startsWith(wallet)) {
                send(exchange, 404, error(404, "not found"));
            } else {
                wallet(exchange, method, path.substring(wallet.length()).split("/"), email);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private void signIn(HttpExchange exchange, JsonObject request) throws IOException {
        String type = string(request, "login_type");
        String email;
        if ("email_password".equals(type)) {
            Account account = accounts.get(string(request, "email"));
            if (account == null || !account.password.equals(string(request, "password"))) {
                send(exchange, 401, error(401, "wrong email or password"));
                return;
            }
            email = account.email;
            if (account.secondFactor != null) {
                String token = UUID.randomUUID().toString();
                pendingSecondFactor.put(token, email);
                Map<String, Object> answer = error(401, "second factor required");
                answer.put("client_error_code", "second_factor_required");
                answer.put("token", token);
                send(exchange, 401, answer);
                return;
            }
        } else if ("multi_factor".equals(type)) {
            email = pendingSecondFactor.get(String.valueOf(string(request, "token")));
            if (email == null || !accounts.get(email).secondFactor.equals(string(request, "code"))) {
                send(exchange, 401, error(401, "wrong second factor"));
                return;
            }
            pendingSecondFactor.remove(string(request, "token"));
        } else {
            send(exchange, 400, error(400, "login type not offered: " + type));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        sessions.put(accessToken, email);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", accessToken);
        answer.put("refresh_token", UUID.randomUUID().toString());
        send(exchange, 200, answer);
    }

    private void wallet(HttpExchange exchange, String method, String[] path, String email) throws IOException {
        String route = method + " " + String.join("/", path).replaceAll("^cards/[^/]+/", "cards/{id}/");
        Card card = path.length == 3 && path[0].equals("cards") ? cards.get(path[1]) : null;
        if (route.startsWith("GET cards/{id}/") && (card == null || !card.email.equals(email))) {
            send(exchange, 404, error(404, "no such card"));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (route) {
            case "GET canProvision": {
                String deviceId = exchange.getRequestHeaders().getFirst("x-device-id");
                boolean can = deviceId != null && !deviceId.isEmpty();
                for (Card c : cards.values()) {
                    if (c.email.equals(email) && c.deviceId.equals(deviceId) && c.status.equals("Active")) can = false;
                }
                answer.put("can_provision", can);
                send(exchange, 200, answer);
                return;
            }
            case "POST prepareProvision": {
                JsonObject request = body(exchange);
                String blob = string(request, "device_provisioning_blob");
                String deviceId = string(request, "device_id");
                if (blob == null || blob.isEmpty() || deviceId == null) {
                    send(exchange, 400, error(400, "device_provisioning_blob and device_id are needed"));
                    return;
                }
                Card created = new Card(email, deviceId, string(request, "wallet_type"), blob);
                cards.put(created.id, created);
                answer.put("card_id", created.id);
                answer.put("digitization_reference", "https://" + host() + "/digitize/" + created.id);
                send(exchange, 200, answer);
                return;
            }
            case "GET cards/{id}/status":
                answer.put("credential_id", card.id);
                answer.put("status", card.status);
                send(exchange, 200, Collections.singletonList(answer));
                return;
            case "GET cards/{id}/viewId":
                answer.put("view_id", card.viewId);
                send(exchange, 200, answer);
                return;
            case "GET viewId": {
                List<String> ids = new ArrayList<>();
                for (Card c : cards.values()) {
                    if (c.email.equals(email) && c.status.equals("Active")) ids.add(c.viewId);
                }
                answer.put("CORP", ids);
                send(exchange, 200, answer);
                return;
            }
            default:
                send(exchange, 404, error(404, "not found"));
        }
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        JsonObject json = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the server: BadgeWalletServer PORT EMAIL PASSWORD [SECOND_FACTOR]; prints the badge code and
     * the trust store that a client in another JVM needs (javax.net.ssl.trustStore)
     */
    public static void main(String[] args) throws Exception {
        BadgeWalletServer server = start(Integer.parseInt(args[0]))
                .addAccount(args[1], args[2], args.length > 3 ? args[3] : null, "", "", "");
        System.out.println("badge code: " + server.badgeCode());
        System.out.println("trust store: " + trustStore + " (JKS, password standin)");
    }
}
