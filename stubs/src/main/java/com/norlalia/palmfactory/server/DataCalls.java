// Stand-in for the app's server (BuildConfig.BASE_URL): the company's data centre (catalogs: folders,
// category 1, holding files, category 2) and each user's cloud drive (the files they uploaded).
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class DataCalls {
    static void register(ApiServer server) {
        Store store = server.store;
        // One page of what a folder of the company's holds ("search" names it; empty for the top),
        // newest first, with the user's collection folders (slList) beside the page.
        server.signedIn("data/getDataByParentIdListPage", r -> {
            String parent = r.param("search").isEmpty() ? "0" : r.param("search");
            if (!"0".equals(parent) && folder(store, r.user, parent) == null) {
                return fail(404, "资料不存在或已被删除");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : Store.newestFirst(children(store, r.user, parent, ""), "updatetime")) {
                rows.add(withUrl(server, c.deepCopy(), "datapath"));
            }
            JsonObject reply = ok(r.page(rows));
            reply.add("slList", CollectionCalls.folders(store, r.user));
            return reply;
        });
        // The files of one folder (InfoFileBean) and the user's collection folders.
        server.signedIn("data/dataCatalogDetail", r -> {
            if (folder(store, r.user, r.param("catalogid")) == null) {
                return fail(404, "资料不存在或已被删除");
            }
            JsonArray files = new JsonArray();
            for (JsonObject c : children(store, r.user, r.param("catalogid"), "2")) {
                JsonObject file = withUrl(server, c.deepCopy(), "datapath");
                file.addProperty("dataname", str(c, "name"));
                files.add(file);
            }
            JsonObject detail = new JsonObject();
            detail.add("detailMap", files);
            detail.add("slList", CollectionCalls.folders(store, r.user));
            return ok(detail);
        });
        // The search of the data centre (InfoCentreSearchBean) by text or by tags, as the company search does.
        server.signedIn("data/getDataListPage", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : CompanyCalls.found(store, r, "catalogs", "name")) {
                JsonObject hit = withUrl(server, c, "datapath");
                hit.addProperty("logo", str(c, "datalogo"));
                rows.add(hit);
            }
            return ok(r.page(rows));
        });
        // Collects a whole folder: a collection folder of its name holding its files. A user who has
        // a collection folder of that name already is told so (status 203).
        server.signedIn("data/dataCatalogJoinSL", r -> {
            JsonObject catalog = folder(store, r.user, r.param("catalogid"));
            if (catalog == null) {
                return fail(404, "资料不存在或已被删除");
            }
            String name = r.param("catalogname").isEmpty() ? str(catalog, "name") : r.param("catalogname");
            if (!store.filter("slCatalogs", c -> CollectionCalls.own(c, r.user) && str(c, "name").equals(name)).isEmpty()) {
                return fail(203, "收藏夹“" + name + "”已存在");
            }
            JsonObject folder = new JsonObject();
            folder.addProperty("companyid", str(r.user, "companyid"));
            folder.addProperty("userid", str(r.user, "userid"));
            folder.addProperty("name", name);
            folder.addProperty("updatetime", Store.now());
            store.add("slCatalogs", folder);
            for (JsonObject c : children(store, r.user, str(catalog, "id"), "2")) {
                JsonObject item = new JsonObject();
                item.addProperty("companyid", str(r.user, "companyid"));
                item.addProperty("userid", str(r.user, "userid"));
                item.addProperty("catalogid", str(folder, "id"));
                item.addProperty("businessid", str(c, "id"));
                item.addProperty("businesstype", 3);
                item.addProperty("businessname", str(c, "name"));
                item.addProperty("businesslogo", str(c, "datalogo"));
                item.addProperty("businesslink", str(withUrl(server, c.deepCopy(), "datapath"), "datapath"));
                item.addProperty("createtime", Store.now());
                store.add("slItems", item);
            }
            return ok("收藏成功", null);
        });

        // The cloud drive (MyUploadBean): the user's uploads, all or those whose name holds the
        // keyword, newest first, with their number and the user's collection folders.
        server.signedIn("SL/myUpload", r -> ok(uploads(store, r.user, "")));
        server.signedIn("SL/myUploadSearch", r -> ok(uploads(store, r.user, r.param("keyword").trim())));
        server.signedIn("SL/delMyUpload", r -> {
            JsonObject upload = store.find("myUploads", "id", r.param("id"));
            if (upload == null || !CollectionCalls.own(upload, r.user)) {
                return fail(404, "文件不存在或已被删除");
            }
            store.remove("myUploads", "id", str(upload, "id"));
            return ok("删除成功", null);
        });
    }

    /** The company's folder of that id, or null. */
    private static JsonObject folder(Store store, JsonObject user, String id) {
        List<JsonObject> found = store.filter("catalogs", c -> str(c, "id").equals(id) && "1".equals(str(c, "category"))
                && str(c, "companyid").equals(str(user, "companyid")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** What the company's folder holds: everything, or only the given category. */
    private static List<JsonObject> children(Store store, JsonObject user, String parent, String category) {
        List<JsonObject> rows = store.ofCompany("catalogs", user);
        rows.removeIf(c -> !str(c, "parentid").equals(parent) || !category.isEmpty() && !str(c, "category").equals(category));
        return rows;
    }

    /** Makes a path of this server's (the catalogs name files by it) a URL the app can fetch. */
    private static JsonObject withUrl(ApiServer server, JsonObject record, String field) {
        String path = str(record, field);
        if (!path.isEmpty() && !path.contains("://")) {
            record.addProperty(field, server.baseUrl() + path);
        }
        return record;
    }

    private static JsonObject uploads(Store store, JsonObject user, String keyword) {
        JsonArray list = new JsonArray();
        Store.newestFirst(store.filter("myUploads", u -> CollectionCalls.own(u, user) && str(u, "upname").contains(keyword)), "uploadtime").forEach(list::add);
        JsonObject num = new JsonObject();
        num.addProperty("uploadNum", list.size());
        JsonObject data = new JsonObject();
        data.add("uploadNum", num);
        data.add("uploadList", list);
        data.add("slList", CollectionCalls.folders(store, user));
        return data;
    }
}
