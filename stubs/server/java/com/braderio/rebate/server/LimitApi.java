/*
 * Part of the backend stand-in (see BackendServer): the flash sale. Its slots start at the hours of limit.json each
 * day and are computed from the clock (tqg_type 0 ended, 1 running, 2 coming); each flash-sale good of limit.json
 * comes back in the slot of its hour, and a signed-in user books or cancels a reminder for a good and a slot.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LimitApi {

    static void register(BackendServer server) {
        server.route("goods/xsqgTimeList.action", LimitApi::timeList);
        server.route("goods/xsqgList.action", LimitApi::goods);
        server.route("message/addMessagePush.action", LimitApi::push);
    }

    static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    /** Start times of today's slots, then of tomorrow's that start within a day from now. */
    static List<Long> starts(Store store) {
        List<Long> starts = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int day = 0; day < 2; day++) {
            for (JsonElement hour : store.array("limit", "hours")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, hour.getAsInt());
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() < now + 24 * 3600 * 1000L) starts.add(c.getTimeInMillis());
            }
        }
        return starts;
    }

    /** 0 ended, 1 running (the last slot started), 2 coming. */
    static int state(List<Long> starts, long start) {
        long now = System.currentTimeMillis();
        if (start > now) return 2;
        for (long other : starts) if (other > start && other <= now) return 0;
        return 1;
    }

    static boolean booked(Call call, JsonObject user, String dataId, String time) {
        return user != null && push(call, user, dataId, time) != null;
    }

    static JsonObject push(Call call, JsonObject user, String dataId, String time) {
        for (JsonElement e : call.store.array("limit", "pushes")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("uid").equals(user.get("id")) && p.get("data_id").getAsString().equals(dataId) && p.get("time").getAsString().equals(time)) return p;
        }
        return null;
    }

    /** Goods of the slot at time: those of its hour, or (type 1) those the user booked for it. */
    static List<JsonObject> slotGoods(Call call, long start, int type) {
        String time = format().format(start);
        JsonObject user = call.user();
        List<Long> starts = starts(call.store);
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement e : call.store.array("limit", "goods")) {
            JsonObject good = e.getAsJsonObject();
            boolean booked = booked(call, user, good.get("dataId").getAsString(), time);
            if (!time.endsWith(" " + good.get("hour").getAsString()) || type == 1 && !booked) continue;
            JsonObject entity = GoodsApi.entity(good);
            int state = state(starts, start);
            int total = good.get("quan_total").getAsInt();
            entity.addProperty("tqgType", state);
            entity.addProperty("appointment", booked ? 0 : 1);
            entity.addProperty("quan_total", total);
            entity.addProperty("quan_surplus", state == 2 ? total : state == 0 ? 0 : total - good.get("sold").getAsInt());
            goods.add(entity);
        }
        return goods;
    }

    static Object timeList(Call call) {
        int type = call.intParam("type", 0);
        if (type == 1 && call.user() == null) return call.needLogin();
        List<Long> starts = starts(call.store);
        JsonArray slots = new JsonArray();
        for (long start : starts) {
            if (type == 1 && (state(starts, start) != 2 || slotGoods(call, start, 1).isEmpty())) continue;
            JsonObject slot = new JsonObject();
            slot.addProperty("time", format().format(start));
            slot.addProperty("tqg_type", state(starts, start));
            slots.add(slot);
        }
        return call.ok(slots);
    }

    static Object goods(Call call) throws Exception {
        long start = format().parse(call.param("time", "")).getTime();
        return call.ok(Call.page(slotGoods(call, start, call.intParam("type", 0)), call.intParam("pageNo", 1), GoodsApi.PAGE_SIZE));
    }

    /** Books (type 0) or cancels (type 1) the user's reminder of a good in a coming slot. */
    static Object push(Call call) throws Exception {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String dataId = call.param("data_id", ""), time = call.param("time", "");
        if (GoodsApi.good(call.store, dataId) == null) return call.fail("商品不存在");
        JsonObject push = push(call, user, dataId, time);
        if (call.intParam("type", 0) == 1) {
            call.store.array("limit", "pushes").remove(push);
            return call.ok(null);
        }
        if (format().parse(time).getTime() <= System.currentTimeMillis()) return call.fail("活动已开始");
        if (push == null) {
            push = new JsonObject();
            push.add("uid", user.get("id"));
            push.addProperty("data_id", dataId);
            push.addProperty("time", time);
            call.store.array("limit", "pushes").add(push);
        }
        return call.ok(null);
    }
}
