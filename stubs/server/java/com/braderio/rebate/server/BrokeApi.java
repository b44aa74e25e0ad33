/*
 * Part of the backend stand-in (see BackendServer): the deals tab (爆料): its tabs, the posts newest first, paged,
 * with the good each shares, and the count of each post's views; and the hot topics. Seed data: broke.json.
 */
package com.braderio.rebate.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BrokeApi {

    static final int PAGE_SIZE = 10;

    static void register(BackendServer server) {
        server.route("baoliao/baoliaoListLink.action", call -> call.ok(call.store.array("broke", "tabs")));
        server.route("baoliao/baoliaoList.action", BrokeApi::list);
        server.route("baoliao/updateBaoLiaoSum.action", BrokeApi::countView);
        server.route("api/topics/hot.json", BrokeApi::hotTopics);
    }

    /** One page of the posts, newest first; each carries the good it shares from the goods catalogue. */
    static Object list(Call call) {
        List<JsonElement> posts = Call.list(call.store.array("broke", "posts"));
        posts.sort(Comparator.comparing((JsonElement p) -> p.getAsJsonObject().get("addTime").getAsString()).reversed());
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement p : Call.page(posts, call.intParam("pageNo", 1), PAGE_SIZE)) {
            JsonObject post = p.getAsJsonObject().deepCopy();
            JsonObject good = Store.find(call.store.array("goods", "goods"), "dataId", post.has("dataId") ? post.get("dataId").getAsString() : null);
            if (good != null) post.add("goodDetail", good);
            page.add(post);
        }
        return call.ok(page);
    }

    /** Counts one more view of the post id; answers the new count. */
    static Object countView(Call call) {
        JsonObject post = Store.find(call.store.array("broke", "posts"), "id", call.param("id"));
        if (post == null) return call.fail("爆料不存在");
        int views = post.has("viewSum") ? post.get("viewSum").getAsInt() + 1 : 1;
        post.addProperty("viewSum", views);
        return call.ok(views);
    }

    /** The topics with the most replies first, as a bare list. */
    static Object hotTopics(Call call) {
        List<JsonElement> topics = Call.list(call.store.array("broke", "topics"));
        topics.sort(Comparator.comparingInt((JsonElement t) -> t.getAsJsonObject().get("replies").getAsInt()).reversed());
        return topics;
    }
}
