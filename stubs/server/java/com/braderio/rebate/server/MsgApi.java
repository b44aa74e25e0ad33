/*
 * Part of the backend stand-in (see BackendServer): messages by category with per-user read flags (a page read
 * marks its messages read), activity notices, announcements, feedback and the invite images.
 * Seed: server/msg.json.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgApi {
    /** The category whose "messages" are the activity notices. */
    static final int ACTIVE = 4;

    static void register(BackendServer server) {
        server.route("message/getNotReadMessagesByType.action", MsgApi::categories);
        server.route("message/getMessagesByType.action", MsgApi::messages);
        server.route("activityNotice/getList.action", MsgApi::notices);
        server.route("message/whetherRead.action", MsgApi::whetherRead);
        server.route("announcement/getAllAnnouncement.action", MsgApi::announcements);
        server.route("feedback/insert.action", MsgApi::feedback);
        server.route("user/inviteWelfareImg.action", MsgApi::welfareImg);
        server.route("user/inviteWelfareInviteCodeImg.action", MsgApi::inviteCodeImg);
    }

    /** The messages the user gets (their own and those to everyone) of one type, newest first. */
    static List<JsonObject> messages(Call call, String userId, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : call.store.array("msg", "messages")) {
            JsonObject m = e.getAsJsonObject();
            boolean forUser = !MeApi.has(m, "userId") || m.get("userId").getAsString().equals(userId);
            if (forUser && m.get("type").getAsInt() == type) list.add(m);
        }
        list.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return list;
    }

    static List<JsonObject> allNotices(Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : call.store.array("msg", "notices")) list.add(0, e.getAsJsonObject());
        return list;
    }

    /** The ids the user has read. */
    static JsonArray reads(Call call, String userId) {
        JsonObject msg = call.store.area("msg");
        if (!msg.has("reads")) msg.add("reads", new JsonObject());
        JsonObject reads = msg.getAsJsonObject("reads");
        if (!reads.has(userId)) reads.add(userId, new JsonArray());
        return reads.getAsJsonArray(userId);
    }

    static int unread(JsonArray reads, List<JsonObject> items) {
        int count = 0;
        for (JsonObject item : items) if (!reads.contains(item.get("id"))) count++;
        return count;
    }

    static void markRead(JsonArray reads, List<JsonObject> items) {
        for (JsonObject item : items) if (!reads.contains(item.get("id"))) reads.add(item.get("id"));
    }

    /** Each category with its newest message and how many of its messages the user hasn't read. */
    static Object categories(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String id = user.get("id").getAsString();
        JsonArray reads = reads(call, id);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : call.store.array("msg", "categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            int type = category.get("type").getAsInt();
            List<JsonObject> items = type == ACTIVE ? allNotices(call) : messages(call, id, type);
            if (!items.isEmpty()) {
                JsonObject newest = items.get(0);
                category.add("content", newest.get(type == ACTIVE ? "title" : "content"));
                if (newest.has("createTime")) category.add("createTime", newest.get("createTime"));
            }
            category.addProperty("count", unread(reads, items));
            list.add(category);
        }
        return call.ok(list);
    }

    /** One page of a category's messages; they count as read once sent. */
    static Object messages(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String id = user.get("id").getAsString();
        List<JsonObject> page = Call.page(messages(call, id, call.intParam("type", 1)), call.intParam("pageNo", 1), MeApi.PAGE);
        markRead(reads(call, id), page);
        return call.ok(page);
    }

    static Object notices(Call call) {
        JsonObject user = call.user();
        List<JsonObject> page = Call.page(allNotices(call), call.intParam("pageNo", 1), MeApi.PAGE);
        if (user != null) markRead(reads(call, user.get("id").getAsString()), page);
        return call.ok(page);
    }

    /** isRead: whether anything waits unread (it lights the Me tab's dot). */
    static Object whetherRead(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String id = user.get("id").getAsString();
        JsonArray reads = reads(call, id);
        int unread = unread(reads, allNotices(call));
        for (JsonElement e : call.store.array("msg", "categories")) {
            int type = e.getAsJsonObject().get("type").getAsInt();
            if (type != ACTIVE) unread += unread(reads, messages(call, id, type));
        }
        return call.ok(Collections.singletonMap("isRead", unread > 0));
    }

    /** One page of the announcements, newest first. */
    static Object announcements(Call call) {
        List<JsonElement> list = Call.list(call.store.array("msg", "announcements"));
        list.sort((a, b) -> b.getAsJsonObject().get("createTime").getAsString().compareTo(a.getAsJsonObject().get("createTime").getAsString()));
        return call.ok(Call.page(list, call.intParam("pageNo", 1), MeApi.PAGE));
    }

    static Object feedback(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        String content = call.param("content", "").trim();
        if (content.isEmpty()) return call.fail("请输入反馈内容");
        if (content.length() > 200) return call.fail("反馈内容不能超过200字");
        JsonObject feedback = new JsonObject();
        feedback.add("userId", user.get("id"));
        feedback.addProperty("content", content);
        JsonArray images = new JsonArray();
        for (String img : call.param("img", "").split(",")) if (!img.isEmpty()) images.add(new JsonPrimitive(img));
        feedback.add("images", images);
        feedback.addProperty("goodsId", call.param("goodsId", ""));
        feedback.addProperty("type", call.intParam("type", 1));
        call.store.array("msg", "feedbacks").add(feedback);
        return call.ok(null);
    }

    static Object welfareImg(Call call) {
        if (call.user() == null) return call.needLogin();
        return call.ok(Collections.singletonMap("imgUrl", call.store.area("msg").getAsJsonObject("invite").get("welfareImg").getAsString()));
    }

    /** The invite posters, each carrying the user's invite code, and the page invitees land on. */
    static Object inviteCodeImg(Call call) {
        JsonObject user = call.user();
        if (user == null) return call.needLogin();
        JsonObject invite = call.store.area("msg").getAsJsonObject("invite");
        JsonArray posters = new JsonArray();
        for (JsonElement poster : invite.getAsJsonArray("posters")) {
            posters.add(new JsonPrimitive(poster.getAsString() + "?code=" + user.get("inviteCode").getAsString()));
        }
        JsonObject img = new JsonObject();
        img.add("imgUrl", posters);
        img.add("landingPage", invite.get("landingPage"));
        return call.ok(img);
    }
}
