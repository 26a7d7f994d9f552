// Stand-in for the app's server (BuildConfig.BASE_URL): one call as a handler sees it.
package com.norlalia.palmfactory.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Request {
    /** Query, form and JSON-body parameters by name; a non-text JSON value is kept as JSON text. */
    final Map<String, String> params;
    /** The value of the "token" header, "" when absent. */
    final String token;
    /** The signed-in user's record, set for calls that need one. */
    JsonObject user;
    /** The body as sent and its Content-Type, for a multipart upload's files. */
    byte[] body = new byte[0];
    String type = "";

    Request(Map<String, String> params, String token) {
        this.params = params;
        this.token = token;
    }

    /** The parameter, "" when absent. */
    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    int intParam(String name, int fallback) {
        String value = param(name);
        return value.matches("-?\\d+") ? Integer.parseInt(value) : fallback;
    }

    /** The current page of a list call, as the app's currentPage/pageSize parameters ask. */
    JsonObject page(List<JsonObject> rows) {
        return Store.page(rows, intParam("currentPage", 1), intParam("pageSize", 10));
    }
}
