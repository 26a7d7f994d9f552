// Stand-in for the app's server (BuildConfig.BASE_URL): the statistics tab's user choices and the
// visitors' stays on what the company's users shared. Shares ("shares": who shared which item, by
// which channel, when) and visits are the records; every count is made from them for the period asked.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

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
        server.signedIn("statistic/getStatisticTimeType", r -> {
            JsonArray list = new JsonArray();
            for (String[] period : PERIODS) {
                JsonObject type = new JsonObject();
                type.addProperty("code", period[0]);
                type.addProperty("name", period[1]);
                list.add(type);
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            return ok(result);
        });
        // Customer statistics between startTime and endTime, of one user (userid) or the company:
        // the totals, the new customers by source, a line per day and the members' shares.
        server.signedIn("statistic/customerStatistic", r -> {
            LocalDate[] range = range(r);
            if (range == null) {
                return fail(400, "时间范围错误");
            }
            String userid = r.param("userid");
            Tally tally = new Tally(store, r.user, userid, range);
            JsonObject totals = new JsonObject();
            totals.addProperty("xzllr", String.valueOf(tally.newVisitors.size()));
            totals.addProperty("fwcs", String.valueOf(tally.visits.size()));
            totals.addProperty("fxcs", String.valueOf(tally.shares.size()));
            totals.addProperty("fwsj", String.valueOf(tally.secondsPerVisit()));
            JsonObject reply = ok(totals);
            Map<String, Integer> bySource = new TreeMap<>();
            List<JsonObject> customers = scoped(store, r.user, "customers", userid);
            customers.removeIf(c -> !within(day(c, "createtime"), range));
            customers.forEach(c -> bySource.merge(CustomerCalls.source(store, c), 1, Integer::sum));
            List<JsonObject> sources = new ArrayList<>();
            for (Map.Entry<String, Integer> source : bySource.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("typename", source.getKey());
                row.addProperty("fcount", source.getValue());
                row.addProperty("bili", source.getValue() * 100 / customers.size() + "%");
                sources.add(row);
            }
            sources.sort(byNumber("fcount").reversed());
            JsonArray lydata = new JsonArray();
            for (JsonObject row : sources) {
                row.addProperty("type", String.valueOf(lydata.size() + 1));
                lydata.add(row);
            }
            JsonArray linedata = new JsonArray();
            for (LocalDate day = range[0]; !day.isAfter(range[1]); day = day.plusDays(1)) {
                Tally daily = new Tally(store, r.user, userid, new LocalDate[]{day, day});
                JsonObject row = new JsonObject();
                row.addProperty("date", day.toString());
                row.addProperty("llrs", daily.newVisitors.size());
                row.addProperty("fwcs", daily.visits.size());
                row.addProperty("llsj", daily.secondsPerVisit());
                row.addProperty("fxcs", daily.shares.size());
                linedata.add(row);
            }
            reply.add("lydata", lydata);
            reply.add("linedata", linedata);
            List<JsonObject> members = members(store, r.user, tally);
            members.sort(byNumber("shares").reversed());
            reply.add("fxdata", array(view(members, "realname", "username", "deptname", "deptname", "fcount", "shares")));
            return reply;
        });
        // Each member between startTime and endTime: visits to their shares (inNum) and shares
        // (outNum), most visited first.
        server.signedIn("statistic/getIeagueStatistic", r -> {
            LocalDate[] range = range(r);
            if (range == null) {
                return fail(400, "时间范围错误");
            }
            List<JsonObject> members = members(store, r.user, new Tally(store, r.user, "", range));
            members.sort(byNumber("visits").thenComparing(byNumber("shares")).reversed());
            JsonObject result = new JsonObject();
            result.add("ieagueList", array(view(members, "companyid", "companyid", "name", "username", "inNum", "visits", "outNum", "shares")));
            return ok(result);
        });
        // The team's (userid "0") or a member's visitors in the period, against the period before.
        server.signedIn("statistic/getTeamStatisticsDataV3", r -> {
            LocalDate[] range = period(r.param("code"), 0);
            if (range == null) {
                return fail(400, "统计周期错误");
            }
            Tally now = new Tally(store, r.user, r.param("userid"), range);
            Tally before = new Tally(store, r.user, r.param("userid"), period(r.param("code"), 1));
            JsonObject visiting = new JsonObject();
            JsonArray peopleTrend = new JsonArray();
            JsonArray timeTrend = new JsonArray();
            for (LocalDate day = range[0]; !day.isAfter(range[1]); day = day.plusDays(1)) {
                Tally daily = new Tally(store, r.user, r.param("userid"), new LocalDate[]{day, day});
                JsonObject people = new JsonObject();
                people.addProperty("date", day.format(MONTH_DAY));
                people.addProperty("count", daily.visitors.size());
                peopleTrend.add(people);
                JsonObject time = new JsonObject();
                time.addProperty("day", day.format(MONTH_DAY));
                time.addProperty("timelong", Math.round(daily.seconds / 36.0) / 100.0);
                timeTrend.add(time);
            }
            List<JsonObject> members = members(store, r.user, now);
            visiting.add("peopleTrend", peopleTrend);
            visiting.add("timeTrend", timeTrend);
            members.sort(byNumber("visitors").reversed());
            visiting.add("peopleRank", shareOfTotal(view(members, "username", "username", "count", "visitors"), "count"));
            members.sort(byNumber("seconds").reversed());
            visiting.add("timeRank", shareOfTotal(view(members, "realname", "username", "timelong", "seconds"), "timelong"));
            JsonArray shareList = new JsonArray();
            for (Tally tally : new Tally[]{before, now}) {
                JsonObject shares = new JsonObject();
                shares.addProperty("personNum", tally.visitors.size());
                shares.addProperty("personAvg", num((double) tally.shares.size() / members.size()));
                shares.addProperty("shareNum", tally.shares.size());
                shareList.add(shares);
            }
            JsonObject result = new JsonObject();
            result.add("timeMap", timeMap(range));
            result.add("realData", realData(now, before));
            result.addProperty("isShowVisiting", true);
            result.add("visitingList", visiting);
            result.addProperty("isShowChannel", true);
            result.add("channelList", channels(store, now.visits));
            result.add("shareList", shareList);
            return ok(result);
        });
        // One member's visitors in the period: totals against the period before, new visitors per
        // day (for periods longer than a day), the channels and the five most viewed items.
        server.signedIn("statistic/getUserStatisticsDataV3", r -> {
            LocalDate[] range = period(r.param("code"), 0);
            if (range == null) {
                return fail(400, "统计周期错误");
            }
            Tally now = new Tally(store, r.user, r.param("userid"), range);
            JsonArray trend = new JsonArray();
            for (LocalDate day = range[0]; !day.isAfter(range[1]); day = day.plusDays(1)) {
                JsonObject row = new JsonObject();
                row.addProperty("date", day.format(MONTH_DAY));
                row.addProperty("count", new Tally(store, r.user, r.param("userid"), new LocalDate[]{day, day}).newVisitors.size());
                trend.add(row);
            }
            Map<String, List<JsonObject>> byItem = new HashMap<>();
            now.visits.forEach(v -> byItem.computeIfAbsent(str(v, "businessid"), k -> new ArrayList<>()).add(v));
            List<JsonObject> items = new ArrayList<>();
            for (List<JsonObject> visits : byItem.values()) {
                long seconds = visits.stream().mapToLong(StatisticsCalls::seconds).sum();
                JsonObject row = new JsonObject();
                row.addProperty("businessname", str(visits.get(0), "theme"));
                row.addProperty("viewcount", visits.size());
                row.addProperty("time", String.valueOf(seconds));
                row.addProperty("avgtime", num((double) seconds / visits.size()));
                items.add(row);
            }
            items.sort(byNumber("viewcount").reversed());
            JsonObject result = new JsonObject();
            result.add("timeMap", timeMap(range));
            result.add("realData", realData(now, new Tally(store, r.user, r.param("userid"), period(r.param("code"), 1))));
            result.addProperty("isShowTrend", range[1].isAfter(range[0]));
            result.add("trendList", trend);
            result.addProperty("isShowChannel", true);
            result.add("channelList", channels(store, now.visits));
            result.add("rankList", array(items.subList(0, Math.min(5, items.size()))));
            return ok(result);
        });
        // The team's visitors in the period and a page of members by visitors (showType 1 most
        // first, 2 fewest first) or by time (4 longest first, 3 shortest first).
        server.signedIn("statistic/teamVisitingV3", r -> {
            LocalDate[] range = period(r.param("code"), 0);
            if (range == null) {
                return fail(400, "统计周期错误");
            }
            Tally now = new Tally(store, r.user, "", range);
            String showType = r.param("showType");
            List<JsonObject> members = members(store, r.user, now);
            Comparator<JsonObject> order = byNumber("3".equals(showType) || "4".equals(showType) ? "seconds" : "visitors");
            members.sort("1".equals(showType) || "4".equals(showType) ? order.reversed() : order);
            JsonObject result = new JsonObject();
            result.add("realMap", realData(now, new Tally(store, r.user, "", period(r.param("code"), 1))));
            result.add("data", page(r, view(members, "headportrait", "headportrait", "realname", "username",
                    "custcount", "visitors", "timelong", "seconds")));
            return ok(result);
        });
        // The team's shares in the period: visitors, seconds per visitor, shares, the channels and
        // a page of members by shares (showType 6 most first, 5 fewest first).
        server.signedIn("statistic/teamShareV3", r -> {
            LocalDate[] range = period(r.param("code"), 0);
            if (range == null) {
                return fail(400, "统计周期错误");
            }
            Tally now = new Tally(store, r.user, "", range);
            List<JsonObject> members = members(store, r.user, now);
            members.sort("6".equals(r.param("showType")) ? byNumber("shares").reversed() : byNumber("shares"));
            JsonObject browse = new JsonObject();
            browse.addProperty("personNum", now.visitors.size());
            browse.addProperty("personAvg", num(now.visitors.isEmpty() ? 0 : (double) now.seconds / now.visitors.size()));
            browse.addProperty("shareNum", now.shares.size());
            JsonObject result = new JsonObject();
            result.add("browseMap", browse);
            result.addProperty("isShowChannel", true);
            result.add("channelList", channels(store, now.visits));
            result.add("data", page(r, view(members, "headportrait", "headportrait", "realname", "username",
                    "deptname", "deptname", "sharecount", "shares")));
            return ok(result);
        });
        // A page of the visits in the period to what one member (or, with userid "0", the team) shared.
        server.signedIn("statistic/userviewerV3", r -> {
            LocalDate[] range = period(r.param("code"), 0);
            if (range == null) {
                return fail(400, "统计周期错误");
            }
            JsonObject result = new JsonObject();
            result.add("timeMap", timeMap(range));
            result.add("data", page(r, withSharer(store, new Tally(store, r.user, r.param("userid"), range).visits)));
            return ok(result);
        });
        // A page of one member's (or the team's) shares in the period with their visits, newest
        // first; this call's totalCount is the number of pages.
        server.signedIn("statistic/userShareV3", r -> {
            LocalDate[] range = period(r.param("code"), 0);
            if (range == null) {
                return fail(400, "统计周期错误");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject share : Store.newestFirst(new Tally(store, r.user, r.param("userid"), range).shares, "createtime")) {
                JsonObject row = share.deepCopy();
                row.addProperty("username", str(store.find("users", "userid", str(share, "userid")), "username"));
                row.addProperty("viewnum", visitsOf(store, share).size());
                rows.add(row);
            }
            JsonObject page = page(r, rows);
            page.add("totalCount", page.get("totalPage"));
            JsonObject result = new JsonObject();
            result.add("timeMap", timeMap(range));
            result.add("data", page);
            return ok(result);
        });
        // A page of the visits that came through one share of the company, newest first.
        server.signedIn("statistic/shareDetail", r -> {
            JsonObject share = store.find("shares", "id", r.param("id"));
            if (share == null || !str(share, "companyid").equals(str(r.user, "companyid"))) {
                return fail(404, "分享不存在");
            }
            return ok(page(r, withSharer(store, visitsOf(store, share))));
        });
    }

    /** The periods the screens offer, by code and name. */
    private static final String[][] PERIODS = {{"today", "今日"}, {"yesterday", "昨日"}, {"week", "本周"},
            {"lastweek", "上周"}, {"month", "本月"}, {"lastmonth", "上月"}};
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    /**
     * The first and last day of a period code (weeks from Monday), {@code back} periods earlier;
     * null for a code that is not one of PERIODS.
     */
    static LocalDate[] period(String code, int back) {
        boolean known = false;
        for (String[] period : PERIODS) {
            known |= period[0].equals(code);
        }
        if (!known) {
            return null;
        }
        LocalDate today = LocalDate.now();
        int shift = back + (code.startsWith("last") || "yesterday".equals(code) ? 1 : 0);
        if (code.endsWith("week")) {
            LocalDate monday = today.with(DayOfWeek.MONDAY).minusWeeks(shift);
            return new LocalDate[]{monday, monday.plusDays(6)};
        }
        if (code.endsWith("month")) {
            LocalDate first = today.withDayOfMonth(1).minusMonths(shift);
            return new LocalDate[]{first, first.plusMonths(1).minusDays(1)};
        }
        return new LocalDate[]{today.minusDays(shift), today.minusDays(shift)};
    }

    /** The days from startTime to endTime (yyyy-MM-dd); null when one is missing or they are reversed. */
    static LocalDate[] range(Request r) {
        try {
            LocalDate[] range = {LocalDate.parse(r.param("startTime")), LocalDate.parse(r.param("endTime"))};
            return range[0].isAfter(range[1]) ? null : range;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static boolean within(String day, LocalDate[] range) {
        return day.compareTo(range[0].toString()) >= 0 && day.compareTo(range[1].toString()) <= 0;
    }

    private static String day(JsonObject record, String field) {
        String time = str(record, field);
        return time.length() < 10 ? time : time.substring(0, 10);
    }

    private static long seconds(JsonObject visit) {
        String time = str(visit, "time");
        return time.matches("\\d+") ? Long.parseLong(time) : 0;
    }

    /** Whom a visit counts as: the customer, or for an anonymous visitor the visit itself. */
    private static String visitor(JsonObject visit) {
        String customer = str(visit, "clientuserid");
        return customer.isEmpty() ? "visit " + str(visit, "id") : customer;
    }

    /** The records of the company, of one user unless userid is empty or "0" (the team). */
    private static List<JsonObject> scoped(Store store, JsonObject user, String name, String userid) {
        List<JsonObject> records = store.ofCompany(name, user);
        if (!userid.isEmpty() && !"0".equals(userid)) {
            records.removeIf(record -> !userid.equals(str(record, "userid")));
        }
        return records;
    }

    /** The share a visit came through: the latest share of its item by its user made before it. */
    private static JsonObject shareOf(Store store, JsonObject visit) {
        JsonObject found = null;
        for (JsonObject share : store.ofCompany("shares", visit)) {
            if (str(share, "userid").equals(str(visit, "userid")) && str(share, "businessid").equals(str(visit, "businessid"))
                    && str(share, "createtime").compareTo(str(visit, "createtime")) <= 0
                    && (found == null || str(share, "createtime").compareTo(str(found, "createtime")) > 0)) {
                found = share;
            }
        }
        return found;
    }

    private static List<JsonObject> visitsOf(Store store, JsonObject share) {
        List<JsonObject> visits = store.ofCompany("visits", share);
        visits.removeIf(visit -> shareOf(store, visit) != share);
        return Store.newestFirst(visits, "createtime");
    }

    /** Visits with the name of the user who shared what was visited, newest first. */
    private static List<JsonObject> withSharer(Store store, List<JsonObject> visits) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject visit : Store.newestFirst(visits, "createtime")) {
            JsonObject row = visit.deepCopy();
            row.addProperty("username", str(store.find("users", "userid", str(visit, "userid")), "username"));
            rows.add(row);
        }
        return rows;
    }

    /** Visits by channel (the type of the share they came through), channels with none left out. */
    private static JsonArray channels(Store store, List<JsonObject> visits) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject visit : visits) {
            JsonObject share = shareOf(store, visit);
            if (share != null) {
                counts.merge(str(share, "type"), 1, Integer::sum);
            }
        }
        JsonArray channels = new JsonArray();
        for (Map.Entry<String, Integer> channel : counts.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("type", Integer.parseInt(channel.getKey()));
            row.addProperty("count", channel.getValue());
            channels.add(row);
        }
        return channels;
    }

    /** The visits and shares of some days, of the company or of one user. */
    private static final class Tally {
        final List<JsonObject> visits = new ArrayList<>();
        final List<JsonObject> shares = new ArrayList<>();
        final Set<String> visitors = new HashSet<>();
        /** The visitors whose first visit (to the same scope) falls in these days. */
        final Set<String> newVisitors = new HashSet<>();
        final long days;
        long seconds;

        Tally(Store store, JsonObject user, String userid, LocalDate[] range) {
            days = ChronoUnit.DAYS.between(range[0], range[1]) + 1;
            Map<String, String> firstDay = new HashMap<>();
            for (JsonObject visit : Store.newestFirst(scoped(store, user, "visits", userid), "createtime")) {
                firstDay.put(visitor(visit), day(visit, "createtime"));
            }
            for (JsonObject visit : scoped(store, user, "visits", userid)) {
                if (within(day(visit, "createtime"), range)) {
                    visits.add(visit);
                    visitors.add(visitor(visit));
                    seconds += seconds(visit);
                    if (within(firstDay.get(visitor(visit)), range)) {
                        newVisitors.add(visitor(visit));
                    }
                }
            }
            for (JsonObject share : scoped(store, user, "shares", userid)) {
                if (within(day(share, "createtime"), range)) {
                    shares.add(share);
                }
            }
        }

        double secondsPerVisitor() {
            return visitors.isEmpty() ? 0 : (double) seconds / visitors.size();
        }

        long secondsPerVisit() {
            return visits.isEmpty() ? 0 : Math.round((double) seconds / visits.size());
        }
    }

    /** New visitors and seconds per visitor, in all and per day, each with its change from before. */
    private static JsonObject realData(Tally now, Tally before) {
        JsonObject data = new JsonObject();
        data.addProperty("newnum", String.valueOf(now.newVisitors.size()));
        data.addProperty("sequential", change(now.newVisitors.size(), before.newVisitors.size()));
        data.addProperty("newnumAverage", num((double) now.newVisitors.size() / now.days));
        data.addProperty("sequentialAverage", change((double) now.newVisitors.size() / now.days,
                (double) before.newVisitors.size() / before.days));
        data.addProperty("avgtime", num(now.secondsPerVisitor()));
        data.addProperty("avgsequential", change(now.secondsPerVisitor(), before.secondsPerVisitor()));
        data.addProperty("avgtimeAverage", num(now.secondsPerVisitor() / now.days));
        data.addProperty("avgsequentialAverage", change(now.secondsPerVisitor() / now.days,
                before.secondsPerVisitor() / before.days));
        return data;
    }

    /**
     * A row for each user of the company: userid, username, headportrait, deptname, companyid and
     * the tally's visitors, visits and seconds on what they shared, and their shares.
     */
    private static List<JsonObject> members(Store store, JsonObject user, Tally tally) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject member : store.ofCompany("users", user)) {
            String userid = str(member, "userid");
            Set<String> visitors = new HashSet<>();
            long seconds = 0;
            int visits = 0;
            for (JsonObject visit : tally.visits) {
                if (userid.equals(str(visit, "userid"))) {
                    visitors.add(visitor(visit));
                    seconds += seconds(visit);
                    visits++;
                }
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"userid", "username", "headportrait", "deptname", "companyid"}) {
                row.addProperty(field, str(member, field));
            }
            row.addProperty("visitors", visitors.size());
            row.addProperty("visits", visits);
            row.addProperty("seconds", seconds);
            row.addProperty("shares", tally.shares.stream().filter(share -> userid.equals(str(share, "userid"))).count());
            rows.add(row);
        }
        return rows;
    }

    /** The rows under the names a screen reads: pairs of that name and the row's field. */
    private static List<JsonObject> view(List<JsonObject> rows, String... names) {
        List<JsonObject> view = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject shown = new JsonObject();
            for (int i = 0; i < names.length; i += 2) {
                shown.add(names[i], row.get(names[i + 1]));
            }
            view.add(shown);
        }
        return view;
    }

    private static Comparator<JsonObject> byNumber(String field) {
        return Comparator.comparingLong(row -> row.get(field).getAsLong());
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** Gives each row its field's share of the rows' total as "percentage" (0 to 1). */
    private static JsonArray shareOfTotal(List<JsonObject> rows, String field) {
        long total = rows.stream().mapToLong(row -> row.get(field).getAsLong()).sum();
        rows.forEach(row -> row.addProperty("percentage", total == 0 ? 0 : row.get(field).getAsDouble() / total));
        return array(rows);
    }

    /** A page as the statistics screens ask it: their first page is 0 or 1. */
    private static JsonObject page(Request r, List<JsonObject> rows) {
        return Store.page(rows, Math.max(r.intParam("currentPage", 1), 1), r.intParam("pageSize", 10));
    }

    private static JsonObject timeMap(LocalDate[] range) {
        JsonObject time = new JsonObject();
        time.addProperty("startTime", range[0].format(SLASHED));
        time.addProperty("endTime", range[1].format(SLASHED));
        return time;
    }

    /** A number as the screens parse it: whole, or with one decimal. */
    private static String num(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /** The change from before to now in percent, "-" for a fall; from nothing it is 100%. */
    private static String change(double now, double before) {
        return (before == 0 ? (now == 0 ? 0 : 100) : Math.round((now - before) * 100 / before)) + "%";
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
