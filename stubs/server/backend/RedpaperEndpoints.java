// Stand-in for the red-envelope pages of the ad and BTP services (not rebuilt): plain HTML pages
// built from the query (user, app, msgId) and the envelopes in backend-data.json. Each page links
// to an envelope's detail page and calls the app's share bridge ("redpaper") from its share button.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class RedpaperEndpoints {

    private RedpaperEndpoints() {}

    public static void register(BackendServer s) {
        s.on("Wallet/RemindWallet", RedpaperEndpoints::remindWallet);
        s.on("Wallet/WalletList", RedpaperEndpoints::walletList);
        s.on("Wallet/WalletDetail", RedpaperEndpoints::walletDetail);
        s.on("ShareRedEnvelope/ShareRedEnvelopesList", RedpaperEndpoints::groupSaleList);
    }

    /** The envelope of a notice (msgId) for the user: what the user got, or sign in to get it. */
    static Object remindWallet(JsonObject q, BackendServer server) {
        JsonObject e = envelope(server, q.get("appId"), q.get("msgId"));
        if (e == null) return page("红包", "<p>没有这个红包</p>");
        String user = text(q, "userId");
        StringBuilder body = new StringBuilder("<h1>" + esc(text(e, "sender")) + "的红包</h1><p>"
                + esc(text(e, "greeting")) + "</p>");
        JsonElement got = e.getAsJsonObject("received").get(user);
        if ("true".equals(text(q, "isAnnon"))) {
            body.append("<button onclick=\"redpaper_login.gotoLogin()\">登录后查看</button>");
        } else {
            body.append(got == null ? "<p>你还没有领到</p>" : "<p>你领到 " + esc(got.getAsString()) + " 元</p>");
        }
        return page("红包", body.append(detailLink(e, user)).append(shareButton(server, e)).toString());
    }

    /** The app's envelopes, each with its detail link. */
    static Object walletList(JsonObject q, BackendServer server) {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonElement el : server.data().getAsJsonArray("redEnvelopes")) {
            JsonObject e = el.getAsJsonObject();
            if (!text(e, "appId").equals(text(q, "appId"))) continue;
            body.append("<li>").append(esc(text(e, "sender"))).append("：").append(esc(text(e, "greeting")))
                    .append(detailLink(e, text(q, "userId"))).append("</li>");
        }
        return page("红包", body.length() == 4 ? "<p>还没有红包</p>" : body.append("</ul>").toString());
    }

    /** One envelope: total, how many were taken and by whom, the share button and the gold link. */
    static Object walletDetail(JsonObject q, BackendServer server) {
        JsonObject e = envelope(server, q.get("appId"), q.get("msgId"));
        if (e == null) return page("红包详情", "<p>没有这个红包</p>");
        JsonObject received = e.getAsJsonObject("received");
        StringBuilder body = new StringBuilder("<h1>" + esc(text(e, "greeting")) + "</h1><p>共 "
                + esc(text(e, "total")) + " 元，已领 " + received.size() + "/" + esc(text(e, "count")) + "</p><ul>");
        for (String user : received.keySet()) {
            body.append("<li>").append(esc(user)).append(user.equals(text(q, "userId")) ? "（我）" : "")
                    .append("：").append(esc(received.get(user).getAsString())).append(" 元</li>");
        }
        body.append("</ul>").append(shareButton(server, e))
                .append("<button onclick=\"redpaper_gold.gotoGoldMain()\">回到首页</button>");
        return page("红包详情", body.toString());
    }

    /** The app's group-sale envelopes: reward and what is left, each with a share button. */
    static Object groupSaleList(JsonObject q, BackendServer server) {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonElement el : server.data().getAsJsonArray("groupSaleEnvelopes")) {
            JsonObject g = el.getAsJsonObject();
            if (!text(g, "appId").equals(text(q, "appId"))) continue;
            String link = "http://127.0.0.1:" + server.port() + "/ShareRedEnvelope/ShareRedEnvelopesList?appId="
                    + text(g, "appId");
            body.append("<li>").append(esc(text(g, "title"))).append("，每次转发 ").append(esc(text(g, "reward")))
                    .append(" 元，还剩 ").append(esc(text(g, "left"))).append(" 个")
                    .append(share(link, text(g, "title"), text(g, "title"))).append("</li>");
        }
        return page("众销红包", body.length() == 4 ? "<p>还没有众销红包</p>" : body.append("</ul>").toString());
    }

    private static JsonObject envelope(BackendServer server, JsonElement appId, JsonElement msgId) {
        if (appId == null || msgId == null) return null;
        for (JsonElement el : server.data().getAsJsonArray("redEnvelopes")) {
            JsonObject e = el.getAsJsonObject();
            if (text(e, "appId").equals(appId.getAsString()) && text(e, "msgId").equals(msgId.getAsString())) return e;
        }
        return null;
    }

    private static String detailLink(JsonObject e, String user) {
        return " <a href=\"/Wallet/WalletDetail?msgId=" + esc(text(e, "msgId")) + "&amp;appId=" + esc(text(e, "appId"))
                + "&amp;userId=" + esc(user) + "\">查看详情</a>";
    }

    private static String shareButton(BackendServer server, JsonObject e) {
        String link = "http://127.0.0.1:" + server.port() + "/Wallet/WalletDetail?msgId=" + text(e, "msgId")
                + "&appId=" + text(e, "appId");
        return share(link, text(e, "sender") + "的红包", text(e, "greeting"));
    }

    private static String share(String url, String title, String content) {
        return " <button onclick=\"redpaper.showShare(" + js(url) + "," + js(title) + "," + js(content)
                + ",'')\">分享</button>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String text(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String js(String s) {
        return esc("'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
