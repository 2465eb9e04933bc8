/*
 * Part of the backend stand-in (see StubServer): the community. Ideas (thoughts) on Bible chapters
 * with their comments and replies, questions with their answers, prayers with their comments and
 * replies and the prayer room's records, follows and public profiles, seeded from community.json; and the lists the community
 * web pages fetch (GET /community/thoughts, /community/qas, /community/prays, with start, rowSize
 * and an optional id), and the reader's saved thoughts and questions. Likes, favourites and the prayer box are kept per user, so a second like
 * by the same user changes nothing, and every count answered is the stored one. Only an idea's
 * author may edit or delete it; a comment may be deleted by its author or the idea's, a reply by
 * its author or the comment's. An item that is gone answers GONE (407), which the screens read as
 * "deleted".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import stubserver.Accounts.User;
import stubserver.StubServer.Fail;

public class CommunityEndpoints implements StubServer.Endpoints {
    public static final int GONE = 407;
    private final List<JsonObject> ideas = new ArrayList<>(), comments = new ArrayList<>(), replies = new ArrayList<>(),
            questions = new ArrayList<>(), answers = new ArrayList<>(), prayers = new ArrayList<>(),
            prayComments = new ArrayList<>(), prayReplies = new ArrayList<>();
    /** Who has liked, saved or boxed what: "like:idea:101" -> user ids. */
    private final Map<String, Set<String>> marks = new HashMap<>();
    private Accounts accounts;
    private long nextId = 10000;

    @Override
    public void register(StubServer server) {
        accounts = server.accounts;
        JsonObject seed = server.seed("community.json").getAsJsonObject();
        load(seed, "ideas", ideas);
        load(seed, "comments", comments);
        load(seed, "replies", replies);
        load(seed, "questions", questions);
        load(seed, "answers", answers);
        load(seed, "prayers", prayers);
        load(seed, "prayComments", prayComments);
        load(seed, "prayReplies", prayReplies);
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonObject f = e.getAsJsonObject();
            accounts.byId(f.get("userId").getAsString()).list("follow")
                    .add(StubServer.obj("id", f.get("followedId").getAsString(), "time", f.get("time").getAsLong()));
        }
        for (JsonElement e : seed.getAsJsonArray("interactions")) {
            JsonObject x = e.getAsJsonObject();
            accounts.byId(x.remove("owner").getAsString()).list("interaction").add(x);
        }
        ideas(server);
        discussions(server);
        people(server);
        exchange(server);
        favourites(server);
        pages(server);
        answerThreads(server);
        prayThreads(server);
    }

    private static void load(JsonObject seed, String name, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(name)) into.add(e.getAsJsonObject());
    }

    // ---- ideas ----

    private void ideas(StubServer server) {
        // target 0: all the chapter's published ideas, 1: the uid's own (published or not), 2: the selected.
        server.on("chapterIdea", r -> {
            String uid = r.str("uid", "");
            int target = r.integer("target", 0);
            List<JsonObject> list = newest(ideas, i -> onChapter(i, r) && (target == 1 ? is(i, "userId", uid)
                    : published(i) && (target != 2 || i.get("isTop").getAsBoolean())));
            return StubServer.obj("content", StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1)),
                    "totalElements", list.size());
        });
        server.on("chapterIdeaNum", r -> {
            String uid = r.str("uid", "");
            return StubServer.obj("acount", count(ideas, i -> onChapter(i, r) && published(i)),
                    "ecount", count(ideas, i -> onChapter(i, r) && published(i) && i.get("isTop").getAsBoolean()),
                    "mcount", count(ideas, i -> onChapter(i, r) && is(i, "userId", uid)));
        });
        server.on("ideaNum", r -> count(ideas, i -> onChapter(i, r) && published(i)));
        server.on("postIdea", r -> {
            User u = accounts.user(r);
            JsonObject idea = author(u, "thinkId");
            for (String key : new String[]{"bibleId", "bibleName", "bookName", "content"}) idea.addProperty(key, r.str(key, ""));
            idea.addProperty("bookId", r.integer("bookId", 0));
            idea.addProperty("chapterId", r.integer("chapterId", 0));
            idea.add("verses", r.has("verses") ? r.json("verses") : new JsonArray());
            idea.addProperty("auditStatus", r.integer("auditState", 1));
            idea.addProperty("auths", r.integer("auths", 0));
            for (String key : new String[]{"praiserCount", "favorCount", "commentCount"}) idea.addProperty(key, 0);
            idea.addProperty("isTop", false);
            ideas.add(idea);
            return 1;
        });
        server.on("editIdea", r -> {
            User u = accounts.user(r);
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            allowed(u, idea);
            idea.addProperty("content", r.need("content"));
            idea.addProperty("auditStatus", r.integer("auditState", 1));
            return 1;
        });
        server.on("deleteIdea", r -> {
            User u = accounts.user(r);
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            allowed(u, idea);
            removeIdea(idea);
            return 1;
        });
        server.on("clearIdea", r -> {
            User u = accounts.user(r);
            String bibleId = r.need("bibleId");
            for (JsonObject idea : newest(ideas, i -> is(i, "userId", u.id()) && is(i, "bibleId", bibleId))) removeIdea(idea);
            return 1;
        });
        server.on("ideaDetail", r -> {
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            JsonObject detail = idea.deepCopy();
            List<JsonObject> list = newest(comments, c -> same(c, idea, "thinkId"));
            detail.add("discusses", StubServer.GSON.toJsonTree(withReplies(StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1)))));
            return detail;
        });
        // The selected comments: those liked at least twice, most liked first, three at most.
        server.on("getWonderComment", r -> {
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            List<JsonObject> list = comments.stream().filter(c -> same(c, idea, "thinkId") && num(c, "praiserCount") >= 2)
                    .sorted(Comparator.comparingLong((JsonObject c) -> num(c, "praiserCount")).reversed())
                    .limit(3).collect(Collectors.toList());
            return withReplies(list);
        });
        server.on("ideaHistory", r -> StubServer.page(newest(ideas, i -> is(i, "userId", r.need("userId")) && published(i)),
                r.integer("start", 0), r.integer("rowSize", -1)));
        server.on("myIdea", r -> {
            User u = accounts.user(r);
            Map<String, Integer> perBible = new LinkedHashMap<>();
            for (JsonObject i : newest(ideas, i -> is(i, "userId", u.id()))) perBible.merge(str(i, "bibleId"), 1, Integer::sum);
            List<JsonObject> list = new ArrayList<>();
            perBible.forEach((bible, n) -> list.add(StubServer.obj("bibleId", bible, "count", n)));
            return list;
        });
        server.on("myIdeaList", r -> {
            User u = accounts.user(r);
            return StubServer.page(newest(ideas, i -> is(i, "userId", u.id()) && is(i, "bibleId", r.need("bibleId"))),
                    r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("praiseIdea", r -> {
            User u = accounts.user(r);
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            return mark(idea, "praiserCount", "like:idea:" + num(idea, "thinkId"), u, r.integer("action", 1));
        });
        server.on("collectIdea", r -> {
            User u = accounts.user(r);
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            return mark(idea, "favorCount", "favor:idea:" + num(idea, "thinkId"), u, r.integer("action", 1));
        });
        // Reports need no token: a signed-out reader reports under the device id.
        server.on("reportIdea", r -> {
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            idea.addProperty("reports", num(idea, "reports") + 1);
            return 1;
        });
        // type 0: an idea, 1: a comment; 1 when it still exists.
        server.on("checkGet", r -> find(r.integer("type", 0) == 0 ? ideas : comments,
                r.integer("type", 0) == 0 ? "thinkId" : "discussId", r.lng("id", -1)) == null ? 0 : 1);
    }

    private void removeIdea(JsonObject idea) {
        ideas.remove(idea);
        for (JsonObject c : newest(comments, c -> same(c, idea, "thinkId"))) removeComment(c);
    }

    private void removeComment(JsonObject comment) {
        comments.remove(comment);
        replies.removeIf(x -> same(x, comment, "discussId"));
    }

    // ---- comments and replies ----

    private void discussions(StubServer server) {
        server.on("discussIdea", r -> {
            User u = accounts.user(r);
            JsonObject idea = need(ideas, "thinkId", r.lng("thinkId", -1));
            JsonObject c = author(u, "discussId");
            c.addProperty("thinkId", num(idea, "thinkId"));
            c.addProperty("commentContent", r.need("commentContent"));
            c.addProperty("praiserCount", 0);
            c.addProperty("replyCount", 0);
            comments.add(c);
            idea.addProperty("commentCount", num(idea, "commentCount") + 1);
            interact(str(idea, "userId"), u, StubServer.obj("content", str(c, "commentContent"), "replyContent", str(idea, "content"),
                    "thinkId", num(idea, "thinkId"), "discussId", 0));
            return 1;
        });
        server.on("deleteDiscuss", r -> {
            User u = accounts.user(r);
            JsonObject c = need(comments, "discussId", r.lng("discussId", -1));
            JsonObject idea = find(ideas, "thinkId", num(c, "thinkId"));
            allowed(u, c, idea);
            removeComment(c);
            if (idea != null) idea.addProperty("commentCount", Math.max(0, num(idea, "commentCount") - 1));
            return 1;
        });
        server.on("praiseDiscuss", r -> {
            User u = accounts.user(r);
            JsonObject c = need(comments, "discussId", r.lng("discussId", -1));
            return mark(c, "praiserCount", "like:discuss:" + num(c, "discussId"), u, r.integer("action", 1));
        });
        // rid names the reply answered; its author becomes the reply's "name".
        server.on("postReply", r -> {
            User u = accounts.user(r);
            JsonObject c = need(comments, "discussId", r.lng("discussId", -1));
            JsonObject reply = author(u, "replyId");
            reply.addProperty("discussId", num(c, "discussId"));
            reply.addProperty("content", r.need("content"));
            JsonObject to = find(replies, "replyId", r.lng("rid", -1));
            if (to != null) reply.addProperty("name", str(to, "nickName"));
            replies.add(reply);
            c.addProperty("replyCount", num(c, "replyCount") + 1);
            interact(str(to != null ? to : c, "userId"), u, StubServer.obj("content", str(reply, "content"),
                    "replyContent", str(to != null ? to : c, to != null ? "content" : "commentContent"), "thinkId", 0, "discussId", num(c, "discussId")));
            return 1;
        });
        server.on("deleteReply", r -> {
            User u = accounts.user(r);
            JsonObject reply = need(replies, "replyId", r.lng("replyId", -1));
            JsonObject c = find(comments, "discussId", num(reply, "discussId"));
            allowed(u, reply, c);
            replies.remove(reply);
            if (c != null) c.addProperty("replyCount", Math.max(0, num(c, "replyCount") - 1));
            return 1;
        });
        server.on("getReplys", r -> {
            JsonObject c = need(comments, "discussId", r.lng("discussId", -1));
            JsonObject data = c.deepCopy();
            data.add("replies", StubServer.GSON.toJsonTree(StubServer.page(newest(replies, x -> same(x, c, "discussId")),
                    r.integer("start", 0), r.integer("rowSize", -1))));
            return data;
        });
        // What others wrote on the user's ideas and comments, newest first; removing clears up to a time.
        server.on("interactionList", r -> newest(accounts.user(r).list("interaction"), x -> true));
        server.on("interactionRemove", r -> {
            long time = r.lng("time", Long.MAX_VALUE);
            accounts.user(r).list("interaction").removeIf(x -> num(x, "time") <= time);
            return 1;
        });
    }

    private void interact(String ownerId, User from, JsonObject item) {
        User owner = accounts.byId(ownerId);
        if (owner == null || owner == from) return;
        item.addProperty("id", nextId++);
        item.addProperty("userId", from.id());
        item.addProperty("ruserId", ownerId);
        item.addProperty("nickName", str(from.info, "nickName"));
        item.addProperty("avatar", str(from.info, "icon"));
        item.addProperty("time", System.currentTimeMillis());
        owner.list("interaction").add(item);
    }

    /** Comments as the lists show them: the newest three replies and their count. */
    private List<JsonObject> withReplies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) {
            JsonObject copy = c.deepCopy();
            List<JsonObject> rs = newest(replies, x -> same(x, c, "discussId"));
            copy.add("replyContent", StubServer.GSON.toJsonTree(rs.subList(0, Math.min(3, rs.size()))));
            copy.addProperty("replyCount", rs.size());
            out.add(copy);
        }
        return out;
    }

    // ---- people: profiles and follows ----

    private void people(StubServer server) {
        server.on("focusPerson", r -> {
            User u = accounts.user(r);
            String followed = profileOf(r.need("followedId")).id();
            List<JsonObject> follows = u.list("follow");
            follows.removeIf(f -> is(f, "id", followed));
            if (r.integer("action", 1) == 1) follows.add(StubServer.obj("id", followed, "time", System.currentTimeMillis()));
            return 1;
        });
        // The profile shown, whether the asking reader follows it, and the reader's remark name.
        server.on("getAttention", r -> {
            User shown = profileOf(r.need("followedId"));
            User viewer = accounts.valid(r);
            JsonObject o = publicInfo(shown);
            o.addProperty("hasAttention", viewer != null && follows(viewer, shown.id()) ? 1 : 0);
            o.addProperty("markName", viewer == null ? "" : markName(viewer, shown.id()));
            return o;
        });
        // action 1: how many the user follows, 2: how many follow the user.
        server.on("followCount", r -> {
            String id = profileOf(r.need("userId")).id();
            return r.integer("action", 1) == 1 ? accounts.byId(id).list("follow").size()
                    : (int) accounts.all().stream().filter(x -> follows(x, id)).count();
        });
        server.on("getFollowList", r -> accounts.user(r).list("follow").stream().map(f -> str(f, "id")).collect(Collectors.toList()));
        server.on("getMyFocus", r -> {
            User u = accounts.user(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject f : newest(u.list("follow"), x -> true)) {
                User other = accounts.byId(str(f, "id"));
                list.add(focus(u, other, u, other));
            }
            return StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("getFocusMe", r -> {
            User u = accounts.user(r);
            List<JsonObject> list = new ArrayList<>();
            for (User other : accounts.all()) if (follows(other, u.id())) list.add(focus(u, other, other, u));
            return StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("getPageAllNum", r -> {
            String id = r.need("userId");
            return StubServer.obj("thinkCount", count(ideas, i -> is(i, "userId", id) && published(i)),
                    "ansCount", count(answers, x -> is(x, "userId", id)), "prayCount", count(prayers, x -> is(x, "userId", id)),
                    "troubleCount", count(questions, x -> is(x, "userId", id)));
        });
    }

    private User profileOf(String userId) {
        User u = accounts.byId(userId);
        if (u == null) throw new Fail(StubServer.NOT_FOUND, "no such user");
        return u;
    }

    private static JsonObject publicInfo(User u) {
        JsonObject o = u.info.deepCopy();
        o.remove("phone");
        return o;
    }

    private static boolean follows(User u, String id) {
        return u.list("follow").stream().anyMatch(f -> is(f, "id", id));
    }

    private static String markName(User viewer, String id) {
        return viewer.list("mark").stream().filter(m -> is(m, "id", id)).map(m -> str(m, "markName")).findFirst().orElse("");
    }

    /** One follow seen by the reader: who follows (userId) whom (followedId). */
    private static JsonObject focus(User reader, User other, User from, User to) {
        return StubServer.obj("attentionId", other.id(), "userId", from.id(), "nickName", str(from.info, "nickName"),
                "icon", str(from.info, "icon"), "followedId", to.id(), "followedName", str(to.info, "nickName"),
                "followedIcon", str(to.info, "icon"), "hasAttention", follows(reader, other.id()) ? 1 : 0,
                "markName", markName(reader, other.id()), "auths", num(other.info, "auths"));
    }

    // ---- questions, answers, prayers and the prayer room ----

    private void exchange(StubServer server) {
        server.on("findTrouble", r -> StubServer.page(newest(questions, x -> is(x, "userId", r.need("userId"))),
                r.integer("start", 0), r.integer("rowSize", -1)));
        server.on("findAnswer", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : newest(answers, x -> is(x, "userId", r.need("userId")))) {
                JsonObject q = find(questions, "troubleId", num(a, "troubleId"));
                if (q == null) continue;
                list.add(StubServer.obj("troubleId", num(q, "troubleId"), "avatar", str(a, "avatar"), "nickName", str(a, "nickName"),
                        "discussTime", num(a, "time"), "commentContent", str(a, "commentContent"), "content", str(q, "content"),
                        "discussNickName", str(q, "nickName"), "time", num(q, "time")));
            }
            return StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("findPray", r -> StubServer.page(newest(prayers, x -> is(x, "userId", r.need("userId"))),
                r.integer("start", 0), r.integer("rowSize", -1)));
        server.on("praiseQuest", r -> {
            JsonObject q = need(questions, "troubleId", r.lng("troubleId", -1));
            return mark(q, "praiserCount", "like:quest:" + num(q, "troubleId"), accounts.user(r), r.integer("action", 1));
        });
        server.on("collectQuest", r -> {
            JsonObject q = need(questions, "troubleId", r.lng("troubleId", -1));
            return mark(q, "favorCount", "favor:quest:" + num(q, "troubleId"), accounts.user(r), r.integer("action", 1));
        });
        server.on("prayPraise", r -> {
            JsonObject p = need(prayers, "prayId", r.lng("prayId", -1));
            return mark(p, "praiserCount", "amen:pray:" + num(p, "prayId"), accounts.user(r), r.integer("action", 1));
        });
        // The prayer box: prayers the user means to pray for; answers how many have boxed it.
        server.on("addOrRemovePrayBox", r -> {
            User u = accounts.user(r);
            JsonObject p = need(prayers, "prayId", r.lng("prayId", -1));
            Set<String> who = marks.computeIfAbsent("box:" + num(p, "prayId"), k -> new HashSet<>());
            if (r.integer("action", 1) == 1) who.add(u.id());
            else who.remove(u.id());
            return who.size();
        });
        // The room: the boxed prayers, or when the box is empty the latest prayers of others.
        server.on("getPrayRoomData", r -> {
            User u = accounts.user(r);
            List<JsonObject> boxed = newest(prayers, p -> marks.getOrDefault("box:" + num(p, "prayId"), new HashSet<>()).contains(u.id()));
            return boxed.isEmpty() ? StubServer.page(newest(prayers, p -> !is(p, "userId", u.id())), 0, 10) : boxed;
        });
        // One prayer prayed in the room; answers the record's id.
        server.on("postRecord", r -> {
            User u = accounts.user(r);
            JsonObject p = need(prayers, "prayId", r.lng("prayId", -1));
            JsonObject record = StubServer.obj("id", nextId++, "prayId", num(p, "prayId"), "path", r.str("path", ""),
                    "plinkLen", r.integer("plinkLen", 0), "anony", r.integer("anony", 0), "listento", r.integer("listento", 0),
                    "tostay", r.integer("tostay", 1), "auths", r.integer("auths", 0), "time", System.currentTimeMillis());
            u.list("prayRecord").add(record);
            p.addProperty("prayCount", num(p, "prayCount") + 1);
            return num(record, "id");
        });
        server.on("postRecordDel", r -> {
            User u = accounts.user(r);
            JsonObject record = find(u.list("prayRecord"), "id", r.lng("id", -1));
            if (record == null) throw new Fail(StubServer.NOT_FOUND, "no such record");
            u.list("prayRecord").remove(record);
            JsonObject p = find(prayers, "prayId", num(record, "prayId"));
            if (p != null) p.addProperty("prayCount", Math.max(0, num(p, "prayCount") - 1));
            return 1;
        });
        // The end of a session: its length and the prayers prayed (a JSON list of PrayContentDto).
        server.on("postRecords", r -> {
            User u = accounts.user(r);
            u.list("praySession").add(StubServer.obj("id", nextId++, "prayTime", r.integer("prayTime", 0),
                    "prayContent", r.json("prayContent"), "time", System.currentTimeMillis()));
            return 1;
        });
    }

    // ---- the reader's saved thoughts (type 0) and questions (type 1) ----

    private void favourites(StubServer server) {
        server.on("getMeAllFavors", r -> {
            User u = accounts.user(r);
            int type = r.integer("type", -1);
            String title = r.str("title", "");
            List<JsonObject> list = new ArrayList<>();
            if (type != 1) for (JsonObject i : newest(ideas, i -> saved(u, "idea", num(i, "thinkId")))) {
                list.add(StubServer.obj("type", 0, "id", num(i, "thinkId"), "content", str(i, "content"), "nickName", str(i, "nickName"),
                        "avatar", str(i, "avatar"), "time", num(i, "time"), "bibleName", str(i, "bibleName"),
                        "bookName", str(i, "bookName"), "chapterId", num(i, "chapterId"), "verses", i.get("verses").toString()));
            }
            if (type != 0) for (JsonObject q : newest(questions, q -> saved(u, "quest", num(q, "troubleId")))) {
                list.add(StubServer.obj("type", 1, "id", num(q, "troubleId"), "content", str(q, "content"), "nickName", str(q, "nickName"),
                        "avatar", str(q, "avatar"), "time", num(q, "time")));
            }
            list.removeIf(x -> !str(x, "content").contains(title));
            return StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1));
        });
    }

    private boolean saved(User u, String kind, long id) {
        return marks.getOrDefault("favor:" + kind + ":" + id, new HashSet<>()).contains(u.id());
    }

    // ---- what the community pages fetch ----

    private void pages(StubServer server) {
        page(server, "/community/thoughts", ideas, "thinkId", CommunityEndpoints::published);
        page(server, "/community/qas", questions, "troubleId", x -> true);
        page(server, "/community/prays", prayers, "prayId", x -> true);
    }

    private void page(StubServer server, String path, List<JsonObject> list, String key, Predicate<JsonObject> shown) {
        server.onPath(path, r -> {
            if (r.has("id")) {
                JsonObject one = find(list, key, r.lng("id", -1));
                return one == null || !shown.test(one) ? new ArrayList<>() : List.of(one);
            }
            return StubServer.page(newest(list, shown), r.integer("start", 0), r.integer("rowSize", -1));
        });
    }

    // ---- an answer's thread (the message centre's Q&A replies) ----

    /**
     * An answer to a question, with its replies, likes and adoption: only the question's author
     * may adopt an answer (one at a time); an answer or a reply may be removed by its author. A reply answers the answer's reply count.
     */
    private void answerThreads(StubServer server) {
        List<JsonObject> answerReplies = new ArrayList<>();
        thread(server, "getTroubleDiscuss", "findTroubleReplyPage", "postTroubleReply", answers, answerReplies,
                answer -> count(answerReplies, x -> same(x, answer, "discussId")));
        server.on("removeTroubleReply", r -> {
            User u = accounts.user(r);
            JsonObject reply = need(answerReplies, "replyId", r.lng("replyId", -1));
            allowed(u, reply);
            answerReplies.remove(reply);
            return 1;
        });
        server.on("praiseQuestDiscuss", r -> {
            JsonObject answer = need(answers, "discussId", r.lng("discussId", -1));
            return mark(answer, "praiserCount", "like:answer:" + num(answer, "discussId"), accounts.user(r), r.integer("action", 1));
        });
        server.on("adoptTrouble", r -> {
            User u = accounts.user(r);
            JsonObject answer = need(answers, "discussId", r.lng("discussId", -1));
            JsonObject question = need(questions, "troubleId", num(answer, "troubleId"));
            allowed(u, question);
            boolean adopt = r.integer("action", 1) == 1;
            for (JsonObject other : answers) if (same(other, answer, "troubleId")) other.addProperty("adopt", 0);
            answer.addProperty("adopt", adopt ? 1 : 0);
            return 1;
        });
        server.on("removeDiscuss", r -> {
            User u = accounts.user(r);
            JsonObject answer = need(answers, "discussId", r.lng("discussId", -1));
            allowed(u, answer);
            answers.remove(answer);
            answerReplies.removeIf(x -> same(x, answer, "discussId"));
            return 1;
        });
    }

    // ---- a prayer comment's thread (the message centre's prayer replies) ----

    /**
     * A comment on a prayer, with its replies and likes: a comment may be removed by its author or
     * the prayer's, a reply by its author or the comment's. A reply answers the comment's reply count.
     */
    private void prayThreads(StubServer server) {
        thread(server, "getPrayDiscuss", "findPrayReplyPage", "postPrayReply", prayComments, prayReplies,
                c -> count(prayReplies, x -> same(x, c, "discussId")));
        server.on("deletePrayReply", r -> {
            User u = accounts.user(r);
            JsonObject reply = need(prayReplies, "replyId", r.lng("replyId", -1));
            allowed(u, reply, find(prayComments, "discussId", num(reply, "discussId")));
            prayReplies.remove(reply);
            return 1;
        });
        server.on("deletePrayDiscuss", r -> {
            User u = accounts.user(r);
            JsonObject c = need(prayComments, "discussId", r.lng("discussId", -1));
            JsonObject prayer = find(prayers, "prayId", num(c, "prayId"));
            allowed(u, c, prayer);
            prayComments.remove(c);
            prayReplies.removeIf(x -> same(x, c, "discussId"));
            if (prayer != null) prayer.addProperty("commentCount", Math.max(0, num(prayer, "commentCount") - 1));
            return 1;
        });
        server.on("prayDiscussPraise", r -> {
            JsonObject c = need(prayComments, "discussId", r.lng("discussId", -1));
            return mark(c, "praiserCount", "like:prayDiscuss:" + num(c, "discussId"), accounts.user(r), r.integer("action", 1));
        });
    }

    /**
     * What the answer and prayer-comment threads share: the discussion with its reply count, its
     * replies newest first and paged, and a reply posted to it (rid names the reply answered, whose
     * author becomes the reply's "name"), which is answered by posted(discussion).
     */
    private void thread(StubServer server, String get, String page, String post, List<JsonObject> discussions,
                        List<JsonObject> replies, ToIntFunction<JsonObject> posted) {
        server.on(get, r -> {
            JsonObject d = need(discussions, "discussId", r.lng("discussId", -1)).deepCopy();
            d.addProperty("replyCount", count(replies, x -> same(x, d, "discussId")));
            return d;
        });
        server.on(page, r -> {
            JsonObject d = need(discussions, "discussId", r.lng("discussId", -1));
            return StubServer.page(newest(replies, x -> same(x, d, "discussId")), r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on(post, r -> {
            User u = accounts.user(r);
            JsonObject d = need(discussions, "discussId", r.lng("discussId", -1));
            JsonObject reply = author(u, "replyId");
            reply.addProperty("discussId", num(d, "discussId"));
            reply.addProperty("content", r.need("replyContent"));
            JsonObject to = find(replies, "replyId", r.lng("rid", -1));
            if (to != null) reply.addProperty("name", str(to, "nickName"));
            replies.add(reply);
            return posted.applyAsInt(d);
        });
    }

    // ---- helpers ----

    /** Likes, favourites and amens: action 1 adds the user's mark, 0 takes it away; answers the count. */
    private int mark(JsonObject item, String field, String key, User u, int action) {
        Set<String> who = marks.computeIfAbsent(key, k -> new HashSet<>());
        boolean changed = action == 1 ? who.add(u.id()) : who.remove(u.id());
        int n = (int) num(item, field) + (changed ? (action == 1 ? 1 : -1) : 0);
        item.addProperty(field, Math.max(0, n));
        return Math.max(0, n);
    }

    /** The user may change an item only as the author of one of the given items. */
    private static void allowed(User u, JsonObject... owners) {
        for (JsonObject o : owners) if (o != null && is(o, "userId", u.id())) return;
        throw new Fail(StubServer.FAILED, "not allowed");
    }

    private JsonObject author(User u, String idKey) {
        return StubServer.obj(idKey, nextId++, "userId", u.id(), "nickName", str(u.info, "nickName"),
                "avatar", str(u.info, "icon"), "time", System.currentTimeMillis());
    }

    private static boolean onChapter(JsonObject idea, Request r) {
        return is(idea, "bibleId", r.str("bibleId", "")) && num(idea, "bookId") == r.integer("bookId", -1)
                && num(idea, "chapterId") == r.integer("chapterId", -1);
    }

    private static boolean published(JsonObject idea) {
        return num(idea, "auditStatus") == 1;
    }

    private static JsonObject find(List<JsonObject> list, String key, long id) {
        for (JsonObject o : list) if (num(o, key) == id) return o;
        return null;
    }

    private static JsonObject need(List<JsonObject> list, String key, long id) {
        JsonObject o = find(list, key, id);
        if (o == null) throw new Fail(GONE, "deleted");
        return o;
    }

    private static List<JsonObject> newest(List<JsonObject> list, Predicate<JsonObject> which) {
        return list.stream().filter(which).sorted(Comparator.comparingLong((JsonObject o) -> num(o, "time")).reversed())
                .collect(Collectors.toList());
    }

    private static int count(List<JsonObject> list, Predicate<JsonObject> which) {
        return (int) list.stream().filter(which).count();
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return num(a, key) == num(b, key);
    }

    private static boolean is(JsonObject o, String key, String value) {
        return value != null && value.equals(str(o, key));
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
