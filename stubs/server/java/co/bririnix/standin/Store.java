/*
 * Parses the data file as one JSON object held in memory, with the file's directory kept alongside
 * it; every lookup and change then works on that object. The lookup helpers create a missing
 * nested object or array, so even a read can add empty entries to the data. Read methods build
 * views for a given viewer: profiles with their primary image and active matches, conversations
 * with unread counts, questions marked as favoured, and proposals with each side's feedback. Write
 * methods append relayed messages, mark messages read and log received entries with a timestamp.
 */
package co.bririnix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app's backend storage (not part of the app): the data file's JSON, kept in
 * memory and changed by what the app sends. Shared by BackendServer and ChatServer; callers lock
 * on it.
 */
final class Store {

    private static final Gson GSON = new Gson();

    final JsonObject data;
    final Path dir;

    Store(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        dir = dataFile.toAbsolutePath().getParent();
    }

    // ---- JSON helpers

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The object under key, added empty when missing. */
    static JsonObject o(JsonObject parent, String key) {
        JsonObject found = obj(parent.get(key));
        if (found == null) {
            found = new JsonObject();
            parent.add(key, found);
        }
        return found;
    }

    /** The array under key, added empty when missing. */
    static JsonArray a(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray found = new JsonArray();
            parent.add(key, found);
            return found;
        }
        return e.getAsJsonArray();
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            if (e.isJsonObject()) list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonObject o : objects(array)) {
            if (value != null && value.equals(s(o, key))) return o;
        }
        return null;
    }

    static boolean contains(JsonArray array, String value) {
        return array.contains(new JsonPrimitive(value));
    }

    /** Adds key/value pairs (values: JsonElement, String, Number, Boolean or null) to o; returns o. */
    static JsonObject put(JsonObject o, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            o.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    /** Copies each entry of patch (an object, or nothing) onto target. */
    static void merge(JsonObject target, JsonElement patch) {
        JsonObject p = obj(patch);
        if (p == null) return;
        for (String key : p.keySet()) target.add(key, p.get(key).deepCopy());
    }

    static String newId(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---- what the app sent that no read shows

    void record(String kind, JsonObject entry) {
        entry.addProperty("receivedOn", now());
        a(o(data, "received"), kind).add(entry);
    }

    // ---- users and profiles

    JsonObject user(String key, String value) {
        return value == null ? null : find(a(data, "users"), key, value);
    }

    /** The profile id whose authValue is av, or null. */
    String profileIdFor(String av) {
        JsonObject user = user("authValue", av);
        return user == null || profile(s(user, "profileId")) == null ? null : s(user, "profileId");
    }

    JsonObject profile(String profileId) {
        return profileId == null ? null : obj(o(data, "profiles").get(profileId));
    }

    JsonArray images(JsonObject profile) {
        return a(profile, "profileImages");
    }

    /** The first image is the primary one. */
    void fixPrimary(JsonObject profile) {
        int i = 0;
        for (JsonObject image : objects(images(profile))) {
            image.addProperty("primaryImage", i++ == 0);
        }
    }

    JsonObject profileView(String profileId, boolean withMatches) {
        JsonObject profile = profile(profileId);
        if (profile == null) return null;
        JsonObject view = profile.deepCopy();
        view.addProperty("id", profileId);
        JsonArray images = images(view);
        if (images.size() > 0) view.add("primaryProfileImage", images.get(0));
        if (withMatches) {
            JsonObject active = new JsonObject();
            for (JsonObject match : matchesOf(profileId)) {
                if (b(match, "active")) active.add(s(match, "id"), matchView(match));
            }
            view.add("activeProfileMatches", active);
        }
        return view;
    }

    /** The fields LoginResponseModel reads, from the profile or, before sign-up, the user's "signup". */
    JsonObject loginData(JsonObject user) {
        String profileId = s(user, "profileId");
        JsonObject profile = profile(profileId);
        JsonObject source = profile != null ? profile : obj(user.get("signup"));
        JsonObject login = new JsonObject();
        if (source != null) {
            for (String key : source.keySet()) {
                if (source.get(key).isJsonPrimitive()) login.add(key, source.get(key));
            }
        }
        put(login, "id", profileId, "userThirdPartyId", user.get("facebookUserId"), "userThirdPartyAuthorizationKey", user.get("facebookToken"));
        if (profile != null) {
            put(login, "authValue", user.get("authValue"), "userMobileNumber", profile.get("mobileNumber"));
            JsonArray images = images(profile);
            if (images.size() > 0) login.addProperty("profileImageId", s(images.get(0).getAsJsonObject(), "id"));
        }
        login.remove("success");
        return login;
    }

    // ---- profile matches

    List<JsonObject> matchesOf(String profileId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject match : objects(a(data, "profileMatches"))) {
            if (profileId.equals(s(match, "aProfileId")) || profileId.equals(s(match, "bProfileId"))) list.add(match);
        }
        return list;
    }

    JsonObject matchBetween(String one, String other) {
        for (JsonObject match : matchesOf(one)) {
            if (other.equals(s(match, "aProfileId")) || other.equals(s(match, "bProfileId"))) return match;
        }
        return null;
    }

    /** "a" or "b": the side of the match that profileId is on. */
    static String side(JsonObject match, String profileId) {
        return profileId.equals(s(match, "aProfileId")) ? "a" : "b";
    }

    JsonObject matchView(JsonObject match) {
        JsonObject view = match.deepCopy();
        JsonObject a = profileView(s(match, "aProfileId"), false);
        JsonObject b = profileView(s(match, "bProfileId"), false);
        if (a != null) view.add("aProfile", a);
        if (b != null) view.add("bProfile", b);
        return view;
    }

    // ---- conversations and messages

    JsonObject conversationBetween(String one, String other) {
        for (JsonObject c : objects(a(data, "conversations"))) {
            String a = s(c, "aProfileId");
            String b = s(c, "bProfileId");
            if ((one.equals(a) && other.equals(b)) || (one.equals(b) && other.equals(a))) return c;
        }
        return null;
    }

    static boolean isQa(JsonObject message) {
        String type = s(message, "qaType");
        return "Q".equals(type) || "A".equals(type);
    }

    /** The conversation as the viewer sees it (id = the other profile), with only its Q&A or only its chat messages; null when there are none. */
    JsonObject conversationView(JsonObject c, String viewer, boolean qa) {
        String other = viewer.equals(s(c, "aProfileId")) ? s(c, "bProfileId") : s(c, "aProfileId");
        JsonArray messages = new JsonArray();
        JsonObject last = null;
        int unread = 0;
        for (JsonObject m : objects(a(c, "messages"))) {
            if (isQa(m) != qa) continue;
            messages.add(m);
            last = m;
            if (viewer.equals(s(m, "toProfileId")) && !b(m, "read")) unread++;
        }
        if (last == null) return null;
        JsonObject match = matchBetween(viewer, other);
        return put(new JsonObject(), "id", other, "conversationId", c.get("conversationId"), "createdOn", c.get("createdOn"),
                "updatedOn", c.get("updatedOn"), "aProfileId", viewer, "bProfileId", other,
                "aBlocked", match != null && b(match, side(match, viewer) + "Blocked"),
                "bBlocked", match != null && b(match, side(match, other) + "Blocked"),
                "unreadCount", String.valueOf(unread), "mostRecentMessage", last.get("content"),
                "mostRecentMessageCreatedOn", last.get("createdOn"), "messages", messages);
    }

    /** Stores a message the chat relayed; returns the conversation id (a new conversation when the pair had none). */
    String addMessage(String conversationId, String from, String to, JsonObject message) {
        JsonArray conversations = a(data, "conversations");
        JsonObject c = find(conversations, "conversationId", conversationId);
        if (c == null) c = conversationBetween(from, to);
        long now = now();
        if (c == null) {
            c = put(new JsonObject(), "conversationId", newId("c"), "aProfileId", from, "bProfileId", to, "createdOn", now);
            conversations.add(c);
        }
        c.addProperty("updatedOn", now);
        a(c, "messages").add(message);
        return s(c, "conversationId");
    }

    void markRead(String reader, String other, JsonArray ids) {
        JsonObject c = conversationBetween(reader, other);
        if (c == null) return;
        for (JsonObject m : objects(a(c, "messages"))) {
            if (reader.equals(s(m, "toProfileId")) && contains(ids, s(m, "id"))) put(m, "read", true, "updatedOn", now());
        }
    }

    // ---- questions

    /** Every question: those of the data's categories and those created through the app. */
    List<JsonObject> questions() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject category : objects(a(data, "questionCategories"))) list.addAll(objects(a(category, "questions")));
        list.addAll(objects(a(data, "createdQuestions")));
        return list;
    }

    JsonObject questionView(JsonObject question, String viewer) {
        JsonObject view = question.deepCopy();
        view.addProperty("isFavoured", contains(a(o(data, "favourites"), viewer), s(question, "id")));
        return view;
    }

    /** A category's questions as the viewer sees them; a category marked "favourites" holds the viewer's favourites. */
    JsonArray categoryQuestions(JsonObject category, String viewer) {
        JsonArray list = new JsonArray();
        List<JsonObject> source = objects(a(category, "questions"));
        if (b(category, "favourites")) {
            source = new ArrayList<>();
            for (JsonObject q : questions()) {
                if (contains(a(o(data, "favourites"), viewer), s(q, "id"))) source.add(q);
            }
        }
        if (java.util.Objects.equals(s(category, "id"), s(data, "createdQuestionCategory"))) source.addAll(objects(a(data, "createdQuestions")));
        for (JsonObject q : source) list.add(questionView(q, viewer));
        return list;
    }

    // ---- date activities and proposals

    JsonObject activity(String id) {
        for (JsonObject group : objects(a(data, "dateActivityGroups"))) {
            JsonObject found = find(a(group, "dateActivities"), "id", id);
            if (found != null) return found;
        }
        return null;
    }

    JsonObject proposal(String id) {
        return find(a(data, "dateProposals"), "id", id);
    }

    /** The proposal as the viewer sees it: its venue, and the viewer's and the other side's quick feedback. */
    JsonObject proposalView(JsonObject proposal, String viewer) {
        JsonObject view = proposal.deepCopy();
        view.remove("feedbacks");
        JsonObject activity = activity(s(proposal, "dateActivityId"));
        if (activity != null) view.add("dateActivity", activity);
        JsonObject feedbacks = o(proposal, "feedbacks");
        for (String profileId : feedbacks.keySet()) {
            JsonObject feedback = feedbacks.getAsJsonObject(profileId);
            if (profileId.equals(viewer)) {
                view.add("dateHappened", feedback.get("dateHappened"));
                view.add("dateRating", feedback.get("dateRating"));
            } else {
                view.add("opposingDateRating", feedback.get("dateRating"));
            }
        }
        return view;
    }
}
