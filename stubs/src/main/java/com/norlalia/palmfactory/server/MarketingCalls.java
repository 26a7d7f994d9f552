// Stand-in for the app's server (BuildConfig.BASE_URL): the marketing tab's header counts and the
// company library's latest items.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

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
                for (JsonElement userid : item.getAsJsonArray("sharers")) {
                    JsonObject head = new JsonObject();
                    head.addProperty("userid", userid.getAsString());
                    head.addProperty("headportrait", str(store.find("users", "userid", userid.getAsString()), "headportrait"));
                    head.addProperty("businessid", str(item, "id"));
                    heads.add(head);
                }
                row.add("headList", heads);
                row.addProperty("sharenum", heads.size());
                rows.add(row);
            }
            return ok(r.page(rows));
        });
    }
}
