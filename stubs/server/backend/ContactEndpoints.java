// Stand-in for the app's backend services (not rebuilt): the chat component's calls — scenes and
// scene users (SNS), user infos (CBC), user locations (DSS), people nearby, kept squares, topics,
// square history, and the app-owner lookup. Answers are computed from the request and the
// "contact" part of backend-data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public final class ContactEndpoints {

    private ContactEndpoints() {}

    public static void register(BackendServer s) {
        String scene = "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/";
        s.on("Jinher.AMP.SNS.SV.AppSceneQuerySV.svc/GetScenes", ContactEndpoints::scenes);
        s.on(scene + "GetSceneUser", (r, b) -> content(sceneUsers(b, r, e -> str(e.getAsJsonObject("contactDTO"), "sceneType").equals(str(r, "sceneType")))));
        s.on(scene + "GetAppSceneUser", (r, b) -> content(sceneUsers(b, r, e -> true)));
        s.on(scene + "GetSceneUserInfo", (r, b) -> content(sceneUsers(b, r, e -> str(e.getAsJsonObject("contactDTO"), "userid").equals(str(r, "userId")))));
        s.on(scene + "GetSceneUsersByIndex", ContactEndpoints::sceneUsersByIndex);
        s.on("Jinher.AMP.CBC.SV.UserSV.svc/GetAppUserInfos", ContactEndpoints::userInfos);
        s.on("Jinher.AMP.DSS.BP.SocialBP.svc/GetUserLocationList", ContactEndpoints::locations);
        s.on("Jinher.AMP.SNS.SV.AppOnlineUserQuerySV.svc/GetOnlineUserCrossApp", ContactEndpoints::nearby);
        s.on("Jinher.AMP.SNS.SV.AppContactQuerySV.svc/GetAllFromContact", ContactEndpoints::squares);
        s.on("Jinher.AMP.SNS.SV.TopicQuerySV.svc/GetAllFromTopic", ContactEndpoints::topics);
        s.on("Jinher.AMP.SNS.SV.ChatQuery.svc/GetSquareHistoryChat", ContactEndpoints::history);
        s.on("App/GetAppOwnerInfo", (r, b) -> {
            JsonElement owner = data(b).getAsJsonObject("owners").get(str(r, "appId"));
            if (owner == null) throw new IllegalArgumentException("unknown app");
            return owner;
        });
    }

    interface Filter { boolean keep(JsonObject entry); }

    static JsonObject data(BackendServer b) { return b.data().getAsJsonObject("contact"); }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject content(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("Content", list);
        return o;
    }

    static JsonArray filter(JsonArray all, Filter f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (f.keep(e.getAsJsonObject())) out.add(e.deepCopy());
        return out;
    }

    /** The app's scenes of the owner given as subId (an empty subId: all the app's scenes). */
    static Object scenes(JsonObject r, BackendServer b) {
        return content(filter(data(b).getAsJsonArray("scenes"), e -> str(e, "appId").equals(str(r, "appId"))
                && (str(r, "subId").isEmpty() || str(e, "subId").equals(str(r, "subId")))));
    }

    static JsonArray sceneUsers(BackendServer b, JsonObject r, Filter f) {
        return filter(data(b).getAsJsonArray("sceneUsers"), e -> str(e, "appId").equals(str(r, "appId")) && f.keep(e));
    }

    /** The users of the app's scene at position index of its scene list. */
    static Object sceneUsersByIndex(JsonObject r, BackendServer b) {
        JsonArray scenes = filter(data(b).getAsJsonArray("scenes"), e -> str(e, "appId").equals(str(r, "appId")));
        int index = r.get("index").getAsInt();
        if (index < 0 || index >= scenes.size()) return content(new JsonArray());
        String type = str(scenes.get(index).getAsJsonObject(), "sceneType");
        return content(sceneUsers(b, r, e -> str(e.getAsJsonObject("contactDTO"), "sceneType").equals(type)));
    }

    static JsonObject user(BackendServer b, String id) {
        for (JsonElement e : data(b).getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "userid").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A top-level array of the known users among userIds, in the asked order. */
    static Object userInfos(JsonObject r, BackendServer b) {
        JsonArray out = new JsonArray();
        for (JsonElement id : r.getAsJsonArray("userIds")) {
            JsonObject u = user(b, id.getAsString());
            if (u != null) out.add(u.deepCopy());
        }
        return out;
    }

    static Object locations(JsonObject r, BackendServer b) {
        JsonArray out = new JsonArray();
        for (JsonElement id : r.getAsJsonArray("userIdList")) {
            JsonObject u = user(b, id.getAsString());
            if (u == null || !str(u, "appId").equals(str(r, "appId"))) continue;
            JsonObject l = new JsonObject();
            l.addProperty("Userid", str(u, "userid"));
            l.addProperty("Location", str(u, "location"));
            out.add(l);
        }
        JsonObject o = new JsonObject();
        o.add("Data", out);
        return o;
    }

    /** Online users of any app but the asker, with their distance in metres from (lx, ly), nearest first. */
    static Object nearby(JsonObject r, BackendServer b) {
        double lx = r.get("lx").getAsDouble(), ly = r.get("ly").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data(b).getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("lx") || str(u, "userid").equals(str(r, "uId"))) continue;
            JsonObject n = new JsonObject();
            n.addProperty("uId", str(u, "userid"));
            n.addProperty("uName", str(u, "name"));
            n.addProperty("uIcon", str(u, "url"));
            n.addProperty("appId", str(u, "appId"));
            n.addProperty("uSex", str(u, "sex"));
            n.addProperty("dis", (int) Math.round(metres(ly, lx, u.get("ly").getAsDouble(), u.get("lx").getAsDouble())));
            found.add(n);
        }
        found.sort((x, y) -> x.get("dis").getAsInt() - y.get("dis").getAsInt());
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return content(out);
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The squares the user keeps in the app. */
    static Object squares(JsonObject r, BackendServer b) {
        JsonObject o = content(filter(data(b).getAsJsonArray("squares"),
                e -> str(e, "appId").equals(str(r, "appId")) && str(e, "uId").equals(str(r, "uId"))));
        o.addProperty("Code", 0);
        return o;
    }

    /** The app's topics that have the user as a member. */
    static Object topics(JsonObject r, BackendServer b) {
        return content(filter(data(b).getAsJsonArray("topics"),
                e -> str(e, "appId").equals(str(r, "appId")) && e.getAsJsonArray("members").contains(new JsonPrimitive(str(r, "uId")))));
    }

    /** pageCount messages of the square before msgId ("" = the newest), oldest first; none left gives no list. */
    static Object history(JsonObject r, BackendServer b) {
        JsonArray all = data(b).getAsJsonObject("squareChat").getAsJsonArray(str(r, "squareId"));
        JsonObject o = new JsonObject();
        if (all == null) return o;
        int end = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (str(all.get(i).getAsJsonObject(), "msgId").equals(str(r, "msgId"))) end = i;
        }
        int start = Math.max(0, end - r.get("pageCount").getAsInt());
        if (start == end) return o;
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) page.add(all.get(i).deepCopy());
        o.add("MessageBody", page);
        return o;
    }
}
