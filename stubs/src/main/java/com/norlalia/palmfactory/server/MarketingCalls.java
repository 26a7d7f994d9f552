// Stand-in for the app's server (BuildConfig.BASE_URL): the marketing tab's header counts, the
// company library and the knowledge base (lists, sorts and details), and the posters.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class MarketingCalls {
    static void register(ApiServer server) {
        Store store = server.store;
        // The company's customers (type 1) and potential customers (type 2), in all and added
        // today; MarketingHeadBean holds every count as text.
        server.signedIn("statistic/getMarketing", r -> {
            int[] counts = new int[4];
            String today = LocalDate.now().toString();
            for (JsonObject c : store.ofCompany("customers", r.user)) {
                int potential = "2".equals(str(c, "type")) ? 1 : 0;
                counts[potential]++;
                counts[2 + potential] += str(c, "createtime").startsWith(today) ? 1 : 0;
            }
            JsonObject head = new JsonObject();
            head.addProperty("companyName", str(r.user, "company"));
            head.addProperty("clientNum", String.valueOf(counts[0]));
            head.addProperty("hiddenClientNum", String.valueOf(counts[1]));
            head.addProperty("newClientNum", String.valueOf(counts[2]));
            head.addProperty("newHiddenClientNum", String.valueOf(counts[3]));
            return ok(head);
        });
        // Newest library items first, with their author and the users who shared them.
        server.signedIn("companyLibrary/getCompanyLibraryNewList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : Store.newestFirst(store.ofCompany("library", r.user), "createtime")) {
                JsonObject row = item.deepCopy();
                JsonObject author = store.find("users", "userid", str(item, "userid"));
                row.addProperty("username", str(author, "username"));
                row.addProperty("headportrait", str(author, "headportrait"));
                JsonArray heads = new JsonArray();
                for (String userid : sharers(store, item, LIBRARY_SHARE)) {
                    JsonObject head = new JsonObject();
                    head.addProperty("userid", userid);
                    head.addProperty("headportrait", str(store.find("users", "userid", userid), "headportrait"));
                    head.addProperty("businessid", str(item, "id"));
                    heads.add(head);
                }
                row.add("headList", heads);
                row.addProperty("sharenum", heads.size());
                rows.add(row);
            }
            return ok(r.page(rows));
        });
        // hotType 1 the company's hot items, 2 its team's (the record's hottype); showType sorts
        // by 1 newest, 2 customers gained, 3 people who shared, ties newest first.
        server.signedIn("companyLibrary/getCompanyLibraryList", r -> ok(r.page(sorted(store, r, "library", LIBRARY_SHARE))));
        server.signedIn("knowledgeLibrary/getKnowledgeLibraryPageList", r -> ok(r.page(sorted(store, r, "knowledge", KNOWLEDGE_SHARE))));
        // An article with its author's head (ArticleDetailBean); one the company does not hold is refused.
        server.signedIn("companyLibrary/getCompanyLibraryDetail", r -> {
            JsonObject item = own(store, r, "library");
            if (item == null) {
                return fail(404, "文章不存在或已被删除");
            }
            JsonObject author = store.find("users", "userid", str(item, "userid"));
            JsonObject head = new JsonObject();
            head.addProperty("companyname", str(author, "company"));
            head.addProperty("username", str(author, "username"));
            head.addProperty("rolename", str(author, "position"));
            head.addProperty("headportrait", str(author, "headportrait"));
            JsonObject detail = new JsonObject();
            detail.add("libraryDetail", item);
            detail.add("userDetail", head);
            return ok(detail);
        });
        server.signedIn("knowledgeLibrary/getKnowledgeLibraryDetail", r -> {
            JsonObject item = own(store, r, "knowledge");
            if (item == null) {
                return fail(404, "文章不存在或已被删除");
            }
            JsonObject detail = item.deepCopy();
            detail.addProperty("companyname", str(r.user, "company"));
            return ok(detail);
        });
        // The company's posters, newest first, a page each as asked, with the user's card code image.
        server.signedIn("material/getMaterialList", r -> {
            JsonObject posters = new JsonObject();
            posters.addProperty("codeImg", str(r.user, "cardcode"));
            posters.add("material", r.page(Store.newestFirst(store.ofCompany("materials", r.user), "createtime")));
            return ok(posters);
        });
    }

    /** The businesstype a share of a library article and of a knowledge article is recorded with. */
    private static final String LIBRARY_SHARE = "11";
    private static final String KNOWLEDGE_SHARE = "12";

    /** The users who shared the item: those the data names, and those with a recorded share of it. */
    static Set<String> sharers(Store store, JsonObject item, String businesstype) {
        Set<String> users = new LinkedHashSet<>();
        item.getAsJsonArray("sharers").forEach(userid -> users.add(userid.getAsString()));
        for (JsonObject share : store.filter("shares", s -> str(s, "businessid").equals(str(item, "id"))
                && str(s, "businesstype").equals(businesstype))) {
            users.add(str(share, "userid"));
        }
        return users;
    }

    private static List<JsonObject> sorted(Store store, Request r, String name, String businesstype) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : Store.newestFirst(store.ofCompany(name, r.user), "createtime")) {
            if (str(item, "hottype").equals(r.param("hotType"))) {
                JsonObject row = item.deepCopy();
                row.addProperty("sharenum", sharers(store, item, businesstype).size());
                rows.add(row);
            }
        }
        String sortBy = "2".equals(r.param("showType")) ? "customernum" : "3".equals(r.param("showType")) ? "sharenum" : null;
        if (sortBy != null) {
            rows.sort(Comparator.comparing((JsonObject row) -> row.get(sortBy).getAsInt()).reversed());
        }
        return rows;
    }

    /** The record of the user's company with the asked id, or null. */
    private static JsonObject own(Store store, Request r, String name) {
        JsonObject item = store.find(name, "id", r.param("id"));
        return item != null && str(item, "companyid").equals(str(r.user, "companyid")) ? item : null;
    }
}
