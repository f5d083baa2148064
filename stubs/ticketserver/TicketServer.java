/*
 * Stand-in for the ticketing server the SDK talks to (sdk.APIProvider through core.communication.DownloadUtils).
 * A small HTTPS JSON server in its own process, written from the SDK's callers: request fields from the SDK's
 * request classes, answer fields from its parsers, the Success/Errors envelope DownloadUtils.Parser reads, and the
 * ShaSign header (hash of the request secret plus the body) checked on requests and set on answers.
 * State is kept in memory, seeded from stubs/ticketserver/data.json. Buying a ticket is billing: a purchase
 * session opened through the purchase page stays unpaid, and its ticket token is refused, until a test's own
 * call to /purchase/pay marks it paid (the app never makes it).
 *
 * Start: java -cp target/classes:<gson jar> ticketserver.TicketServer ADDRESS PORT KEYSTORE DATA
 * (KEYSTORE is the PKCS12 file the build makes with keytool, password "changeit"). It stops when its standard
 * input closes, so it ends with the process that started it.
 */
package ticketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TicketServer
{
    // Error codes; those DownloadUtils names keep its meaning (5, 9, 10, 999 session errors, 116 other device, 165 deferred)
    static final int UNKNOWN_USER = 5, SESSION_EXPIRED = 9, OTHER_DEVICE_SESSION = 10, INVALID_PARAMETER = 101,
            EMAIL_IN_USE = 102, WRONG_CREDENTIALS = 103, NOT_PAID = 104, UNKNOWN_RESELLER = 105, UNKNOWN_EMAIL = 106,
            NO_FISCAL_INFORMATION = 107, TIMESTAMP_TOO_OLD = 108, DEVICE_REGISTERED = 109, OTHER_DEVICE = 116, DEFERRED = 165,
            WRONG_SIGNATURE = 999;
    static final long DAY = 86400000L, MAX_CLOCK_LAG = 300000L;

    static class Fault extends RuntimeException
    {
        final int code;
        final String parameter;

        Fault(int code, String message, String parameter)
        {
            super(message);
            this.code = code;
            this.parameter = parameter;
        }
    }

    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();   // by e-mail
    private final Map<String, JsonObject> sessions = new HashMap<>();     // purchase sessions by SessionID
    private long nextUserId = 1000, nextTicketId = 5000;

    TicketServer(JsonObject data)
    {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject user = newUser(seed.get("UserName").getAsString(), seed.get("Email").getAsString(),
                    hash(seed.get("Email").getAsString() + seed.get("Password").getAsString()), seed.get("DeviceId").getAsString());
            if (seed.has("DeferredHours")) user.addProperty("DeferredUntil", now() + seed.get("DeferredHours").getAsLong() * 3600000L);
            for (JsonElement t : seed.getAsJsonArray("Tickets")) {
                JsonObject bought = t.getAsJsonObject();
                addTicket(user, bought.get("Product").getAsString(), now() - bought.get("DaysAgo").getAsLong() * DAY);
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        TicketServer server = new TicketServer(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8)).getAsJsonObject());
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(args[0]), Integer.parseInt(args[1])), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", server::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("ready");
        System.out.flush();
        while (System.in.read() != -1) {
        }
        http.stop(0);
        System.exit(0);
    }

    static long now()
    {
        return System.currentTimeMillis();
    }

    String hash(String text)
    {
        try {
            byte[] digest = MessageDigest.getInstance(data.get("hashAlgorithm").getAsString()).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String jsonDate(long millis)
    {
        return "/Date(" + millis + "+0000)/";
    }

    private synchronized void exchange(HttpExchange ex) throws IOException
    {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        String secret = null;
        JsonObject answer;
        try {
            if (path.startsWith("/purchase")) {
                answer = purchasePage(path, query(ex.getRequestURI().getRawQuery()));
            } else {
                JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                secret = reseller(req).get("ResellerKey").getAsString();
                if (!hash(secret + body).equals(ex.getRequestHeaders().getFirst("ShaSign"))) {
                    throw new Fault(WRONG_SIGNATURE, "Incorrect request signature", "ShaSign");
                }
                String operation = path.substring(path.lastIndexOf('/') + 1);
                // a request stamped by a clock far behind the server's is refused; the server time itself is always given
                if (!operation.equals("ServerTime") && req.has("Timestamp")
                        && serverTime() - Long.parseLong(req.get("Timestamp").getAsString().replaceAll("\\D*(\\d+).*", "$1")) > MAX_CLOCK_LAG) {
                    throw new Fault(TIMESTAMP_TOO_OLD, "Timestamp too old", "Timestamp");
                }
                answer = route(operation, req);
                if (answer != null && answer.has("TicketSelectionAddress")) {
                    // the purchase page is served here too
                    answer.addProperty("TicketSelectionAddress", "https://" + ex.getRequestHeaders().getFirst("Host") + answer.get("TicketSelectionAddress").getAsString());
                }
            }
        } catch (Fault f) {
            answer = error(f.code, f.getMessage(), f.parameter);
        } catch (RuntimeException e) {
            answer = error(INVALID_PARAMETER, "Invalid request: " + e.getMessage(), "");
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (secret != null) ex.getResponseHeaders().set("ShaSign", hash(secret + answer));
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> query(String raw)
    {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static JsonObject ok()
    {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        o.add("Errors", new JsonArray());
        return o;
    }

    static JsonObject error(int code, String message, String parameter)
    {
        JsonObject e = new JsonObject();
        e.addProperty("ErrorCode", code);
        e.addProperty("ErrorMessage", message);
        e.addProperty("ParameterName", parameter);
        JsonObject o = new JsonObject();
        o.addProperty("Success", false);
        o.add("Errors", new JsonArray());
        o.getAsJsonArray("Errors").add(e);
        return o;
    }

    static String text(JsonObject req, String name)
    {
        JsonElement e = req.get(name);
        if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty()) throw new Fault(INVALID_PARAMETER, name + " is missing", name);
        return e.getAsString();
    }

    JsonObject reseller(JsonObject req)
    {
        String id = text(req, "ResellerId");
        for (JsonElement e : data.getAsJsonArray("resellers")) {
            if (e.getAsJsonObject().get("ResellerId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new Fault(UNKNOWN_RESELLER, "Unknown reseller", "ResellerId");
    }

    JsonObject newUser(String name, String email, String password, String deviceId)
    {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", ++nextUserId);
        user.addProperty("UserName", name);
        user.addProperty("Email", email);
        user.addProperty("Password", password);
        user.addProperty("DeviceId", deviceId);
        user.addProperty("DeferredUntil", 0L);
        user.add("Tickets", new JsonArray());
        users.put(email.toLowerCase(), user);
        return user;
    }

    /** A ticket of the given product, bought at the given time, in the fields the SDK's ticket parser reads. */
    JsonObject addTicket(JsonObject user, String productId, long purchased)
    {
        JsonObject product = data.getAsJsonObject("products").getAsJsonObject(productId);
        if (product == null) throw new Fault(INVALID_PARAMETER, "Unknown product", "ProductId");
        JsonObject t = product.deepCopy();
        long validity = t.remove("ValidityDays").getAsLong();
        t.addProperty("PurchasedTicketId", ++nextTicketId);
        t.addProperty("SaleId", nextTicketId + 70000);
        t.addProperty("PurchasedDate", jsonDate(purchased));
        t.addProperty("StartDateTime", jsonDate(purchased));
        t.addProperty("EndDateTime", jsonDate(purchased + validity * DAY));
        t.addProperty("TicketToken", UUID.randomUUID().toString());
        t.addProperty("TicketState", 0);
        t.addProperty("IsActive", false);
        t.addProperty("TransferStatus", 0);
        user.getAsJsonArray("Tickets").add(t);
        return t;
    }

    JsonObject user(long id)
    {
        for (JsonObject user : users.values()) {
            if (user.get("UserId").getAsLong() == id) return user;
        }
        throw new Fault(UNKNOWN_USER, "Unknown user", "UserId");
    }

    /** The user the request names, on the device the account is registered to, with its password if sent. */
    JsonObject account(JsonObject req)
    {
        JsonObject user = user(req.get("UserId").getAsLong());
        if (!user.get("DeviceId").getAsString().equals(text(req, "DeviceId"))) {
            throw new Fault(OTHER_DEVICE_SESSION, "The account is in use on another device", "DeviceId");
        }
        if (req.has("Password") && !user.get("Password").getAsString().equals(req.get("Password").getAsString())) {
            throw new Fault(SESSION_EXPIRED, "The password has changed, log in again", "Password");
        }
        return user;
    }

    JsonObject credentials(JsonObject req)
    {
        JsonObject user = users.get(text(req, "Email").toLowerCase());
        if (user == null || !user.get("Password").getAsString().equals(text(req, "Password"))) {
            throw new Fault(WRONG_CREDENTIALS, "Wrong e-mail or password", "Password");
        }
        return user;
    }

    /** The answer of the account operations: the User object UserParser reads. */
    static JsonObject userAnswer(JsonObject user)
    {
        JsonObject u = new JsonObject();
        u.add("Id", user.get("UserId"));
        u.add("Name", user.get("UserName"));
        u.add("Email", user.get("Email"));
        deferral(user, u);
        JsonObject o = ok();
        o.add("User", u);
        return o;
    }

    static void deferral(JsonObject user, JsonObject into)
    {
        long until = user.get("DeferredUntil").getAsLong();
        into.addProperty("AccountDeferred", until > now());
        into.addProperty("DeferredUntil", jsonDate(until));
    }

    JsonObject route(String action, JsonObject req)
    {
        JsonObject config = data.getAsJsonObject("configuration");
        JsonObject user;
        JsonObject o;
        switch (action) {
            case "Configuration":
                o = ok();
                for (Map.Entry<String, JsonElement> e : config.entrySet()) o.add(e.getKey(), e.getValue());
                o.addProperty("SystemTimeUtc", jsonDate(serverTime()));
                return o;
            case "PrivateKey":
                o = ok();
                o.add("KeyId", config.get("RsaKeyId"));
                o.add("ClientPrivateKey", data.get("clientPrivateKey"));
                return o;
            case "FlashPassAnimations":
                o = ok();
                JsonArray animations = new JsonArray();
                long today = serverTime() / DAY * DAY;
                for (JsonElement e : data.getAsJsonArray("flashPassAnimations")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.addProperty("Date", jsonDate(today + a.remove("DayOffset").getAsLong() * DAY));
                    animations.add(a);
                }
                o.add("FlashPassAnimations", animations);
                return o;
            case "ServerTime":
                o = ok();
                o.addProperty("SystemTimeUtc", jsonDate(serverTime()));
                return o;
            case "Register":
                String email = text(req, "Email");
                if (!email.contains("@")) throw new Fault(INVALID_PARAMETER, "Invalid e-mail", "Email");
                if (users.containsKey(email.toLowerCase())) throw new Fault(EMAIL_IN_USE, "E-mail already registered", "Email");
                for (JsonObject u : users.values()) {
                    if (u.get("DeviceId").getAsString().equals(text(req, "DeviceId"))) throw new Fault(DEVICE_REGISTERED, "Device already registered", "DeviceId");
                }
                return userAnswer(newUser(text(req, "UserName"), email, text(req, "Password"), text(req, "DeviceId")));
            case "Login":
                user = credentials(req);
                if (!user.get("DeviceId").getAsString().equals(text(req, "DeviceId"))) {
                    throw new Fault(OTHER_DEVICE, "The account is registered on another device", "DeviceId");
                }
                return userAnswer(user);
            case "LoginWithNewDevice":
                user = credentials(req);
                if (user.get("DeferredUntil").getAsLong() > now()) throw new Fault(DEFERRED, "The account is deferred", "NewDeviceId");
                user.addProperty("DeviceId", text(req, "NewDeviceId"));
                user.addProperty("DeferredUntil", now() + data.get("deviceChangeDeferralHours").getAsLong() * 3600000L);
                return userAnswer(user);
            case "CheckPasswordChange":
                user = user(req.get("UserId").getAsLong());
                o = ok();
                o.addProperty("PasswordChanged", !user.get("Password").getAsString().equals(text(req, "Password")));
                return o;
            case "ChangeEmail":
                user = account(req);
                String newEmail = text(req, "NewEmail");
                if (!newEmail.contains("@")) throw new Fault(INVALID_PARAMETER, "Invalid e-mail", "NewEmail");
                if (users.containsKey(newEmail.toLowerCase())) throw new Fault(EMAIL_IN_USE, "E-mail already registered", "NewEmail");
                users.remove(user.get("Email").getAsString().toLowerCase());
                user.addProperty("Email", newEmail);
                user.addProperty("Password", text(req, "NewPassword"));
                users.put(newEmail.toLowerCase(), user);
                return userAnswer(user);
            case "ChangeUserName":
                user = account(req);
                user.addProperty("UserName", text(req, "NewUserName"));
                return userAnswer(user);
            case "ChangePassword":
                user = account(req);
                user.addProperty("Password", text(req, "NewPassword"));
                return userAnswer(user);
            case "DeleteAccount":
                user = account(req);
                users.remove(user.get("Email").getAsString().toLowerCase());
                return ok();
            case "ForgotPassword":
                if (req.has("UserId")) {
                    account(req);
                } else if (!users.containsKey(text(req, "Email").toLowerCase())) {
                    throw new Fault(UNKNOWN_EMAIL, "Unknown e-mail", "Email");
                }
                return ok();
            case "SetFiscalInformation":
                user = account(req);
                JsonObject fiscal = new JsonObject();
                JsonObject given = req.getAsJsonObject("FiscalInformation");
                for (String f : FISCAL) if (given.has(f)) fiscal.addProperty(f, text(given, f));
                user.add("FiscalInformation", fiscal);
                return ok();
            case "GetFiscalInformation":
                user = account(req);
                if (!user.has("FiscalInformation")) throw new Fault(NO_FISCAL_INFORMATION, "No fiscal information", "UserId");
                o = ok();
                o.add("FiscalInformation", user.get("FiscalInformation"));
                return o;
            case "PurchasedTickets":
                user = account(req);
                o = ok();
                o.add("PurchasedTickets", user.getAsJsonArray("Tickets").deepCopy());
                deferral(user, o);
                return o;
            case "ActivatedTickets":
                user = account(req);
                for (JsonElement e : req.getAsJsonArray("ActivatedTickets")) {
                    JsonObject activation = e.getAsJsonObject();
                    JsonObject t = ticket(user, activation.get("PurchasedTicketId").getAsLong());
                    t.addProperty("TicketState", 1);
                    t.addProperty("IsActive", true);
                    for (String f : new String[]{"ActivatedDate", "ExpiredDate", "SingleRideActivationDate"}) t.add(f, activation.get(f));
                }
                return ok();
            case "TicketToken":
                user = account(req);
                JsonObject session = sessions.get(text(req, "UserToken"));
                if (session == null || session.get("UserID").getAsLong() != user.get("UserId").getAsLong() || !session.has("Ticket")) {
                    throw new Fault(NOT_PAID, "The purchase session is not paid", "UserToken");
                }
                sessions.remove(text(req, "UserToken"));
                JsonObject ticket = session.getAsJsonObject("Ticket");
                JsonObject ordered = new JsonObject();
                for (String[] f : ORDERED) ordered.add(f[0], ticket.get(f[1]));
                o = ok();
                o.add("TicketToken", ticket.get("TicketToken"));
                o.add("Price", ticket.get("Price"));
                o.add("OrderedTicket", ordered);
                return o;
            default:
                return null;
        }
    }

    static JsonObject ticket(JsonObject user, long id)
    {
        for (JsonElement t : user.getAsJsonArray("Tickets")) {
            if (t.getAsJsonObject().get("PurchasedTicketId").getAsLong() == id) return t.getAsJsonObject();
        }
        throw new Fault(INVALID_PARAMETER, "Unknown ticket " + id, "PurchasedTicketId");
    }

    static final String[] FISCAL = {"Address", "City", "Country", "Email", "FiscalCode", "Phone", "Postcode"};
    // OrderedTicket's fields and the purchased ticket's fields they come from
    static final String[][] ORDERED = {{"TicketTypeName", "TicketTypeName"}, {"TicketTypeDesc", "TicketTypeDescription"},
            {"CategoryName", "ConcessionName"}, {"ZoneName", "ZoneName"}, {"StartDateTime", "StartDateTime"},
            {"EndDateTime", "EndDateTime"}, {"PeriodOfValidity", "PeriodOfValidity"}, {"TimeOfValidity", "TimeOfValidity"},
            {"ExpirationDays", "ExpirationDays"}, {"Price", "Price"}, {"IsPersonalized", "IsPersonalized"}};

    long serverTime()
    {
        return now() + data.get("clockOffsetSeconds").getAsLong() * 1000L;
    }

    /**
     * The purchase page at the configuration's TicketSelectionAddress: opening it with the URL the SDK builds
     * starts a purchase session (its Hash checked); /purchase/pay?SessionID=..&ProductId=.. pays for a ticket.
     */
    JsonObject purchasePage(String path, Map<String, String> q)
    {
        if (path.endsWith("/pay")) {
            JsonObject session = sessions.get(q.get("SessionID"));
            if (session == null) throw new Fault(INVALID_PARAMETER, "Unknown purchase session", "SessionID");
            session.add("Ticket", addTicket(user(session.get("UserID").getAsLong()), q.get("ProductId"), now()));
            return ok();
        }
        String expected = hash(q.get("UserID") + q.get("SessionID") + q.get("Timestamp") + q.get("Lang") + data.get("webLogicConnectionKey").getAsString());
        if (!expected.equals(q.get("Hash"))) throw new Fault(WRONG_SIGNATURE, "Incorrect hash", "Hash");
        JsonObject session = new JsonObject();
        session.addProperty("UserID", user(Long.parseLong(q.get("UserID"))).get("UserId").getAsLong());
        sessions.put(q.get("SessionID"), session);
        JsonObject o = ok();
        o.add("Products", data.getAsJsonObject("products").deepCopy());
        return o;
    }
}
