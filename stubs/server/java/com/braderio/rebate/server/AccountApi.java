/*
 * Part of the backend stand-in (see BackendServer): sign-in by SMS code or WeChat, sessions, the user record and its
 * settings (invite code, phone, Alipay/WeChat/Taobao bindings, head image, notification switches), the login page's
 * configuration.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Collections;

public class AccountApi {

    static final String[] SWITCHES = {"jsxx", "txtz", "xttz", "xzzy", "xztj", "tjfs", "zytz"};

    static void register(BackendServer server) {
        server.route("user/getMobileCaptcha.action", AccountApi::sendCaptcha);
        server.route("user/login.action", AccountApi::login);
        server.route("user/validateToken.action", AccountApi::validateToken);
        server.route("user/logout.action", AccountApi::logout);
        server.route("user/WeChatLogin.action", AccountApi::weChatLogin);
        server.route("user/findSetInviteCode.action", AccountApi::findInviteCode);
        server.route("user/setInviteCode.action", AccountApi::setInviteCode);
        server.route("user/validatePhoneCode.action", AccountApi::validatePhoneCode);
        server.route("user/updatePhoneBinDing.action", AccountApi::updatePhone);
        server.route("user/updateAlipayBinDing.action", AccountApi::updateAlipay);
        server.route("user/updateWechatBinDing.action", AccountApi::updateWechat);
        server.route("user/updateTaoBaoBinDing.action", AccountApi::updateTaobao);
        server.route("user/updateUser.action", AccountApi::updateUser);
        server.route("user/uploadUserHeadImg.action", AccountApi::uploadImage);
        server.route("user/updateUserHeadImg.action", AccountApi::updateHeadImg);
        server.route("message/messageList.action", AccountApi::switches);
        server.route("message/updateMessageSwitch.action", AccountApi::updateSwitches);
        server.route("appconfig/loginpage.action", call -> call.ok(call.store.area("account").get("loginAd")));
    }

    static Object sendCaptcha(Call call) {
        String phone = call.param("phone", "");
        if (!phone.matches("1\\d{10}")) return call.fail("手机号格式不正确");
        call.store.sendCode(phone);
        return call.ok(null);
    }

    /** Signs in by SMS code; a new phone gets an account, which on the special channel (loginType 1) needs an inviter. */
    static Object login(Call call) {
        String phone = call.param("phone", "");
        if (!call.store.takeCode(phone, call.param("code"))) return call.fail("验证码错误");
        JsonObject user = call.store.userByPhone(phone);
        if (user == null) {
            if (call.intParam("loginType", 0) == 1 && inviter(call) == null) return call.fail("邀请码不存在");
            user = newUser(call, phone);
        }
        if (call.param("openId") != null) user.addProperty("openId", call.param("openId"));
        return signIn(call, user);
    }

    static Object signIn(Call call, JsonObject user) {
        user.addProperty("loginNum", user.has("loginNum") ? user.get("loginNum").getAsInt() + 1 : 1);
        call.store.issueToken(user);
        return call.ok(Collections.singletonMap("user", user));
    }

    /** The owner of the request's inviteCode, or null. */
    static JsonObject inviter(Call call) {
        return Store.find(call.store.users(), "inviteCode", call.param("inviteCode"));
    }

    /** A new account for phone; an invite code makes its owner the referee. */
    static JsonObject newUser(Call call, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("id", call.store.newId());
        user.addProperty("phone", phone);
        user.addProperty("nick", phone.substring(0, 3) + "****" + phone.substring(7));
        user.addProperty("inviteCode", "R" + user.get("id").getAsString());
        user.addProperty("growthSum", "0");
        user.addProperty("sex", 2);
        JsonObject referee = inviter(call);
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

    /** Signs in the account bound to the WeChat openId; an unbound openId answers a user with no phone, to be bound. */
    static Object weChatLogin(Call call) {
        String openId = call.param("openId", "");
        if (openId.isEmpty()) return call.fail("微信授权失败");
        JsonObject user = Store.find(call.store.users(), "openId", openId);
        if (user != null) return signIn(call, user);
        JsonObject unbound = new JsonObject();
        unbound.addProperty("openId", openId);
        return call.ok(Collections.singletonMap("user", unbound));
    }

    /** Who owns an invite code: only what the inviter shows to others. */
    static Object findInviteCode(Call call) {
        JsonObject owner = inviter(call);
        if (owner == null) return call.fail("邀请码不存在");
        JsonObject shown = new JsonObject();
        for (String key : new String[]{"inviteCode", "nick", "headImg"}) if (owner.has(key)) shown.add(key, owner.get(key));
        return call.ok(Collections.singletonMap("user", shown));
    }

    /** Sets the signed-in user's inviter, once. */
    static Object setInviteCode(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        if (user.has("referees")) return call.fail("已填写邀请码，不能修改");
        JsonObject referee = inviter(call);
        if (referee == null) return call.fail("邀请码不存在");
        if (referee == user) return call.fail("不能填写自己的邀请码");
        user.addProperty("referees", referee.get("id").getAsString());
        return call.ok(Collections.singletonMap("user", user));
    }

    /** Checks the SMS code sent to the user's current phone, which allows one change of the phone. */
    static Object validatePhoneCode(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String phone = user.get("phone").getAsString();
        if (!phone.equals(call.param("phone")) || !call.store.takeCode(phone, call.param("code"))) return call.fail("验证码错误");
        user.addProperty("phoneVerified", true);
        return call.ok(null);
    }

    static Object updatePhone(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        if (!user.has("phoneVerified")) return call.fail("请先验证原手机号");
        String phone = call.param("phone", "");
        if (!call.store.takeCode(phone, call.param("code"))) return call.fail("验证码错误");
        if (call.store.userByPhone(phone) != null) return call.fail("该手机号已绑定其他账号");
        user.remove("phoneVerified");
        user.addProperty("phone", phone);
        return call.ok(null);
    }

    /** Binds an Alipay account, confirmed by the SMS code sent to the user's phone. */
    static Object updateAlipay(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        if (!call.store.takeCode(user.get("phone").getAsString(), call.param("code"))) return call.fail("验证码错误");
        user.addProperty("userName", call.param("userName", ""));
        user.addProperty("alipay", call.param("alipay", ""));
        return call.ok(null);
    }

    static Object updateWechat(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String openId = call.param("openId", "");
        if (openId.isEmpty()) return call.fail("微信授权失败");
        JsonObject owner = Store.find(call.store.users(), "openId", openId);
        if (owner != null && owner != user) return call.fail("该微信已绑定其他账号");
        user.addProperty("openId", openId);
        return call.ok(null);
    }

    static Object updateTaobao(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        user.addProperty("tbopenId", call.param("openId", ""));
        return call.ok(null);
    }

    /** type 1: sex (the value), 2: unbinds WeChat, 3: nickname (the value), 4: unbinds Taobao. */
    static Object updateUser(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String value = call.param("nick", "");
        switch (call.intParam("type", 0)) {
            case 1:
                if (!value.matches("[12]")) return call.fail("性别不正确");
                user.addProperty("sex", Integer.parseInt(value));
                break;
            case 2:
                user.remove("openId");
                break;
            case 3:
                if (value.trim().isEmpty()) return call.fail("昵称不能为空");
                user.addProperty("nick", value.trim());
                break;
            case 4:
                user.remove("tbopenId");
                break;
            default:
                return call.fail("不支持的修改");
        }
        return call.ok(null);
    }

    /** Keeps a Base64 image and answers the address it is served at. */
    public static Object uploadImage(Call call) {
        if (call.user() == null) return call.needLogin();
        byte[] image = decode(call.param("headImg", ""));
        if (image.length == 0) return call.fail("图片格式不正确");
        String path = "upload/" + call.store.newId() + ".jpg";
        call.server.route(path, c -> image);
        return call.ok(call.server.baseUrl() + path);
    }

    static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    static Object updateHeadImg(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        if (call.param("headImg", "").isEmpty()) return call.fail("头像不能为空");
        user.addProperty("headImg", call.param("headImg"));
        return call.ok(null);
    }

    /** The user's notification switches; all on until changed. */
    static JsonObject switchesOf(JsonObject user) {
        if (!user.has("notice")) {
            JsonObject notice = new JsonObject();
            for (String key : SWITCHES) notice.addProperty(key, true);
            user.add("notice", notice);
        }
        return user.getAsJsonObject("notice");
    }

    static Object switches(Call call) {
        JsonObject user = call.user();
        return user == null ? call.needLogin() : call.ok(switchesOf(user));
    }

    /** Changes the switches the request names, leaving the others. */
    static Object updateSwitches(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        JsonObject notice = switchesOf(user);
        for (String key : SWITCHES) {
            if (call.param(key) != null) notice.addProperty(key, Boolean.parseBoolean(call.param(key)));
        }
        return call.ok(null);
    }
}
