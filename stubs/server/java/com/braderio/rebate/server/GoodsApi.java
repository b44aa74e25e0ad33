/*
 * Part of the backend stand-in (see BackendServer): a good's detail page, its pictures, similar goods, the ads and
 * tips beside it, the user's favourite records, short links, tao codes, price history and click counts. Goods come
 * from the shared catalogue (area "goods", array "goods") and the flash-sale goods (area "limit"); the rest of this
 * area's data is seeded from detail.json.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsApi {
    static final int PAGE_SIZE = 20;

    static void register(BackendServer server) {
        server.route("goods/selectRebateGoodsDetail.action", GoodsApi::detail);
        server.route("goods/selectRebateGoodsDetailPic.action", GoodsApi::detailPics);
        server.route("goods/similarity.action", GoodsApi::similarity);
        server.route("goods/goodsDetailPartnerAd.action", GoodsApi::partnerAd);
        server.route("goods/goodsDetailAd.action", call -> ad(call, call.store.area("detail").getAsJsonObject("detailAd")));
        server.route("goods/goodsDetailDanMu.action", GoodsApi::danmu);
        server.route("record/addRecordGoods.action", GoodsApi::addRecord);
        server.route("record/deleteRecordByUid.action", GoodsApi::deleteRecords);
        server.route("shortUrl/createShortUrl.action", GoodsApi::createShortUrl);
        server.route("tao/taoklChange.action", GoodsApi::taoCode);
        server.route("goods/history.action", GoodsApi::history);
        server.route("userTotal/goodsUserTotal.action", GoodsApi::userTotal);
        server.route("181220.html", GoodsApi::pricePage);
        server.route("img.png", call -> BackendServer.readAll(GoodsApi.class.getResourceAsStream("/server/img.png")));
    }

    /** The good with dataId from the catalogue or the flash sale, or null. */
    static JsonObject good(Store store, String dataId) {
        JsonObject good = Store.find(HomeApi.goods(store), "dataId", dataId);
        return good != null ? good : Store.find(store.array("limit", "goods"), "dataId", dataId);
    }

    static double number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    /** The shop's price: the discount price, else the reserve price. */
    static double beforePrice(JsonObject good) {
        return good.has("discountPrice") ? number(good, "discountPrice") : number(good, "reservePrice");
    }

    /** The price paid: the coupon price, else the shop's price less the coupon. */
    static double countPrice(JsonObject good) {
        return good.has("couponPrice") ? number(good, "couponPrice") : beforePrice(good) - number(good, "couponAmount");
    }

    /** A good as lists show it (the app's GoodEntity). */
    static JsonObject entity(JsonObject good) {
        DecimalFormat price = new DecimalFormat("0.##");
        JsonObject e = new JsonObject();
        for (String key : new String[]{"id", "dataId", "img", "title", "centCommission", "couponAmount", "volume"}) {
            if (good.has(key)) e.add(key, good.get(key));
        }
        if (good.has("laiyuanType")) e.add("laiyuan", good.get("laiyuanType"));
        e.addProperty("beforePrice", price.format(beforePrice(good)));
        e.addProperty("countPrice", price.format(countPrice(good)));
        return e;
    }

    static Object detail(Call call) {
        JsonObject good = good(call.store, call.param("data_id"));
        if (good == null) return call.fail("商品不存在");
        List<JsonObject> like = new ArrayList<>();
        for (JsonElement e : HomeApi.goods(call.store)) {
            JsonObject other = e.getAsJsonObject();
            if (like.size() < 10 && other != good && same(other, good, "categoryId")) like.add(entity(other));
        }
        JsonObject detail = good.deepCopy();
        if (!detail.has("shareImg")) detail.addProperty("shareImg", call.server.baseUrl() + "detail/#/?id=" + call.param("data_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("detail", detail);
        data.put("cnxh", like);
        return call.ok(data);
    }

    static boolean same(JsonObject a, JsonObject b, String key) {
        return !b.has(key) || a.has(key) && a.get(key).equals(b.get(key));
    }

    static Object detailPics(Call call) {
        JsonObject good = good(call.store, call.param("data_id"));
        if (good == null) return call.fail("商品不存在");
        JsonObject pics = new JsonObject();
        pics.addProperty("dataId", good.get("dataId").getAsString());
        pics.add("goodDetil", good.get("goodDetil"));
        return call.ok(pics);
    }

    /** Goods of the same category as dataId's, sorted by sales or price, one page at a time. */
    static Object similarity(Call call) {
        JsonObject good = good(call.store, call.param("dataId"));
        if (good == null) return call.fail("商品不存在");
        List<JsonElement> like = new ArrayList<>();
        for (JsonElement e : HomeApi.goods(call.store)) {
            if (e != good && same(e.getAsJsonObject(), good, "categoryId")) like.add(e);
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement g : Call.page(HomeApi.sortGoods(like, call.param("sort", "")), call.intParam("pageNo", 1), PAGE_SIZE)) page.add(entity(g.getAsJsonObject()));
        return call.ok(page);
    }

    /** The partner row: the partner ad of the good's category, else the first one. */
    static Object partnerAd(Call call) {
        JsonObject good = good(call.store, call.param("data_id"));
        JsonArray ads = call.store.array("detail", "partnerAds");
        if (good == null || ads.size() == 0) return call.fail("暂无");
        for (JsonElement ad : ads) {
            if (same(good, ad.getAsJsonObject(), "categoryId")) return call.ok(ad);
        }
        return call.ok(ads.get(0));
    }

    static Object ad(Call call, JsonObject ad) {
        return ad == null ? call.fail("暂无") : call.ok(ad);
    }

    /** Tips of who just bought: type 1 for goods, 2 for the flash sale; the asking phone is left out. */
    static Object danmu(Call call) {
        String template = call.intParam("type", 1) == 2 ? "尾号%s的用户刚刚抢到了限时商品" : "尾号%s的用户刚刚领券购买了";
        List<String> tips = new ArrayList<>();
        for (JsonElement e : call.store.users()) {
            String phone = e.getAsJsonObject().get("phone").getAsString();
            if (!phone.equals(call.param("phone"))) tips.add(String.format(template, phone.substring(phone.length() - 4)));
        }
        return tips.isEmpty() ? call.fail("暂无") : call.ok(tips);
    }

    static JsonArray records(Call call) {
        return call.store.array("detail", "records");
    }

    static Object addRecord(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        if (good(call.store, call.param("did")) == null) return call.fail("商品不存在");
        for (JsonElement e : records(call)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("uid").equals(user.get("id")) && r.get("did").getAsString().equals(call.param("did"))) return call.ok(null);
        }
        JsonObject record = new JsonObject();
        record.add("uid", user.get("id"));
        record.addProperty("gid", call.param("gid", ""));
        record.addProperty("did", call.param("did"));
        record.addProperty("time", System.currentTimeMillis());
        records(call).add(record);
        return call.ok(null);
    }

    /** Removes the user's records of the goods whose ids are listed ("3,7,"). */
    static Object deleteRecords(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        List<String> ids = java.util.Arrays.asList(call.param("ids", "").split(","));
        JsonArray records = records(call);
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (r.get("uid").equals(user.get("id")) && ids.contains(r.get("gid").getAsString())) records.remove(i);
        }
        return call.ok(null);
    }

    /** Short links: the msg is the short link, which this server redirects to the path. */
    static Object createShortUrl(Call call) {
        String path = call.param("path", "");
        if (!path.startsWith("http")) return call.fail("链接无效");
        String code = Integer.toString(call.store.array("detail", "shortUrls").size() + 1, 36);
        call.store.array("detail", "shortUrls").add(path);
        call.server.route("suo.im/" + code, c -> URI.create(path));
        return BackendServer.reply(1, call.server.baseUrl() + "suo.im/" + code, null);
    }

    /** A tao code made from the link; the same link gives the same code. */
    static Object taoCode(Call call) {
        String url = call.param("url", "");
        if (url.isEmpty()) return call.fail("链接无效");
        return call.ok("￥" + Long.toString(url.hashCode() & 0xffffffffL, 36).toUpperCase() + "￥");
    }

    /** The good's price history, from this area's seed. */
    static Object history(Call call) {
        JsonObject all = call.store.area("detail").getAsJsonObject("history");
        String dataId = call.param("dataId", "");
        return all == null || !all.has(dataId) ? call.fail("暂无历史价格") : call.ok(all.get(dataId));
    }

    /** Counts the clicks of each type (1 share, 2 buy). */
    static Object userTotal(Call call) {
        JsonObject totals = call.store.area("detail").getAsJsonObject("userTotal");
        if (totals == null) call.store.area("detail").add("userTotal", totals = new JsonObject());
        String type = call.param("type", "0");
        totals.addProperty(type, (totals.has(type) ? totals.get(type).getAsInt() : 0) + 1);
        return call.ok(totals.get(type));
    }

    /** The price page: every good's price now and before. */
    static Object pricePage(Call call) {
        StringBuilder html = new StringBuilder("<html><body><h3>价格</h3><ul>");
        for (JsonElement e : HomeApi.goods(call.store)) {
            JsonObject g = e.getAsJsonObject();
            html.append("<li>").append(g.get("title").getAsString()).append(" ¥").append(new DecimalFormat("0.##").format(countPrice(g)))
                    .append(" (¥").append(new DecimalFormat("0.##").format(beforePrice(g))).append(")</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
