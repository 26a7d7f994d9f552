// Stand-in for the app's server (BuildConfig.BASE_URL): the clock-in records, their photos and voice
// notes, and what the statistics tab reads from them. Each record of "clocks" is one sign-in
// (ckintype 1) or sign-out (ckintype 2) in ClockRecordBean's shape, with its companyid and ckintime
// as "yyyy-MM-dd HH:mm:ss".
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ClockCalls {
    /** Office hours: a first sign-in after START is late, a last sign-out before END is early. */
    private static final String START = "09:00:00";
    private static final String END = "18:00:00";

    static void register(ApiServer server) {
        Store store = server.store;
        // Whose records the clock screen may show: as the statistics filter offers, without "团队".
        server.signedIn("ckin/getCkinUserList", r -> ok(StatisticsCalls.teamChoices(store, r.user, false)));
        // One day (querydate yyyy-MM-dd) of a user of the company, in time order, ckintime as HH:mm.
        server.signedIn("ckin/getUserCkinInfoByDate", r -> {
            String userid = r.param("ckinuserid");
            if (member(store, r.user, userid) == null) {
                return fail(404, "用户不存在");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject clock : days(store, r.user, userid).getOrDefault(r.param("querydate"), new ArrayList<>())) {
                JsonObject row = clock.deepCopy();
                row.addProperty("ckintime", time(clock).substring(0, 5));
                rows.add(row);
            }
            return ok(rows);
        });
        // Each user of the company between startTime and endTime (days, both included): sign-ins
        // (qdcs), whole hours from each day's first sign-in to its last sign-out (qdsc) and days
        // that are not normal (yccs); ranked by sign-ins, then hours.
        server.signedIn("ckin/getCkinInfoUserList", r -> {
            LocalDate[] range = StatisticsCalls.range(r);
            if (range == null) {
                return fail(400, "时间范围错误");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject user : store.ofCompany("users", r.user)) {
                int ins = 0;
                int abnormal = 0;
                long minutes = 0;
                for (Map.Entry<String, List<JsonObject>> day : days(store, r.user, str(user, "userid")).entrySet()) {
                    if (StatisticsCalls.within(day.getKey(), range)) {
                        Day d = new Day(day.getValue());
                        ins += d.ins;
                        minutes += d.minutes();
                        abnormal += "1".equals(d.status().get(0)) ? 0 : 1;
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("userid", str(user, "userid"));
                row.addProperty("username", str(user, "username"));
                row.addProperty("headportrait", str(user, "headportrait"));
                row.addProperty("qdcs", ins);
                row.addProperty("qdsc", minutes / 60);
                row.addProperty("yccs", abnormal);
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject row) -> row.get("qdcs").getAsInt())
                    .thenComparing(row -> row.get("qdsc").getAsLong()).reversed());
            JsonArray ranked = new JsonArray();
            for (JsonObject row : rows) {
                row.addProperty("index", String.valueOf(ranked.size() + 1));
                ranked.add(row);
            }
            return ok(ranked);
        });
        // One month (querydate "2024-3") of a user: each day with records and its statuses.
        server.signedIn("ckin/getUserCkinInfoByMoth", r -> {
            String[] month = r.param("querydate").split("-");
            YearMonth ym;
            try {
                ym = YearMonth.of(Integer.parseInt(month[0]), Integer.parseInt(month[1]));
            } catch (RuntimeException e) {
                return fail(400, "月份格式错误");
            }
            String userid = r.param("userid");
            if (member(store, r.user, userid) == null) {
                return fail(404, "用户不存在");
            }
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> day : days(store, r.user, userid).entrySet()) {
                if (day.getKey().startsWith(ym + "-")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("fdate", day.getKey());
                    JsonArray status = new JsonArray();
                    new Day(day.getValue()).status().forEach(status::add);
                    row.add("fstatus", status);
                    rows.add(row);
                }
            }
            return ok(rows);
        });
        // A sign-in (ckintype 1) or sign-out (2) of the user now, where the phone is.
        server.signedIn("ckin/insertCkinInfo", r -> {
            if (!r.param("ckintype").matches("[12]")) {
                return fail(201, "打卡类型错误");
            }
            if (r.param("address").isEmpty() || !r.param("lng").matches("-?[\\d.]+") || !r.param("lat").matches("-?[\\d.]+")) {
                return fail(201, "没有定位信息，无法打卡");
            }
            JsonObject clock = new JsonObject();
            clock.addProperty("ckininfoid", String.valueOf(nextId(store.all("clocks"), "ckininfoid")));
            clock.addProperty("companyid", str(r.user, "companyid"));
            clock.addProperty("ckinuserid", str(r.user, "userid"));
            clock.addProperty("ckintype", Integer.parseInt(r.param("ckintype")));
            clock.addProperty("ckintime", Store.now());
            clock.addProperty("lng", Double.parseDouble(r.param("lng")));
            clock.addProperty("lat", Double.parseDouble(r.param("lat")));
            Store.update(clock, r.params, "address", "phonemodel", "equipmentcode", "phoneversion");
            clock.add("cardList", new JsonArray());
            clock.add("videoList", new JsonArray());
            store.add("clocks", clock);
            return ok("打卡成功", null);
        });
        // A photo (card) or voice note added to one of the user's own records (ckininfoid).
        server.signedIn("ckin/insertCkinCard", r -> attach(store, r, "cardList", "ckincardid", "card"));
        server.signedIn("ckin/insertCkinVideo", r -> attach(store, r, "videoList", "ckinvoiceid", "voice"));
        server.signedIn("ckin/updateCkinVideoText", r -> {
            for (JsonObject clock : store.filter("clocks", c -> str(c, "ckinuserid").equals(str(r.user, "userid")))) {
                for (JsonElement voice : clock.getAsJsonArray("videoList")) {
                    if (str(voice.getAsJsonObject(), "ckinvoiceid").equals(r.param("ckinvoiceid"))) {
                        voice.getAsJsonObject().addProperty("voicetext", r.param("voicetext"));
                        return ok("修改成功", null);
                    }
                }
            }
            return fail(404, "语音不存在");
        });
    }

    /** Appends the request's item (id under idField, the required field, the rest as asked) to the list of the user's record. */
    private static JsonObject attach(Store store, Request r, String list, String idField, String required) {
        JsonObject clock = store.find("clocks", "ckininfoid", r.param("ckininfoid"));
        if (clock == null || !str(clock, "ckinuserid").equals(str(r.user, "userid"))) {
            return fail(404, "打卡记录不存在");
        }
        if (r.param(required).isEmpty()) {
            return fail(400, "缺少 " + required);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : store.all("clocks")) {
            c.getAsJsonArray(list).forEach(item -> items.add(item.getAsJsonObject()));
        }
        JsonObject item = new JsonObject();
        item.addProperty(idField, String.valueOf(nextId(items, idField)));
        item.addProperty("ckininfoid", str(clock, "ckininfoid"));
        Store.update(item, r.params, "card", "voice", "voicetext");
        if (r.params.containsKey("voicetime")) {
            item.addProperty("voicetime", Math.max(1, r.intParam("voicetime", 1)));
        }
        clock.getAsJsonArray(list).add(item);
        return ok("上传成功", null);
    }

    /** One more than the largest numeric value of the field among the records. */
    static long nextId(List<JsonObject> records, String field) {
        long max = 0;
        for (JsonObject record : records) {
            String id = str(record, field);
            max = id.matches("\\d+") ? Math.max(max, Long.parseLong(id)) : max;
        }
        return max + 1;
    }

    /** The user of the signed-in user's company with that id, or null. */
    private static JsonObject member(Store store, JsonObject user, String userid) {
        JsonObject found = store.find("users", "userid", userid);
        return found != null && str(found, "companyid").equals(str(user, "companyid")) ? found : null;
    }

    /** The user's records by day (yyyy-MM-dd), each day in time order. */
    private static TreeMap<String, List<JsonObject>> days(Store store, JsonObject user, String userid) {
        List<JsonObject> clocks = store.filter("clocks", c -> str(c, "companyid").equals(str(user, "companyid"))
                && str(c, "ckinuserid").equals(userid) && str(c, "ckintime").length() >= 19);
        clocks.sort(Comparator.comparing(c -> str(c, "ckintime")));
        TreeMap<String, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject clock : clocks) {
            days.computeIfAbsent(str(clock, "ckintime").substring(0, 10), k -> new ArrayList<>()).add(clock);
        }
        return days;
    }

    private static String time(JsonObject clock) {
        return str(clock, "ckintime").substring(11);
    }

    /** One day of a user's records: its sign-ins, the first sign-in and the last sign-out. */
    private static final class Day {
        int ins;
        String in = "";
        String out = "";

        Day(List<JsonObject> clocks) {
            for (JsonObject clock : clocks) {
                if ("1".equals(str(clock, "ckintype"))) {
                    ins++;
                    in = in.isEmpty() ? time(clock) : in;
                } else {
                    out = time(clock);
                }
            }
        }

        /**
         * As StatisticRecordMonthActivity colours them: "2" a sign-in or sign-out missing, else
         * "3" late and/or "4" left early, else "1" normal.
         */
        List<String> status() {
            List<String> status = new ArrayList<>();
            if (in.isEmpty() || out.isEmpty()) {
                status.add("2");
                return status;
            }
            if (in.compareTo(START) > 0) {
                status.add("3");
            }
            if (out.compareTo(END) < 0) {
                status.add("4");
            }
            if (status.isEmpty()) {
                status.add("1");
            }
            return status;
        }

        long minutes() {
            try {
                return in.isEmpty() || out.isEmpty() ? 0
                        : Math.max(0, Duration.between(LocalTime.parse(in), LocalTime.parse(out)).toMinutes());
            } catch (DateTimeParseException e) {
                return 0;
            }
        }
    }
}
