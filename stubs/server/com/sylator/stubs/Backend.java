// Stand-in for the thermostat cloud server: a small in-memory HTTP server (JDK httpserver) on
// 127.0.0.1 that keeps accounts and stations and answers each endpoint from that state in the
// JSON shapes the app reads. Successes are {"result":"success","response":...}; errors are
// compact {"result":"error","code":N}. Each group of endpoints lives in its own *Api class.
package com.sylator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: answers a request with the reply body. */
    public interface Api {
        String answer(Request request) throws Exception;
    }

    public static class Request {
        /** The POSTed JSON body, or an empty object for a GET. */
        public JSONObject body = new JSONObject();
        /** The GET query, decoded. */
        public final Map<String, String> query = new HashMap<>();
        /** The token from the body or from the "Authorization: Bearer" header. */
        public String token = "";
    }

    public static class Account {
        public String email, password, name, token = "", photoURL, pushToken = "";
        public String userId = UUID.randomUUID().toString();
        public String resetCode;
        public boolean verified;
        public String currentLocation = "";
        public double latitude, longitude;
    }

    public static class Station {
        public String stationID, stationRFID, owner, locationName, locationTitle, imageURL;
        public String timezone = "Europe/Istanbul";
        public double temperature = 21.5, latitude = 38.42, longitude = 27.14;
        public boolean initialized = true, status = true, connectionProblem;
        public final List<String> users = new ArrayList<>();
        public final List<String> invitedUsers = new ArrayList<>();
        public String controllerEmail, mode = "home";
        public double setPoint = 22.0;
        public double outsideTemperature = 14.0;
        public String outsideIcon = "partly-cloudy-day";
        public double sensitivity = 0.5, calibration = 0.0;
        public boolean backLight = true;
        public final Map<String, Object> modes = new LinkedHashMap<>();
        public int radius = 5;
        public double inTemperature = 22, outTemperature = 18;
        public final Map<String, String> week = new LinkedHashMap<>();
        public final List<ReportsApi.Day> days = new ArrayList<>();
    }

    private static Backend shared;

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Station> stations = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Every request, as "Name body-or-query", in arrival order. */
    public final List<String> log = new ArrayList<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final HttpServer server;
    private int nextId = 1;

    /** The server every test and run shares; the app's settings point at it. */
    public static synchronized Backend shared() throws Exception {
        if (shared == null) {
            shared = new Backend();
            System.setProperty("sylator.server", shared.base());
            Device.shared(); // the thermostat the pairing screens talk to
        }
        return shared;
    }

    public Backend() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/files/", this::serveFile);
        server.setExecutor(Executors.newCachedThreadPool());
        AccountApi.install(this);
        MainApi.install(this);
        HomesApi.install(this);
        PairingApi.install(this);
        ModesApi.install(this);
        ProgramApi.install(this);
        ReportsApi.install(this);
        reset();
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String base() {
        return host() + "/api/";
    }

    public void route(String name, Api api) {
        routes.put(name, api);
    }

    /** Forgets everything and keeps one verified account with one paired station. */
    public synchronized void reset() {
        accounts.clear();
        stations.clear();
        files.clear();
        log.clear();
        Account a = addAccount("user@example.com", "password1", "Test User", true);
        addStation(a, "Home", "Izmir");
    }

    public synchronized Account addAccount(String email, String password, String name, boolean verified) {
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.name = name;
        a.verified = verified;
        a.photoURL = putFile(Images.png(0x1565C0));
        accounts.put(email, a);
        return a;
    }

    /** A new station owned by the account, made its current location. */
    public synchronized Station addStation(Account owner, String locationName, String locationTitle) {
        Station s = new Station();
        s.stationID = String.format("ST%04d", nextId);
        s.stationRFID = String.format("RF%04d", nextId++);
        s.owner = owner.email;
        s.controllerEmail = owner.email;
        s.locationName = locationName;
        s.locationTitle = locationTitle;
        s.imageURL = putFile(Images.png(0x8D6E63));
        s.users.add(owner.email);
        ModesApi.defaults(s);
        stations.put(s.stationID, s);
        owner.currentLocation = s.stationID;
        return s;
    }

    public synchronized String putFile(byte[] data) {
        String name = UUID.randomUUID().toString() + ".png";
        files.put(name, data);
        return host() + "/files/" + name;
    }

    public synchronized Account byToken(String token) {
        for (Account a : accounts.values())
            if (!a.token.isEmpty() && a.token.equals(token))
                return a;
        return null;
    }

    /** The account's station with this id, if it belongs to it (owner or user). */
    public synchronized Station stationOf(Account a, String stationID) {
        Station s = stations.get(stationID);
        return s != null && s.users.contains(a.email) ? s : null;
    }

    public synchronized List<Station> stationsOf(Account a) {
        List<Station> list = new ArrayList<>();
        for (Station s : stations.values())
            if (s.users.contains(a.email))
                list.add(s);
        return list;
    }

    public static String ok(Object response) throws Exception {
        return new JSONObject().put("result", "success").put("response", response).toString();
    }

    public static String error(int code) throws Exception {
        return new JSONObject().put("result", "error").put("code", code).toString();
    }

    private void handle(HttpExchange exchange) {
        String reply;
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            Request request = new Request();
            String raw = readAll(exchange.getRequestBody());
            if (!raw.trim().isEmpty())
                request.body = new JSONObject(raw);
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null)
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        request.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            request.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : request.body.optString("token");
            Api api = routes.get(name);
            synchronized (this) {
                log.add(name + " " + (raw.isEmpty() ? request.query : raw));
                reply = api == null ? null : api.answer(request);
            }
            if (reply == null) {
                send(exchange, 404, "not found".getBytes("UTF-8"), "text/plain");
                return;
            }
            send(exchange, 200, reply.getBytes("UTF-8"), "application/json");
        } catch (Exception ex) {
            try {
                send(exchange, 500, error(500).getBytes("UTF-8"), "application/json");
            } catch (Exception ignored) {
            }
        }
    }

    private void serveFile(HttpExchange exchange) {
        try {
            byte[] data;
            synchronized (this) {
                data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            }
            if (data == null)
                send(exchange, 404, new byte[0], "text/plain");
            else
                send(exchange, 200, data, "image/png");
        } catch (Exception ignored) {
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** Strings of a JSON array, for tests and the Api classes. */
    public static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getString(i));
        return list;
    }
}
