// Stand-in for the app's server (BuildConfig.BASE_URL): the company's friend-circle materials and
// publishing a new one.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CircleCalls {
    /** The businesstype a share of a friend-circle material is recorded with. */
    private static final String CIRCLE_SHARE = "13";

    static void register(ApiServer server) {
        Store store = server.store;
        // Newest first, each with its publisher and the people who shared it (FriendCircleListBean).
        server.signedIn("circle/getCirclePageList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject circle : Store.newestFirst(store.ofCompany("circles", r.user), "createtime")) {
                JsonObject row = circle.deepCopy();
                JsonObject publisher = store.find("users", "userid", str(circle, "userid"));
                row.addProperty("username", str(publisher, "username"));
                row.addProperty("headportrait", str(publisher, "headportrait"));
                row.addProperty("sharenum", MarketingCalls.sharers(store, circle, CIRCLE_SHARE).size());
                rows.add(row);
            }
            return ok(r.page(rows));
        });
        // A post of the user's: its text and its uploaded images (comma-separated) or video are required.
        server.signedIn("circle/addCircle", r -> {
            if (r.param("content").trim().isEmpty()) {
                return fail(400, "发布内容不能为空");
            }
            if (r.param("url").isEmpty()) {
                return fail(400, "请选择一个图片或者视频");
            }
            JsonObject circle = new JsonObject();
            circle.addProperty("companyid", str(r.user, "companyid"));
            circle.addProperty("userid", str(r.user, "userid"));
            Store.update(circle, r.params, "content", "url");
            circle.addProperty("type", r.intParam("type", 1));
            circle.addProperty("width", r.intParam("width", 0));
            circle.addProperty("height", r.intParam("height", 0));
            circle.addProperty("image", "");
            circle.add("sharers", new JsonArray());
            circle.addProperty("customernum", 0);
            circle.addProperty("createtime", Store.now());
            store.add("circles", circle);
            return ok("发布成功", null);
        });
    }
}
