/*
 * Answers one HttpServer context on a pool of daemon threads. handle parses the path segments, the
 * query and a form, multipart or JSON body into a Request, then logs it. Under the store lock it
 * either answers the outage status or lets route dispatch on the first two segments to a handler
 * that reads and changes store.data in place. Replies pass through json(), which keeps nulls and
 * leaves HTML unescaped. The test accessors copy their lists or read the data under the same
 * locks.
 */
package co.bririnix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static co.bririnix.standin.Store.a;
import static co.bririnix.standin.Store.b;
import static co.bririnix.standin.Store.find;
import static co.bririnix.standin.Store.merge;
import static co.bririnix.standin.Store.newId;
import static co.bririnix.standin.Store.now;
import static co.bririnix.standin.Store.o;
import static co.bririnix.standin.Store.obj;
import static co.bririnix.standin.Store.objects;
import static co.bririnix.standin.Store.put;
import static co.bririnix.standin.Store.s;

/**
 * Stand-in for the app's REST backend (not part of the app). It answers every URL that
 * LolaRestClient builds on the API root http://127.0.0.1:PORT/api/r/, in the shapes JSONConvert
 * and the screens read, from the data file given at start, and keeps what the app sends so that a
 * later read shows it. What a real backend computes (matches, points, approval, server texts) comes
 * from the data file. A request whose "av" is no user's authValue gets HTTP 401. Every "{root}" in
 * an answer is replaced by the API root, so data can point at images served here.
 */
public class BackendServer {

    private static final String ROOT_PATH = "/api/r/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    final Store store;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] png;
    private volatile int outage;

    private BackendServer(HttpServer http, Store store) throws IOException {
        this.http = http;
        this.store = store;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, Color.HSBtoRGB((x + y) / 128f, 0.5f, 0.9f));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(ROOT_PATH, this::handle);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the data of dataFile. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http, new Store(dataFile));
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for ApiConfig's API_ROOT. */
    public String getApiRoot() {
        return "http://127.0.0.1:" + getPort() + ROOT_PATH;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Every request so far, as "METHOD path" with the path below the API root, e.g. "GET profile/p1". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The raw query string of every request so far ("null" for none), in the order they came. */
    public List<String> queries() {
        synchronized (queries) {
            return new ArrayList<>(queries);
        }
    }

    /** From now on every request gets this HTTP status and {"success":false}, as from a failing server; 0 ends it. */
    public void outage(int status) {
        outage = status;
    }

    /** The code last issued for this mobile number and not yet used, or null. */
    public String lastOtp(String mobile) {
        synchronized (store) {
            return otps.get(mobile);
        }
    }

    /** A copy of the current data: the data file's JSON with all changes, plus "received" (kind to list of what was sent). */
    public JsonObject data() {
        synchronized (store) {
            return store.data.deepCopy();
        }
    }

    /** Arguments: port, data file, and optionally the chat server's port (0 or none = any). */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        ChatServer chat = ChatServer.start(args.length > 2 ? Integer.parseInt(args[2]) : 0, backend);
        System.out.println("API root: " + backend.getApiRoot());
        System.out.println("Chat URL: " + chat.getUrl());
    }

    // ---- HTTP

    private static final class Request {
        String method;
        String[] seg;
        String me;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json = new JsonObject();

        String at(int i) {
            return i < seg.length ? seg[i] : "";
        }

        String param(String name) {
            return params.get(name);
        }

        boolean has(String name) {
            return params.get(name) != null && !params.get(name).isEmpty();
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = parse(exchange);
            requests.add(request.method + " " + String.join("/", request.seg));
            queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            Reply reply;
            synchronized (store) {
                reply = outage != 0 ? json(outage, failure()) : route(request);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            exchange.getResponseBody().write(reply.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(ROOT_PATH.length());
        r.seg = Arrays.stream(path.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
        form(r.params, exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(r.params, new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            JsonObject json = obj(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)));
            if (json != null) r.json = json;
        }
        // Some calls put the token into form or multipart params after already writing "|" as %7c.
        r.params.computeIfPresent("av", (k, av) -> av.replaceAll("%7[cC]", "|"));
        return r;
    }

    private static void form(Map<String, String> params, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Text parts go to params, file parts to files; bytes are kept 1:1 through ISO-8859-1. */
    private static void multipart(Request r, byte[] body, String boundary) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String name = split < 0 ? null : between(part.substring(0, split), "name=\"");
            if (name == null) continue;
            byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (between(part.substring(0, split), "filename=\"") != null) {
                r.files.put(name, content);
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start) {
        int i = text.indexOf(start);
        return i < 0 ? null : text.substring(i + start.length(), text.indexOf('"', i + start.length()));
    }

    // ---- replies

    private Reply json(int status, JsonElement body) {
        String text = GSON.toJson(body).replace("{root}", getApiRoot());
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(JsonElement body) {
        return json(200, body);
    }

    private Reply notFound() {
        return json(404, failure());
    }

    private Reply unauthorized() {
        return json(401, failure());
    }

    private static JsonObject failure() {
        return put(new JsonObject(), "success", false);
    }

    private static JsonObject ok(Object... keyValues) {
        return put(put(new JsonObject(), "success", true), keyValues);
    }

    /** Adds the data file's "responses" entry for this action (server texts such as displayMessage). */
    private JsonObject withData(JsonObject reply, String action) {
        merge(reply, o(store.data, "responses").get(action));
        return reply;
    }

    private Reply done(String action, Object... keyValues) {
        return json(withData(ok(keyValues), action));
    }

    /** {"result":[the views that are not null], "updatedOn":now} */
    private static JsonObject list(List<JsonObject> items, Function<JsonObject, JsonObject> view) {
        JsonArray result = new JsonArray();
        items.stream().map(view).filter(Objects::nonNull).forEach(result::add);
        return put(new JsonObject(), "result", result, "updatedOn", now());
    }

    /** Copies from[key] to to[as] when present. */
    private static void copy(JsonObject from, String key, JsonObject to, String as) {
        if (from.has(key)) to.add(as, from.get(key));
    }

    private Reply image(String map, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        JsonObject files = o(store.data, map);
        if (bytes == null && files.has(name)) {
            String file = s(files, name);
            bytes = file == null || file.isEmpty() ? png : Files.readAllBytes(store.dir.resolve(file));
        }
        if (bytes == null) return notFound();
        boolean isPng = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Reply(200, isPng ? "image/png" : "image/jpeg", bytes);
    }

    // ---- routes

    private Reply route(Request r) throws IOException {
        String s0 = r.at(0);
        String s1 = r.at(1);
        switch (s0 + "/" + s1) {
            case "fblogin/":
                return login(store.user("facebookToken", r.param("access_token")));
            case "login/": {
                JsonObject user = store.user("email", r.param("emailAddress"));
                if (user == null || !Objects.equals(s(user, "password"), r.param("password"))) {
                    return json(withData(failure(), "login.failed"));
                }
                return login(user);
            }
            case "otp/request":
            case "otp/verify":
                return otp(r);
            case "common/apiVersion":
                return json(o(store.data, "apiVersion"));
            case "common/faq":
                if (!store.data.has("faq")) return notFound();
                return new Reply(200, "text/html; charset=utf-8", s(store.data, "faq").getBytes(StandardCharsets.UTF_8));
            case "common/logerror":
                store.record("crashLogs", put(new JsonObject(), "profileId", store.profileIdFor(r.param("av")), "log", r.param("log")));
                return json(ok());
            case "profileDevice/unregister":
                // The app's answer to a 401, so it needs no valid token.
                a(o(store.data, "devices"), r.at(2)).remove(new JsonPrimitive(String.valueOf(r.param("deviceId"))));
                return json(ok());
            default:
                break;
        }
        if ("image".equals(s0)) return image("images", s1);
        if ("facebook".equals(s0)) return facebook(r);
        r.me = store.profileIdFor(r.param("av"));
        if ("profile".equals(s0) && r.seg.length == 2 && "PUT".equals(r.method) && store.profile(s1) == null) return signUp(r, s1);
        if (r.me == null) return unauthorized();
        JsonObject me = store.profile(r.me);
        switch (s0) {
            case "fblogin2":
                return json(store.loginData(store.user("profileId", r.me)));
            case "profile":
                return profile(r, me);
            case "attachment":
                if (!"POST".equals(r.method)) return image("attachments", s1.endsWith("_t") ? s1.substring(0, s1.length() - 2) : s1);
                if (!r.files.containsKey("attachment")) return json(400, failure());
                String attachmentId = newId("att");
                uploads.put(attachmentId, r.files.get("attachment"));
                return json(ok("id", attachmentId));
            case "profileImage":
                return profileImage(r, me);
            case "profileMatches": {
                JsonObject reply = list(store.matchesOf(r.me), store::matchView);
                copy(store.data, "points", reply, "Global");
                copy(o(store.data, "purchasables"), "reconnect", reply, "reconnectPurchasable");
                return json(reply);
            }
            case "profileMatch":
                return block(r);
            case "pointsHistory":
                return respondToMatch(r, me);
            case "conversation":
                return conversations(r, "listQA".equals(s1));
            case "profileDevice": {
                JsonArray devices = a(o(store.data, "devices"), r.me);
                devices.remove(new JsonPrimitive(String.valueOf(r.param("deviceId"))));
                devices.add(String.valueOf(r.param("deviceId")));
                me.addProperty("haveProfileDevicesRegistered", true);
                return json(ok());
            }
            case "user":
                store.user("profileId", r.me).addProperty("facebookToken", r.at(2));
                return json(ok());
            case "questionCategories":
                return questionCategories(r);
            case "question":
                return question(r, me);
            case "profileQuestion":
                a(me, "answerableQuestionIds").remove(new JsonPrimitive(String.valueOf(s(r.json, "questionId"))));
                a(me, "profileQuestions").add(r.json);
                return json(ok());
            case "interests":
                return json(put(new JsonObject(), "result", a(store.data, "interests"), "updatedOn", now()));
            case "dateActivities":
                return dateActivities(r);
            case "dateActivity": {
                JsonObject activity = store.activity(s1);
                return activity == null ? notFound() : json(activity);
            }
            case "dateProposals":
                return json(list(objects(a(store.data, "dateProposals")), p -> r.me.equals(s(p, "fromProfileId"))
                        || r.me.equals(s(p, "toProfileId")) ? store.proposalView(p, r.me) : null));
            case "dateProposal":
                return dateProposal(r);
            case "dateProposalFeedback": {
                JsonObject proposal = store.proposal(s(r.json, "dateProposalId"));
                if (proposal == null) return notFound();
                a(proposal, "dateProposalFeedbacks").add(put(r.json, "profileId", r.me));
                return json(ok());
            }
            case "promoCode": {
                store.record("promoCodes", put(r.json.deepCopy(), "profileId", r.me));
                JsonElement known = o(store.data, "promoCodes").get(String.valueOf(s(r.json, "code")));
                JsonObject reply = known != null ? ok() : withData(failure(), "promoCode.unknown");
                merge(reply, known);
                return json(reply);
            }
            case "store":
                return storeRoute(r, me);
            case "spark":
                if ("configuration".equals(s1)) {
                    return json(put(o(store.data, "spark").deepCopy(), "success", true, "updatedOn", now(), "remainSparks", me.get("remainSparks")));
                }
                return purchase(r, me, "sparkPurchases", "spark.paid");
            case "refer":
                store.record("refers", put(r.json, "profileId", r.me));
                return json(ok());
            case "profileReport":
            case "questionReport":
                store.record("reports", put(r.json, "profileId", r.me, "kind", s1, "targetId", r.at(3)));
                return done(s0);
            case "common":
                if ("retrieveCityData".equals(s1)) return json(o(store.data, "cities"));
                break;
            default:
                break;
        }
        return notFound();
    }

    private Reply login(JsonObject user) {
        return user == null ? unauthorized() : json(store.loginData(user));
    }

    /** PUT profile/{id} for a user whose profile does not exist yet: the sign-up creates it. */
    private Reply signUp(Request r, String profileId) {
        JsonObject user = store.user("profileId", profileId);
        String av = r.param("av");
        if (user == null || av == null || !(av.equals(s(user, "authValue")) || av.equals(s(user, "facebookToken")))) {
            return unauthorized();
        }
        long now = now();
        JsonObject profile = put(r.json.deepCopy(), "createdOn", now, "updatedOn", now,
                "remainSparks", store.data.has("newProfileSparks") ? store.data.get("newProfileSparks") : new JsonPrimitive(0));
        JsonArray images = store.images(profile);
        for (JsonElement attachmentId : a(user, "autoCreatedProfileImages")) {
            images.add(put(new JsonObject(), "id", newId("pi"), "attachmentId", attachmentId, "profileId", profileId,
                    "createdOn", now, "updatedOn", now));
        }
        store.fixPrimary(profile);
        o(store.data, "profiles").add(profileId, profile);
        JsonObject reply = ok("id", profileId, "_authValue", user.get("authValue"));
        if (images.size() > 0) {
            put(reply, "_autoCreatedProfileImageId", images.get(0).getAsJsonObject().get("id"), "_autoCreatedProfileImages", images.deepCopy());
        }
        return json(reply);
    }

    private Reply profile(Request r, JsonObject me) {
        String s1 = r.at(1);
        if (r.seg.length == 2 && "PUT".equals(r.method)) {
            store.record("profileUpdates", put(r.json.deepCopy(), "profileId", r.me));
            // The data's profileFieldPatterns stand for the real field checks; a profile that needs an NRIC and has none is not saved.
            JsonArray messages = new JsonArray();
            JsonObject patterns = o(store.data, "profileFieldPatterns");
            for (String field : patterns.keySet()) {
                String value = s(r.json, field);
                if (value != null && !value.matches(s(patterns, field))) {
                    messages.add("true|" + field + "|" + field + (value.isEmpty() ? ".required" : ".invalid"));
                }
            }
            if (b(me, "nricRequired") && String.valueOf(s(me, "nric")).matches("null|")) messages.add("true|nric|nric.required");
            if (messages.size() > 0) return json(put(failure(), "messages", messages));
            merge(me, r.json);
            me.addProperty("updatedOn", now());
            return done("profile.update", "id", r.me);
        }
        if (r.seg.length == 2) {
            JsonObject view = store.profileView(s1, true);
            return view == null ? notFound() : json(view);
        }
        switch (s1) {
            case "checkOrUpdateLocation": {
                double longitude = Double.parseDouble(r.at(3));
                double latitude = Double.parseDouble(r.at(4));
                // A picked city is taken as given; a device fix is placed at the data's nearest city, and one in another
                // country than the profile's is kept only when the user agrees (updateLocation).
                String city = r.has("cityName") ? r.param("cityName") : nearestCity(latitude, longitude);
                String country = countryOf(city);
                if (!r.has("cityName") && country != null && s(me, "countryCodeIso") != null && !country.equals(s(me, "countryCodeIso"))) {
                    JsonObject location = put(new JsonObject(), "hasChanged", false, "askForChange", true, "cityName", city, "countryCode", country);
                    return done("checkOrUpdateLocation.askForChange", "location", location);
                }
                put(me, "longitude", longitude, "latitude", latitude, "locationCityGeoname", city, "countryCodeIso", country);
                JsonObject location = put(new JsonObject(), "hasChanged", true, "cityName", city, "countryCode", country);
                return done("checkOrUpdateLocation", "location", location);
            }
            case "updateLocation":
                if (b(r.json, "wantToChange")) {
                    put(me, "longitude", r.json.get("longitude"), "latitude", r.json.get("latitude"),
                            "countryCodeIso", r.json.get("countryCode"), "locationCityGeoname", r.json.get("cityName"));
                }
                return json(ok());
            case "updateMobileNumber":
                me.addProperty("mobileNumber", r.at(3));
                return json(ok());
            case "updatePromptReview":
                r.params.forEach((key, value) -> {
                    if (!Arrays.asList("p", "c", "cv", "av").contains(key)) o(me, "promptReviews").addProperty(key, value);
                });
                return json(ok());
            case "appReview":
                me.addProperty("appReview", r.at(3));
                return json(ok());
            case "reactivate":
                me.addProperty("active", true);
                merge(me, me.get("afterReactivate"));
                return done("reactivate");
            case "deactivate":
                put(me, "active", false, "deactivateReason", r.json.get("deactivateReason"));
                merge(me, me.get("afterDeactivate"));
                return done("deactivate");
            case "hasTrackedApproved":
                me.addProperty("needTrackedApproved", false);
                return json(ok());
            default:
                return notFound();
        }
    }

    /** The data's city nearest to this point, or null without cities. */
    private String nearestCity(double latitude, double longitude) {
        String nearest = null;
        double best = Double.MAX_VALUE;
        JsonObject cities = o(store.data, "cities");
        for (String country : cities.keySet()) {
            for (String state : o(cities, country).keySet()) {
                JsonObject inState = o(o(cities, country), state);
                for (String city : inState.keySet()) {
                    JsonObject at = o(inState, city);
                    double d = km(latitude, longitude, at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble());
                    if (d < best) {
                        best = d;
                        nearest = city;
                    }
                }
            }
        }
        return nearest;
    }

    /** The country of the data's cities that holds this city or place name. */
    private String countryOf(String name) {
        JsonObject cities = o(store.data, "cities");
        for (String country : cities.keySet()) {
            JsonObject inCountry = o(cities, country);
            for (String city : inCountry.keySet()) {
                if (city.equals(name) || o(inCountry, city).has(String.valueOf(name))) return country;
            }
        }
        return null;
    }

    /** profileImage (create), profileImage/{id} (DELETE), profileImage/sort/{profileId}, profileImage/flagInappropriate/{id}. */
    private Reply profileImage(Request r, JsonObject me) {
        JsonArray images = store.images(me);
        if (r.seg.length == 1) {
            String id = newId("pi");
            images.add(put(r.json.deepCopy(), "id", id, "profileId", r.me, "createdOn", now(), "updatedOn", now()));
            store.fixPrimary(me);
            return json(ok("id", id));
        }
        if ("sort".equals(r.at(1))) {
            JsonArray sorted = new JsonArray();
            for (String id : String.valueOf(s(r.json, "profileImageIds")).split(",")) {
                JsonObject image = find(images, "id", id);
                if (image != null && !sorted.contains(image)) sorted.add(image);
            }
            objects(images).stream().filter(image -> !sorted.contains(image)).forEach(sorted::add);
            me.add("profileImages", sorted);
            store.fixPrimary(me);
            return json(ok());
        }
        if ("flagInappropriate".equals(r.at(1))) {
            store.record("flags", put(new JsonObject(), "profileId", r.me, "profileImageId", r.at(2)));
            return json(ok());
        }
        JsonObject image = find(images, "id", r.at(1));
        if (!"DELETE".equals(r.method) || image == null) return notFound();
        images.remove(image);
        store.fixPrimary(me);
        return done("profileImage.delete", "primaryProfileImageId", images.size() > 0 ? images.get(0).getAsJsonObject().get("id") : "");
    }

    /** profileMatch/block|unblock/{matchId}/{profileId} and profileMatch/checkBlocked/{profileId}/{otherId}. */
    private Reply block(Request r) {
        boolean check = "checkBlocked".equals(r.at(1));
        JsonObject match = check ? store.matchBetween(r.at(2), r.at(3)) : find(a(store.data, "profileMatches"), "id", r.at(2));
        if (match == null) return notFound();
        String side = Store.side(match, r.me);
        if (!check) match.addProperty(side + "Blocked", "block".equals(r.at(1)));
        return done(check ? "checkBlocked" : r.at(1), "blocked", b(match, side + "Blocked"),
                "opposingBlocked", b(match, ("a".equals(side) ? "b" : "a") + "Blocked"));
    }

    /** pointsHistory/deductPoints/profileMatchResponse/{like|pass}/{matchId}/... and pointsHistory/updateNricAndLike/{matchId}/... */
    private Reply respondToMatch(Request r, JsonObject me) {
        boolean withNric = "updateNricAndLike".equals(r.at(1));
        boolean like = withNric || "like".equals(r.at(3));
        JsonObject match = find(a(store.data, "profileMatches"), "id", withNric ? r.at(2) : r.at(4));
        if (match == null) return notFound();
        if (withNric) {
            // The data's nricPattern stands for the real number check; a number another profile holds is in use.
            String nric = String.valueOf(s(r.json, "nric"));
            boolean used = o(store.data, "profiles").entrySet().stream()
                    .anyMatch(e -> !e.getKey().equals(r.me) && nric.equals(s(obj(e.getValue()), "nric")));
            if (store.data.has("nricPattern") && !nric.matches(s(store.data, "nricPattern"))) return json(withData(failure(), "like.nricInvalid"));
            if (used) return json(withData(failure(), "like.nricAlreadyUsed"));
            me.addProperty("nric", nric);
        }
        if (like && b(me, "nricRequired") && String.valueOf(s(me, "nric")).matches("null|")) {
            return json(withData(failure(), "like.nricRequired"));
        }
        String side = Store.side(match, r.me);
        put(match, side + "ProfileMatchStatus", like ? "Liked" : "Passed", side + "ProfileMatchStatusOn", String.valueOf(now()));
        if (like) match.addProperty(side + "LikedMessage", r.param("message"));
        merge(me, match.get(like ? "afterLike" : "afterPass"));
        JsonObject reply = ok();
        for (String key : new String[]{"points", "cardsForHome", "screenForHome", "modalForHome"}) copy(me, key, reply, key);
        return json(reply);
    }

    /** conversation/listChat|listQA/{profileId}: the viewer's conversations with their chat or their Q&A messages. */
    private Reply conversations(Request r, boolean qa) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject c : objects(a(store.data, "conversations"))) {
            JsonObject view = r.me.equals(s(c, "aProfileId")) || r.me.equals(s(c, "bProfileId")) ? store.conversationView(c, r.me, qa) : null;
            if (view != null) views.add(view);
        }
        views.sort(Comparator.comparingLong((JsonObject v) -> v.get("mostRecentMessageCreatedOn").getAsLong()).reversed());
        JsonObject reply = new JsonObject();
        if (qa) {
            int size = store.data.has("pageSize") ? store.data.get("pageSize").getAsInt() : Math.max(1, views.size());
            int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("currentPage", "1")));
            reply.addProperty("totalPages", Math.max(1, (views.size() + size - 1) / size));
            views = views.subList(Math.min(views.size(), (page - 1) * size), Math.min(views.size(), page * size));
            Set<String> ids = new LinkedHashSet<>();
            views.forEach(view -> objects(a(view, "messages")).stream().filter(m -> "Q".equals(s(m, "qaType"))).forEach(m -> ids.add(s(m, "qaId"))));
            JsonArray questions = new JsonArray();
            store.questions().stream().filter(q -> ids.contains(s(q, "id"))).forEach(q -> questions.add(store.questionView(q, r.me)));
            reply.add("questions", questions);
        }
        JsonArray result = new JsonArray();
        views.forEach(result::add);
        return json(put(reply, "result", result, "updatedOn", now()));
    }

    /** questionCategories/{id} and questionCategories/ugc/{id}: all groups, or a search / one category's page as {"result":{"questions":[...]}}. */
    private Reply questionCategories(Request r) {
        if (!"ugc".equals(r.at(1)) || (!r.has("category") && !r.has("search"))) {
            JsonArray groups = new JsonArray();
            for (JsonObject c : objects(a(store.data, "questionCategories"))) {
                groups.add(put(c.deepCopy(), "questions", store.categoryQuestions(c, r.me)));
            }
            long created = store.questions().stream().filter(q -> r.me.equals(s(q, "profileId"))).count();
            return json(put(new JsonObject(), "result", groups, "myCreatedQuestionNumber", created));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : objects(a(store.data, "questionCategories"))) {
            if (!r.has("category") || r.param("category").equalsIgnoreCase(s(c, "name"))) found.addAll(objects(store.categoryQuestions(c, r.me)));
        }
        if (!r.has("category")) {
            found.clear();
            store.questions().forEach(q -> found.add(store.questionView(q, r.me)));
        }
        // The app encodes the search text twice.
        String text = r.has("search") ? decode(r.param("search")).toLowerCase(Locale.ROOT) : "";
        String after = r.has("lastQuestionId") ? r.param("lastQuestionId") : null;
        int size = store.data.has("pageSize") ? store.data.get("pageSize").getAsInt() : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        for (JsonObject q : found) {
            if (after != null) {
                if (after.equals(s(q, "id"))) after = null;
            } else if (String.valueOf(s(q, "description")).toLowerCase(Locale.ROOT).contains(text) && page.size() < size) {
                page.add(q);
            }
        }
        if (page.size() == 0) return json(withData(new JsonObject(), "questions.none"));
        return json(put(new JsonObject(), "result", put(new JsonObject(), "questions", page)));
    }

    private Reply question(Request r, JsonObject me) {
        String questionId = r.at(3);
        switch (r.at(1)) {
            case "answerableQuestionIds":
                return json(put(new JsonObject(), "result", a(me, "answerableQuestionIds")));
            case "createNewQuestion": {
                JsonArray answers = new JsonArray();
                objects(a(r.json, "answers")).forEach(given -> answers.add(put(new JsonObject(), "id", newId("a"), "description", given.get("answer"))));
                JsonObject q = put(new JsonObject(), "id", newId("q"), "description", r.json.get("description"), "profileId", r.me,
                        "createdOn", now(), "answers", answers);
                a(store.data, "createdQuestions").add(q);
                return done("question.create", "id", q.get("id"));
            }
            case "favourite":
            case "unFavourite": {
                JsonArray favourites = a(o(store.data, "favourites"), r.me);
                favourites.remove(new JsonPrimitive(questionId));
                if ("favourite".equals(r.at(1))) favourites.add(questionId);
                return json(ok());
            }
            case "deleteQuestion": {
                List<JsonArray> lists = new ArrayList<>();
                lists.add(a(store.data, "createdQuestions"));
                objects(a(store.data, "questionCategories")).forEach(c -> lists.add(a(c, "questions")));
                for (JsonArray list : lists) {
                    JsonObject q = find(list, "id", questionId);
                    if (q != null && r.me.equals(s(q, "profileId"))) {
                        list.remove(q);
                        return done("question.delete");
                    }
                }
                return json(failure());
            }
            default:
                return notFound();
        }
    }

    /** dateActivities/{id}: the groups; with categories= one group's venues (within radius km), with near= the venues whose name or address holds the text. */
    private Reply dateActivities(Request r) {
        JsonArray result = new JsonArray();
        List<JsonObject> groups = objects(a(store.data, "dateActivityGroups"));
        if (!r.has("categories") && !r.has("near")) {
            groups.forEach(group -> {
                JsonObject shown = group.deepCopy();
                shown.remove("dateActivities");
                result.add(shown);
            });
            return json(put(new JsonObject(), "result", result, "updatedOn", now()));
        }
        boolean byCategory = r.has("categories");
        JsonObject out = put(new JsonObject(), "name", r.param("near"));
        List<JsonObject> venues = new ArrayList<>();
        for (JsonObject group : groups) {
            if (byCategory && r.param("categories").equals(s(group, "name"))) {
                out = group.deepCopy();
                venues = objects(a(group, "dateActivities"));
            } else if (!byCategory) {
                String near = r.param("near").toLowerCase(Locale.ROOT);
                objects(a(group, "dateActivities")).stream()
                        .filter(v -> (s(v, "locationName") + " " + s(v, "locationAddress")).toLowerCase(Locale.ROOT).contains(near))
                        .forEach(venues::add);
            }
        }
        JsonArray shown = new JsonArray();
        for (JsonObject venue : venues) {
            JsonObject v = venue.deepCopy();
            if (v.has("latitude") && v.has("longitude") && r.has("lat") && r.has("lng")) {
                double km = km(Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lng")),
                        v.get("latitude").getAsDouble(), v.get("longitude").getAsDouble());
                v.addProperty("kmAwayFromYou", String.format(Locale.US, "%.1f", km));
                if (byCategory && r.has("radius") && km > Double.parseDouble(r.param("radius"))) continue;
            }
            shown.add(v);
        }
        result.add(put(out, "dateActivities", shown));
        return json(put(new JsonObject(), "result", result, "updatedOn", now()));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    /** dateProposal (POST: create), dateProposal/{id} (GET, PUT), dateProposal/{id}/{profileId}/quickFeedback/{happened}. */
    private Reply dateProposal(Request r) {
        String now = String.valueOf(now());
        if (r.seg.length == 1) {
            JsonObject proposal = put(r.json.deepCopy(), "id", newId("dp"), "version", "1", "category", "Pending", "createdOn", now, "updatedOn", now);
            a(store.data, "dateProposals").add(proposal);
            JsonObject match = store.matchBetween(String.valueOf(s(proposal, "fromProfileId")), String.valueOf(s(proposal, "toProfileId")));
            for (String side : match == null ? new String[0] : new String[]{"aProfileId", "bProfileId"}) {
                JsonObject profile = store.profile(s(match, side));
                if (profile != null) a(profile, "profileMatchIdsNoDateProposal").remove(match.get("id"));
            }
            return done("dateProposal.create", "id", proposal.get("id"), "version", proposal.get("version"));
        }
        JsonObject proposal = store.proposal(r.at(1));
        if (proposal == null) return notFound();
        if ("quickFeedback".equals(r.at(3))) {
            o(proposal, "feedbacks").add(r.me, put(new JsonObject(), "dateHappened", Boolean.parseBoolean(r.at(4)),
                    "dateRating", Float.parseFloat(r.params.getOrDefault("dateRating", "0")), "comment", r.json.get("comment")));
            return json(ok());
        }
        if (!"PUT".equals(r.method)) return json(store.proposalView(proposal, r.me));
        if (!Objects.equals(s(proposal, "version"), s(r.json, "version"))) {
            JsonArray messages = new JsonArray();
            messages.add("error.version");
            return json(put(failure(), "messages", messages));
        }
        JsonObject change = r.json.deepCopy();
        boolean repropose = b(change, "repropose");
        change.remove("version");
        change.remove("repropose");
        merge(proposal, change);
        if (repropose) {
            put(proposal, "category", "Pending", "confirmedChoice", "0", "rejected", false, "cancelled", false);
        } else if (b(proposal, "cancelled")) {
            proposal.addProperty("category", "Cancelled");
        } else if (b(proposal, "rejected")) {
            proposal.addProperty("category", "Past");
        } else if (!String.valueOf(s(change, "confirmedChoice")).matches("null|0")) {
            proposal.addProperty("category", "Confirmed");
        }
        put(proposal, "version", String.valueOf(Long.parseLong(s(proposal, "version")) + 1), "updatedOn", now);
        // A confirmation has its own server texts (such as the review prompt).
        String action = !repropose && "Confirmed".equals(s(proposal, "category")) && change.has("confirmedChoice") ? "dateProposal.confirm" : "dateProposal.update";
        return done(action, "id", proposal.get("id"), "version", proposal.get("version"));
    }

    private Reply storeRoute(Request r, JsonObject me) {
        switch (r.at(1)) {
            case "configuration":
                return json(o(store.data, "store"));
            case "paid":
                return purchase(r, me, "purchases", "store.paid");
            case "potentialMatches": {
                JsonArray result = new JsonArray();
                for (JsonElement id : a(o(store.data, "potentialMatches"), r.me)) {
                    JsonObject profile = store.profileView(id.getAsString(), false);
                    if (profile != null) result.add(profile);
                }
                JsonObject reply = put(new JsonObject(), "result", result);
                copy(o(store.data, "purchasables"), "pickMatch", reply, "purchasable");
                return json(reply);
            }
            case "consumePurchasables":
                store.record("consumed", put(new JsonObject(), "profileId", r.me, "purchasableId", r.param("purchasableId"), "storeId", r.param("storeId")));
                return json(ok());
            default:
                return notFound();
        }
    }

    /**
     * store/paid and spark/paid: the purchasable is the one with the purchasableID sent (a spark offer for spark/paid, a
     * store product, its sub-purchase or a purchasable for store/paid), or else the one with the purchase's store id. A spark offer adds
     * its sparks, a subscription makes the profile premium, a pick-match takes the picked profile (the receipt's
     * developerPayload) out of the potential matches, a reconnect opens the past match with it again, and any other item
     * is kept as owned by the profile. An unknown one is refused.
     */
    private Reply purchase(Request r, JsonObject me, String kind, String action) {
        JsonObject receipt = obj(r.json.get("purchase"));
        String storeId = s(receipt, "sku");
        JsonArray offers = new JsonArray();
        if ("sparkPurchases".equals(kind)) {
            offers.addAll(a(o(o(store.data, "spark"), "sparks"), "subPurchases"));
        } else {
            for (JsonObject product : objects(a(o(store.data, "store"), "result"))) {
                offers.add(product);
                offers.addAll(a(product, "subPurchases"));
            }
            o(store.data, "purchasables").entrySet().forEach(e -> offers.add(e.getValue()));
        }
        String id = s(r.json, "purchasableID");
        JsonObject item = id != null ? find(offers, "id", id) : find(offers, "storeId", storeId);
        if (item == null) return json(withData(failure(), "purchase.unknown"));
        store.record(kind, put(r.json.deepCopy(), "profileId", r.me));
        String target = null;
        try {
            target = s(JsonParser.parseString(String.valueOf(s(receipt, "originalJson"))).getAsJsonObject(), "developerPayload");
        } catch (RuntimeException e) {
            // a receipt that is not JSON names no profile
        }
        switch (String.valueOf(s(item, "type"))) {
            case "Spark":
                int sparks = me.has("remainSparks") ? me.get("remainSparks").getAsInt() : 0;
                me.addProperty("remainSparks", sparks + Integer.parseInt(s(item, "times")));
                break;
            case "Subscription":
                put(me, "isPremium", true, "subscribedOn", now());
                return done(action, "remainSparks", me.get("remainSparks"), "subscribedOn", me.get("subscribedOn"));
            case "PickMatch":
                a(o(store.data, "potentialMatches"), r.me).remove(new JsonPrimitive(String.valueOf(target)));
                break;
            case "ReMatch":
                JsonObject match = target == null ? null : store.matchBetween(r.me, target);
                if (match != null) put(match, "active", true, "reconnectable", false, "profileMatchReconnectStatus", "Disabled", "updatedOn", now());
                break;
            default:
                a(me, "ownedPurchasables").add(s(item, "id"));
        }
        return done(action, "remainSparks", me.get("remainSparks"));
    }

    /** otp/request (a new random code, written to the log) and otp/verify. */
    private Reply otp(Request r) {
        String mobile = r.param("mobile");
        JsonObject profile = store.profile(r.param("profileId"));
        if (profile == null || mobile == null) return unauthorized();
        if ("request".equals(r.at(1))) {
            String code = String.format("%06d", random.nextInt(1000000));
            otps.put(mobile, code);
            System.out.println("OTP for " + mobile + ": " + code);
            return done("otpRequest");
        }
        if (r.param("otp") == null || !r.param("otp").equals(otps.get(mobile))) {
            return json(withData(put(new JsonObject(), "verified", false), "otpRejected"));
        }
        otps.remove(mobile);
        profile.addProperty("mobileNumber", mobile);
        return json(put(new JsonObject(), "verified", true, "userMobileNumber", mobile));
    }

    /** Graph API: facebook/{userId}/albums and facebook/{albumId}/photos, for the user whose Facebook token is access_token. */
    private Reply facebook(Request r) {
        if (store.user("facebookToken", r.param("access_token")) == null) {
            return json(401, put(new JsonObject(), "error", put(new JsonObject(), "type", "OAuthException", "code", 190)));
        }
        return json(put(new JsonObject(), "data", a(o(o(store.data, "facebook"), r.at(2)), r.at(1))));
    }
}
