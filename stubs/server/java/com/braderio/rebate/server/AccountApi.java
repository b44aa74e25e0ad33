/*
 * Part of the backend stand-in (see BackendServer): sign-in by SMS code, sessions and the user record.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonObject;

import java.util.Collections;

public class AccountApi {

    static void register(BackendServer server) {
        server.route("user/getMobileCaptcha.action", AccountApi::sendCaptcha);
        server.route("user/login.action", AccountApi::login);
        server.route("user/validateToken.action", AccountApi::validateToken);
        server.route("user/logout.action", AccountApi::logout);
    }

    static Object sendCaptcha(Call call) {
        String phone = call.param("phone", "");
        if (!phone.matches("1\\d{10}")) return call.fail("手机号格式不正确");
        call.store.sendCode(phone);
        return call.ok(null);
    }

    static Object login(Call call) {
        String phone = call.param("phone", "");
        if (!call.store.takeCode(phone, call.param("code"))) return call.fail("验证码错误");
        JsonObject user = call.store.userByPhone(phone);
        if (user == null) user = newUser(call, phone);
        if (call.param("openId") != null) user.addProperty("openId", call.param("openId"));
        user.addProperty("loginNum", user.has("loginNum") ? user.get("loginNum").getAsInt() + 1 : 1);
        call.store.issueToken(user);
        return call.ok(Collections.singletonMap("user", user));
    }

    /** A new account for phone; an invite code makes its owner the referee. */
    static JsonObject newUser(Call call, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("id", call.store.newId());
        user.addProperty("phone", phone);
        user.addProperty("nick", phone.substring(0, 3) + "****" + phone.substring(7));
        user.addProperty("inviteCode", Integer.toString(Integer.parseInt(user.get("id").getAsString()), 36).toUpperCase());
        user.addProperty("growthSum", "0");
        user.addProperty("sex", 2);
        JsonObject referee = Store.find(call.store.users(), "inviteCode", call.param("inviteCode"));
        if (referee != null) user.addProperty("referees", referee.get("id").getAsString());
        call.store.users().add(user);
        return user;
    }

    static Object validateToken(Call call) {
        JsonObject user = call.user();
        return user == null ? call.needLogin() : call.ok(Collections.singletonMap("user", user));
    }

    static Object logout(Call call) {
        JsonObject user = call.user();
        if (user != null) user.remove("userToken");
        return call.ok(null);
    }
}
