// Stand-in for the app's server (BuildConfig.BASE_URL): the data it holds, as named collections of
// JSON records, loaded from server/data.json and changed in memory while the server runs.
package com.norlalia.palmfactory.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final Gson GSON = new Gson();

    /** How the data and the answers write a moment. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** "{today}" or "{today-3}" in the data file: a date relative to the day the server starts. */
    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    private final Map<String, List<JsonObject>> collections = new HashMap<>();

    /**
     * Reads a resource holding one JSON object whose members are arrays of records. Relative
     * dates are written out first, so the seeded records stay recent whenever the server starts.
     */
    static Store load(String resource) throws IOException {
        Matcher m;
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            m = TODAY.matcher(read(in));
        }
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            m.appendReplacement(text, LocalDate.now().plusDays(days).toString());
        }
        m.appendTail(text);
        Store store = new Store();
        for (Map.Entry<String, JsonElement> e : GSON.fromJson(text.toString(), JsonObject.class).entrySet()) {
            for (JsonElement record : e.getValue().getAsJsonArray()) {
                store.all(e.getKey()).add(record.getAsJsonObject());
            }
        }
        return store;
    }

    /** The collection itself (created empty on first use); callers may change it. */
    List<JsonObject> all(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first record whose field equals value, or null. */
    JsonObject find(String name, String field, String value) {
        for (JsonObject record : all(name)) {
            if (str(record, field).equals(value)) {
                return record;
            }
        }
        return null;
    }

    List<JsonObject> filter(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : all(name)) {
            if (test.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The records of the user's company. */
    List<JsonObject> ofCompany(String name, JsonObject user) {
        return filter(name, r -> str(r, "companyid").equals(str(user, "companyid")));
    }

    /** Adds the record, giving it the next numeric id of its collection when it has none. */
    JsonObject add(String name, JsonObject record) {
        if (!record.has("id")) {
            long max = 0;
            for (JsonObject r : all(name)) {
                String id = str(r, "id");
                max = id.matches("\\d+") ? Math.max(max, Long.parseLong(id)) : max;
            }
            record.addProperty("id", String.valueOf(max + 1));
        }
        all(name).add(record);
        return record;
    }

    /** Copies the given fields that the request carries onto the record. */
    static void update(JsonObject record, Map<String, String> values, String... fields) {
        for (String field : fields) {
            if (values.containsKey(field)) {
                record.addProperty(field, values.get(field));
            }
        }
    }

    boolean remove(String name, String field, String value) {
        return all(name).removeIf(r -> str(r, field).equals(value));
    }

    /** True when the keyword is empty or one of the fields contains it. */
    static boolean matches(JsonObject record, String keyword, String... fields) {
        for (String field : fields) {
            if (str(record, field).contains(keyword)) {
                return true;
            }
        }
        return keyword.isEmpty();
    }

    /**
     * Newest first by a "yyyy-MM-dd HH:mm:ss" field; records without it go last, and of records
     * with the same time the one added later comes first.
     */
    static List<JsonObject> newestFirst(List<JsonObject> rows, String timeField) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing((JsonObject r) -> str(r, timeField)).reversed());
        return sorted;
    }

    /**
     * One page as PageBean reads it: list, currentPage, totalPage, totalCount. Pages count from
     * 1; a page past the end has an empty list.
     */
    static JsonObject page(List<JsonObject> rows, int currentPage, int pageSize) {
        int size = Math.max(pageSize, 1);
        int from = Math.min(Math.max(currentPage - 1, 0) * size, rows.size());
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList(from, Math.min(from + size, rows.size()))) {
            list.add(row);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("currentPage", currentPage);
        page.addProperty("totalPage", (rows.size() + size - 1) / size);
        page.addProperty("totalCount", rows.size());
        return page;
    }

    /** The whole stream as UTF-8 text. */
    static String read(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    /** The whole stream. */
    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** This moment as the data writes it. */
    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The field as text, "" when it or the record is missing or null. */
    static String str(JsonObject record, String field) {
        JsonElement value = record == null ? null : record.get(field);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
