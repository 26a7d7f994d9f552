// Stand-in for the app's server (BuildConfig.BASE_URL): signing in, verification codes, passwords and
// the user's own profile.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.security.SecureRandom;
import java.util.UUID;

final class UserCalls {
    /** The profile fields user/updateMyInfo may change, under the names UserInfoBean reads. */
    private static final String[] PROFILE = {"headportrait", "backimg", "username", "email", "weixin",
            "position", "signname", "fixphone"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ApiServer server) {
        Store store = server.store;
        server.open("user/loginByPhoneAndPassword", r -> {
            JsonObject user = store.find("users", "phone", r.param("phone"));
            if (user == null || !str(user, "password").equals(r.param("password"))) {
                return fail(400, "手机号或密码错误");
            }
            return signIn(store, user);
        });
        server.open("user/getVerificationCode", r -> {
            if (store.find("users", "phone", r.param("phone")) == null) {
                return fail(400, "该手机号未注册");
            }
            // One code per phone: a new request replaces the last one.
            JsonObject code = new JsonObject();
            code.addProperty("phone", r.param("phone"));
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            store.remove("codes", "phone", r.param("phone"));
            store.add("codes", code);
            // The SMS gateway is not rebuilt: the code it would have sent is logged instead.
            System.out.println("[api server] SMS code for " + r.param("phone") + ": " + str(code, "code"));
            return ok("验证码已发送", null);
        });
        server.open("user/verificationCode", r -> {
            JsonObject code = issuedCode(store, r);
            if (code != null) {
                code.addProperty("verified", true);
            }
            JsonObject check = new JsonObject();
            check.addProperty("flag", code != null ? "1" : "0");
            return ok(check);
        });
        server.open("user/loginByPhoneAndCode", r -> {
            JsonObject code = issuedCode(store, r);
            JsonObject user = store.find("users", "phone", r.param("phone"));
            if (code == null || user == null) {
                return fail(400, "验证码错误");
            }
            store.all("codes").remove(code);
            return signIn(store, user);
        });
        // Forgotten password: allowed once the phone's code has passed user/verificationCode.
        server.open("user/resetPassword", r -> {
            JsonObject code = store.find("codes", "phone", r.param("phone"));
            JsonObject user = store.find("users", "phone", r.param("phone"));
            if (code == null || !code.has("verified") || user == null) {
                return fail(400, "请先验证手机号");
            }
            store.all("codes").remove(code);
            user.addProperty("password", r.param("password"));
            return ok("密码已重置", null);
        });
        server.signedIn("user/setNewPassword", r -> {
            r.user.addProperty("password", r.param("newpassword"));
            return ok("密码已修改", null);
        });
        server.signedIn("user/getMyUserInfo", r -> ok(profile(r.user)));
        server.signedIn("user/updateMyInfo", r -> {
            // The pictures and videos to add come as JSON arrays of ImageBean/VideoBean fields.
            JsonArray image = r.params.containsKey("addimgjson") ? objects(r.param("addimgjson")) : new JsonArray();
            JsonArray video = r.params.containsKey("addvideojson") ? objects(r.param("addvideojson")) : new JsonArray();
            if (image == null || video == null) {
                return fail(400, "addimgjson/addvideojson 不是 JSON 列表");
            }
            Store.update(r.user, r.params, PROFILE);
            r.user.getAsJsonArray("image").addAll(image);
            r.user.getAsJsonArray("video").addAll(video);
            return ok("更新成功", null);
        });
    }

    /** A new session: the token goes in the envelope's token field, the user in data. */
    private static JsonObject signIn(Store store, JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("userid", str(user, "userid"));
        store.add("sessions", session);
        JsonObject reply = ok("登录成功", profile(user));
        reply.addProperty("token", str(session, "token"));
        return reply;
    }

    /** The user as UserInfoBean reads it, without the password. */
    private static JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return profile;
    }

    /** The code issued to the request's phone when the request carries it, else null. */
    private static JsonObject issuedCode(Store store, Request r) {
        JsonObject code = store.find("codes", "phone", r.param("phone"));
        return code != null && str(code, "code").equals(r.param("code")) ? code : null;
    }

    /** The text as a JSON array of objects, or null when it is not one. */
    private static JsonArray objects(String text) {
        JsonElement json;
        try {
            json = Store.GSON.fromJson(text, JsonElement.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (json == null || !json.isJsonArray()) {
            return null;
        }
        for (JsonElement item : json.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                return null;
            }
        }
        return json.getAsJsonArray();
    }
}
