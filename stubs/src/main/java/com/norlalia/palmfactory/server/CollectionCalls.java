// Stand-in for the app's server (BuildConfig.BASE_URL): the user's collection folders and what is
// collected into them, and the record of each share.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


final class CollectionCalls {

    static void register(ApiServer server) {
        Store store = server.store;
        // A new folder of the user's; its name is required and unique among the user's folders.
        server.signedIn("SL/addSLCatalog", r -> {
            String name = r.param("catalogname").trim();
            if (name.isEmpty()) {
                return fail(400, "请输入收藏夹名称");
            }
            if (!store.filter("slCatalogs", c -> own(c, r.user) && str(c, "name").equals(name)).isEmpty()) {
                return fail(400, "收藏夹已存在");
            }
            JsonObject folder = new JsonObject();
            folder.addProperty("companyid", str(r.user, "companyid"));
            folder.addProperty("userid", str(r.user, "userid"));
            folder.addProperty("name", name);
            folder.addProperty("updatetime", Store.now());
            store.add("slCatalogs", folder);
            return ok("新建成功", null);
        });
        // Collects an item (businessid and businesstype) into one of the user's folders: flag "1"
        // when added, "2" when the folder already holds it.
        server.signedIn("SL/joinSL", r -> {
            JsonObject folder = store.find("slCatalogs", "id", r.param("catalogid"));
            if (folder == null || !own(folder, r.user)) {
                return fail(400, "收藏夹不存在");
            }
            JsonObject check = new JsonObject();
            boolean held = !store.filter("slItems", i -> str(i, "catalogid").equals(r.param("catalogid"))
                    && str(i, "businessid").equals(r.param("businessid"))
                    && str(i, "businesstype").equals(r.param("businesstype"))).isEmpty();
            check.addProperty("flag", held ? "2" : "1");
            if (!held) {
                JsonObject item = new JsonObject();
                item.addProperty("companyid", str(r.user, "companyid"));
                item.addProperty("userid", str(r.user, "userid"));
                Store.update(item, r.params, "catalogid", "businessid", "businesstype", "businessname", "businesslogo", "businesslink");
                item.addProperty("createtime", Store.now());
                store.add("slItems", item);
                folder.addProperty("updatetime", Store.now());
            }
            return ok(check);
        });
        // The user's folders (SolutionCatalogBean), all or those whose name holds the keyword.
        server.signedIn("SL/getSLCatalog", r -> ok(catalogs(store, r.user, "")));
        server.signedIn("SL/searchSLCatalog", r -> ok(catalogs(store, r.user, r.param("keyword").trim())));
        // What one of the user's folders holds (CatalogDetailBean), newest first.
        server.signedIn("SL/slCatalogDetail", r -> {
            JsonObject folder = store.find("slCatalogs", "id", r.param("catalogid"));
            if (folder == null || !own(folder, r.user)) {
                return fail(404, "收藏夹不存在");
            }
            JsonArray items = new JsonArray();
            Store.newestFirst(store.filter("slItems", i -> str(i, "catalogid").equals(str(folder, "id"))), "createtime").forEach(items::add);
            return ok(items);
        });
        // Deletes one of the user's folders with what it holds, or one collected item.
        server.signedIn("SL/delSLCatalog", r -> {
            JsonObject folder = store.find("slCatalogs", "id", r.param("id"));
            if (folder == null || !own(folder, r.user)) {
                return fail(404, "收藏夹不存在");
            }
            store.remove("slItems", "catalogid", str(folder, "id"));
            store.remove("slCatalogs", "id", str(folder, "id"));
            return ok("删除成功", null);
        });
        server.signedIn("SL/delSL", r -> {
            JsonObject item = store.find("slItems", "id", r.param("id"));
            if (item == null || !own(item, r.user)) {
                return fail(404, "内容不存在");
            }
            store.remove("slItems", "id", str(item, "id"));
            return ok("删除成功", null);
        });
        // Records a share by the user (RecordShareBean: the share's id and the sharing user).
        server.signedIn("statistic/recordShare", r -> {
            if (r.param("businessid").isEmpty()) {
                return fail(400, "分享内容不存在");
            }
            JsonObject share = new JsonObject();
            share.addProperty("companyid", str(r.user, "companyid"));
            share.addProperty("userid", str(r.user, "userid"));
            Store.update(share, r.params, "businessid", "businesstype", "theme", "type", "touser", "address");
            share.addProperty("createtime", Store.now());
            store.add("shares", share);
            JsonObject recorded = new JsonObject();
            recorded.addProperty("shareid", str(share, "id"));
            recorded.addProperty("shareuserid", str(r.user, "userid"));
            return ok(recorded);
        });
    }

    /** The user's folders as the detail screens list them (SlListBean): id, name, catalogcount. */
    static JsonArray folders(Store store, JsonObject user) {
        JsonArray folders = new JsonArray();
        for (JsonObject c : store.filter("slCatalogs", c -> own(c, user))) {
            JsonObject folder = new JsonObject();
            folder.addProperty("id", str(c, "id"));
            folder.addProperty("name", str(c, "name"));
            folder.addProperty("catalogcount", store.filter("slItems", i -> str(i, "catalogid").equals(str(c, "id"))).size());
            folders.add(folder);
        }
        return folders;
    }

    /** The user's folders whose name holds the keyword, latest changed first, and their number. */
    private static JsonObject catalogs(Store store, JsonObject user, String keyword) {
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.newestFirst(store.filter("slCatalogs", c -> own(c, user) && str(c, "name").contains(keyword)), "updatetime")) {
            JsonObject folder = c.deepCopy();
            folder.addProperty("catalogcount", store.filter("slItems", i -> str(i, "catalogid").equals(str(c, "id"))).size());
            list.add(folder);
        }
        JsonObject num = new JsonObject();
        num.addProperty("catalognum", list.size());
        JsonObject data = new JsonObject();
        data.add("catalogNum", num);
        data.add("catalogList", list);
        return data;
    }

    /** Whether the record is the user's own (its userid). */
    static boolean own(JsonObject record, JsonObject user) {
        return str(record, "userid").equals(str(user, "userid"));
    }

}
