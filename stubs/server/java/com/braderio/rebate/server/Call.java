/*
 * Part of the backend stand-in (see BackendServer): one request, with its parameters and the signed-in user.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Call {
    public final BackendServer server;
    public final Store store;
    public final String path;
    public final Map<String, String> params;

    Call(BackendServer server, String path, Map<String, String> params) {
        this.server = server;
        this.store = server.store;
        this.path = path;
        this.params = params;
    }

    /** The parameter, or null when the request leaves it out. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
    }

    /** The user whose token came with the request (the query value userToken), or null. */
    public JsonObject user() {
        String token = params.get("userToken");
        return token == null || token.isEmpty() ? null : store.userByToken(token);
    }

    public Object ok(Object data) {
        return BackendServer.reply(1, "成功", data);
    }

    public Object fail(String msg) {
        return BackendServer.reply(0, msg, null);
    }

    public Object needLogin() {
        return fail("请先登录");
    }

    /** One page of list, pageNo counted from 1. */
    public static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    public static List<JsonElement> list(Iterable<JsonElement> array) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e);
        return list;
    }
}
