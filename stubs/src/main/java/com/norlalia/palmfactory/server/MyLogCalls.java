// Stand-in for the app's server (BuildConfig.BASE_URL): the work log. Each record of "journals" is
// one user's log of one day (jourdate "yyyy-MM-dd", jourtime the "HH:mm" it was begun) with its
// entries in order (vcList: vctype 1 a voice note with voicetime and voicetext, 2 an image (card),
// createtime as "yyyy-MM-dd HH:mm:ss").
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

final class MyLogCalls {
    static void register(ApiServer server) {
        Store store = server.store;
        // Whose logs the user may read: their own, and a team leader's whole company.
        server.signedIn("team/getTeamUserLowerList", r -> ok(StatisticsCalls.teamChoices(store, r.user, false)));
        // One day (querydate yyyy-MM-dd) of the log of a user the user may read (queryuserid).
        server.signedIn("jour/getUserJourInfoByDate", r -> {
            boolean readable = false;
            for (JsonElement choice : StatisticsCalls.teamChoices(store, r.user, false)) {
                readable |= str(choice.getAsJsonObject(), "userid").equals(r.param("queryuserid"));
            }
            if (!readable) {
                return fail(403, "无权查看该用户的日志");
            }
            JsonArray days = new JsonArray();
            for (JsonObject log : store.filter("journals", j -> str(j, "jouruserid").equals(r.param("queryuserid"))
                    && str(j, "jourdate").equals(r.param("querydate")))) {
                JsonObject day = log.deepCopy();
                day.addProperty("jourinfoid", str(log, "id"));
                for (JsonElement entry : day.getAsJsonArray("vcList")) {
                    JsonObject e = entry.getAsJsonObject();
                    e.addProperty("createtime", ApprovalCalls.millis(str(e, "createtime")));
                }
                days.add(day);
            }
            return ok(days);
        });
        server.signedIn("jour/insertJourCard", r -> r.param("card").isEmpty() ? fail(400, "缺少图片")
                : add(store, r, 2, "card"));
        server.signedIn("jour/insertJourVideo", r -> r.param("voice").isEmpty() ? fail(400, "缺少语音")
                : add(store, r, 1, "voice", "voicetext"));
        // The text of one of the user's voice entries (jourvoiceid is its vcid).
        server.signedIn("jour/updateJourVideoText", r -> {
            for (JsonObject log : store.filter("journals", j -> str(j, "jouruserid").equals(str(r.user, "userid")))) {
                for (JsonElement entry : log.getAsJsonArray("vcList")) {
                    if (str(entry.getAsJsonObject(), "vcid").equals(r.param("jourvoiceid"))
                            && "1".equals(str(entry.getAsJsonObject(), "vctype"))) {
                        entry.getAsJsonObject().addProperty("voicetext", r.param("voicetext"));
                        return ok("修改成功", null);
                    }
                }
            }
            return fail(404, "语音不存在");
        });
    }

    /** Adds an entry of the type with the given fields to the user's log of today, begun if need be. */
    private static JsonObject add(Store store, Request r, int vctype, String... fields) {
        LocalDateTime now = LocalDateTime.now();
        String today = now.format(Store.TIME).substring(0, 10);
        JsonObject log = null;
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject j : store.all("journals")) {
            j.getAsJsonArray("vcList").forEach(e -> entries.add(e.getAsJsonObject()));
            if (str(j, "jouruserid").equals(str(r.user, "userid")) && str(j, "jourdate").equals(today)) {
                log = j;
            }
        }
        if (log == null) {
            log = new JsonObject();
            log.addProperty("companyid", str(r.user, "companyid"));
            log.addProperty("jouruserid", str(r.user, "userid"));
            log.addProperty("jourdate", today);
            log.addProperty("jourtime", now.format(Store.TIME).substring(11, 16));
            log.add("vcList", new JsonArray());
            store.add("journals", log);
        }
        JsonObject entry = new JsonObject();
        String vcid = String.valueOf(ClockCalls.nextId(entries, "vcid"));
        entry.addProperty("vcid", vcid);
        entry.addProperty("sourceid", vcid);
        entry.addProperty("vctype", vctype);
        entry.addProperty("jourinfoid", str(log, "id"));
        entry.addProperty("createtime", now.format(Store.TIME));
        Store.update(entry, r.params, fields);
        if (vctype == 1) {
            entry.addProperty("voicetime", Math.max(1, r.intParam("voicetime", 1)));
        }
        log.getAsJsonArray("vcList").add(entry);
        return ok("上传成功", null);
    }
}
