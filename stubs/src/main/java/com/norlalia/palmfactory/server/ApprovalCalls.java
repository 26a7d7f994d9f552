// Stand-in for the app's server (BuildConfig.BASE_URL): leave requests and expense claims and their
// approvers. Each record of "approvals" is one request: approval 2 a leave (starttime, endtime,
// daycount), 1 a claim (claimamount), with its applicant (squserid), sqtime as "yyyy-MM-dd
// HH:mm:ss", reason, leavestatus (0 pending, 1 approved, 2 refused) and its approvers in order
// ("members": spuserid, spstatus 0 waiting / 1 agreed / 2 refused, sptime, spreason). The first
// waiting approver decides next. A mail asked for an approved request is kept in "mails".
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ApprovalCalls {
    private static final int CLAIM = 1;
    private static final int LEAVE = 2;

    static void register(ApiServer server) {
        Store store = server.store;
        // The requests the user made or is an approver of, newest first; leavestatus 1 keeps only
        // those waiting for the user's decision.
        server.signedIn("sp/getExamineListPage", r -> {
            String me = str(r.user, "userid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject request : store.ofCompany("approvals", r.user)) {
                boolean mine = me.equals(str(request, "squserid"));
                if ((mine || approverOf(request, me)) && (!"1".equals(r.param("leavestatus")) || me.equals(auditor(request)))) {
                    rows.add(listRow(store, request, me));
                }
            }
            return ok(r.page(Store.newestFirst(rows, "sqtime")));
        });
        // Who may approve: the company's other users.
        server.signedIn("sp/getMemberList", r -> {
            JsonArray members = new JsonArray();
            for (JsonObject user : store.ofCompany("users", r.user)) {
                if (user != r.user) {
                    JsonObject member = new JsonObject();
                    member.addProperty("userid", str(user, "userid"));
                    member.addProperty("username", str(user, "username"));
                    member.addProperty("headportrait", str(user, "headportrait"));
                    members.add(member);
                }
            }
            return ok(members);
        });
        server.signedIn("sp/addLeave", r -> {
            if (r.param("starttime").isEmpty() || r.param("endtime").isEmpty()) {
                return fail(400, "请选择请假时间");
            }
            if (!(number(r.param("daycount")) > 0)) {
                return fail(400, "请假时长须大于0");
            }
            return add(store, r, LEAVE, "starttime", "endtime", "daycount");
        });
        server.signedIn("sp/addClaim", r -> {
            if (!(number(r.param("claimamount")) > 0)) {
                return fail(400, "报销金额须大于0");
            }
            return add(store, r, CLAIM, "claimamount");
        });
        server.signedIn("sp/getLeaveDetail", r -> detail(store, r, LEAVE, "leaveMap"));
        server.signedIn("sp/getClaimDetail", r -> detail(store, r, CLAIM, "claimMap"));
        server.signedIn("sp/updateLeave", r -> decide(store, r, LEAVE));
        server.signedIn("sp/updateClaim", r -> decide(store, r, CLAIM));
        // The approved request's PDF goes to the applicant's e-mail; mail is not sent from here,
        // so it is recorded. Without an e-mail the app sends the user to fill it in (202).
        server.signedIn("sp/printEmail", r -> {
            JsonObject request = find(store, r, r.intParam("approval", 0));
            if (request == null) {
                return fail(404, "申请不存在");
            }
            if (!str(request, "squserid").equals(str(r.user, "userid"))) {
                return fail(403, "只有申请人可以打印");
            }
            if (!"1".equals(str(request, "leavestatus"))) {
                return fail(400, "审批通过后才能打印");
            }
            String email = str(r.user, "email");
            if (email.isEmpty()) {
                return fail(202, "请先填写您的邮箱");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("companyid", str(r.user, "companyid"));
            mail.addProperty("to", email);
            mail.addProperty("leaveid", str(request, "id"));
            mail.addProperty("subject", (LEAVE == request.get("approval").getAsInt() ? "请假单" : "报销单") + str(request, "id"));
            mail.addProperty("attachment", (LEAVE == request.get("approval").getAsInt() ? "leave-" : "claim-") + str(request, "id") + ".pdf");
            mail.addProperty("time", Store.now());
            store.add("mails", mail);
            return ok("已发送", null);
        });
    }

    /** A new request of the user's with the given fields, a reason and the approvers in order. */
    private static JsonObject add(Store store, Request r, int approval, String... fields) {
        if (r.param("reason").isEmpty()) {
            return fail(400, "请输入事由");
        }
        Set<String> ids = new LinkedHashSet<>();
        for (String id : r.param("spmemberids").split(",")) {
            JsonObject user = store.find("users", "userid", id.trim());
            if (!id.trim().isEmpty() && (user == null || user == r.user || !str(user, "companyid").equals(str(r.user, "companyid")))) {
                return fail(400, "审批人不存在: " + id);
            }
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            return fail(400, "请选择审批人");
        }
        JsonObject request = new JsonObject();
        request.addProperty("companyid", str(r.user, "companyid"));
        request.addProperty("approval", approval);
        request.addProperty("squserid", str(r.user, "userid"));
        request.addProperty("sqtime", Store.now());
        request.addProperty("reason", r.param("reason"));
        Store.update(request, r.params, fields);
        request.addProperty("leavestatus", 0);
        JsonArray members = new JsonArray();
        for (String id : ids) {
            JsonObject member = new JsonObject();
            member.addProperty("spuserid", id);
            member.addProperty("spstatus", 0);
            members.add(member);
        }
        request.add("members", members);
        return ok("提交成功", new JsonPrimitive(str(store.add("approvals", request), "id")));
    }

    /** The request and its approvers as the detail screen reads them, under mapName. */
    private static JsonObject detail(Store store, Request r, int approval, String mapName) {
        JsonObject request = find(store, r, approval);
        String me = str(r.user, "userid");
        if (request == null || !(me.equals(str(request, "squserid")) || approverOf(request, me))) {
            return fail(404, "申请不存在");
        }
        JsonObject map = listRow(store, request, me);
        if (approval == CLAIM) {
            map.addProperty("claimid", str(request, "id"));
            map.add("claimstatus", request.get("leavestatus"));
        }
        JsonArray list = new JsonArray();
        JsonObject applicant = new JsonObject();
        applicant.addProperty("spuserid", str(request, "squserid"));
        applicant.addProperty("realname", str(map, "realname"));
        applicant.addProperty("sqtime", String.valueOf(millis(str(request, "sqtime"))));
        list.add(applicant);
        int priority = 0;
        String auditor = auditor(request);
        for (JsonElement e : request.getAsJsonArray("members")) {
            JsonObject member = e.getAsJsonObject();
            int status = member.get("spstatus").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("spid", str(request, "id") + "-" + (++priority));
            row.addProperty("moduleid", str(request, "id"));
            row.addProperty("sppriority", priority);
            row.addProperty("spuserid", str(member, "spuserid"));
            row.addProperty("realname", str(store.find("users", "userid", str(member, "spuserid")), "username"));
            row.addProperty("spstatus", status);
            row.addProperty("spstatusname", status == 1 ? "已同意" : status == 2 ? "已拒绝"
                    : str(member, "spuserid").equals(auditor) ? "审批中" : "待审批");
            row.addProperty("sptime", str(member, "sptime").isEmpty() ? "" : String.valueOf(millis(str(member, "sptime"))));
            list.add(row);
        }
        JsonObject detail = new JsonObject();
        detail.add(mapName, map);
        detail.add("spMemberList", list);
        return ok(detail);
    }

    /** The deciding approver agrees (spstatus 1) or refuses (2); the last agreement approves it. */
    private static JsonObject decide(Store store, Request r, int approval) {
        JsonObject request = find(store, r, approval);
        int status = r.intParam("spstatus", 0);
        if (request == null) {
            return fail(404, "申请不存在");
        }
        if (status != 1 && status != 2) {
            return fail(400, "审批状态错误");
        }
        if (!str(r.user, "userid").equals(auditor(request))) {
            return fail(403, "0".equals(str(request, "leavestatus")) ? "还没轮到您审批" : "该申请已审批");
        }
        for (JsonElement e : request.getAsJsonArray("members")) {
            JsonObject member = e.getAsJsonObject();
            if (str(member, "spuserid").equals(str(r.user, "userid"))) {
                member.addProperty("spstatus", status);
                member.addProperty("sptime", Store.now());
                member.addProperty("spreason", r.param("spreason"));
                break;
            }
        }
        if (status == 2 || auditor(request).isEmpty()) {
            request.addProperty("leavestatus", status);
        }
        return ok("审批成功", null);
    }

    /** The request of the user's company with the id asked (leaveid) and of that kind, or null. */
    private static JsonObject find(Store store, Request r, int approval) {
        JsonObject request = store.find("approvals", "id", r.param("leaveid"));
        return request != null && str(request, "companyid").equals(str(r.user, "companyid"))
                && request.get("approval").getAsInt() == approval ? request : null;
    }

    /** The request as ApprovalResultBean reads it, for the user me. */
    private static JsonObject listRow(Store store, JsonObject request, String me) {
        JsonObject row = request.deepCopy();
        row.remove("members");
        JsonObject applicant = store.find("users", "userid", str(request, "squserid"));
        String auditor = auditor(request);
        row.addProperty("leaveid", str(request, "id"));
        row.addProperty("sqtime", millis(str(request, "sqtime")));
        row.addProperty("realname", str(applicant, "username"));
        row.addProperty("headportrait", str(applicant, "headportrait"));
        row.addProperty("auditorid", auditor);
        row.addProperty("auditname", str(store.find("users", "userid", auditor), "username"));
        row.addProperty("check", me.equals(auditor) ? 1 : 0);
        row.addProperty("iscreator", me.equals(str(request, "squserid")) ? 1 : 0);
        return row;
    }

    /** The approver who decides next: the first still waiting while the request is pending; "" when none. */
    private static String auditor(JsonObject request) {
        if ("0".equals(str(request, "leavestatus"))) {
            for (JsonElement e : request.getAsJsonArray("members")) {
                if (e.getAsJsonObject().get("spstatus").getAsInt() == 0) {
                    return str(e.getAsJsonObject(), "spuserid");
                }
            }
        }
        return "";
    }

    private static boolean approverOf(JsonObject request, String userid) {
        for (JsonElement e : request.getAsJsonArray("members")) {
            if (str(e.getAsJsonObject(), "spuserid").equals(userid)) {
                return true;
            }
        }
        return false;
    }

    /** A "yyyy-MM-dd HH:mm:ss" time as epoch milliseconds in this machine's zone; 0 if it is not one. */
    static long millis(String time) {
        try {
            return LocalDateTime.parse(time, Store.TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
