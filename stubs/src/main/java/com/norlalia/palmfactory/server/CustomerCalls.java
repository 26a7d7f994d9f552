// Stand-in for the app's server (BuildConfig.BASE_URL): the company's customers and what the
// customer tab filters them by, their details, visits, follow-ups, labels and activity, the area
// tree, and business-card recognition, which is not available here.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomerCalls {
    /** The fields of a customer that the add and edit forms send. */
    private static final String[] FORM = {"username", "phone", "realname", "companyname", "position", "birthday",
            "provinceid", "cityid", "regionid", "address", "weixin", "email", "remark"};
    /** How a customer without a source came in, by the app's source codes 1, 2 and 3. */
    private static final String[] ENTRIES = {"名片扫描", "手动添加", "导入联系人"};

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
        // Customers and potential customers of the company whose name holds the keyword; an
        // empty keyword finds none.
        server.signedIn("client/searchClientList", r -> {
            String keyword = r.param("username");
            JsonArray rows = new JsonArray();
            for (JsonObject c : Store.newestFirst(store.ofCompany("customers", r.user), "createtime")) {
                if (!keyword.isEmpty() && str(c, "username").contains(keyword)) {
                    rows.add(listRow(store, c));
                }
            }
            JsonObject result = new JsonObject();
            result.add("clientList", rows);
            return ok(result);
        });
        // A new customer of the signed-in user, with the type and source code the form sends.
        server.signedIn("client/addClientUser", r -> {
            JsonObject refused = refuseForm(r);
            if (refused != null) {
                return refused;
            }
            JsonObject c = new JsonObject();
            c.addProperty("companyid", str(r.user, "companyid"));
            c.addProperty("userid", str(r.user, "userid"));
            c.addProperty("type", "1".equals(r.param("type")) ? 1 : 2);
            c.addProperty("headportrait", "");
            c.addProperty("sourceid", "");
            c.addProperty("entry", r.param("source"));
            c.add("labelids", new JsonArray());
            c.addProperty("createtime", Store.now());
            c.addProperty("calltime", "");
            c.addProperty("followtime", "");
            Store.update(c, r.params, FORM);
            c.addProperty("sex", r.intParam("sex", 0));
            store.add("customers", c);
            return ok(new JsonObject());
        });
        server.signedIn("client/editClientUserDetail", r -> {
            JsonObject c = customer(store, r, "id");
            if (c == null) {
                return fail(400, "客户不存在");
            }
            JsonObject detail = new JsonObject();
            for (String field : FORM) {
                detail.addProperty(field, str(c, field));
            }
            detail.addProperty("sex", c.has("sex") ? c.get("sex").getAsInt() : 0);
            JsonObject result = new JsonObject();
            result.add("clientDetail", detail);
            return ok(result);
        });
        // Changes the fields sent; an area level left out stays as it was.
        server.signedIn("client/updateClientUser", r -> {
            JsonObject c = customer(store, r, "id");
            JsonObject refused = c == null ? fail(400, "客户不存在") : refuseForm(r);
            if (refused != null) {
                return refused;
            }
            Store.update(c, r.params, FORM);
            c.addProperty("sex", r.intParam("sex", 0));
            return ok(new JsonObject());
        });
        // The province / city / district tree, as the whole body (ProviceResp), for anyone.
        server.open("area/getAreaList", r -> {
            JsonArray areas = new JsonArray();
            store.all("areas").forEach(areas::add);
            JsonObject result = new JsonObject();
            result.add("dataList", areas);
            return result;
        });
        server.signedIn("ocr/cardIndentify", r -> fail(501, "名片识别在此不可用，请手动填写"));
        // One customer with its labels, for the detail screen and the labels screen alike.
        ApiServer.Handler detail = r -> {
            JsonObject c = customer(store, r, "id");
            if (c == null) {
                return fail(400, "客户不存在");
            }
            JsonObject result = new JsonObject();
            result.add("clientDetail", listRow(store, c));
            return ok(result);
        };
        server.signedIn("client/getClientUserDetail", detail);
        server.signedIn("client/getClientUserLabelDetail", detail);
        // The customer's visits to what the company shared, newest first.
        server.signedIn("client/getClientCluePageList", r -> {
            JsonObject c = customer(store, r, "clientid");
            if (c == null) {
                return fail(400, "客户不存在");
            }
            List<JsonObject> visits = store.filter("visits", v -> str(v, "clientuserid").equals(str(c, "id")));
            JsonObject result = new JsonObject();
            result.add("clueList", r.page(Store.newestFirst(visits, "createtime")));
            return ok(result);
        });
        // The customer's follow-ups, newest first, with their writer's name and head.
        server.signedIn("client/getClientFollowPageList", r -> {
            JsonObject c = customer(store, r, "clientid");
            if (c == null) {
                return fail(400, "客户不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject follow : store.filter("follows", f -> str(f, "clientid").equals(str(c, "id")))) {
                JsonObject row = follow.deepCopy();
                JsonObject writer = store.find("users", "userid", str(follow, "userid"));
                row.addProperty("username", str(writer, "username"));
                row.addProperty("headportrait", str(writer, "headportrait"));
                rows.add(row);
            }
            JsonObject result = new JsonObject();
            result.add("followList", r.page(Store.newestFirst(rows, "createtime")));
            return ok(result);
        });
        // A follow-up by the signed-in user; it becomes the customer's last follow-up time.
        server.signedIn("client/addClientFollow", r -> {
            JsonObject c = customer(store, r, "clientid");
            if (c == null) {
                return fail(400, "客户不存在");
            }
            if (r.param("voicetext").trim().isEmpty()) {
                return fail(400, "请输入跟进内容");
            }
            JsonObject follow = new JsonObject();
            follow.addProperty("companyid", str(c, "companyid"));
            follow.addProperty("clientid", str(c, "id"));
            follow.addProperty("userid", str(r.user, "userid"));
            follow.addProperty("voicetext", r.param("voicetext"));
            follow.addProperty("createtime", Store.now());
            store.add("follows", follow);
            c.addProperty("followtime", str(follow, "createtime"));
            return ok(new JsonObject());
        });
        // datetype 1: the last 7 days, 2: the last 15, today included. livenessList counts the
        // customer's visits on each day; behaviorList counts them by what was viewed, most first.
        server.signedIn("client/getClientAnalyze", r -> {
            JsonObject c = customer(store, r, "clientid");
            if (c == null) {
                return fail(400, "客户不存在");
            }
            int days = "2".equals(r.param("datetype")) ? 15 : 7;
            Map<String, Integer> perDay = new LinkedHashMap<>();
            for (int i = days - 1; i >= 0; i--) {
                perDay.put(LocalDate.now().minusDays(i).toString(), 0);
            }
            Map<String, JsonObject> perTheme = new LinkedHashMap<>();
            int total = 0;
            for (JsonObject v : store.filter("visits", v -> str(v, "clientuserid").equals(str(c, "id")))) {
                String day = str(v, "createtime").substring(0, 10);
                if (perDay.containsKey(day)) {
                    perDay.merge(day, 1, Integer::sum);
                    JsonObject action = perTheme.computeIfAbsent(str(v, "theme"), theme -> {
                        JsonObject a = new JsonObject();
                        a.addProperty("code", str(v, "businessid"));
                        a.addProperty("name", theme);
                        a.addProperty("describe", "次");
                        a.addProperty("num", 0);
                        return a;
                    });
                    action.addProperty("num", action.get("num").getAsInt() + 1);
                    total++;
                }
            }
            JsonArray liveness = new JsonArray();
            perDay.forEach((day, num) -> {
                JsonObject active = new JsonObject();
                active.addProperty("day", day);
                active.addProperty("num", num);
                liveness.add(active);
            });
            JsonArray behavior = new JsonArray();
            List<JsonObject> actions = new ArrayList<>(perTheme.values());
            actions.sort((a, b) -> b.get("num").getAsInt() - a.get("num").getAsInt());
            for (JsonObject action : actions) {
                action.addProperty("percentage", action.get("num").getAsFloat() / total);
                behavior.add(action);
            }
            JsonObject result = new JsonObject();
            result.add("behaviorList", behavior);
            result.add("livenessList", liveness);
            return ok(result);
        });
        server.signedIn("client/setToClient", r -> setType(store, r, 1));
        server.signedIn("client/setToLatentClient", r -> setType(store, r, 2));
        // The company's label library: custom (intention) labels and like labels.
        server.signedIn("client/getClientLabelList", r -> {
            JsonObject lists = new JsonObject();
            lists.add("customList", new JsonArray());
            lists.add("likeList", new JsonArray());
            for (JsonObject label : store.ofCompany("labels", r.user)) {
                lists.getAsJsonArray("like".equals(str(label, "list")) ? "likeList" : "customList").add(label);
            }
            return ok(lists);
        });
        // A custom label (type 1) of the company; a name it already has is refused.
        server.signedIn("client/addClientLabel", r -> {
            String name = r.param("name").trim();
            if (name.isEmpty()) {
                return fail(400, "请输入标签名称");
            }
            if (!store.filter("labels", l -> str(l, "companyid").equals(str(r.user, "companyid"))
                    && str(l, "name").equals(name)).isEmpty()) {
                return fail(400, "标签已存在");
            }
            JsonObject label = new JsonObject();
            label.addProperty("companyid", str(r.user, "companyid"));
            label.addProperty("list", "custom");
            label.addProperty("name", name);
            store.add("labels", label);
            JsonObject added = label.deepCopy();
            added.addProperty("type", 1);
            return ok(added);
        });
        // Takes the labels in delCustomJson off the customer and gives it those in addJson
        // (comma-separated ids of the company's labels).
        server.signedIn("client/editClientUserLabel", r -> {
            JsonObject c = customer(store, r, "id");
            if (c == null) {
                return fail(400, "客户不存在");
            }
            List<String> labelids = new ArrayList<>();
            c.getAsJsonArray("labelids").forEach(id -> labelids.add(id.getAsString()));
            labelids.removeAll(ids(r.param("delCustomJson")));
            for (String id : ids(r.param("addJson"))) {
                JsonObject label = store.find("labels", "id", id);
                if (label == null || !str(label, "companyid").equals(str(c, "companyid"))) {
                    return fail(400, "标签不存在");
                }
                if (!labelids.contains(id)) {
                    labelids.add(id);
                }
            }
            JsonArray saved = new JsonArray();
            labelids.forEach(saved::add);
            c.add("labelids", saved);
            return ok(new JsonObject());
        });
    }

    /** The name of a customer's source, or of the way it came in through the app when it has none. */
    static String source(Store store, JsonObject customer) {
        JsonObject source = store.find("sources", "id", str(customer, "sourceid"));
        return source != null ? str(source, "source")
                : str(customer, "entry").matches("[1-3]") ? ENTRIES[Integer.parseInt(str(customer, "entry")) - 1] : "";
    }

    /** A customer as CustomerBean reads it: its source's name and its labels split by list. */
    static JsonObject listRow(Store store, JsonObject customer) {
        JsonObject row = customer.deepCopy();
        row.addProperty("source", source(store, customer));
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

    /** The company's customer whose id the parameter names, or null. */
    private static JsonObject customer(Store store, Request r, String param) {
        JsonObject c = store.find("customers", "id", r.param(param));
        return c != null && str(c, "companyid").equals(str(r.user, "companyid")) ? c : null;
    }

    /** A refusal when the form leaves out the name or the phone, else null. */
    private static JsonObject refuseForm(Request r) {
        if (r.param("username").trim().isEmpty()) {
            return fail(400, "请输入姓名");
        }
        return r.param("phone").trim().isEmpty() ? fail(400, "请输入手机号") : null;
    }

    /** Makes the customer a customer (1) or a potential customer (2). */
    private static JsonObject setType(Store store, Request r, int type) {
        JsonObject c = customer(store, r, "clientid");
        if (c == null) {
            return fail(400, "客户不存在");
        }
        c.addProperty("type", type);
        return ok(new JsonObject());
    }


    private static List<String> ids(String commaSeparated) {
        return commaSeparated.isEmpty() ? new ArrayList<>() : Arrays.asList(commaSeparated.split(","));
    }
}
