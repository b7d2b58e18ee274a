// Stand-in for the news service (not rebuilt): atlas check, news content, user info, and the
// comments — the user's own with the replies under them and the comments they answer, delete, post.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class NewsEndpoints {

    static final String NONE = "00000000-0000-0000-0000-000000000000";

    private NewsEndpoints() {}

    public static void register(BackendServer s) {
        s.on("News.SV.NewsSV.svc/JudgeAtlas", NewsEndpoints::judgeAtlas);
        s.on("News.SV.NewsSV.svc/GetNewsContent", NewsEndpoints::newsContent);
        s.on("News.SV.UserSV.svc/GetUserInfo", NewsEndpoints::userInfo);
        s.on("News.SV.CommentSV.svc/GetMyComments", NewsEndpoints::myComments);
        s.on("News.SV.CommentSV.svc/DeleteComment", NewsEndpoints::deleteComment);
        s.on("News.SV.CommentSV.svc/PostComment", NewsEndpoints::postComment);
    }

    /** {"newsid"}: Message 2 for an atlas, 1 for other news; IsSuccess false for unknown news. */
    static Object judgeAtlas(JsonObject request, BackendServer server) {
        JsonObject news = find(server, "news", "newsId", text(request, "newsid"));
        JsonObject answer = answer(news != null);
        answer.addProperty("Message", news == null ? 0 : news.get("atlas").getAsBoolean() ? 2 : 1);
        return answer;
    }

    static Object newsContent(JsonObject request, BackendServer server) {
        JsonObject news = find(server, "news", "newsId", text(request, "newsId"));
        JsonObject answer = answer(news != null);
        if (news != null) {
            JsonObject data = news.deepCopy();
            data.remove("atlas");
            answer.add("Data", data);
        }
        return answer;
    }

    static Object userInfo(JsonObject request, BackendServer server) {
        JsonObject user = find(server, "newsUsers", "userId", text(request, "userId"));
        JsonObject answer = answer(user != null);
        if (user != null) answer.add("Data", user.deepCopy());
        return answer;
    }

    /** The user's comments, each with all the replies below it (oldest first), and their parents. */
    static synchronized Object myComments(JsonObject request, BackendServer server) {
        String userId = text(request, "userId");
        JsonArray all = server.data().getAsJsonArray("newsComments");
        JsonArray mine = new JsonArray();
        JsonArray parents = new JsonArray();
        List<String> parentIds = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("userId").getAsString().equals(userId)) continue;
            JsonObject copy = c.deepCopy();
            copy.add("replyComments", replies(all, c.get("commentId").getAsString()));
            mine.add(copy);
            String parentId = c.get("parentId").getAsString();
            JsonObject parent = find(server, "newsComments", "commentId", parentId);
            if (parent != null && !parentIds.contains(parentId)) {
                parentIds.add(parentId);
                parents.add(parent.deepCopy());
            }
        }
        JsonObject answer = answer(true);
        answer.add("Comments", mine);
        answer.add("ParentComments", parents);
        return answer;
    }

    private static JsonArray replies(JsonArray all, String commentId) {
        List<JsonObject> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        ids.add(commentId);
        for (int i = 0; i < ids.size(); i++) {
            for (JsonElement e : all) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("parentId").getAsString().equals(ids.get(i))) {
                    found.add(c.deepCopy());
                    ids.add(c.get("commentId").getAsString());
                }
            }
        }
        found.sort((a, b) -> a.get("commentTime").getAsString().compareTo(b.get("commentTime").getAsString()));
        JsonArray array = new JsonArray();
        found.forEach(array::add);
        return array;
    }

    /** {"commentId", "userId"}: only the writer may delete a comment. */
    static synchronized Object deleteComment(JsonObject request, BackendServer server) {
        JsonObject c = find(server, "newsComments", "commentId", text(request, "commentId"));
        boolean ok = c != null && c.get("userId").getAsString().equals(text(request, "userId"));
        if (ok) server.data().getAsJsonArray("newsComments").remove(c);
        return answer(ok);
    }

    /** PostCommentDTO: answers comment commentId in the thread whose first comment is parentId. */
    static synchronized Object postComment(JsonObject request, BackendServer server) {
        String answered = text(request, "commentId");
        String root = text(request, "parentId");
        String content = text(request, "content");
        JsonObject to = find(server, "newsComments", "commentId", answered);
        if (to == null || content == null || content.isEmpty()) return answer(false);
        JsonObject user = find(server, "newsUsers", "userId", text(request, "userId"));
        JsonObject c = new JsonObject();
        c.addProperty("commentId", UUID.randomUUID().toString());
        c.addProperty("newsId", text(request, "newId"));
        c.addProperty("newsTitle", to.get("newsTitle").getAsString());
        c.addProperty("content", content);
        c.addProperty("location", "");
        c.addProperty("userId", text(request, "userId"));
        c.addProperty("userName", user == null ? "" : user.get("userName").getAsString());
        c.addProperty("userPhoto", user == null ? "" : user.get("photo").getAsString());
        c.addProperty("parentId", answered);
        c.addProperty("grandpaId", answered.equals(root) ? NONE : root);
        c.addProperty("commentTime", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
        server.data().getAsJsonArray("newsComments").add(c);
        JsonObject answer = answer(true);
        answer.add("Data", c.deepCopy());
        return answer;
    }

    private static JsonObject answer(boolean ok) {
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSuccess", ok);
        return answer;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject find(BackendServer server, String table, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : server.data().getAsJsonArray(table)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }
}
