/*
 * Part of the backend stand-in (see BackendServer): the home tab and the main shell's settings. Home columns and
 * their sections (active/*), goods lists by regular id with sort, price range and paging (goods/sortApi) over the
 * goods catalogue (goods.json, shared with the other areas), "just bought" bullets, ads, the main tabs, and the first
 * login offer. Seed data: home.json and goods.json.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HomeApi {

    static final int PAGE_SIZE = 20;

    static void register(BackendServer server) {
        server.route("active/columnTopDetail.action", call -> call.ok(call.store.array("home", "menus")));
        server.route("goods/getGoodsCategory.action", call -> call.ok(call.store.array("home", "menus")));
        server.route("active/activeDetail.action", HomeApi::activeDetail);
        server.route("active/activeTopDraw.action", call -> ad(call, "topDraw"));
        server.route("active/topAds.action", call -> ad(call, "topAds" + call.param("type", "")));
        server.route("active/xiaomiRegulation.action", call -> call.ok(call.store.array("home", "tabs")));
        server.route("goods/sortApi.action", HomeApi::sortApi);
        server.route("goods/bulletScreenList.action", HomeApi::bullets);
        server.route("appconfig/firstlogin.action", HomeApi::firstLogin);
        server.route("appconfig/getLoginChannelInviteCode.action",
                call -> call.ok(call.store.area("home").get("needInviteLogin")));
        server.route("device/deviceInformation.action", HomeApi::deviceInformation);
    }

    /** The goods catalogue that every area reads. */
    public static JsonArray goods(Store store) {
        return store.array("goods", "goods");
    }

    /** Sorts goods by a sort bar key: "sales" (most sold first), "price_asc", "price_desc"; others keep the order. */
    public static List<JsonElement> sortGoods(List<JsonElement> goods, String sort) {
        Comparator<JsonElement> order = null;
        if ("sales".equals(sort)) order = Comparator.comparingInt((JsonElement g) -> num(g, "volume").intValue()).reversed();
        if ("price_asc".equals(sort)) order = Comparator.comparingDouble(g -> num(g, "couponPrice").doubleValue());
        if ("price_desc".equals(sort)) order = Comparator.comparingDouble((JsonElement g) -> num(g, "couponPrice").doubleValue()).reversed();
        if (order != null) goods.sort(order);
        return goods;
    }

    static Number num(JsonElement good, String field) {
        JsonElement v = good.getAsJsonObject().get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsNumber();
    }

    /** The goods of a regular id, in catalogue order. */
    static List<JsonElement> regular(Store store, String regularId) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement g : goods(store)) {
            for (JsonElement r : g.getAsJsonObject().getAsJsonArray("regularIds")) {
                if (r.getAsString().equals(regularId)) list.add(g);
            }
        }
        return list;
    }

    /** The sections of a home column (none for an unknown one); each entry that names goodsOf gets the first goods of that regular as list. */
    public static Object activeDetail(Call call) {
        JsonObject sections = call.store.area("home").getAsJsonObject("sections");
        JsonElement column = sections.get(call.param("c_id", ""));
        if (column == null) return call.ok(new JsonArray());
        for (JsonElement menu : column.getAsJsonArray()) {
            for (JsonElement entry : menu.getAsJsonObject().getAsJsonArray("activeDetail")) {
                JsonObject detail = entry.getAsJsonObject();
                if (!detail.has("goodsOf")) continue;
                JsonArray list = new JsonArray();
                for (JsonElement g : Call.page(regular(call.store, detail.get("goodsOf").getAsString()), 1, 3)) list.add(g);
                detail.add("list", list);
            }
        }
        return call.ok(column);
    }

    static Object ad(Call call, String name) {
        JsonElement ad = call.store.area("home").get(name);
        return ad == null ? call.fail("暂无活动") : call.ok(ad);
    }

    /**
     * Goods of regular id, narrowed to regular aid and category typeId when given, and to prices from min to max;
     * sorted by sort and paged by pageNo.
     */
    public static Object sortApi(Call call) {
        String aid = call.param("aid", "");
        String typeId = call.param("typeId", "");
        double min = Double.parseDouble(call.param("min", "0"));
        double max = Double.parseDouble(call.param("max", "0"));
        List<JsonElement> inAid = aid.isEmpty() ? null : regular(call.store, aid);
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement g : regular(call.store, call.param("id", ""))) {
            double price = num(g, "couponPrice").doubleValue();
            if (inAid != null && !inAid.contains(g)) continue;
            if (!typeId.isEmpty() && !typeId.equals(g.getAsJsonObject().get("typeId").getAsString())) continue;
            if (price < min || (max > 0 && price > max)) continue;
            found.add(g);
        }
        return call.ok(Call.page(sortGoods(found, call.param("sort", "")), call.intParam("pageNo", 1), PAGE_SIZE));
    }

    /**
     * "Just bought" tips from the best-selling goods: type 1 over the whole catalogue, type 2 over the cheap
     * regular; each names a buyer of the seed data.
     */
    static Object bullets(Call call) {
        JsonArray buyers = call.store.array("home", "buyers");
        List<JsonElement> goods = call.intParam("type", 1) == 2 ? regular(call.store, "r_cheap") : Call.list(goods(call.store));
        List<JsonObject> bullets = new ArrayList<>();
        for (JsonElement g : Call.page(sortGoods(goods, "sales"), 1, buyers.size())) {
            String phone = buyers.get(bullets.size()).getAsString();
            JsonObject bullet = new JsonObject();
            bullet.addProperty("title", phone.substring(0, 3) + "****" + phone.substring(7) + " 刚刚购买了 "
                    + g.getAsJsonObject().get("title").getAsString());
            bullet.addProperty("phone", phone);
            bullet.addProperty("data_id", g.getAsJsonObject().get("dataId").getAsString());
            bullets.add(bullet);
        }
        return call.ok(bullets);
    }

    /** The offer for a user's first login, given once; later calls and later logins get none. */
    static Object firstLogin(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        JsonObject offer = call.store.area("home").getAsJsonObject("firstLogin").deepCopy();
        boolean first = user.has("loginNum") && user.get("loginNum").getAsInt() == 1 && !user.has("firstLoginShown");
        offer.addProperty("firstLoginStatus", first);
        user.addProperty("firstLoginShown", true);
        return call.ok(offer);
    }

    /** Counts the app's starts per user (guests together); answers the count. */
    static Object deviceInformation(Call call) {
        JsonObject user = call.user();
        JsonObject counts = call.store.area("home");
        String key = "devices" + (user == null ? "" : user.get("id").getAsString());
        int n = counts.has(key) ? counts.get(key).getAsInt() + 1 : 1;
        counts.addProperty(key, n);
        return call.ok(String.valueOf(n));
    }
}
