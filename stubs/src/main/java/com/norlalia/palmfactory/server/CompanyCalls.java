// Stand-in for the app's server (BuildConfig.BASE_URL): the company's introductions, teams, cases
// and products, the older home page's modules, the content tags and the searches over them.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CompanyCalls {
    static void register(ApiServer server) {
        Store store = server.store;
        // Company news and teams: banners and every item, newest first, with how often each was
        // shared (businesstype 8 and 9 in ShareHelper) and collected (5 and 6 in the detail screens).
        server.signedIn("companynews/companyNewsList", r -> {
            JsonObject data = new JsonObject();
            data.add("bannerList", banners(store, r.user, "company"));
            data.add("cNewsList", counted(store, newest(store, r.user, "companyNews"), "newsid", "8", "5"));
            return ok(data);
        });
        server.signedIn("companyTeam/getCompanyTeamList", r -> {
            JsonObject data = new JsonObject();
            data.add("bannerList", banners(store, r.user, "team"));
            data.add("teamList", counted(store, newest(store, r.user, "teams"), "teamid", "9", "6"));
            return ok(data);
        });
        server.signedIn("companynews/getCompanyNewsListPage", r -> ok(r.page(found(store, r, "companyNews", "title"))));
        server.signedIn("companyTeam/getCompanyTeamListPage", r -> ok(r.page(found(store, r, "teams", "title"))));
        server.signedIn("ex/getExampleListPage", r -> ok(r.page(found(store, r, "examples", "title"))));
        server.signedIn("product/getproductListPage", r -> ok(r.page(found(store, r, "products", "productname"))));
        server.signedIn("companynews/companyNewsDetail", r -> {
            JsonObject news = own(store, r, "companyNews", "newsid", r.param("newsid"));
            return news == null ? missing() : ok(withFolders(store, r, news.deepCopy()));
        });
        server.signedIn("companyTeam/getCompanyTeamDetailById", r -> {
            JsonObject team = own(store, r, "teams", "teamid", r.param("teamid"));
            return team == null ? missing() : ok(withFolders(store, r, team.deepCopy()));
        });

        // Cases: their types, the cases of one type, one case, and the home page's case pages.
        server.signedIn("homepage/getExampleType", r -> {
            List<JsonObject> types = store.ofCompany("exampleTypes", r.user);
            types.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
            return ok(array(types));
        });
        server.signedIn("homepage/getExampleList", r -> ok(array(newest(store, r.user, "examples", "typeid", r.param("typeid")))));
        server.signedIn("homepage/exampleDetail", r -> {
            JsonObject example = own(store, r, "examples", "eid", r.param("eid"));
            JsonObject detail = new JsonObject();
            detail.add("exampleMap", example);
            return example == null ? missing() : ok(withFolders(store, r, detail));
        });
        server.signedIn("homepage/getHomepageExample", r -> ok(r.page(newest(store, r.user, "examples"))));
        // Cases and products as the article editor's attachments (ArticleMoreBean), newest first.
        server.signedIn("ex/getExampleList", r -> ok(r.page(attachments(newest(store, r.user, "examples"), "eid", "title", "logo"))));
        server.signedIn("product/getProductList", r -> ok(r.page(attachments(
                Store.newestFirst(store.ofCompany("products", r.user), "createtime"), "pid", "productname", "productlogo"))));

        // Products: the product page, the sub-types of a type, the products of a sub-type, one product.
        server.signedIn("product/getProductPage", r -> {
            JsonObject page = new JsonObject();
            page.add("bannerTopList", banners(store, r.user, "productTop"));
            page.add("bannerCenterList", banners(store, r.user, "productCenter"));
            page.add("productType1", array(store.filter("productTypes", t -> mine(t, r) && str(t, "parentid").equals("0"))));
            JsonArray pushed = new JsonArray();
            for (JsonObject p : store.filter("products", p -> mine(p, r) && "1".equals(str(p, "push")))) {
                JsonObject push = new JsonObject();
                push.addProperty("pushid", str(p, "pid"));
                push.addProperty("skipid", str(p, "pid"));
                push.addProperty("title", str(p, "productname"));
                push.addProperty("logo", str(p, "productlogo"));
                push.addProperty("linktype", 1);
                pushed.add(push);
            }
            page.add("pushList", pushed);
            List<JsonObject> pushType = store.filter("productTypes", t -> mine(t, r) && "1".equals(str(t, "push")));
            page.add("pushInfo", pushType.isEmpty() ? null : pushType.get(0));
            return ok(page);
        });
        server.signedIn("product/productType2", r -> {
            JsonObject parent = own(store, r, "productTypes", "id", r.param("parentid"));
            if (parent == null) {
                return missing();
            }
            JsonObject data = new JsonObject();
            data.add("parentInfo", parent);
            data.add("productType2", array(store.filter("productTypes", t -> mine(t, r) && str(t, "parentid").equals(r.param("parentid")))));
            return ok(data);
        });
        server.signedIn("product/productList", r -> {
            JsonObject data = new JsonObject();
            data.add("productList", array(store.filter("products", p -> mine(p, r) && str(p, "typeid").equals(r.param("tid")))));
            return ok(data);
        });
        server.signedIn("product/productDetail", r -> {
            JsonObject product = own(store, r, "products", "pid", r.param("pid"));
            if (product == null) {
                return missing();
            }
            JsonObject detail = new JsonObject();
            JsonObject map = product.deepCopy();
            for (String list : new String[]{"imgList", "fileList", "videoList"}) {
                detail.add(list, map.remove(list));
            }
            detail.add("productMap", map);
            return ok(withFolders(store, r, detail));
        });

        // The older home page: its module grid, and its content modules, each listing the newest
        // items of its source; the case module (showtype 3) holds the asked page of cases.
        server.signedIn("module/getModuleHome", r -> {
            List<JsonObject> modules = store.ofCompany("homeModules", r.user);
            JsonObject home = new JsonObject();
            home.addProperty("showType", modules.isEmpty() ? 1 : modules.get(0).get("style").getAsInt());
            home.add("moduleHome", array(modules));
            return ok(home);
        });
        server.signedIn("module/getModuleView", r -> {
            JsonArray views = new JsonArray();
            for (JsonObject v : store.ofCompany("homeViews", r.user)) {
                JsonObject view = v.deepCopy();
                List<JsonObject> items = newest(store, r.user, str(v, "source"));
                if ("3".equals(str(v, "showtype"))) {
                    view.add("map", r.page(items));
                } else {
                    view.add("list", moduleItems(items.subList(0, Math.min(3, items.size())), str(v, "androidlink")));
                }
                views.add(view);
            }
            JsonObject data = new JsonObject();
            data.add("bannerList", banners(store, r.user, "home"));
            data.add("moduleviewList", views);
            return ok(data);
        });

        // The content tags by group, and the search over everything (GlobalSearchBean): data
        // folders (category 1) and files (2), cases (3), products (4), company news (5), teams (6).
        server.signedIn("label/getLabelRecommend", r -> {
            JsonArray groups = new JsonArray();
            for (JsonObject g : store.filter("tags", t -> mine(t, r) && str(t, "parentid").equals("0"))) {
                JsonObject group = new JsonObject();
                group.addProperty("name", str(g, "name"));
                group.add("labelList", array(store.filter("tags", t -> str(t, "parentid").equals(str(g, "id")))));
                groups.add(group);
            }
            JsonObject data = new JsonObject();
            data.add("typeList", groups);
            return ok(data);
        });
        server.signedIn("bulk/getGlobalSearchListPage", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : found(store, r, "catalogs", "name")) {
                JsonObject hit = hit(c, "id", "name", str(c, "category"), "datalogo", "datapath");
                absolute(server, hit, "path");
                rows.add(hit);
            }
            rows.addAll(hits(found(store, r, "examples", "title"), "eid", "title", "3", "logo"));
            rows.addAll(hits(found(store, r, "products", "productname"), "pid", "productname", "4", "productlogo"));
            rows.addAll(hits(found(store, r, "companyNews", "title"), "newsid", "title", "5", "logo"));
            rows.addAll(hits(found(store, r, "teams", "title"), "teamid", "title", "6", "logo"));
            return ok(r.page(rows));
        });
    }

    /** The answer to a detail call whose id names nothing of the user's company. */
    private static JsonObject missing() {
        return fail(404, "内容不存在或已被删除");
    }

    private static boolean mine(JsonObject record, Request r) {
        return str(record, "companyid").equals(str(r.user, "companyid"));
    }

    /** The record of the user's company whose field has the value, or null. */
    private static JsonObject own(Store store, Request r, String name, String field, String value) {
        List<JsonObject> found = store.filter(name, x -> mine(x, r) && str(x, field).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The company's records (those whose field has the value, when given), newest published first. */
    private static List<JsonObject> newest(Store store, JsonObject user, String name, String... fieldAndValue) {
        List<JsonObject> rows = store.ofCompany(name, user);
        rows.removeIf(x -> fieldAndValue.length > 0 && !str(x, fieldAndValue[0]).equals(fieldAndValue[1]));
        return Store.newestFirst(rows, "publishtime");
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** The company's banners for one place on a screen, by bannersort. */
    private static JsonArray banners(Store store, JsonObject user, String place) {
        List<JsonObject> rows = store.ofCompany("banners", user);
        rows.removeIf(b -> !str(b, "place").equals(place));
        rows.sort((a, b) -> Integer.compare(a.get("bannersort").getAsInt(), b.get("bannersort").getAsInt()));
        return array(rows);
    }

    /** The items with sharenum and collectionnum counted from the shares and collected items. */
    private static JsonArray counted(Store store, List<JsonObject> items, String idField, String shareType, String collectType) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : items) {
            JsonObject row = item.deepCopy();
            String id = str(item, idField);
            row.addProperty("sharenum", store.filter("shares", s -> str(s, "businessid").equals(id) && str(s, "businesstype").equals(shareType)).size());
            row.addProperty("collectionnum", store.filter("slItems", s -> str(s, "businessid").equals(id) && str(s, "businesstype").equals(collectType)).size());
            rows.add(row);
        }
        return rows;
    }

    /** The detail with the user's collection folders (slList) to collect it into. */
    private static JsonObject withFolders(Store store, Request r, JsonObject detail) {
        detail.add("slList", CollectionCalls.folders(store, r.user));
        return detail;
    }

    /** Makes a path of this server's (as the data names files) a URL the app can fetch. */
    private static void absolute(ApiServer server, JsonObject record, String field) {
        String path = str(record, field);
        if (!path.isEmpty() && !path.contains("://")) {
            record.addProperty(field, server.baseUrl() + path);
        }
    }

    /** Items as a content module lists them (ListBeanX), each opening its detail route. */
    private static JsonArray moduleItems(List<JsonObject> items, String link) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : items) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(item, item.has("newsid") ? "newsid" : item.has("teamid") ? "teamid" : "eid"));
            row.addProperty("title", str(item, "title"));
            row.addProperty("logo", str(item, "logo"));
            row.addProperty("introduction", str(item, "introduction"));
            row.addProperty("androidlink", link + "/detail");
            rows.add(row);
        }
        return rows;
    }

    private static List<JsonObject> attachments(List<JsonObject> items, String idField, String titleField, String imgField) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(item, idField));
            row.addProperty("title", str(item, titleField));
            row.addProperty("img", str(item, imgField));
            row.addProperty("createtime", str(item, item.has("publishtime") ? "publishtime" : "createtime"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * A search of the company's records as the search screens ask it: searchType 1 finds the text
     * of "search" in the title or a tag's name, searchType 2 the records holding every tag whose
     * id "search" lists (comma-separated). Each found record comes with its title and matched tags
     * marked by <span></span> and its tags as labelList.
     */
    static List<JsonObject> found(Store store, Request r, String name, String titleField) {
        boolean byTags = "2".equals(r.param("searchType"));
        String keyword = byTags ? "" : r.param("search").trim();
        List<String> tagIds = byTags ? Arrays.asList(r.param("search").split(",")) : new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : store.ofCompany(name, r.user)) {
            JsonArray labels = new JsonArray();
            List<String> held = new ArrayList<>();
            boolean tagMatched = false;
            for (JsonElement id : record.getAsJsonArray("labelids")) {
                JsonObject tag = store.find("tags", "id", id.getAsString());
                boolean marked = tag != null && (byTags ? tagIds.contains(id.getAsString())
                        : !keyword.isEmpty() && str(tag, "name").contains(keyword));
                tagMatched |= marked;
                held.add(id.getAsString());
                JsonObject label = new JsonObject();
                label.addProperty("name", marked ? "<span>" + str(tag, "name") + "</span>" : str(tag, "name"));
                labels.add(label);
            }
            String title = str(record, titleField);
            boolean found = byTags ? held.containsAll(tagIds) : title.contains(keyword) || tagMatched;
            if (found) {
                JsonObject row = record.deepCopy();
                row.addProperty(titleField, keyword.isEmpty() ? title : title.replaceFirst(java.util.regex.Pattern.quote(keyword), "<span>" + keyword + "</span>"));
                row.add("labelList", labels);
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JsonObject> hits(List<JsonObject> rows, String idField, String nameField, String category, String logoField) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject row : rows) {
            hits.add(hit(row, idField, nameField, category, logoField, ""));
        }
        return hits;
    }

    /** One row of the search over everything, as GlobalSearchBean reads it. */
    private static JsonObject hit(JsonObject row, String idField, String nameField, String category, String logoField, String pathField) {
        JsonObject hit = new JsonObject();
        hit.addProperty("id", str(row, idField));
        hit.addProperty("name", str(row, nameField));
        hit.addProperty("category", category);
        hit.addProperty("type1", str(row, "type1"));
        hit.addProperty("logo", str(row, logoField));
        hit.addProperty("path", str(row, pathField));
        hit.addProperty("price", str(row, "price"));
        hit.add("labelList", row.get("labelList"));
        return hit;
    }
}
