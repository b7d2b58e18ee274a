// Stand-in for the app's backend services (not rebuilt): the app-wide calls — share app ids per app
// (ShareInfoSV), the short link service (ShortUrlManageSV, reached through the JVM's HTTP proxy) and
// the file upload (File/Upload), whose files the server then serves.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public final class AppEndpoints {

    private AppEndpoints() {}

    public static void register(BackendServer s) {
        s.on("Jinher.AMP.App.SV.ShareInfoSV.svc/GetShareAppIds", AppEndpoints::shareAppIds);
        s.on("Jinher.JAP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl", AppEndpoints::shortUrl);
        s.on("File/Upload", AppEndpoints::upload);
    }

    /**
     * {"FileName","Data" (the bytes in Base64)}: keeps the file and answers {"IsSuccess":true,
     * "Data":<the address it is served at>}; IsSuccess false with the reason in Message without data.
     */
    static Object upload(JsonObject request, BackendServer server) {
        JsonElement data = request.get("Data");
        JsonObject answer = new JsonObject();
        if (data == null || !data.isJsonPrimitive() || data.getAsString().isEmpty()) {
            answer.addProperty("IsSuccess", false);
            answer.addProperty("Message", "no Data");
            return answer;
        }
        JsonElement name = request.get("FileName");
        String ending = name == null ? "" : name.getAsString().replaceAll("^.*?(\\.\\w+)?$", "$1");
        String path = "/files/" + UUID.randomUUID() + ending;
        server.keepFile(path, Base64.getDecoder().decode(data.getAsString()));
        answer.addProperty("IsSuccess", true);
        answer.addProperty("Data", "http://127.0.0.1:" + server.port() + path);
        return answer;
    }

    /** The share ids (AppKey fields) kept for the request's appId; {} for an unknown app. */
    static Object shareAppIds(JsonObject request, BackendServer server) {
        JsonElement appId = request.get("appId");
        JsonObject all = server.data().getAsJsonObject("shareAppIds");
        JsonElement keys = appId == null || all == null ? null : all.get(appId.getAsString());
        return keys == null ? new JsonObject() : keys.deepCopy();
    }

    /** The request's longUrl (ShareBaseUtil's field); answers its short link as a JSON string. */
    static Object shortUrl(JsonObject request, BackendServer server) {
        JsonElement longUrl = request.get("longUrl");
        if (longUrl == null || !longUrl.isJsonPrimitive() || longUrl.getAsString().isEmpty()) {
            throw new IllegalArgumentException("no longUrl in request");
        }
        return new JsonPrimitive(shortLink(server, longUrl.getAsString()));
    }

    /** The short link (/s/<code>, which redirects back) of the long url; one code per url. */
    static String shortLink(BackendServer server, String longUrl) {
        synchronized (server) {
            JsonObject links = server.data().getAsJsonObject("shortLinks");
            if (links == null) {
                links = new JsonObject();
                server.data().add("shortLinks", links);
            }
            String code = null;
            for (Map.Entry<String, JsonElement> e : links.entrySet()) {
                if (e.getValue().getAsString().equals(longUrl)) code = e.getKey();
            }
            if (code == null) {
                code = Integer.toString(links.size() + 1, 36);
                links.addProperty(code, longUrl);
            }
            return "http://127.0.0.1:" + server.port() + "/s/" + code;
        }
    }
}
