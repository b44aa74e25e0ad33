/*
 * Part of the backend stand-in (see BackendServer): the app's update check and the download of the newest apk.
 * Seed data: main.json (the newest version).
 */
package com.braderio.rebate.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class MainApi {

    static void register(BackendServer server) {
        server.route("app/checkUpdate.action", MainApi::checkUpdate);
        server.route("app/download.apk", MainApi::download);
    }

    /** The newest version, with the address of its apk on this server. */
    static Object checkUpdate(Call call) {
        JsonObject latest = call.store.area("main").getAsJsonObject("latest").deepCopy();
        latest.addProperty("downloadUrl", call.server.baseUrl() + "app/download.apk");
        return call.ok(latest);
    }

    /** The newest version's apk: apkSize bytes, a stand-in for the package that names its version. */
    static Object download(Call call) {
        JsonObject main = call.store.area("main");
        byte[] name = main.getAsJsonObject("latest").get("versionName").getAsString().getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[main.get("apkSize").getAsInt()];
        for (int i = 0; i < apk.length; i++) apk[i] = name[i % name.length];
        return apk;
    }
}
