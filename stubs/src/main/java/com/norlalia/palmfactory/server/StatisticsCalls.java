// Stand-in for the app's server (BuildConfig.BASE_URL): the statistics tab's user choices and the
// visitors' stays on what the company's users shared.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class StatisticsCalls {
    static void register(ApiServer server) {
        Store store = server.store;
        server.signedIn("statistic/userList", r -> ok(teamChoices(store, r.user, true)));
        // Stays between startTime and endTime (days, both included), newest first, on what one
        // user shared (userid) or, without userid, the whole company.
        server.signedIn("statistic/userviewerV4", r -> {
            String from = r.param("startTime");
            String to = r.param("endTime");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject visit : store.ofCompany("visits", r.user)) {
                String day = str(visit, "createtime");
                day = day.length() < 10 ? day : day.substring(0, 10);
                if ((r.param("userid").isEmpty() || r.param("userid").equals(str(visit, "userid")))
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                    JsonObject row = visit.deepCopy();
                    row.addProperty("username", str(store.find("users", "userid", str(visit, "userid")), "username"));
                    rows.add(row);
                }
            }
            JsonObject result = new JsonObject();
            result.add("data", r.page(Store.newestFirst(rows, "createtime")));
            return ok(result);
        });
    }

    /**
     * The users a filter offers (SelUserBean / FilterUser): "我的", the user; for a team leader
     * (type neither empty nor "1", as UserInfoBean.isLeader reads it) also the other users of
     * the company and, when asked, "团队" with id "0", which the screens send as no user filter.
     */
    static JsonArray teamChoices(Store store, JsonObject user, boolean withTeam) {
        String type = str(user, "type");
        boolean leader = !type.isEmpty() && !"1".equals(type);
        JsonArray choices = new JsonArray();
        if (leader && withTeam) {
            choices.add(choice("0", "团队", ""));
        }
        choices.add(choice(str(user, "userid"), "我的", str(user, "headportrait")));
        for (JsonObject other : store.ofCompany("users", user)) {
            if (leader && other != user) {
                choices.add(choice(str(other, "userid"), str(other, "username"), str(other, "headportrait")));
            }
        }
        return choices;
    }

    private static JsonObject choice(String userid, String username, String headportrait) {
        JsonObject choice = new JsonObject();
        choice.addProperty("userid", userid);
        choice.addProperty("username", username);
        choice.addProperty("headportrait", headportrait);
        return choice;
    }
}
