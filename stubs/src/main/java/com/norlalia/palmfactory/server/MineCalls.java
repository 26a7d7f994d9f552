// Stand-in for the app's server (BuildConfig.BASE_URL): the mine tab's settings (feedback, contact
// us) and points: levels, the user's points records, and gifts exchanged for points.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MineCalls {

    static void register(ApiServer server) {
        Store store = server.store;
        server.signedIn("user/userOpinion", r -> {
            if (r.param("opinioncontent").trim().isEmpty()) {
                return fail(400, "请输入反馈内容");
            }
            JsonObject opinion = new JsonObject();
            opinion.addProperty("companyid", str(r.user, "companyid"));
            opinion.addProperty("userid", str(r.user, "userid"));
            opinion.addProperty("opinioncontent", r.param("opinioncontent"));
            opinion.addProperty("opinionimg", r.param("opinionimg"));
            opinion.addProperty("createtime", Store.now());
            store.add("opinions", opinion);
            return ok("提交成功", null);
        });
        // The number the user's company is reached at.
        server.signedIn("user/linkUs", r -> {
            JsonObject contact = store.find("contacts", "companyid", str(r.user, "companyid"));
            return contact == null ? fail(404, "暂无联系方式") : ok(contact);
        });
        server.signedIn("inte/getInteRule", r -> {
            JsonObject member = new JsonObject();
            member.addProperty("userlevel", str(r.user, "userlevel"));
            JsonObject rules = new JsonObject();
            rules.add("memberInfo", member);
            rules.add("levelList", array(store.all("levels")));
            return ok(rules);
        });
        server.signedIn("inte/getGiftListPage", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject gift : gifts(store, r.user)) {
                if (Store.matches(gift, r.param("keyword"), "title")) {
                    rows.add(gift);
                }
            }
            return ok(r.page(rows));
        });
        server.signedIn("inte/getGiftRecommendList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject gift : gifts(store, r.user)) {
                if ("1".equals(str(gift, "isrecommend"))) {
                    rows.add(gift);
                }
            }
            return ok(rows);
        });
        server.signedIn("inte/getGiftDetail", r -> {
            JsonObject gift = gift(store, r);
            return gift == null ? fail(400, "礼品不存在") : ok(withCounts(store, gift));
        });
        // The statuses IntegralExchangeActivity tells apart: 997 out of stock, 998 the gift's
        // daily limit per user reached, 999 not enough points.
        server.signedIn("inte/exchange", r -> {
            JsonObject gift = gift(store, r);
            if (gift == null) {
                return fail(400, "礼品不存在");
            }
            String today = LocalDate.now().toString();
            int numlimit = gift.get("numlimit").getAsInt();
            long exchangedToday = store.filter("integrals", i -> str(i, "giftid").equals(str(gift, "giftid"))
                    && str(i, "userid").equals(str(r.user, "userid")) && str(i, "gaintime").startsWith(today)).size();
            long points = r.user.get("useinte").getAsLong();
            int inte = gift.get("inte").getAsInt();
            if (gift.get("inventorynum").getAsInt() <= 0) {
                return fail(997, "库存不足");
            }
            if (numlimit > 0 && exchangedToday >= numlimit) {
                return fail(998, "超过礼品当日上限");
            }
            if (points < inte) {
                return fail(999, "积分不足");
            }
            gift.addProperty("inventorynum", gift.get("inventorynum").getAsInt() - 1);
            JsonObject record = new JsonObject();
            record.addProperty("companyid", str(r.user, "companyid"));
            record.addProperty("userid", str(r.user, "userid"));
            record.addProperty("kindid", "4");
            record.addProperty("remark", "兑换" + str(gift, "title"));
            record.addProperty("intecount", -inte);
            record.addProperty("gaintime", Store.now());
            record.addProperty("giftid", str(gift, "giftid"));
            store.add("integrals", record);
            setPoints(store, r.user, points - inte);
            return ok("兑换成功", null);
        });
        server.signedIn("inte/getCurrentMonthInteHasGain", r -> ok(monthByKind(store, r.user, "1")));
        server.signedIn("inte/getCurrentMonthInteHasUse", r -> ok(monthByKind(store, r.user, "2")));
        // The user's records newest first, type 1 gained and 2 used (else all); the page's records
        // are grouped by month, each with that month's totals. Pages count from 1, and the page
        // answered is the one counted (the app asks for page 0 first).
        server.signedIn("inte/getInteGainListPage", r -> {
            String type = r.param("type");
            List<JsonObject> mine = store.filter("integrals", i -> str(i, "userid").equals(str(r.user, "userid")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject record : Store.newestFirst(mine, "gaintime")) {
                double count = record.get("intecount").getAsDouble();
                if (type.isEmpty() || ("1".equals(type) ? count > 0 : count < 0)) {
                    rows.add(record);
                }
            }
            JsonObject page = Store.page(rows, Math.max(r.intParam("currentPage", 1), 1), r.intParam("pageSize", 15));
            Map<String, JsonObject> months = new LinkedHashMap<>();
            for (int n = 0; n < page.getAsJsonArray("list").size(); n++) {
                JsonObject record = page.getAsJsonArray("list").get(n).getAsJsonObject();
                String month = str(record, "gaintime").substring(0, 7);
                JsonObject group = months.computeIfAbsent(month, m -> {
                    JsonObject g = new JsonObject();
                    g.addProperty("month", m);
                    double gain = 0;
                    double consume = 0;
                    for (JsonObject i : mine) {
                        double count = str(i, "gaintime").startsWith(m) ? i.get("intecount").getAsDouble() : 0;
                        gain += Math.max(count, 0);
                        consume -= Math.min(count, 0);
                    }
                    g.addProperty("gaincount", gain);
                    g.addProperty("consumecount", consume);
                    g.add("inteList", new JsonArray());
                    return g;
                });
                group.getAsJsonArray("inteList").add(record);
            }
            page.add("list", array(new ArrayList<>(months.values())));
            return ok(page);
        });
    }

    /** The company's gifts, highest priority first, with their exchange counts. */
    private static List<JsonObject> gifts(Store store, JsonObject user) {
        List<JsonObject> gifts = new ArrayList<>();
        for (JsonObject gift : store.ofCompany("gifts", user)) {
            gifts.add(withCounts(store, gift));
        }
        gifts.sort(Comparator.comparingInt((JsonObject g) -> g.get("priority").getAsInt()).reversed());
        return gifts;
    }

    /** The gift the request's giftid names in the user's company, or null. */
    private static JsonObject gift(Store store, Request r) {
        JsonObject gift = store.find("gifts", "giftid", r.param("giftid"));
        return gift != null && str(gift, "companyid").equals(str(r.user, "companyid")) ? gift : null;
    }

    /** The gift with exchnum (all its exchanges) and exchnum30 (those of the last 30 days). */
    private static JsonObject withCounts(Store store, JsonObject gift) {
        String since = LocalDate.now().minusDays(30).toString();
        List<JsonObject> exchanges = store.filter("integrals", i -> str(i, "giftid").equals(str(gift, "giftid")));
        JsonObject row = gift.deepCopy();
        row.addProperty("exchnum", exchanges.size());
        row.addProperty("exchnum30", exchanges.stream().filter(i -> str(i, "gaintime").compareTo(since) >= 0).count());
        return row;
    }

    /** This month's points of the user by each kind of the type (1 gained, 2 used), as positive sums. */
    private static JsonArray monthByKind(Store store, JsonObject user, String type) {
        String month = LocalDate.now().toString().substring(0, 7);
        JsonArray kinds = new JsonArray();
        for (JsonObject kind : store.filter("inteKinds", k -> str(k, "type").equals(type))) {
            double sum = 0;
            for (JsonObject i : store.filter("integrals", i -> str(i, "userid").equals(str(user, "userid"))
                    && str(i, "kindid").equals(str(kind, "id")) && str(i, "gaintime").startsWith(month))) {
                sum += Math.abs(i.get("intecount").getAsDouble());
            }
            JsonObject slice = new JsonObject();
            slice.addProperty("id", str(kind, "id"));
            slice.addProperty("name", str(kind, "name"));
            slice.addProperty("intecount", sum);
            kinds.add(slice);
        }
        return kinds;
    }

    /** Sets the user's points, and the level they fall in with the points left to the next one. */
    private static void setPoints(Store store, JsonObject user, long points) {
        user.addProperty("useinte", points);
        for (JsonObject level : store.all("levels")) {
            if (points >= level.get("startint").getAsLong() && points < level.get("endint").getAsLong()) {
                user.addProperty("userlevel", level.get("levelid").getAsInt());
                user.addProperty("userlevelname", str(level, "levelname"));
                user.addProperty("disnexinte", level.get("endint").getAsLong() - points);
            }
        }
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }
}
