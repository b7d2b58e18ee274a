// Stand-in for the share services (not rebuilt): the share upload (SNS ShareSV/ShareURL), which
// keeps each share and answers a short link to the shared page, and the square post (IUS
// IUSAddDataSV/AddPicFromUrl), which keeps the posted share.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ShareEndpoints {

    private ShareEndpoints() {}

    public static void register(BackendServer s) {
        s.on("Jinher.AMP.SNS.SV.ShareSV.svc/ShareURL", ShareEndpoints::shareUrl);
        s.on("Jinher.AMP.IUS.SV.IUSAddDataSV.svc/AddPicFromUrl", ShareEndpoints::addPicFromUrl);
    }

    /**
     * {"param":{AppId, ShareTo, UserId, Url, LocationId, Content}}: kept under "shareUploads" and
     * answered {"Code":"0","Content":<short link of Url>}; refused with Code "1", an empty Content
     * and the reason in Message when a field the share needs is missing or Url is no absolute
     * http(s) address.
     */
    static Object shareUrl(JsonObject request, BackendServer server) {
        JsonElement param = request.get("param");
        String refusal = null;
        if (param == null || !param.isJsonObject()) {
            refusal = "no param";
        } else {
            for (String field : new String[] {"AppId", "ShareTo", "Url", "Content"}) {
                if (text(param.getAsJsonObject(), field).isEmpty()) refusal = "no " + field;
            }
            if (refusal == null && !text(param.getAsJsonObject(), "Url").matches("(?i)https?://[^/]+.*")) {
                refusal = "Url is not an absolute http address";
            }
        }
        JsonObject answer = new JsonObject();
        if (refusal != null) {
            answer.addProperty("Code", "1");
            answer.addProperty("Content", "");
            answer.addProperty("Message", refusal);
            return answer;
        }
        JsonObject share = param.getAsJsonObject().deepCopy();
        server.kept("shareUploads").add(share);
        answer.addProperty("Code", "0");
        answer.addProperty("Content", AppEndpoints.shortLink(server, text(share, "Url")));
        return answer;
    }

    /** {"dto":{...ShareInfoDto}}: kept under "squareShares"; answers the kept share's id. */
    static Object addPicFromUrl(JsonObject request, BackendServer server) {
        JsonElement dto = request.get("dto");
        if (dto == null || !dto.isJsonObject() || text(dto.getAsJsonObject(), "IUSInfoId").isEmpty()) {
            throw new IllegalArgumentException("no dto with an IUSInfoId");
        }
        server.kept("squareShares").add(dto.getAsJsonObject().deepCopy());
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSuccess", true);
        answer.addProperty("Id", text(dto.getAsJsonObject(), "IUSInfoId"));
        return answer;
    }

    private static String text(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
