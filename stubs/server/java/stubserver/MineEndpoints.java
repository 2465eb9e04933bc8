/*
 * Part of the backend stand-in (see StubServer): what the Me tab keeps on the server besides the
 * account and the reading records: the profile a user edits, the people a user blocks, feedback
 * threads, the notices a user receives, church identification, the share pages and font download
 * counts. Each sits with its user; a change is what the next fetch returns. (Saved community items
 * and answer threads are CommunityEndpoints', where the items are.)
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Accounts.User;
import stubserver.StubServer.Fail;

public class MineEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        Accounts a = server.accounts;
        // The profile: each field sent replaces the stored one.
        server.on("userInfo", r -> {
            User u = a.user(r);
            for (String key : new String[]{"nickName", "icon", "socialicon", "sign", "country", "province", "city"}) {
                if (r.has(key)) u.info.addProperty(key, r.str(key));
            }
            if (r.has("sex")) u.info.addProperty("sex", r.integer("sex", 0));
            return 1;
        });

        // Blocked people (IgnoreDto), newest first.
        server.on("ignorePerson", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : a.user(r).list("ignore")) {
                User other = a.byId(o.get("id").getAsString());
                list.add(0, StubServer.obj("ignoreId", other.id(), "nickName", other.info.get("nickName"), "icon", other.info.get("icon")));
            }
            return list;
        });
        server.on("ignoreSb", r -> {
            User u = a.user(r), other = a.byId(r.need("ignoreId"));
            if (other == null || other == u) throw new Fail(StubServer.NOT_FOUND, "no such user");
            RecordEndpoints.put(u.list("ignore"), StubServer.obj("id", other.id()));
            return 1;
        });
        server.on("cancelIgnore", r -> RecordEndpoints.remove(a.user(r).list("ignore"), r.need("ignoreId")));

        feedback(server);
        notices(server);
        identification(server);

        // Share pages: the recommended apps' (system.json "appsShare") and the base of a check-in's.
        server.on("getapplicationsshareUrl", r -> server.seed("system.json").getAsJsonObject().get("appsShare"));
        server.on("getsharepunch", r -> server.url() + "/");
        // A font downloaded: its count in the catalogue goes up.
        server.on("postfontCount", r -> {
            String id = r.need("id");
            for (JsonElement e : server.seed("catalog.json").getAsJsonObject().getAsJsonObject("fonts").getAsJsonArray("item")) {
                JsonObject font = e.getAsJsonObject();
                if (id.equals(font.get("id").getAsString())) {
                    font.addProperty("downCount", RecordEndpoints.num(font, "downCount") + 1);
                    return 1;
                }
            }
            throw new Fail(StubServer.NOT_FOUND, "no such font");
        });
    }

    /**
     * The message centre's notices besides those CoreEndpoints keeps: the system notices
     * (system.json "systemNotices", SystemNoticeDto), an important notice marked read, and an invitation
     * to vouch for someone's identification answered (res 1 don't know, 2 don't understand, 3 agree),
     * and all of them deleted.
     */
    private static void notices(StubServer server) {
        Accounts a = server.accounts;
        server.on("findNotice", r -> server.seed("system.json").getAsJsonObject().get("systemNotices"));
        server.on("editImportNotice", r -> {
            RecordEndpoints.find(a.user(r).list("importNotice"), r.need("id")).addProperty("read", 1);
            return 1;
        });
        server.on("noticeAuthentication", r -> {
            RecordEndpoints.find(a.user(r).list("authenticationNotice"), r.need("id")).addProperty("res", r.integer("res", 0));
            return 1;
        });
        // The message centre cleared: the user's notices of every kind go; answers how many went.
        server.on("noticeCommonDelete", r -> {
            User u = a.user(r);
            int deleted = 0;
            for (String kind : new String[]{"exchange", "comment", "authentication", "import"}) {
                deleted += u.list(kind + "Notice").size();
                u.list(kind + "Notice").clear();
            }
            return deleted;
        });
    }

    /**
     * Church identification: one application per user (IdentifyDataDto), status 1 while it waits
     * for review, which this stand-in never gives; each person named as a reference gets an
     * authentication notice to answer in the message centre. References are other users, found by
     * name.
     */
    private long nextCertificate = 5000;

    private void identification(StubServer server) {
        Accounts a = server.accounts;
        server.on("getIdentify", r -> {
            List<JsonObject> applied = a.user(r).list("identify");
            return applied.isEmpty() ? null : applied.get(0);
        });
        // The status of the user's application, 0 when none is filed.
        server.on("getIdentifyStatue", r -> {
            List<JsonObject> applied = a.user(r).list("identify");
            return applied.isEmpty() ? 0 : applied.get(0).get("status").getAsInt();
        });
        server.on("identifyPost", r -> {
            User u = a.user(r);
            List<JsonObject> applied = u.list("identify");
            long cerId = applied.isEmpty() ? nextCertificate++ : applied.get(0).get("cerId").getAsLong();
            JsonObject application = StubServer.obj("cerId", cerId, "status", 1, "msg", "", "baptismTime", r.lng("baptismTime", 0));
            for (String key : new String[]{"userName", "phone", "beliefProcess", "churchName", "serveName", "address",
                    "shepherdName", "shepherdPhone", "churchBgDesc"}) {
                application.addProperty(key, r.need(key));
            }
            JsonArray references = r.has("references") ? r.json("references").getAsJsonArray() : new JsonArray();
            application.add("references", references);
            applied.clear();
            applied.add(application);
            for (JsonElement e : references) {
                User referee = a.byId(e.getAsJsonObject().get("userId").getAsString());
                if (referee == null) continue;
                List<JsonObject> notices = referee.list("authenticationNotice");
                notices.add(StubServer.obj("id", "cer" + cerId + "-" + u.id(), "idx", notices.size() + 1, "ctime", System.currentTimeMillis(),
                        "content", r.need("churchName"), "fuid", u.id(), "funame", u.info.get("nickName"),
                        "fuicon", u.info.get("icon"), "res", 0, "uid", referee.id()));
            }
            return 1;
        });
        server.on("findReference", r -> {
            User u = a.user(r);
            List<JsonObject> people = new ArrayList<>();
            for (User other : a.all()) if (other != u) people.add(reference(other));
            return people;
        });
        server.on("referencesByName", r -> {
            User u = a.user(r);
            String name = r.str("name", "");
            List<JsonObject> people = new ArrayList<>();
            for (User other : a.all()) {
                if (other != u && other.info.get("nickName").getAsString().contains(name)) people.add(reference(other));
            }
            return StubServer.page(people, r.integer("start", 0), r.integer("rowSize", -1));
        });
    }

    private static JsonObject reference(User u) {
        return StubServer.obj("userId", u.id(), "nickName", u.info.get("nickName"), "icon", u.info.get("icon"), "sign", u.info.get("sign"));
    }

    /**
     * Feedback threads (FeedbackDataDto), kept by the sender: a user's in its list "feedback"
     * (seeded from system.json "userFeedback"), a device's (no account) here. The sender adds to
     * a thread; "unread" counts the replies not yet read, which CoreEndpoints' badge adds up.
     */
    private final Map<String, List<JsonObject>> deviceFeedback = new HashMap<>();
    private long nextFeedback = 1000;

    private List<JsonObject> feedbackOf(Accounts a, Request r) {
        String sender = r.need("userId");
        User u = a.byId(sender);
        if (u == null) return deviceFeedback.computeIfAbsent(sender, k -> new ArrayList<>());
        if (r.has("token")) a.user(r);
        return u.list("feedback");
    }

    private static JsonObject thread(List<JsonObject> list, long id) {
        for (JsonObject f : list) if (f.get("id").getAsLong() == id) return f;
        throw new Fail(StubServer.NOT_FOUND, "no such feedback");
    }

    private void feedback(StubServer server) {
        Accounts a = server.accounts;
        server.on("postFeedback", r -> {
            String content = r.need("content");
            JsonArray images = new JsonArray();
            for (String url : r.str("images", "").split(",")) if (!url.isEmpty()) images.add(url);
            JsonObject f = StubServer.obj("id", nextFeedback++, "content", content, "feedTime", System.currentTimeMillis(),
                    "status", 0, "images", images, "body", new JsonArray(), "unread", 0,
                    "type", r.integer("type", 0), "contact", r.str("contact", ""), "os", r.str("os", ""));
            feedbackOf(a, r).add(f);
            return 1;
        });
        server.on("findFeedback", r -> {
            List<JsonObject> list = new ArrayList<>(feedbackOf(a, r));
            list.sort(Comparator.comparingLong((JsonObject f) -> f.get("feedTime").getAsLong()).reversed());
            return StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("putFeedback", r -> {
            JsonObject f = thread(feedbackOf(a, r), r.lng("id", -1));
            f.getAsJsonArray("body").add(StubServer.obj("from", 0, "type", 0, "msg", r.need("content"), "time", System.currentTimeMillis()));
            return 1;
        });
        server.on("postFeedbackRead", r -> {
            thread(feedbackOf(a, r), r.lng("id", -1)).addProperty("unread", 0);
            return 1;
        });
    }
}
