// Stand-in for the app's server (BuildConfig.BASE_URL): the user's card holder, the card groups
// the user belongs to and their members, address geocoding and the mini-program share parameters.
package com.norlalia.palmfactory.server;

import static com.norlalia.palmfactory.server.ApiServer.fail;
import static com.norlalia.palmfactory.server.ApiServer.ok;
import static com.norlalia.palmfactory.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

final class CardCalls {
    /** The card fields insertCardHolder takes, under the names CardDetailBean reads. */
    private static final String[] CARD = {"username", "photo", "backimg", "phone", "companyname", "position",
            "department", "fixphone", "weixin", "email", "address", "lng", "lat"};

    static void register(ApiServer server) {
        Store store = server.store;
        // The user's own cards, newest first; username filters by name.
        server.signedIn("cardholder/getCardHolderListPage", r -> {
            JsonArray cards = new JsonArray();
            for (JsonObject c : Store.newestFirst(store.filter("cardholders", c -> mine(c, r.user)), "createtime")) {
                if (Store.matches(c, r.param("username"), "username")) {
                    cards.add(card(c));
                }
            }
            return ok(cards);
        });
        server.signedIn("cardholder/getCardHolderDetail", r -> {
            JsonObject c = store.find("cardholders", "id", r.param("cardholderid"));
            return mine(c, r.user) ? ok(card(c)) : fail(400, "名片不存在");
        });
        server.signedIn("cardholder/deleteCardHolderById", r -> {
            JsonObject c = store.find("cardholders", "id", r.param("cardholderid"));
            if (!mine(c, r.user)) {
                return fail(400, "名片不存在");
            }
            store.all("cardholders").remove(c);
            return ok("删除成功", null);
        });
        server.signedIn("cardholder/insertCardHolder", r -> {
            if (r.param("username").trim().isEmpty() || r.param("phone").trim().isEmpty()) {
                return fail(400, "姓名和手机不能为空");
            }
            JsonObject c = new JsonObject();
            Store.update(c, r.params, CARD);
            JsonObject added = store.add("cardholders", owned(c, r.user, ""));
            JsonObject result = new JsonObject();
            result.addProperty("cid", str(added, "id"));
            return ok("保存成功", result);
        });
        // A member's card copied into the user's holder, once.
        server.signedIn("cardholder/insertCardHolderByGroup", r -> {
            JsonObject group = group(store, r);
            JsonObject member = group == null ? null : member(store, group, r.param("fromuserid"));
            if (member == null) {
                return fail(400, "该成员不在名片组中");
            }
            if (!store.filter("cardholders", c -> mine(c, r.user) && str(c, "fromuserid").equals(str(member, "userid"))).isEmpty()) {
                return fail(400, "该名片已在名片夹中");
            }
            JsonObject c = new JsonObject();
            for (String field : new String[]{"username", "backimg", "position", "phone", "fixphone", "weixin", "email", "address"}) {
                c.addProperty(field, str(member, field));
            }
            c.addProperty("photo", str(member, "headportrait"));
            c.addProperty("companyname", str(member, "company"));
            JsonObject place = place(store, str(member, "address"));
            c.addProperty("lng", str(place, "lng"));
            c.addProperty("lat", str(place, "lat"));
            store.add("cardholders", owned(c, r.user, str(member, "userid")));
            return ok("保存成功", null);
        });
        // The coordinates of the most precise place in the table that the address names.
        server.signedIn("geocoder/parseLngLat", r -> {
            JsonObject place = place(store, r.param("address"));
            if (place == null) {
                return fail(400, "无法解析该地址");
            }
            JsonObject lngLat = new JsonObject();
            lngLat.addProperty("lng", str(place, "lng"));
            lngLat.addProperty("lat", str(place, "lat"));
            return ok(lngLat);
        });
        // shareType 1 a card, 2 a card group, 3 the user's own card; shareId is what is shared.
        server.signedIn("wxshare/WXMiniProgramObject", r -> {
            JsonObject program = store.find("miniprograms", "sharetype", r.param("shareType"));
            if (program == null || r.param("shareId").isEmpty()) {
                return fail(400, "不支持的分享类型");
            }
            JsonObject share = new JsonObject();
            share.addProperty("userName", str(program, "userName"));
            share.addProperty("webpageUrl", str(program, "webpageUrl"));
            share.addProperty("path", str(program, "path") + r.param("shareId"));
            return ok(share);
        });

        server.signedIn("card/getCgindustry", r -> {
            JsonArray industries = new JsonArray();
            store.all("cgindustries").forEach(industries::add);
            return ok(industries);
        });
        // The groups the user is a member of, newest first.
        server.signedIn("card/getCardGroupListPage", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : Store.newestFirst(store.all("cardgroups"), "createtime")) {
                if (member(store, g, str(r.user, "userid")) != null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("cgid", str(g, "id"));
                    row.addProperty("cgname", str(g, "cgname"));
                    row.addProperty("remark", str(g, "remark"));
                    row.addProperty("num", members(store, g).size());
                    row.addProperty("headportrait", headportraits(store, g));
                    row.addProperty("iscreateid", owner(g, r.user) ? "1" : "0");
                    rows.add(row);
                }
            }
            return ok(r.page(rows));
        });
        // onlyleadersee: 1 only the leader invites, 2 everyone; concatissee: 1 members see each
        // other's contacts, 2 they don't.
        server.signedIn("card/addCardGroup", r -> {
            String refused = basics(store, r);
            if (refused != null) {
                return fail(400, refused);
            }
            JsonObject g = new JsonObject();
            g.addProperty("companyid", str(r.user, "companyid"));
            g.addProperty("createuserid", str(r.user, "userid"));
            Store.update(g, r.params, "cgname", "cgindustry", "remark", "onlyleadersee", "concatissee");
            g.addProperty("createtime", Store.now());
            store.add("cardgroups", g);
            join(store, str(g, "id"), str(r.user, "userid"));
            JsonObject result = new JsonObject();
            result.addProperty("cgid", str(g, "id"));
            return ok("创建成功", result);
        });
        server.signedIn("card/updateCardGroupBasics", r -> {
            JsonObject g = ownGroup(store, r);
            String refused = g == null ? "只有群主可以修改名片组" : basics(store, r);
            if (refused != null) {
                return fail(400, refused);
            }
            Store.update(g, r.params, "cgname", "cgindustry", "remark");
            return ok("修改成功", null);
        });
        server.signedIn("card/updateCardGroupPrivacy", r -> {
            JsonObject g = ownGroup(store, r);
            if (g == null) {
                return fail(400, "只有群主可以修改名片组");
            }
            Store.update(g, r.params, "onlyleadersee", "concatissee");
            return ok("修改成功", null);
        });
        server.signedIn("card/deleteCardGroup", r -> {
            JsonObject g = ownGroup(store, r);
            if (g == null) {
                return fail(400, "只有群主可以解散名片组");
            }
            store.all("cardgroups").remove(g);
            store.remove("cardgroupmembers", "cgid", str(g, "id"));
            return ok("解散成功", null);
        });
        // The group as the member who asks sees it, with that member's own card.
        server.signedIn("card/getCardGroupDetail", r -> {
            JsonObject g = group(store, r);
            if (g == null) {
                return fail(400, "你不在该名片组中");
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("cgid", str(g, "id"));
            detail.addProperty("cgname", str(g, "cgname"));
            detail.addProperty("remark", str(g, "remark"));
            detail.addProperty("cgindustry", str(g, "cgindustry"));
            detail.addProperty("name", str(store.find("cgindustries", "dictid", str(g, "cgindustry")), "name"));
            detail.addProperty("num", members(store, g).size());
            detail.addProperty("headportrait", headportraits(store, g));
            detail.addProperty("onlyleadersee", flag(g, "onlyleadersee"));
            detail.addProperty("concatissee", flag(g, "concatissee"));
            detail.addProperty("isgroupowner", owner(g, r.user) ? 1 : 0);
            JsonObject result = new JsonObject();
            result.add("cardGroupDetail", detail);
            result.add("memberCardGroup", memberRow(g, r.user));
            return ok(result);
        });
        // The other members, the group's owner marked, paged; realname filters by name.
        server.signedIn("card/getGroupMemberList", r -> {
            JsonObject g = group(store, r);
            if (g == null) {
                return fail(400, "你不在该名片组中");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject user : members(store, g)) {
                if (user != r.user && Store.matches(user, r.param("realname"), "username")) {
                    rows.add(memberRow(g, user));
                }
            }
            return ok(r.page(rows));
        });
        server.signedIn("card/getCardGroupMemberDetail", r -> {
            JsonObject g = group(store, r);
            JsonObject user = g == null ? null : member(store, g, r.param("userid"));
            if (user == null) {
                return fail(400, "该成员不在名片组中");
            }
            JsonObject detail = memberRow(g, user);
            for (String field : new String[]{"backimg", "phone", "fixphone", "weixin", "email", "address"}) {
                detail.addProperty(field, str(user, field));
            }
            boolean saved = !store.filter("cardholders", c -> mine(c, r.user) && str(c, "fromuserid").equals(str(user, "userid"))).isEmpty();
            detail.addProperty("isAdd2Holder", saved ? "1" : "0");
            detail.addProperty("iscreate", owner(g, user) ? 1 : 0);
            JsonObject place = place(store, str(user, "address"));
            detail.addProperty("lng", place == null ? 0 : Double.parseDouble(str(place, "lng")));
            detail.addProperty("lat", place == null ? 0 : Double.parseDouble(str(place, "lat")));
            JsonObject map = new JsonObject();
            map.addProperty("cgid", str(g, "id"));
            map.addProperty("isgroupowner", owner(g, r.user) ? 1 : 0);
            map.addProperty("concatissee", flag(g, "concatissee"));
            JsonObject result = new JsonObject();
            result.add("memberDetail", detail);
            result.add("cardGroupMap", map);
            return ok(result);
        });
        server.signedIn("card/deleteCardGroupMember", r -> {
            JsonObject g = ownGroup(store, r);
            if (g == null || member(store, g, r.param("userid")) == null || r.param("userid").equals(str(g, "createuserid"))) {
                return fail(400, "只有群主可以移出其他成员");
            }
            store.all("cardgroupmembers").removeIf(m -> str(m, "cgid").equals(str(g, "id")) && str(m, "userid").equals(r.param("userid")));
            return ok("移出成功", null);
        });
        server.signedIn("card/quitCardGroupMember", r -> {
            JsonObject g = group(store, r);
            if (g == null || owner(g, r.user)) {
                return fail(400, g == null ? "你不在该名片组中" : "群主不能退出，请解散名片组");
            }
            store.all("cardgroupmembers").removeIf(m -> str(m, "cgid").equals(str(g, "id")) && str(m, "userid").equals(str(r.user, "userid")));
            return ok("退出成功", null);
        });
        // The invitation poster the server composes is not rebuilt: a plain one-colour image,
        // sent inline as a data: URL that the app loads like any image URL.
        server.signedIn("card/shareCardGroup", r -> {
            if (group(store, r) == null) {
                return fail(400, "你不在该名片组中");
            }
            JsonObject img = new JsonObject();
            img.addProperty("Img", "data:image/png;base64," + Base64.getEncoder().encodeToString(poster()));
            return ok(img);
        });
    }

    private static boolean mine(JsonObject card, JsonObject user) {
        return card != null && str(card, "userid").equals(str(user, "userid"));
    }

    /** A card as CardHolderBean and CardDetailBean read it: its id, coordinates as numbers (0 when unknown). */
    private static JsonObject card(JsonObject c) {
        JsonObject card = c.deepCopy();
        card.addProperty("cardholderid", str(c, "id"));
        for (String field : new String[]{"lng", "lat"}) {
            card.addProperty(field, str(c, field).matches("-?[\\d.]+") ? Double.parseDouble(str(c, field)) : 0);
        }
        return card;
    }

    private static JsonObject owned(JsonObject card, JsonObject user, String fromuserid) {
        card.addProperty("companyid", str(user, "companyid"));
        card.addProperty("userid", str(user, "userid"));
        card.addProperty("fromuserid", fromuserid);
        card.addProperty("createtime", Store.now());
        return card;
    }

    /** The place with the longest name that the address contains, or null. */
    private static JsonObject place(Store store, String address) {
        JsonObject best = null;
        for (JsonObject p : store.all("places")) {
            if (address.contains(str(p, "name")) && str(p, "name").length() > str(best, "name").length()) {
                best = p;
            }
        }
        return best;
    }

    /** The group the request's cgid names, when the user is one of its members; else null. */
    private static JsonObject group(Store store, Request r) {
        JsonObject g = store.find("cardgroups", "id", r.param("cgid"));
        return g != null && member(store, g, str(r.user, "userid")) != null ? g : null;
    }

    /** The group the request's cgid names, when the user owns it; else null. */
    private static JsonObject ownGroup(Store store, Request r) {
        JsonObject g = group(store, r);
        return g != null && owner(g, r.user) ? g : null;
    }

    /** A privacy setting: 1 on, 2 off. */
    private static int flag(JsonObject group, String field) {
        return "1".equals(str(group, field)) ? 1 : 2;
    }

    private static boolean owner(JsonObject group, JsonObject user) {
        return str(group, "createuserid").equals(str(user, "userid"));
    }

    /** The user record of the group's member with this id, or null. */
    private static JsonObject member(Store store, JsonObject group, String userid) {
        for (JsonObject user : members(store, group)) {
            if (str(user, "userid").equals(userid)) {
                return user;
            }
        }
        return null;
    }

    /** The members' user records, in the order they joined. */
    private static List<JsonObject> members(Store store, JsonObject group) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject m : store.all("cardgroupmembers")) {
            JsonObject user = str(m, "cgid").equals(str(group, "id")) ? store.find("users", "userid", str(m, "userid")) : null;
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    private static void join(Store store, String cgid, String userid) {
        JsonObject m = new JsonObject();
        m.addProperty("cgid", cgid);
        m.addProperty("userid", userid);
        store.all("cardgroupmembers").add(m);
    }

    /** The members' pictures, comma-separated, as the group's combined picture shows them. */
    private static String headportraits(Store store, JsonObject group) {
        List<String> pictures = new ArrayList<>();
        for (JsonObject user : members(store, group)) {
            pictures.add(str(user, "headportrait"));
        }
        return String.join(",", pictures.subList(0, Math.min(pictures.size(), 9)));
    }

    /** A member as CardGroupMemberBean reads it: realname is the user's name, name the company. */
    private static JsonObject memberRow(JsonObject group, JsonObject user) {
        JsonObject row = new JsonObject();
        row.addProperty("cgid", str(group, "id"));
        row.addProperty("userid", str(user, "userid"));
        row.addProperty("realname", str(user, "username"));
        row.addProperty("name", str(user, "company"));
        row.addProperty("position", str(user, "position"));
        row.addProperty("headportrait", str(user, "headportrait"));
        row.addProperty("isgroupowner", owner(group, user) ? 1 : 0);
        return row;
    }

    /** Why a group's name or industry is refused, or null when both are given and known. */
    private static String basics(Store store, Request r) {
        if (r.param("cgname").trim().isEmpty()) {
            return "请输入名称";
        }
        return store.find("cgindustries", "dictid", r.param("cgindustry")) == null ? "请选择行业" : null;
    }


    private static byte[] poster() {
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 300, 400);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
