/*
 * Part of the backend stand-in (see BackendServer): goods categories and search. Categories, second-level
 * categories and hot keywords come from search.json; goods from the shared catalogue (goods.json, area "goods").
 * A search counts its keyword, and the hot keywords are the most searched ones.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SearchApi {
    static final int PAGE_SIZE = 20;
    static final int SUGGESTIONS = 10;

    static void register(BackendServer server) {
        server.route("type/getClassify.action", call -> call.ok(where(call.store.array("search", "classify"), "type", call.param("type", "1"))));
        server.route("goods/selectSecondAllSortByPid.action", call -> call.ok(where(call.store.array("search", "categories"), "pid", call.param("type", ""))));
        server.route("goods/secondCategorySearch.action", SearchApi::categoryGoods);
        server.route("search/selectHotKeyWordList.action", SearchApi::hotKeys);
        server.route("search/keyWordSearch.action", SearchApi::suggestions);
        server.route("search/goodsSearch.action", SearchApi::search);
        server.route("goods/hotSearchRecommend.action", call ->
                call.ok(Call.page(HomeApi.sortGoods(goods(call), "sales"), call.intParam("pageIndex", 1), PAGE_SIZE)));
        server.route("goods/juanSum.action", SearchApi::couponSum);
    }

    static List<JsonElement> goods(Call call) {
        return Call.list(call.store.array("goods", "goods"));
    }

    static String text(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static List<JsonElement> where(Iterable<JsonElement> array, String key, String value) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : array) if (text(e, key).equals(value)) found.add(e);
        return found;
    }

    /** The goods of a second-level category, or of a first-level one (its id is a typeId). */
    public static Object categoryGoods(Call call) {
        String id = call.param("id", "");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement g : goods(call)) if (text(g, "categoryId").equals(id) || text(g, "typeId").equals(id)) found.add(g);
        return call.ok(Call.page(HomeApi.sortGoods(found, call.param("sort", "")), call.intParam("pageNo", 1), PAGE_SIZE));
    }

    /** The sum (default 10) most searched keywords, most searched first. */
    static Object hotKeys(Call call) {
        List<JsonElement> keys = Call.list(call.store.array("search", "hotKeys"));
        keys.sort((a, b) -> b.getAsJsonObject().get("count").getAsInt() - a.getAsJsonObject().get("count").getAsInt());
        return call.ok(Call.page(keys, 1, call.intParam("sum", 10)));
    }

    /** Keywords and goods titles that contain q, keywords first; none for an empty q. */
    static Object suggestions(Call call) {
        String q = call.param("q", "").trim().toLowerCase(Locale.ROOT);
        Set<String> found = new LinkedHashSet<>();
        if (!q.isEmpty()) {
            for (JsonElement k : call.store.array("search", "hotKeys")) if (matches(text(k, "searchName"), q)) found.add(text(k, "searchName"));
            for (JsonElement g : goods(call)) if (matches(text(g, "title"), q)) found.add(text(g, "title"));
        }
        return call.ok(Call.page(new ArrayList<>(found), 1, SUGGESTIONS));
    }

    /** Whether text holds every word of q. */
    static boolean matches(String text, String q) {
        for (String word : q.split("\\s+")) if (!text.toLowerCase(Locale.ROOT).contains(word)) return false;
        return true;
    }

    /** The goods whose title holds every word of q, with a coupon when asked, sorted and paged; no match is code 0. */
    public static Object search(Call call) {
        String q = call.param("q", "").trim();
        if (q.isEmpty()) return call.fail("请输入搜索内容");
        countSearch(call, q);
        boolean couponOnly = "true".equals(call.param("hasCoupon"));
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement g : goods(call)) {
            if (matches(text(g, "title"), q.toLowerCase(Locale.ROOT)) && (!couponOnly || g.getAsJsonObject().get("couponAmount").getAsInt() > 0)) found.add(g);
        }
        if (found.isEmpty()) return BackendServer.reply(0, "没有找到相关商品", found);
        return call.ok(Call.page(HomeApi.sortGoods(found, call.param("sort", "")), call.intParam("pageNo", 1), PAGE_SIZE));
    }

    /** A first-page search counts once for its keyword. */
    static void countSearch(Call call, String q) {
        if (call.intParam("pageNo", 1) != 1) return;
        JsonObject key = Store.find(call.store.array("search", "hotKeys"), "searchName", q);
        if (key == null) {
            key = new JsonObject();
            key.addProperty("searchName", q);
            key.addProperty("count", 0);
            call.store.array("search", "hotKeys").add(key);
        }
        key.addProperty("count", key.get("count").getAsInt() + 1);
    }

    /** How many goods carry a coupon now. */
    static Object couponSum(Call call) {
        int sum = 0;
        for (JsonElement g : goods(call)) if (g.getAsJsonObject().get("couponAmount").getAsInt() > 0) sum++;
        return call.ok(String.valueOf(sum));
    }
}
