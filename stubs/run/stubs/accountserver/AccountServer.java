/*
 * Stand-in for the account servers that the verify SDK talks to (the cloud kind and the on-premise kind), which
 * can't be had. Test and run infrastructure, not part of the app: a plain HTTP server on 127.0.0.1 that answers the
 * requests com.ibm.security.verifysdk sends (CloudAPI, OnPremiseAPI) from what it receives and what it stored:
 * registration codes, issued tokens, registered accounts and their public keys, pending transactions and their
 * states, QR login sessions. The QR-code strings it makes point the app at it.
 *
 * The SDK's JSON request bodies arrive with every key empty: it names them with hidden strings, and the helper that
 * should decode them returns what it is given (""), so where several keys go into one object only the last value put
 * stays. The server reads each body by the value under "" and takes what the body lost from the path or query of the
 * URL it issued: the cloud registration code from the registration URI in its QR code, a cloud signature method's
 * subType from its enrollment URI, an on-premise method's subType from the SCIM attributes query. Bodies carry no
 * public key, so a method is enrolled without one and a signed value for it is recorded, not checked; a method
 * enrolled with a key (a body that carries one) has its signatures verified. Form fields keep their names.
 */
package stubs.accountserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Base32;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountServer {

    public static final String CLIENT_ID = "verify-stand-in";
    public static final String SERVICE_NAME = "Stand-in Account Server";
    static final String MMFA = "urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:";
    static final String MECHANISM = "urn:ibm:security:authentication:asf:mechanism:";
    static final String PENDING = "PENDING", VERIFIED = "VERIFIED", DENIED = "DENIED";
    static final String ALGORITHM = "SHA256withRSA";
    static final long LOGIN_LIFETIME_MS = 5 * 60 * 1000;

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern CONDITION = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern REMOVE_PATH = Pattern.compile(Pattern.quote(MMFA + "Authenticator:authenticators") + "\\[id eq \"?([^\"\\]]+)\"?\\]");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Registration> codes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Map<String, Login> logins = new HashMap<>();
    private HttpServer server;
    private String base;
    private int tokenLifetime = 3600;

    static final class Registration {
        final boolean cloud;
        final String name;
        boolean used;

        Registration(boolean cloud, String name) {
            this.cloud = cloud;
            this.name = name;
        }
    }

    static final class Account {
        final String id = UUID.randomUUID().toString();
        final boolean cloud;
        final String name;
        String accessToken, refreshToken, totpSecret;
        long expiresAt;
        final Map<String, Method> methods = new LinkedHashMap<>();

        Account(boolean cloud, String name) {
            this.cloud = cloud;
            this.name = name;
        }
    }

    static final class Method {
        final String id = UUID.randomUUID().toString();
        String subType, algorithm;
        PublicKey key;
        boolean enabled;
    }

    static final class Transaction {
        final String id = UUID.randomUUID().toString();
        final Instant created = Instant.now();
        String accountId, subType, message, data, signedData, state = PENDING;
    }

    static final class Login {
        final boolean cloud;
        final long expiresAt = System.currentTimeMillis() + LOGIN_LIFETIME_MS;
        String accountId;

        Login(boolean cloud) {
            this.cloud = cloud;
        }
    }

    /** An answer: an HTTP status and a JSON body, or none. */
    static final class Reply {
        final int status;
        final JsonNode body;

        Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public synchronized AccountServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return base;
    }

    // ---- QR codes that point at this server ----

    /** {"code","accountName","registrationUri","version":{"number","platform"}} with a new one-time code, which the registrationUri also ends in. */
    public synchronized String cloudRegistrationQr(String accountName) {
        String code = newCode(new Registration(true, accountName));
        return JSON.createObjectNode().put("code", code).put("accountName", accountName).put("registrationUri", base + "/cloud/registration/" + code)
            .set("version", JSON.createObjectNode().put("number", "1.0.0").put("platform", "stand-in")).toString();
    }

    /** {"code","client_id","details_url","version":1} with a new one-time code for the given user. */
    public synchronized String onPremiseRegistrationQr(String userName) {
        String code = newCode(new Registration(false, userName));
        return JSON.createObjectNode().put("code", code).put("client_id", CLIENT_ID).put("details_url", base + "/onprem/details").put("version", 1).toString();
    }

    /** {"lsi","serviceName","expiry","location"} of a new login session. */
    public synchronized String cloudLoginQr() {
        String lsi = newLogin(true);
        return JSON.createObjectNode().put("lsi", lsi).put("serviceName", SERVICE_NAME).put("expiry", time(logins.get(lsi).expiresAt))
            .put("location", base + "/cloud/qrlogin").toString();
    }

    /** {"lsi","details_url","version":1} of a new login session. */
    public synchronized String onPremiseLoginQr() {
        String lsi = newLogin(false);
        return JSON.createObjectNode().put("lsi", lsi).put("details_url", base + "/onprem/details").put("version", 1).toString();
    }

    // ---- what tests and runs set up and read ----

    /** A pending transaction for the account, signed with its first enrolled signature method. */
    public String createTransaction(String accountId, String message) {
        return createTransaction(accountId, message, null);
    }

    /** A pending transaction for the account, to be signed with its enrolled method of the given subType. */
    public synchronized String createTransaction(String accountId, String message, String subType) {
        Account account = accounts.get(accountId);
        if (account == null) {
            throw new IllegalArgumentException("no account " + accountId);
        }
        Method method = subType != null ? account.methods.get(subType) : account.methods.values().stream().findFirst().orElse(null);
        if (method == null) {
            throw new IllegalStateException("account " + accountId + " has no enrolled signature method " + (subType != null ? subType : ""));
        }
        Transaction t = new Transaction();
        t.accountId = accountId;
        t.subType = method.subType;
        t.message = message;
        t.data = account.cloud ? JSON.createObjectNode().put("message", message).toString() : token(24);
        transactions.put(t.id, t);
        return t.id;
    }

    /** PENDING, VERIFIED or DENIED; null for an unknown or removed transaction. */
    public synchronized String transactionState(String transactionId) {
        Transaction t = transactions.get(transactionId);
        return t == null ? null : t.state;
    }

    /** The signed value an approval of the transaction carried; null before one, or for an unknown transaction. */
    public synchronized String signedData(String transactionId) {
        Transaction t = transactions.get(transactionId);
        return t == null ? null : t.signedData;
    }

    /** The account that completed the login session, null while it is pending. */
    public synchronized String loggedInAccount(String lsi) {
        Login login = logins.get(lsi);
        return login == null ? null : login.accountId;
    }

    public synchronized boolean isRegistered(String accountId) {
        return accounts.containsKey(accountId);
    }

    /** The subTypes of the account's enrolled signature methods, and "totp" once a TOTP secret was issued. */
    public synchronized Set<String> enrolledMethods(String accountId) {
        Account account = accounts.get(accountId);
        Set<String> result = new LinkedHashSet<>();
        if (account != null) {
            result.addAll(account.methods.keySet());
            if (account.totpSecret != null) {
                result.add("totp");
            }
        }
        return result;
    }

    public synchronized String totpSecret(String accountId) {
        Account account = accounts.get(accountId);
        return account == null ? null : account.totpSecret;
    }

    /** The account's access token stops being accepted (its refresh token still works). */
    public synchronized void expireAccessToken(String accountId) {
        accounts.get(accountId).expiresAt = 0;
    }

    /** Lifetime of the tokens issued from now on (expires_in / expiresIn). */
    public synchronized void setTokenLifetime(int seconds) {
        tokenLifetime = seconds;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (JsonProcessingException e) {
            reply = error(400, "invalid_request", "the body is not JSON: " + e.getOriginalMessage());
        } catch (Exception e) {
            reply = new Reply(500, JSON.createObjectNode().put("error", "server_error").put("error_description", String.valueOf(e)));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = JSON.writeValueAsBytes(reply.body);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                out.write(bytes);
            }
        }
    }

    private Reply route(HttpExchange exchange, String body) throws IOException {
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, List<String>> query = params(exchange.getRequestURI().getRawQuery());
        String path = String.join("/", p);
        Account bearer = bearer(exchange.getRequestHeaders().getFirst("Authorization"));

        if (p[0].equals("cloud")) {
            if (path.equals("cloud/registration") && method.equals("POST")) {
                return cloudRefresh(JSON.readTree(body).path("").asText(), first(query, "metadataInResponse"));
            }
            if (p.length == 3 && p[1].equals("registration") && method.equals("POST")) {
                return cloudRegister(p[2], JSON.readTree(body).path(""), "true".equals(first(query, "skipTotpEnrollment")));
            }
            if (path.equals("cloud/qrlogin") && method.equals("POST")) {
                return bearer == null || !bearer.cloud ? cloudError(401, "invalid_token", "unknown or expired access token") : login(bearer, JSON.readTree(body).path("").asText(), true);
            }
            if (p.length >= 4 && p[1].equals("authenticators")) {
                if (bearer == null) {
                    return cloudError(401, "invalid_token", "unknown or expired access token");
                }
                if (!bearer.id.equals(p[2])) {
                    return cloudError(403, "forbidden", "the token belongs to another authenticator");
                }
                String rest = String.join("/", Arrays.copyOfRange(p, 3, p.length));
                if (rest.equals("verifications") && method.equals("GET")) {
                    return cloudTransactions(bearer, query);
                }
                if (p[3].equals("verifications") && p.length == 5 && method.equals("POST")) {
                    return cloudComplete(bearer, p[4], JSON.readTree(body));
                }
                if (p.length == 6 && rest.startsWith("enrollments/signatures/") && method.equals("POST")) {
                    return cloudEnroll(bearer, p[5], JSON.readTree(body));
                }
                if (rest.equals("enrollments/totp") && method.equals("POST")) {
                    return new Reply(200, totp(bearer));
                }
            }
            return cloudError(404, "not_found", method + " " + path);
        }

        if (path.equals("onprem/details") && method.equals("GET")) {
            String clientId = first(query, "client_id");
            if (clientId != null && !clientId.equals(CLIENT_ID)) {
                return error(400, "invalid_client", "unknown client_id " + clientId);
            }
            return new Reply(200, onPremiseMetadata());
        }
        if (path.equals("onprem/token") && method.equals("POST")) {
            return token(params(body));
        }
        if (!p[0].equals("onprem")) {
            return error(404, "not_found", method + " " + path);
        }
        if (bearer == null || bearer.cloud) {
            return error(401, "invalid_token", "unknown or expired access token");
        }
        if (path.equals("onprem/scim/Me") && method.equals("GET")) {
            return new Reply(200, scimUser(bearer));
        }
        if (path.equals("onprem/scim/Me") && method.equals("PATCH")) {
            return scimPatch(bearer, String.valueOf(first(query, "attributes")), JSON.readTree(body));
        }
        if (p.length == 3 && p[1].equals("authsvc") && method.equals("POST")) {
            return authenticationInfo(bearer, p[2]);
        }
        if (p.length == 4 && p[1].equals("authsvc") && p[3].equals("complete") && method.equals("PUT")) {
            return onPremiseComplete(bearer, p[2], JSON.readTree(body));
        }
        if (path.equals("onprem/totp") && method.equals("GET")) {
            return new Reply(200, totp(bearer));
        }
        if (path.equals("onprem/qrlogin") && method.equals("POST")) {
            return login(bearer, JSON.readTree(body).path("").asText(), false);
        }
        return error(404, "not_found", method + " " + path);
    }

    // ---- cloud ----

    /** POST registrationUri (ends in the code) with {"": {device attributes}} */
    private Reply cloudRegister(String code, JsonNode attributes, boolean skipTotp) {
        Registration registration = codes.get(code);
        if (registration == null || !registration.cloud || registration.used) {
            return cloudError(400, "invalid_code", "unknown or used registration code");
        }
        registration.used = true;
        Account account = new Account(true, attributes.path("accountName").asText(registration.name));
        accounts.put(account.id, account);
        if (!skipTotp) {
            account.totpSecret = new Base32().encodeToString(bytes(20)).replace("=", "");
        }
        issueTokens(account);
        return new Reply(200, cloudToken(account, true));
    }

    /** POST registrationUri with {"": refresh token} */
    private Reply cloudRefresh(String refreshToken, String metadataInResponse) {
        Account account = byRefreshToken(refreshToken);
        if (account == null || !account.cloud) {
            return cloudError(400, "invalid_refresh_token", "unknown or used refresh token");
        }
        issueTokens(account);
        return new Reply(200, cloudToken(account, "true".equals(metadataInResponse)));
    }

    private ObjectNode cloudToken(Account account, boolean withMetadata) {
        ObjectNode token = JSON.createObjectNode().put("id", account.id).put("accessToken", account.accessToken).put("refreshToken", account.refreshToken)
            .put("expiresIn", tokenLifetime).put("tokenType", "Bearer");
        if (withMetadata) {
            String authenticator = base + "/cloud/authenticators/" + account.id;
            ObjectNode methods = JSON.createObjectNode();
            ObjectNode totp = methods.putObject("totp").put("enabled", true).put("enrollmentUri", authenticator + "/enrollments/totp");
            totp.putObject("attributes").put("algorithm", "SHA1").put("digits", 6).put("period", 30).put("secret", account.totpSecret);
            for (String subType : new String[] { "userPresence", "fingerprint" }) {
                ObjectNode m = methods.putObject("signature_" + subType).put("enabled", true).put("enrollmentUri", authenticator + "/enrollments/signatures/" + subType)
                    .put("subType", subType).put("methodType", "signature");
                if (account.methods.containsKey(subType)) {
                    m.put("id", account.methods.get(subType).id);
                }
                m.putObject("attributes").put("algorithm", ALGORITHM).set("supportedAlgorithms", JSON.createArrayNode().add(ALGORITHM).add("SHA512withRSA"));
            }
            ObjectNode metadata = token.putObject("metadata").put("serviceName", SERVICE_NAME).put("registrationUri", base + "/cloud/registration")
                .put("transactionUri", authenticator + "/verifications");
            metadata.set("authenticationMethods", methods);
        }
        return token;
    }

    /** GET transactionUri?filter=fields&search=field="value"&sort=[-]field[&id="..."] */
    private Reply cloudTransactions(Account account, Map<String, List<String>> query) {
        Map<String, String> conditions = new HashMap<>();
        Matcher m = CONDITION.matcher(String.valueOf(first(query, "search")));
        while (m.find()) {
            conditions.put(m.group(1), m.group(2));
        }
        if (first(query, "id") != null) {
            conditions.put("id", first(query, "id").replace("\"", ""));
        }
        String filter = first(query, "filter");
        String sort = first(query, "sort");
        List<ObjectNode> rows = new ArrayList<>();
        List<Transaction> order = new ArrayList<>(transactions.values());
        for (Transaction t : order) {
            if (!t.accountId.equals(account.id)) {
                continue;
            }
            Method method = account.methods.get(t.subType);
            ObjectNode row = JSON.createObjectNode().put("id", t.id).put("creationTime", TIME.format(t.created)).put("transactionData", t.data)
                .put("correlationEnabled", false).put("state", t.state);
            row.putArray("authenticationMethods").addObject().put("id", method.id).put("methodType", "signature").put("subType", t.subType);
            if (conditions.entrySet().stream().allMatch(c -> c.getValue().equals(row.path(c.getKey()).asText(null)))) {
                rows.add(row);
            }
        }
        if (sort != null) {
            String field = sort.replaceFirst("^[-+]", "");
            Comparator<ObjectNode> by = Comparator.<ObjectNode, String>comparing(r -> r.path(field).asText()).thenComparing(r -> order.indexOf(transactions.get(r.path("id").asText())));
            rows.sort(sort.startsWith("-") ? by.reversed() : by);
        }
        ArrayNode verifications = JSON.createArrayNode();
        for (ObjectNode row : rows) {
            if (filter != null) {
                row.retain(List.of(filter.split(",")));
            }
            verifications.add(row);
        }
        ObjectNode result = JSON.createObjectNode().put("count", rows.size());
        result.set("verifications", verifications);
        return new Reply(200, result);
    }

    /** POST transactionUri/{id} with [{"": the signed data for an approval, the userAction for a denial}] */
    private Reply cloudComplete(Account account, String transactionId, JsonNode json) {
        Transaction t = transactions.get(transactionId);
        if (t == null || !t.accountId.equals(account.id)) {
            return cloudError(404, "not_found", "no transaction " + transactionId);
        }
        if (!t.state.equals(PENDING)) {
            return cloudError(400, "transaction_not_pending", "the transaction is " + t.state);
        }
        String problem = complete(account, t, json.path(0).path("").asText());
        return problem == null ? new Reply(204, null) : cloudError(400, "invalid_signature", problem);
    }

    /**
     * POST enrollmentUri?onlyMultiStatus=true with [{"": {..}}], one entry for each enabled method. The entries carry no
     * subType: the URI is that of the last method, and the subTypes the server offers go to the entries from the last.
     */
    private Reply cloudEnroll(Account account, String subType, JsonNode json) {
        if (!json.isArray()) {
            ArrayNode errors = JSON.createArrayNode();
            errors.addObject().put("messageId", "invalid_request").put("messageDescription", "an array of methods is expected");
            return new Reply(400, errors);
        }
        List<String> subTypes = new ArrayList<>(List.of("userPresence", "fingerprint"));
        subTypes.remove(subType);
        subTypes.add(subType);
        ObjectNode result = JSON.createObjectNode();
        ArrayNode successes = result.putArray("successes");
        ArrayNode failures = result.putArray("failures");
        for (int i = 0; i < json.size(); i++) {
            int index = subTypes.size() - json.size() + i;
            String entrySubType = index < 0 ? "" : subTypes.get(index);
            String problem = index < 0 ? "more methods than subTypes" : enroll(account, entrySubType, publicKey(json.get(i)), true);
            if (problem != null) {
                failures.addObject().put("messageId", "invalid_method").put("messageDescription", problem).set("requestObject", json.get(i));
                continue;
            }
            Method method = account.methods.get(entrySubType);
            ObjectNode success = successes.addObject().put("id", method.id).put("enabled", method.enabled)
                .put("enrollmentUri", base + "/cloud/authenticators/" + account.id + "/enrollments/signatures/" + entrySubType).put("methodType", "signature").put("subType", entrySubType);
            success.putObject("attributes").put("algorithm", method.algorithm).set("supportedAlgorithms", JSON.createArrayNode().add(method.algorithm));
        }
        return new Reply(200, result);
    }

    // ---- on-premise ----

    private ObjectNode onPremiseMetadata() {
        ObjectNode metadata = JSON.createObjectNode();
        metadata.putArray("discovery_mechanisms").add(MECHANISM + "totp").add(MECHANISM + "mobile_user_approval:user_presence")
            .add(MECHANISM + "mobile_user_approval:fingerprint");
        metadata.put("token_endpoint", base + "/onprem/token").put("enrollment_endpoint", base + "/onprem/scim/Me")
            .put("authntrxn_endpoint", base + "/onprem/scim/Me?attributes=" + MMFA + "Transaction:transactionsPending," + MMFA + "Transaction:attributesPending")
            .put("totp_shared_secret_endpoint", base + "/onprem/totp").put("qrlogin_endpoint", base + "/onprem/qrlogin");
        metadata.putObject("metadata").put("service_name", SERVICE_NAME);
        return metadata;
    }

    /**
     * POST token_endpoint, form: client_id, grant_type authorization_code (code) or refresh_token (refresh_token), scope (the device attributes
     * sent along are not kept). An empty grant_type (the SDK's token refresh sends a hidden one) is the grant of the code or refresh_token sent.
     */
    private Reply token(Map<String, List<String>> form) {
        if (!CLIENT_ID.equals(first(form, "client_id"))) {
            return error(400, "invalid_client", "unknown client_id " + first(form, "client_id"));
        }
        String grant = String.valueOf(first(form, "grant_type"));
        if (grant.isEmpty()) {
            grant = form.containsKey("refresh_token") ? "refresh_token" : form.containsKey("code") ? "authorization_code" : grant;
        }
        Account account;
        if (grant.equals("authorization_code")) {
            Registration registration = codes.get(String.valueOf(first(form, "code")));
            if (registration == null || registration.cloud || registration.used) {
                return error(400, "invalid_grant", "unknown or used authorization code");
            }
            registration.used = true;
            account = new Account(false, registration.name);
            accounts.put(account.id, account);
        } else if (grant.equals("refresh_token")) {
            account = byRefreshToken(first(form, "refresh_token"));
            if (account == null || account.cloud) {
                return error(400, "invalid_grant", "unknown or used refresh token");
            }
        } else {
            return error(400, "unsupported_grant_type", "grant_type " + grant);
        }
        issueTokens(account);
        ObjectNode token = JSON.createObjectNode().put("access_token", account.accessToken).put("refresh_token", account.refreshToken).put("token_type", "Bearer")
            .put("expires_in", tokenLifetime).put("scope", String.join(" ", form.getOrDefault("scope", List.of("mmfaAuthn"))))
            .put("authenticator_id", account.id).put("display_name", account.name);
        return new Reply(200, token);
    }

    /** The SCIM user of the token, with its pending transactions */
    private ObjectNode scimUser(Account account) {
        ObjectNode user = JSON.createObjectNode().put("id", account.id).put("userName", account.name);
        user.putArray("schemas").add("urn:ietf:params:scim:schemas:core:2.0:User").add(MMFA + "Transaction");
        ObjectNode extension = user.putObject(MMFA + "Transaction");
        ArrayNode pending = extension.putArray("transactionsPending");
        ArrayNode attributes = extension.putArray("attributesPending");
        for (Transaction t : transactions.values()) {
            if (t.accountId.equals(account.id) && t.state.equals(PENDING)) {
                pending.addObject().put("transactionId", t.id).put("requestUrl", base + "/onprem/authsvc/" + t.id).put("creationTime", TIME.format(t.created));
                attributes.addObject().put("transactionId", t.id).put("uri", "mmfa:request:authenticator:id").put("dataType", "String").putArray("values").add(account.id);
                attributes.addObject().put("transactionId", t.id).put("uri", "mmfa:request:context:message").put("dataType", "String").putArray("values").add(t.message);
            }
        }
        return user;
    }

    /**
     * PATCH enrollment_endpoint?attributes=MMFA:Authenticator:<subType>Methods with {"": [{"": [{"": enabled}]}]} (answered with the method
     * patched), or ?attributes=MMFA:Authenticator:authenticators with {"": [{"": "...authenticators[id eq X]"}]} (the operation's path)
     */
    private Reply scimPatch(Account account, String attributes, JsonNode json) {
        JsonNode operation = json.path("").path(0).path("");
        if (attributes.equals(MMFA + "Authenticator:authenticators")) {
            Matcher remove = REMOVE_PATH.matcher(operation.asText());
            if (!remove.matches()) {
                return error(400, "invalid_path", "remove " + operation.asText());
            }
            if (!remove.group(1).equals(account.id)) {
                return error(404, "not_found", "no authenticator " + remove.group(1) + " for this user");
            }
            accounts.remove(account.id);
            transactions.values().removeIf(t -> t.accountId.equals(account.id));
            return new Reply(204, null);
        }
        if (!attributes.startsWith(MMFA + "Authenticator:") || !attributes.endsWith("Methods") || !operation.isArray()) {
            return error(400, "invalid_path", "add " + attributes);
        }
        String subType = attributes.substring((MMFA + "Authenticator:").length(), attributes.length() - "Methods".length());
        for (JsonNode value : operation) {
            String problem = enroll(account, subType, publicKey(value), value.path("").asBoolean(true));
            if (problem != null) {
                return error(400, "invalid_value", problem);
            }
        }
        ObjectNode list = JSON.createObjectNode().put("totalResults", 1);
        list.putArray("schemas").add("urn:ietf:params:scim:api:messages:2.0:ListResponse");
        ObjectNode resource = list.putArray("Resources").addObject().put("id", account.id);
        resource.putObject("meta").put("resourceType", "User").put("location", base + "/onprem/scim/Me");
        Method m = account.methods.get(subType);
        resource.putObject(MMFA + "Authenticator").putArray(subType + "Methods").addObject().put("id", m.id).put("enabled", m.enabled).put("authenticator", account.id)
            .put("algorithm", m.algorithm);
        return new Reply(200, list);
    }

    /** POST requestUrl: what the pending transaction asks to be signed, and where the answer goes */
    private Reply authenticationInfo(Account account, String transactionId) {
        Transaction t = transactions.get(transactionId);
        if (t == null || !t.accountId.equals(account.id) || !t.state.equals(PENDING)) {
            return error(400, "invalid_transaction", "no pending transaction " + transactionId);
        }
        String type = t.subType.equals("userPresence") ? "user_presence" : t.subType;
        ObjectNode info = JSON.createObjectNode().put("mechanism", MECHANISM + "mobile_user_approval:" + type).put("type", type)
            .put("location", "/onprem/authsvc/" + t.id + "/complete").put("serverChallenge", t.data);
        info.putArray("keyHandles");
        return new Reply(200, info);
    }

    /** PUT location with {"": the signed data for an approval, the userAction for a denial} */
    private Reply onPremiseComplete(Account account, String transactionId, JsonNode json) {
        Transaction t = transactions.get(transactionId);
        if (t == null || !t.accountId.equals(account.id) || !t.state.equals(PENDING)) {
            return error(400, "invalid_transaction", "no pending transaction " + transactionId);
        }
        String problem = complete(account, t, json.path("").asText());
        return problem == null ? new Reply(204, null) : error(400, "invalid_signature", problem);
    }

    // ---- shared ----

    /** A new TOTP secret for the account: {secretKey, secretKeyUrl, username, algorithm, digits, period} */
    private ObjectNode totp(Account account) {
        account.totpSecret = new Base32().encodeToString(bytes(20)).replace("=", "");
        String label = (SERVICE_NAME + ":" + account.name).replace(" ", "%20");
        return JSON.createObjectNode().put("secretKey", account.totpSecret)
            .put("secretKeyUrl", "otpauth://totp/" + label + "?secret=" + account.totpSecret + "&issuer=" + SERVICE_NAME.replace(" ", "%20"))
            .put("username", account.name).put("algorithm", "SHA1").put("digits", "6").put("period", "30");
    }

    /**
     * What a completion carried: a denial action or an empty value denies the transaction; any other value is the signed data, checked
     * against the method's public key where the server holds one (a failure denies), else recorded. Returns what is wrong, or null.
     */
    private String complete(Account account, Transaction t, String value) {
        if (List.of("USER_DENIED", "USER_FRAUDULENT", "BIOMETRY_FAILED").contains(value)) {
            t.state = DENIED;
            return null;
        }
        if (value.isEmpty()) {
            // an answer without a signature is a denial: the transaction ends, the reply is a 400
            t.state = DENIED;
            return "no signed data";
        }
        Method method = account.methods.get(t.subType);
        if (method.key != null && !verify(method, t.data, value)) {
            t.state = DENIED;
            return "the signed data does not verify with the enrolled public key";
        }
        t.signedData = value;
        t.state = VERIFIED;
        return null;
    }

    /** POST login endpoint with {"": lsi}: the session is completed by the account */
    private Reply login(Account account, String lsi, boolean cloud) {
        Login login = logins.get(lsi);
        if (login == null || login.cloud != cloud || login.accountId != null || login.expiresAt < System.currentTimeMillis()) {
            return cloud ? cloudError(400, "invalid_lsi", "unknown, used or expired login session") : error(400, "invalid_lsi", "unknown, used or expired login session");
        }
        login.accountId = account.id;
        return new Reply(204, null);
    }

    /**
     * Stores a signature method, with its public key where one came (else null) and the algorithm the server offers (the bodies lose the
     * one chosen); returns what is wrong, or null
     */
    private String enroll(Account account, String subType, PublicKey publicKey, boolean enabled) {
        if (!subType.equals("userPresence") && !subType.equals("fingerprint")) {
            return "unsupported subType " + subType;
        }
        Method method = new Method();
        method.key = publicKey;
        method.subType = subType;
        method.algorithm = ALGORITHM;
        method.enabled = enabled;
        account.methods.put(subType, method);
        return null;
    }

    /** The first text in the enrolled method's entry that is a Base64 X.509 RSA public key, or null (the SDK's entries hold none) */
    private static PublicKey publicKey(JsonNode entry) {
        if (entry.isContainerNode()) {
            for (JsonNode value : entry) {
                PublicKey key = publicKey(value);
                if (key != null) {
                    return key;
                }
            }
            return null;
        }
        try {
            return entry.isTextual() ? KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(entry.asText()))) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean verify(Method method, String data, String signedData) {
        try {
            Signature signature = Signature.getInstance(method.algorithm);
            signature.initVerify(method.key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(signedData));
        } catch (Exception e) {
            return false;
        }
    }

    private void issueTokens(Account account) {
        account.accessToken = token(32);
        account.refreshToken = token(32);
        account.expiresAt = System.currentTimeMillis() + tokenLifetime * 1000L;
    }

    private Account bearer(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String accessToken = authorization.substring(7).trim();
        for (Account account : accounts.values()) {
            if (accessToken.equals(account.accessToken) && account.expiresAt > System.currentTimeMillis()) {
                return account;
            }
        }
        return null;
    }

    private Account byRefreshToken(String refreshToken) {
        for (Account account : accounts.values()) {
            if (refreshToken != null && refreshToken.equals(account.refreshToken)) {
                return account;
            }
        }
        return null;
    }

    private String newCode(Registration registration) {
        String code = token(16);
        codes.put(code, registration);
        return code;
    }

    private String newLogin(boolean cloud) {
        String lsi = UUID.randomUUID().toString();
        logins.put(lsi, new Login(cloud));
        return lsi;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String token(int n) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes(n));
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }

    private static Reply error(int status, String error, String description) {
        return new Reply(status, JSON.createObjectNode().put("error", error).put("error_description", description));
    }

    private static Reply cloudError(int status, String messageId, String description) {
        return new Reply(status, JSON.createObjectNode().put("messageId", messageId).put("messageDescription", description));
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** a=b&c=d (query or form body), each name to its values in order */
    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    /** Serves on the given port (default 0) and prints the QR codes that point at it, until stopped. */
    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("account server: " + server.baseUrl());
        System.out.println("cloud registration QR: " + server.cloudRegistrationQr("user@stand-in"));
        System.out.println("on-premise registration QR: " + server.onPremiseRegistrationQr("user"));
        System.out.println("cloud login QR: " + server.cloudLoginQr());
        System.out.println("on-premise login QR: " + server.onPremiseLoginQr());
    }
}
