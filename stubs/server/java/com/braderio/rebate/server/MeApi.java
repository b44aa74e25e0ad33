/*
 * Part of the backend stand-in (see BackendServer): the money side of the Me tab. Profit and bills, orders (own and
 * fans', claiming by number or automatically, deleting), fans (from the users' referees), red packets, withdrawals
 * (SMS code and balance checked, balance lowered) and the user's referee as WeChat service. Seed: server/me.json.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeApi {
    static final int PAGE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(BackendServer server) {
        Store store = server.store;
        // The seed's fans join the users, and seed dates given as days ago become dates.
        for (JsonElement user : store.array("me", "users")) store.users().add(user);
        for (String list : new String[]{"bills", "orders", "withdraws"}) {
            for (JsonElement e : store.array("me", list)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("daysAgo")) o.addProperty("createTime", LocalDateTime.now().minusDays(o.get("daysAgo").getAsInt()).format(TIME));
            }
        }
        for (JsonElement user : store.users()) fanCounts(store, user.getAsJsonObject());
        server.route("user/profit/get.action", MeApi::profit);
        server.route("user/profit/list.action", MeApi::bills);
        server.route("user/order/get.action", call -> orders(call, false));
        server.route("user/fans/order/get.action", call -> orders(call, true));
        server.route("pickupAlimamaOrder/manual.action", MeApi::pickupManual);
        server.route("order/auto/pickup.action", MeApi::pickupAuto);
        server.route("order/update/deletestate.action", MeApi::deleteOrder);
        server.route("user/fans.action", MeApi::fans);
        server.route("user/fans/lower.action", MeApi::lowerFans);
        server.route("user/fans/count.action", MeApi::fansCount);
        server.route("redPacketList/redPacketTotal.action", MeApi::redPacketTotal);
        server.route("withdraw/toWithdrawPage.action", MeApi::withdrawPage);
        server.route("withdraw/submit.action", MeApi::withdraw);
        server.route("withdraw/selectListByApp.action", MeApi::withdraws);
        server.route("appconfig/cashtips.action", call -> call.ok(Collections.singletonMap("tips", call.store.area("me").get("cashTips").getAsString())));
        server.route("user/refereesDetail.action", MeApi::referee);
    }

    /** The user's records of a list, newest first. */
    static List<JsonObject> mine(Call call, String list, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : call.store.array("me", list)) {
            JsonObject o = e.getAsJsonObject();
            if (has(o, "userId") && o.get("userId").getAsString().equals(userId)) mine.add(0, o);
        }
        return mine;
    }

    static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty();
    }

    static BigDecimal balance(Call call, String userId) {
        JsonObject balances = call.store.area("me").getAsJsonObject("balances");
        return balances.has(userId) ? balances.get(userId).getAsBigDecimal() : BigDecimal.ZERO;
    }

    static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    static Object profit(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String id = user.get("id").getAsString();
        String today = LocalDate.now().toString();
        String month = today.substring(0, 7);
        BigDecimal monthSum = BigDecimal.ZERO, todaySum = BigDecimal.ZERO;
        for (JsonObject bill : mine(call, "bills", id)) {
            BigDecimal money = bill.get("money").getAsBigDecimal();
            String time = bill.get("createTime").getAsString();
            if (time.startsWith(month)) monthSum = monthSum.add(money);
            if (time.startsWith(today)) todaySum = todaySum.add(money);
        }
        JsonObject profit = new JsonObject();
        profit.addProperty("userAmount", money(balance(call, id)));
        profit.addProperty("thisMonthSettlementProfit", money(monthSum));
        profit.addProperty("todaySum", money(todaySum));
        return call.ok(profit);
    }

    /** Bills of one source (1 the user's own orders, 2 the fans'), 20 a page unless pageSize says. */
    static Object bills(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        int source = call.intParam("profitSource", 1);
        List<JsonObject> bills = new ArrayList<>();
        for (JsonObject bill : mine(call, "bills", user.get("id").getAsString())) {
            if (bill.get("profitSource").getAsInt() == source) bills.add(bill);
        }
        return call.ok(Call.page(bills, call.intParam("pageNo", 1), call.intParam("pageSize", PAGE)));
    }

    /** Orders of one type (0 all, 1 paid, 2 settled, 3 invalid): the user's own, or those of the user's fans. */
    static Object orders(Call call, boolean ofFans) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        List<String> owners = new ArrayList<>();
        if (ofFans) {
            for (JsonObject fan : fans(call.store, user.get("id").getAsString(), 1)) owners.add(fan.get("id").getAsString());
            for (JsonObject fan : fans(call.store, user.get("id").getAsString(), 2)) owners.add(fan.get("id").getAsString());
        } else {
            owners.add(user.get("id").getAsString());
        }
        int type = call.intParam("orderType", 0);
        List<JsonObject> orders = new ArrayList<>();
        for (String owner : owners) {
            for (JsonObject order : mine(call, "orders", owner)) {
                if (!order.has("deleted") && (type == 0 || order.get("state").getAsInt() == type)) orders.add(order);
            }
        }
        return call.ok(Call.page(orders, call.intParam("pageNo", 1), PAGE));
    }

    /** Claims an order that nobody has claimed yet by its number. */
    static Object pickupManual(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        JsonObject order = Store.find(call.store.array("me", "orders"), "orderNo", call.param("orderNo"));
        if (order == null) return call.fail("未查询到该订单，请稍后再试");
        if (has(order, "userId")) return call.fail("该订单已被找回");
        order.addProperty("userId", user.get("id").getAsString());
        return call.ok(null);
    }

    /** Claims every unclaimed order bought with the user's bound Taobao account. */
    static Object pickupAuto(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        if (!has(user, "tbopenId")) return call.fail("请先授权淘宝账号");
        int found = 0;
        for (JsonElement e : call.store.array("me", "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!has(order, "userId") && user.get("tbopenId").getAsString().equals(order.get("buyerOpenId").getAsString())) {
                order.addProperty("userId", user.get("id").getAsString());
                found++;
            }
        }
        return found == 0 ? call.fail("暂未找到您的订单") : call.ok(found);
    }

    /** Deletes one of the user's own invalid orders. */
    static Object deleteOrder(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        JsonObject order = Store.find(call.store.array("me", "orders"), "id", call.param("id"));
        if (order == null || !has(order, "userId") || !order.get("userId").getAsString().equals(user.get("id").getAsString())
                || order.get("state").getAsInt() != 3) return call.fail("该订单不能删除");
        order.addProperty("deleted", true);
        return call.ok(null);
    }

    /** The users that userId invited (type 1), or that those invited (type 2). */
    static List<JsonObject> fans(Store store, String userId, int type) {
        List<JsonObject> direct = new ArrayList<>();
        for (JsonElement e : store.users()) {
            JsonObject u = e.getAsJsonObject();
            if (has(u, "referees") && u.get("referees").getAsString().equals(userId)) direct.add(u);
        }
        if (type == 1) return direct;
        List<JsonObject> indirect = new ArrayList<>();
        for (JsonObject fan : direct) indirect.addAll(fans(store, fan.get("id").getAsString(), 1));
        return indirect;
    }

    static List<JsonObject> fanRows(Call call, List<JsonObject> users) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : users) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", u.get("id").getAsString());
            row.addProperty("nickName", u.has("nick") ? u.get("nick").getAsString() : "");
            if (u.has("headImg")) row.add("headImg", u.get("headImg"));
            if (u.has("createTime")) row.add("createTime", u.get("createTime"));
            row.addProperty("directlyFans", fans(call.store, u.get("id").getAsString(), 1).size());
            rows.add(row);
        }
        return rows;
    }

    static Object fans(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        List<JsonObject> fans = fans(call.store, user.get("id").getAsString(), call.intParam("type", 1));
        return call.ok(fanRows(call, Call.page(fans, call.intParam("pageNo", 1), call.intParam("pageSize", PAGE))));
    }

    /** The direct fans of one of the user's direct fans. */
    static Object lowerFans(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        JsonObject fan = Store.find(call.store.users(), "id", call.param("userId"));
        if (fan == null || !fan.has("referees") || !fan.get("referees").getAsString().equals(user.get("id").getAsString())) {
            return call.fail("只能查看直属粉丝的粉丝");
        }
        List<JsonObject> fans = fans(call.store, fan.get("id").getAsString(), 1);
        return call.ok(fanRows(call, Call.page(fans, call.intParam("pageNo", 1), call.intParam("pageSize", PAGE))));
    }

    /** The user's fan counts, also written on the user record (the Me tab shows them from it). */
    static JsonObject fanCounts(Store store, JsonObject user) {
        JsonObject count = new JsonObject();
        count.addProperty("directlyFans", fans(store, user.get("id").getAsString(), 1).size());
        count.addProperty("indirectFans", fans(store, user.get("id").getAsString(), 2).size());
        user.add("directlyFans", count.get("directlyFans"));
        user.add("indirectFans", count.get("indirectFans"));
        return count;
    }

    static Object fansCount(Call call) {
        JsonObject user = call.user();
        return user == null ? call.needLogin() : call.ok(fanCounts(call.store, user));
    }

    /** How many unused red packets the user has, and their money. */
    static Object redPacketTotal(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (JsonObject packet : mine(call, "redPackets", user.get("id").getAsString())) {
            if (packet.get("used").getAsBoolean()) continue;
            sum = sum.add(packet.get("money").getAsBigDecimal());
            count++;
        }
        JsonObject total = new JsonObject();
        total.addProperty("amount", String.valueOf(count));
        total.addProperty("money", money(sum));
        return call.ok(total);
    }

    /** The balance, the Alipay account and the amounts on offer; those beyond the balance can't be picked. */
    static Object withdrawPage(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        BigDecimal balance = balance(call, user.get("id").getAsString());
        JsonArray cards = new JsonArray();
        for (JsonElement amount : call.store.area("me").getAsJsonArray("drawAmounts")) {
            JsonObject card = new JsonObject();
            card.addProperty("money", amount.getAsString());
            card.addProperty("enable", amount.getAsBigDecimal().compareTo(balance) <= 0);
            cards.add(card);
        }
        JsonObject page = new JsonObject();
        page.addProperty("userAmount", money(balance));
        if (user.has("alipay")) page.add("alipay", user.get("alipay"));
        page.add("cards", cards);
        return call.ok(page);
    }

    /** A withdrawal to the bound Alipay account: within the balance, with the last SMS code sent to the user's phone. */
    static Object withdraw(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        if (!has(user, "alipay")) return call.fail("请先绑定支付宝");
        String id = user.get("id").getAsString();
        BigDecimal amount = new BigDecimal(call.param("money", "0"));
        if (amount.signum() <= 0) return call.fail("提现金额不正确");
        if (amount.compareTo(balance(call, id)) > 0) return call.fail("余额不足");
        if (!call.store.takeCode(user.get("phone").getAsString(), call.param("verification"))) return call.fail("验证码错误");
        call.store.area("me").getAsJsonObject("balances").addProperty(id, balance(call, id).subtract(amount));
        JsonObject draw = new JsonObject();
        draw.addProperty("userId", id);
        draw.addProperty("money", money(amount));
        draw.addProperty("createTime", LocalDateTime.now().format(TIME));
        draw.addProperty("status", "审核中");
        call.store.array("me", "withdraws").add(draw);
        return call.ok(null);
    }

    static Object withdraws(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        return call.ok(Call.page(mine(call, "withdraws", user.get("id").getAsString()), call.intParam("pageNo", 1), PAGE));
    }

    /** The WeChat of the user's referee when it has one, else the app's service account. */
    static Object referee(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        JsonObject referee = has(user, "referees") ? Store.find(call.store.users(), "id", user.get("referees").getAsString()) : null;
        if (referee != null && has(referee, "wechat")) {
            JsonObject wechat = new JsonObject();
            wechat.add("nick", referee.get("nick"));
            wechat.add("wechat", referee.get("wechat"));
            return call.ok(wechat);
        }
        return call.ok(call.store.area("me").get("service"));
    }
}
