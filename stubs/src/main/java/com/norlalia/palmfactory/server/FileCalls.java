// Stand-in for the app's server (BuildConfig.BASE_URL) and for Qiniu's cloud storage: the upload
// token, Qiniu's form upload, the app's own multipart uploads, and one file store that serves each
// file at <base URL>files/<name>: an uploaded one by its key or name, else the one of that name in
// the resources under /server/files/.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileCalls {
    /** In the data and in answers, "{files}/" stands for the file store's URL, wherever the server runs. */
    static final String FILES = "{files}/";
    /** The file store's path under the base URL. */
    static final String PATH = "files/";
    /** The path of the Qiniu upload host, beside the API. */
    static final String UP_HOST = "/qiniu/";

    /** One part of a multipart body: a form field's text, or a file with its name. */
    static final class Part {
        String filename;
        byte[] bytes;
    }

    static void register(ApiServer server) {
        Store store = server.store;
        Map<String, byte[]> uploads = new ConcurrentHashMap<>();
        // A fresh token under the settings' access key; only a token issued here is taken for an
        // upload. Files are read from the store's URL.
        server.signedIn("qiniu/getToken", r -> {
            JsonObject qiniu = store.find("settings", "id", "qiniu");
            JsonObject token = new JsonObject();
            token.addProperty("uptoken", str(qiniu, "access_key") + ":" + UUID.randomUUID());
            token.addProperty("access_key", str(qiniu, "access_key"));
            token.addProperty("secret_key", str(qiniu, "secret_key"));
            token.addProperty("domain", FILES);
            JsonObject issued = new JsonObject();
            issued.addProperty("uptoken", str(token, "uptoken"));
            issued.addProperty("userid", str(r.user, "userid"));
            store.add("uploadTokens", issued);
            return ok(token);
        });
        // Qiniu's form upload: the token, the key and the file; a missing or unknown token is
        // refused with 401 and an error, as the upload host does.
        server.context(UP_HOST, exchange -> {
            Map<String, Part> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"),
                    Store.bytes(exchange.getRequestBody()));
            String token = text(parts.get("token"));
            String key = text(parts.get("key"));
            JsonObject reply = new JsonObject();
            int status = 200;
            if (token.isEmpty() || store.find("uploadTokens", "uptoken", token) == null) {
                status = 401;
                reply.addProperty("error", token.isEmpty() ? "token not specified" : "bad token");
            } else if (parts.get("file") == null) {
                status = 400;
                reply.addProperty("error", "file not specified");
            } else {
                uploads.put(key, parts.get("file").bytes);
                reply.addProperty("key", key);
            }
            send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        // uploadImg and uploadFile: the first file of the body is stored under a new name that
        // keeps its extension; FileBean reads the URL it is served at.
        ApiServer.Handler upload = r -> {
            for (Part part : parts(r.type, r.body).values()) {
                if (part.filename != null) {
                    String name = UUID.randomUUID().toString().replace("-", "")
                            + (part.filename.contains(".") ? part.filename.substring(part.filename.lastIndexOf('.')) : "");
                    uploads.put(name, part.bytes);
                    JsonObject file = new JsonObject();
                    file.addProperty("url", FILES + name);
                    return ok("上传成功", file);
                }
            }
            return fail(400, "没有上传的文件");
        };
        server.signedIn("upload/uploadheadimg", upload);
        server.signedIn("upload/uploadmaterial", upload);
        server.context(URI.create(server.baseUrl()).getPath() + PATH, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] bytes = uploads.get(name);
            if (bytes == null) {
                try (InputStream in = FileCalls.class.getResourceAsStream("/server/files/" + name)) {
                    bytes = in == null ? null : Store.bytes(in);
                }
            }
            if (bytes == null) {
                send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                String type = URLConnection.guessContentTypeFromName(name);
                send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
            }
        });
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final byte[] HEAD_END = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    /** The parts of a multipart/form-data body by field name; none for another type. */
    static Map<String, Part> parts(String type, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        Matcher m = BOUNDARY.matcher(String.valueOf(type));
        if (!String.valueOf(type).startsWith("multipart/") || !m.find()) {
            return parts;
        }
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int head = at + boundary.length + 2;
            int content = indexOf(body, HEAD_END, head);
            int next = content < 0 ? -1 : indexOf(body, boundary, content);
            if (next < 0) {
                break;
            }
            String headers = new String(body, head, content - head, StandardCharsets.UTF_8);
            Part part = new Part();
            part.filename = attribute(headers, "filename");
            // The content ends with the line break before the next boundary.
            part.bytes = Arrays.copyOfRange(body, content + HEAD_END.length, next - 2);
            parts.put(attribute(headers, "name"), part);
            at = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("; " + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String text(Part part) {
        return part == null ? "" : new String(part.bytes, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
