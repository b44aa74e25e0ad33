/*
 * Part of the backend stand-in (see BackendServer): its in-memory store. Each area keeps its data under its own
 * name, seeded from stubs/server/resources/server/<area>.json; users, their tokens and the SMS outbox live here too.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {
    private final Map<String, JsonObject> areas = new HashMap<>();
    /** Codes sent by SMS, newest last, per phone. */
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 100000;

    /** The area's data, loaded from its seed file on first use (an empty object when it has none). */
    public synchronized JsonObject area(String name) {
        return areas.computeIfAbsent(name, n -> {
            InputStream in = Store.class.getResourceAsStream("/server/" + n + ".json");
            if (in == null) return new JsonObject();
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        });
    }

    /** The named array of the area, created empty when missing. */
    public JsonArray array(String area, String name) {
        JsonObject a = area(area);
        if (!a.has(name)) a.add(name, new JsonArray());
        return a.getAsJsonArray(name);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- users ----

    public JsonArray users() {
        return array("account", "users");
    }

    public JsonObject userByToken(String token) {
        return find(users(), "userToken", token);
    }

    public JsonObject userByPhone(String phone) {
        return find(users(), "phone", phone);
    }

    /** Gives the user a new token: each login starts a new session. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("userToken", token);
        return token;
    }

    public static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    // ---- SMS ----

    /** Sends a new 6-digit code to phone and returns it. */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.computeIfAbsent(phone, p -> new ArrayList<>()).add(code);
        return code;
    }

    /** The last code sent to phone, or null: what the user reads on the phone. */
    public synchronized String lastCode(String phone) {
        List<String> codes = outbox.get(phone);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** Whether code is the last one sent to phone; a code is good once. */
    public synchronized boolean takeCode(String phone, String code) {
        List<String> codes = outbox.get(phone);
        if (codes == null || codes.isEmpty() || code == null || !code.equals(codes.get(codes.size() - 1))) return false;
        codes.clear();
        return true;
    }
}
