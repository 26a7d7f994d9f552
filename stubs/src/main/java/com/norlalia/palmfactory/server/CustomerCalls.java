// Stand-in for the app's server (BuildConfig.BASE_URL): the company's customers and what the
// customer tab filters them by.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CustomerCalls {
    static void register(ApiServer server) {
        Store store = server.store;
        // userType: 1 customers, 2 potential customers; showType sorts by 1 creation, 2 last
        // visit, 3 last follow-up, newest first; showPhone: 1 with a phone, 2 without;
        // sourceIdS and userIdS: comma-separated source and owner ids, absent for all.
        server.signedIn("client/getClientList", r -> {
            List<String> sources = ids(r.param("sourceIdS"));
            List<String> owners = ids(r.param("userIdS"));
            String showPhone = r.param("showPhone");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : store.ofCompany("customers", r.user)) {
                if (str(c, "type").equals(r.param("userType"))
                        && (showPhone.isEmpty() || showPhone.equals(str(c, "phone").isEmpty() ? "2" : "1"))
                        && (sources.isEmpty() || sources.contains(str(c, "sourceid")))
                        && (owners.isEmpty() || owners.contains(str(c, "userid")))) {
                    rows.add(listRow(store, c));
                }
            }
            String showType = r.param("showType");
            String sortBy = "2".equals(showType) ? "calltime" : "3".equals(showType) ? "followtime" : "createtime";
            JsonObject result = new JsonObject();
            result.add("clientList", r.page(Store.newestFirst(rows, sortBy)));
            return ok(result);
        });
        server.signedIn("client/getClientSourceList", r -> {
            JsonArray sources = new JsonArray();
            store.ofCompany("sources", r.user).forEach(sources::add);
            JsonObject filter = new JsonObject();
            filter.add("userList", StatisticsCalls.teamChoices(store, r.user, false));
            filter.add("sourceList", sources);
            return ok(filter);
        });
    }

    /** A customer as CustomerBean reads it: its source's name and its labels split by list. */
    static JsonObject listRow(Store store, JsonObject customer) {
        JsonObject row = customer.deepCopy();
        row.addProperty("source", str(store.find("sources", "id", str(customer, "sourceid")), "source"));
        JsonArray like = new JsonArray();
        JsonArray custom = new JsonArray();
        for (JsonElement id : customer.getAsJsonArray("labelids")) {
            JsonObject label = store.find("labels", "id", id.getAsString());
            if (label != null) {
                ("like".equals(str(label, "list")) ? like : custom).add(label);
            }
        }
        row.add("likeList", like);
        row.add("customList", custom);
        row.addProperty("labelnum", String.valueOf(like.size() + custom.size()));
        return row;
    }

    private static List<String> ids(String commaSeparated) {
        return commaSeparated.isEmpty() ? new ArrayList<>() : Arrays.asList(commaSeparated.split(","));
    }
}
