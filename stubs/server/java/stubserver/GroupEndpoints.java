/*
 * Part of the backend stand-in (see StubServer): Bible study groups, seeded from groups.json, and
 * the place names (country, province, city, district) that groups and profiles carry. A group has
 * members (roles 2 leader, 1 deputy, 0 member; those who left stay as history), applications
 * (pending, or refused), daily topics with their passages and the members' check-ins on them, and
 * check-in reflections ("ideas") with likes and comments. Open groups (opened = 1) take members at
 * once; the others take applications that a leader or deputy passes or refuses. Days are epoch
 * days, as the app sends them ("today", "epochday", "topicDay").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Accounts.User;
import stubserver.StubServer.Fail;

public class GroupEndpoints implements StubServer.Endpoints {
    private final List<JsonObject> groups = new ArrayList<>();
    private long nextId = 1000;

    @Override
    public void register(StubServer server) {
        JsonObject seed = server.seed("groups.json").getAsJsonObject();
        long today = LocalDate.now().toEpochDay();
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            for (JsonElement m : g.getAsJsonArray("members")) member(m.getAsJsonObject(), today);
            for (JsonElement t : g.getAsJsonArray("topics")) {
                JsonObject topic = t.getAsJsonObject();
                topic.addProperty("topicDay", today + topic.remove("dayOffset").getAsLong());
                topic.addProperty("ctime", System.currentTimeMillis());
                topic.add("checkins", new JsonArray());
            }
            for (JsonElement i : g.getAsJsonArray("ideas")) idea(i.getAsJsonObject());
            g.add("applies", new JsonArray());
            g.add("days", new JsonObject());
            groups.add(g);
        }
        Accounts a = server.accounts;
        JsonArray areas = seed.getAsJsonArray("areas");

        // Places: the countries, then the places in the one with the given id (child 1: no more levels).
        server.on("getCountry", r -> places(areas));
        for (String level : new String[]{"getProvince", "getCity", "getDistrict"}) {
            server.on(level, r -> places(children(areas, r.lng("id", 0))));
        }

        // My groups (with today's topics and check-ins), and the square of open ones.
        server.on("getBibleStudyGroup", r -> {
            User u = a.user(r);
            long day = r.lng("today", today);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject g : groups) {
                JsonObject me = active(g, u.id());
                if (me == null) continue;
                int topicsToday = 0;
                for (JsonObject t : topics(g)) if (t.get("topicDay").getAsLong() == day) topicsToday++;
                mine.add(StubServer.obj("gid", g.get("gid"), "title", g.get("title"), "icon", g.get("icon"),
                        "todayCount", topicsToday, "userCount", members(g).size(), "waitCount", pending(g).size(),
                        "checkinCount", checkedIn(g, day).size(), "aliasName", me.get("nickname"), "roles", me.get("roles")));
            }
            return StubServer.page(mine, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("getBibleStudyGroupSquare", r -> {
            String key = r.str("keyword", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : groups) {
                if (g.get("opens").getAsInt() != 1) continue;
                if (!key.isEmpty() && !g.get("title").getAsString().contains(key) && !g.get("gid").getAsString().equals(key)) continue;
                if (!place(r, g, "country") || !place(r, g, "province") || !place(r, g, "city")) continue;
                found.add(g);
            }
            int mode = r.integer("mode", 0);
            if (mode == 1) found.sort(Comparator.comparingInt((JsonObject g) -> members(g).size()).reversed());
            if (mode == 2) found.sort(Comparator.comparingLong((JsonObject g) -> g.get("ctime").getAsLong()).reversed());
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject g : StubServer.page(found, r.integer("start", 0), r.integer("rowSize", -1))) items.add(squareItem(g));
            return items;
        });
        server.on("getBibleStudyFindUserjoin", r -> {
            List<JsonObject> joined = new ArrayList<>();
            for (JsonObject g : groups) if (active(g, r.need("uid")) != null) joined.add(squareItem(g));
            return StubServer.page(joined, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("getGet", r -> {
            JsonObject g = group(r.lng("gid", 0));
            JsonObject d = StubServer.obj("gid", g.get("gid"), "title", g.get("title"), "icon", g.get("icon"), "summary", g.get("summary"),
                    "notice", g.get("notice"), "noticeTime", g.has("noticeTime") ? g.get("noticeTime").getAsLong() : 0,
                    "country", g.get("country"), "province", g.get("province"), "city", g.get("city"), "opens", g.get("opens"),
                    "opened", g.get("opened"), "ctime", g.get("ctime"), "userCount", members(g).size(),
                    "topicCount", g.getAsJsonArray("topics").size(), "waitCount", pending(g).size());
            JsonArray leaders = new JsonArray();
            for (JsonObject m : members(g)) {
                if (m.get("roles").getAsInt() > 0) leaders.add(StubServer.obj("userId", m.get("userId"), "nickname", m.get("nickname"), "roles", m.get("roles")));
            }
            d.add("leaders", leaders);
            return d;
        });

        // Making (the answer is the new gid) and changing a group; its maker leads it.
        server.on("addStudyGroup", r -> {
            User u = a.user(r);
            JsonObject g = StubServer.obj("gid", nextId++, "iso", r.str("iso", ""), "ctime", System.currentTimeMillis(),
                    "notice", "", "members", new JsonArray(), "topics", new JsonArray(), "ideas", new JsonArray(),
                    "applies", new JsonArray(), "days", new JsonObject());
            describe(g, r);
            g.getAsJsonArray("members").add(member(StubServer.obj("userId", u.id(), "nickname", r.str("nickname", name(u)), "roles", 2), today));
            groups.add(g);
            return g.get("gid").getAsLong();
        });
        server.on("putStudyGroup", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 2);
            describe(g, r);
            return g.get("gid").getAsLong();
        });
        server.on("postGroupDailyNotice", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 1);
            g.addProperty("notice", r.str("notice", ""));
            g.addProperty("noticeTime", System.currentTimeMillis());
            return g.get("notice").getAsString();
        });

        // Joining: 0 not a member, 1 a member, 2 waiting. Applying answers "2" joined, "1" waiting, "0" not taken.
        server.on("getCheck", r -> {
            JsonObject g = group(r.lng("gid", 0));
            String uid = a.user(r).id();
            if (active(g, uid) != null) return 1;
            for (JsonObject p : pending(g)) if (p.get("userId").getAsString().equals(uid)) return 2;
            return 0;
        });
        server.on("postApply", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            if (active(g, u.id()) != null) return "0";
            String nickname = r.str("nickname", name(u));
            if (g.get("opened").getAsInt() == 1) {
                join(g, u.id(), nickname, today);
                return "2";
            }
            for (JsonObject p : pending(g)) if (p.get("userId").getAsString().equals(u.id())) return "1";
            g.getAsJsonArray("applies").add(StubServer.obj("rid", "r" + nextId++, "userId", u.id(), "nickname", nickname,
                    "applybody", r.str("body", ""), "applytime", System.currentTimeMillis(), "state", 0));
            return "1";
        });
        server.on("postGroupMemberApplypass", r -> decide(a.user(r), r.need("rid"), 1, today) ? 1 : 0);
        server.on("postGroupMemberApplyNopass", r -> decide(a.user(r), r.need("rid"), 2, today) ? "1" : "0");
        server.on("postGroupMemberApplydelete", r -> {
            User u = a.user(r);
            for (JsonObject g : groups) {
                for (JsonElement e : g.getAsJsonArray("applies")) {
                    if (e.getAsJsonObject().get("rid").getAsString().equals(r.need("rid"))) {
                        lead(g, u, 1);
                        g.getAsJsonArray("applies").remove(e);
                        return "1";
                    }
                }
            }
            throw new Fail(StubServer.NOT_FOUND, "no application");
        });

        // Members: flag 0 the members (leaders apart), 1 those who left, 2 waiting, 3 refused.
        server.on("getFindMembers", r -> {
            JsonObject g = group(r.lng("gid", 0));
            int flag = r.integer("flag", 0);
            String key = r.str("keyword", "");
            List<JsonObject> leaders = new ArrayList<>(), list = new ArrayList<>();
            if (flag < 2) {
                for (JsonElement e : g.getAsJsonArray("members")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("state").getAsInt() != flag || !(m.get("nickname").getAsString() + m.get("remarks").getAsString()).contains(key)) continue;
                    (flag == 0 && m.get("roles").getAsInt() > 0 ? leaders : list).add(m);
                }
            } else {
                for (JsonElement e : g.getAsJsonArray("applies")) {
                    if (e.getAsJsonObject().get("state").getAsInt() == (flag == 2 ? 0 : 2)) list.add(e.getAsJsonObject());
                }
            }
            leaders.sort(Comparator.comparingInt((JsonObject m) -> m.get("roles").getAsInt()).reversed());
            return StubServer.obj("leaders", leaders, "members", StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1)));
        });
        server.on("getBibleStudyMember", r -> {
            JsonObject m = active(group(r.lng("gid", 0)), r.need("userId"));
            if (m == null) throw new Fail(StubServer.NOT_FOUND, "not a member");
            return m;
        });
        // A name in the group: flag 0 my own, 1 a leader naming a member.
        server.on("postMemberName", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            String uid = r.str("uid", u.id());
            if (!uid.equals(u.id())) lead(g, u, 1);
            memberOf(g, uid).addProperty("nickname", r.need("nickname"));
            return 1;
        });
        server.on("postMemberRemarks", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 1);
            memberOf(g, r.need("uid")).addProperty("remarks", r.str("remarks", ""));
            return 1;
        });
        // The leader makes a member deputy (target 1) or member again (0).
        server.on("postmembertodgl", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 2);
            JsonObject m = memberOf(g, r.need("uid"));
            if (m.get("roles").getAsInt() == 2) throw new Fail(StubServer.FAILED, "the leader");
            m.addProperty("roles", r.integer("target", 0) == 1 ? 1 : 0);
            return 1;
        });
        // The leader hands the group over and becomes a member.
        server.on("postGroupstogl", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            lead(g, u, 2);
            JsonObject next = memberOf(g, r.need("uid"));
            if (next.get("userId").getAsString().equals(u.id())) throw new Fail(StubServer.FAILED, "already leader");
            next.addProperty("roles", 2);
            active(g, u.id()).addProperty("roles", 0);
            return 1;
        });
        server.on("postMemberRemove", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            JsonObject m = memberOf(g, r.need("uid"));
            if (m.get("roles").getAsInt() >= role(g, u.id())) throw new Fail(StubServer.FAILED, "not allowed");
            lead(g, u, 1);
            m.addProperty("state", 1);
            m.addProperty("quitday", today);
            return "1";
        });
        // Leaving: a leader hands over first.
        server.on("postGroupsQuit", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            JsonObject me = memberOf(g, u.id());
            if (me.get("roles").getAsInt() == 2 && members(g).size() > 1) throw new Fail(StubServer.FAILED, "hand the group over first");
            me.addProperty("state", 1);
            me.addProperty("roles", 0);
            me.addProperty("quitday", today);
            return 1;
        });
        server.on("postGroupsDelete", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 2);
            groups.remove(g);
            return 1;
        });

        // Daily topics.
        server.on("getTodayTopic", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            long day = r.lng("epochday", today);
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject t : topics(g)) if (t.get("topicDay").getAsLong() == day) topics.add(topicItem(g, t, u.id()));
            return topics;
        });
        // Leaders (mode above 0) see coming topics too; order 0 newest day first, 1 oldest, 2 most read, 3 least.
        server.on("getFindDailyTopic", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            long day = r.lng("today", today);
            boolean leader = role(g, u.id()) > 0;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject t : topics(g)) if (leader || t.get("topicDay").getAsLong() <= day) found.add(topicItem(g, t, u.id()));
            int order = r.integer("order", 0);
            Comparator<JsonObject> by = order < 2 ? Comparator.comparingLong(t -> t.get("topicDay").getAsLong())
                    : Comparator.comparingLong(t -> t.get("ccount").getAsLong());
            found.sort(order == 1 || order == 3 ? by : by.reversed());
            return StubServer.page(found, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("postGroupDailyTopic", r -> {
            User u = a.user(r);
            for (JsonObject g : groups) {
                for (JsonObject t : topics(g)) {
                    if (!t.get("tid").getAsString().equals(r.need("tid"))) continue;
                    JsonObject d = topicItem(g, t, u.id());
                    d.add("body", t.get("body"));
                    d.add("ctime", t.get("ctime"));
                    d.addProperty("enday", t.get("topicDay").getAsLong());
                    return d;
                }
            }
            throw new Fail(StubServer.NOT_FOUND, "no topic");
        });
        // New topics: items holds [{title, body, topicDay, bibles}].
        server.on("postDailyTopic", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 1);
            for (JsonElement e : r.json("items").getAsJsonArray()) {
                JsonObject i = e.getAsJsonObject();
                g.getAsJsonArray("topics").add(StubServer.obj("tid", "t" + nextId++, "title", text(i, "title"), "body", text(i, "body"),
                        "topicDay", i.has("topicDay") ? i.get("topicDay").getAsLong() : today, "bibles", text(i, "bibles"),
                        "ctime", System.currentTimeMillis(), "checkins", new JsonArray()));
            }
            return 1;
        });
        server.on("putDailyTopic", r -> {
            User u = a.user(r);
            for (JsonObject g : groups) {
                for (JsonObject t : topics(g)) {
                    if (!t.get("tid").getAsString().equals(r.need("tid"))) continue;
                    lead(g, u, 1);
                    t.addProperty("title", r.str("title", t.get("title").getAsString()));
                    t.addProperty("body", r.str("body", ""));
                    t.addProperty("bibles", r.str("bibles", t.get("bibles").getAsString()));
                    t.addProperty("topicDay", r.lng("topicDay", t.get("topicDay").getAsLong()));
                    return 1;
                }
            }
            throw new Fail(StubServer.NOT_FOUND, "no topic");
        });
        server.on("postBibleStudyGroupDelete", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 1);
            String tid = r.need("tid");
            for (JsonElement e : g.getAsJsonArray("topics")) {
                if (e.getAsJsonObject().get("tid").getAsString().equals(tid)) {
                    g.getAsJsonArray("topics").remove(e);
                    return 1;
                }
            }
            throw new Fail(StubServer.NOT_FOUND, "no topic");
        });
        // Checking in on a topic read: time is the seconds it took; once a topic, counted on the day.
        server.on("postcheckinDailyTopic", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            JsonObject me = active(g, u.id());
            if (me == null) throw new Fail(StubServer.FAILED, "not a member");
            JsonObject topic = null;
            for (JsonObject t : topics(g)) if (t.get("tid").getAsString().equals(r.need("tid"))) topic = t;
            if (topic == null) throw new Fail(StubServer.NOT_FOUND, "no topic");
            for (JsonElement c : topic.getAsJsonArray("checkins")) if (c.getAsJsonObject().get("userId").getAsString().equals(u.id())) return 1;
            long day = r.lng("today", today);
            topic.getAsJsonArray("checkins").add(StubServer.obj("userId", u.id(), "ctime", System.currentTimeMillis(),
                    "cost", r.lng("time", 0), "day", day));
            JsonObject days = g.getAsJsonObject("days");
            String key = String.valueOf(day);
            if (!days.has(key)) days.add(key, new JsonArray());
            if (!days.getAsJsonArray(key).contains(me.get("userId"))) {
                days.getAsJsonArray(key).add(me.get("userId"));
                me.addProperty("checkinCount", me.get("checkinCount").getAsLong() + 1);
                me.addProperty("lastday", day);
                me.addProperty("lasttime", System.currentTimeMillis());
            }
            return 1;
        });
        // Who checked in on a topic (mode 0, with the time taken) and who did not (mode 1).
        server.on("postBibleStudyGroupCheckin", r -> {
            a.user(r);
            for (JsonObject g : groups) {
                for (JsonObject t : topics(g)) {
                    if (!t.get("tid").getAsString().equals(r.need("tid"))) continue;
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonObject m : members(g)) {
                        JsonObject c = null;
                        for (JsonElement e : t.getAsJsonArray("checkins")) if (e.getAsJsonObject().get("userId").equals(m.get("userId"))) c = e.getAsJsonObject();
                        if ((c != null) == (r.integer("mode", 0) == 0)) {
                            list.add(StubServer.obj("userId", m.get("userId"), "nickname", m.get("nickname"), "remarks", m.get("remarks"),
                                    "ctime", c == null ? 0 : c.get("ctime").getAsLong(), "ccount", c == null ? "0" : c.get("cost").getAsString(),
                                    "ctype", c == null ? 0 : 1));
                        }
                    }
                    return StubServer.page(list, r.integer("start", 0), r.integer("rowSize", -1));
                }
            }
            throw new Fail(StubServer.NOT_FOUND, "no topic");
        });

        // Reflections, newest first, of a group, of a topic or of one member.
        server.on("postApplyIdeas", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            if (active(g, u.id()) == null) throw new Fail(StubServer.FAILED, "not a member");
            JsonObject idea = idea(StubServer.obj("userId", u.id(), "nickname", r.str("nickname", name(u)), "body", r.need("body"),
                    "tid", r.str("tid", ""), "title", r.str("title", "")));
            JsonElement location = r.json("location");
            if (location != null && location.isJsonObject() && location.getAsJsonObject().has("region")) {
                idea.add("region", location.getAsJsonObject().get("region"));
            }
            g.getAsJsonArray("ideas").add(idea);
            return idea.get("cid").getAsLong();
        });
        server.on("getCheckinIdeas", r -> {
            User u = a.user(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : groups) {
                if (r.has("gid") && g.get("gid").getAsLong() != r.lng("gid", 0)) continue;
                for (JsonElement e : g.getAsJsonArray("ideas")) {
                    JsonObject i = e.getAsJsonObject();
                    if (r.has("tid") && !i.get("tid").getAsString().equals(r.str("tid"))) continue;
                    if (r.has("uid") && !i.get("userId").getAsString().equals(r.str("uid"))) continue;
                    found.add(ideaItem(i));
                }
            }
            found.sort(Comparator.comparingLong((JsonObject i) -> i.get("rtime").getAsLong()).reversed());
            return StubServer.page(found, r.integer("start", 0), r.integer("rowSize", -1));
        });
        // target "0" likes, "1" takes the like back; the answer is the count.
        server.on("getLikesCheckinIdeas", r -> {
            User u = a.user(r);
            JsonObject i = idea(r.lng("cid", 0));
            JsonArray likers = i.getAsJsonArray("likers");
            likers.remove(new com.google.gson.JsonPrimitive(u.id()));
            if ("0".equals(r.str("target"))) likers.add(u.id());
            return String.valueOf(likers.size());
        });
        server.on("postdeleteIdeas", r -> {
            User u = a.user(r);
            long cid = r.lng("cid", 0);
            for (JsonObject g : groups) {
                for (JsonElement e : g.getAsJsonArray("ideas")) {
                    JsonObject i = e.getAsJsonObject();
                    if (i.get("cid").getAsLong() != cid) continue;
                    if (!i.get("userId").getAsString().equals(u.id())) lead(g, u, 1);
                    g.getAsJsonArray("ideas").remove(e);
                    return 1;
                }
            }
            throw new Fail(StubServer.NOT_FOUND, "no idea");
        });
        server.on("getComment", r -> {
            a.user(r);
            List<JsonObject> comments = new ArrayList<>();
            for (JsonElement e : idea(r.lng("cid", 0)).getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
            return comments;
        });
        // A comment, or a reply to one (rrid, ruid, runame name the comment and its writer).
        server.on("postIdeasComment", r -> {
            User u = a.user(r);
            JsonObject i = idea(r.lng("cid", 0));
            i.getAsJsonArray("comments").add(StubServer.obj("rid", "c" + nextId++, "fuid", u.id(), "funame", r.str("funame", name(u)),
                    "content", r.need("content"), "ruid", r.str("ruid", ""), "runame", r.str("runame", ""), "rrid", r.str("rrid", ""),
                    "rtime", System.currentTimeMillis()));
            return 1;
        });
        server.on("postdeleteComment", r -> {
            User u = a.user(r);
            JsonArray comments = idea(r.lng("cid", 0)).getAsJsonArray("comments");
            for (JsonElement e : comments) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("rid").getAsString().equals(r.need("rid"))) continue;
                if (!c.get("fuid").getAsString().equals(u.id()) && role(groupOfIdea(r.lng("cid", 0)), u.id()) == 0) throw new Fail(StubServer.FAILED, "not allowed");
                comments.remove(e);
                return 1;
            }
            throw new Fail(StubServer.NOT_FOUND, "no comment");
        });

        // Ranking: mode 0 and 1 who checked in on the day, earliest first; 2 every member by days checked in.
        server.on("getRanks", r -> {
            JsonObject g = group(r.lng("gid", 0));
            long day = r.lng("today", today);
            List<JsonObject> ranks = new ArrayList<>();
            for (JsonObject m : members(g)) {
                long first = Long.MAX_VALUE, sum = 0;
                for (JsonObject t : topics(g)) {
                    for (JsonElement e : t.getAsJsonArray("checkins")) {
                        JsonObject c = e.getAsJsonObject();
                        if (!c.get("userId").equals(m.get("userId"))) continue;
                        sum += c.get("cost").getAsLong();
                        if (c.get("day").getAsLong() == day) first = Math.min(first, c.get("ctime").getAsLong());
                    }
                }
                boolean came = first != Long.MAX_VALUE;
                if (r.integer("mode", 0) < 2 && !came) continue;
                if (r.integer("mode", 0) == 2 && m.get("checkinCount").getAsLong() == 0) continue;
                ranks.add(StubServer.obj("uid", m.get("userId"), "uname", m.get("nickname"), "checkinCount", m.get("checkinCount"),
                        "checkinTime", came ? first : m.get("joinTime").getAsLong(), "sumTime", sum));
            }
            if (r.integer("mode", 0) < 2) ranks.sort(Comparator.comparingLong(x -> x.get("checkinTime").getAsLong()));
            else ranks.sort(Comparator.comparingLong((JsonObject x) -> x.get("checkinCount").getAsLong()).reversed());
            return ranks;
        });
        // The month's days: ctype 0 when I checked in that day, 1 when a topic was set and I did not.
        server.on("getBibleStudyCalendar", r -> {
            User u = a.user(r);
            JsonObject g = group(r.lng("gid", 0));
            int year = r.integer("years", LocalDate.now().getYear()), month = r.integer("months", LocalDate.now().getMonthValue());
            List<JsonObject> days = new ArrayList<>();
            LocalDate d = LocalDate.of(year, month, 1);
            for (; d.getMonthValue() == month; d = d.plusDays(1)) {
                long day = d.toEpochDay();
                boolean mine = g.getAsJsonObject("days").has(String.valueOf(day))
                        && g.getAsJsonObject("days").getAsJsonArray(String.valueOf(day)).contains(new com.google.gson.JsonPrimitive(u.id()));
                boolean topic = false;
                for (JsonObject t : topics(g)) topic |= t.get("topicDay").getAsLong() == day;
                if (!mine && !topic) continue;
                days.add(StubServer.obj("epochDay", day, "days", d.toString(), "ctime", d.toString(), "ccount", checkedIn(g, day).size(),
                        "ctype", mine ? 0 : 1));
            }
            return days;
        });
        // Statistics: per day in [start, end] the members who came, left and checked in; and one
        // day's members who checked in (mode 0) or did not (mode 1).
        server.on("getGroupDatacount", r -> {
            JsonObject g = group(r.lng("gid", 0));
            lead(g, a.user(r), 1);
            List<JsonObject> counts = new ArrayList<>();
            for (long day = r.lng("start", today); day <= r.lng("end", today); day++) {
                int joined = 0, quit = 0;
                for (JsonElement e : g.getAsJsonArray("members")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("joinday").getAsLong() == day) joined++;
                    if (m.has("quitday") && m.get("quitday").getAsLong() == day) quit++;
                }
                counts.add(StubServer.obj("epochday", day, "addCount", joined, "joinCount", joined, "quitCount", quit,
                        "checkinCount", checkedIn(g, day).size()));
            }
            return counts;
        });
        server.on("getGroupCheckinCount", r -> {
            JsonObject g = group(r.lng("gid", 0));
            a.user(r);
            long day = r.lng("epochday", today);
            List<JsonElement> came = checkedIn(g, day);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject m : members(g)) {
                if (came.contains(m.get("userId")) == (r.lng("mode", 0) == 0)) {
                    items.add(StubServer.obj("userId", m.get("userId"), "nickname", m.get("nickname"), "remarks", m.get("remarks"),
                            "rid", m.get("userId"), "checkinCount", m.get("checkinCount")));
                }
            }
            return StubServer.obj("checkin", came.size(), "nocheckin", members(g).size() - came.size(),
                    "items", StubServer.page(items, r.integer("start", 0), r.integer("rowSize", -1)));
        });
    }

    // ---- the group's state ----

    private JsonObject group(long gid) {
        for (JsonObject g : groups) if (g.get("gid").getAsLong() == gid) return g;
        throw new Fail(StubServer.NOT_FOUND, "no group " + gid);
    }

    private static JsonObject member(JsonObject m, long today) {
        for (String k : new String[]{"remarks", "applybody", "rid"}) if (!m.has(k)) m.addProperty(k, "");
        m.addProperty("joinday", today);
        m.addProperty("joinTime", System.currentTimeMillis());
        m.addProperty("state", 0);
        m.addProperty("checkinCount", 0);
        m.addProperty("lastday", 0);
        m.addProperty("lasttime", 0);
        return m;
    }

    private void join(JsonObject g, String uid, String nickname, long today) {
        for (JsonElement e : g.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("userId").getAsString().equals(uid)) {
                m.addProperty("state", 0);
                m.addProperty("nickname", nickname);
                return;
            }
        }
        g.getAsJsonArray("members").add(member(StubServer.obj("userId", uid, "nickname", nickname, "roles", 0), today));
    }

    private static List<JsonObject> members(JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("members")) if (e.getAsJsonObject().get("state").getAsInt() == 0) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject active(JsonObject g, String uid) {
        for (JsonObject m : members(g)) if (m.get("userId").getAsString().equals(uid)) return m;
        return null;
    }

    private static JsonObject memberOf(JsonObject g, String uid) {
        JsonObject m = active(g, uid);
        if (m == null) throw new Fail(StubServer.NOT_FOUND, "not a member: " + uid);
        return m;
    }

    private static int role(JsonObject g, String uid) {
        JsonObject m = active(g, uid);
        return m == null ? -1 : m.get("roles").getAsInt();
    }

    /** Only a member of at least this role (1 deputy, 2 leader) may. */
    private static void lead(JsonObject g, User u, int least) {
        if (role(g, u.id()) < least) throw new Fail(StubServer.FAILED, "not allowed");
    }

    private static List<JsonObject> pending(JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("applies")) if (e.getAsJsonObject().get("state").getAsInt() == 0) list.add(e.getAsJsonObject());
        return list;
    }

    /** A leader or deputy passes (1) or refuses (2) a waiting application. */
    private boolean decide(User u, String rid, int state, long today) {
        for (JsonObject g : groups) {
            for (JsonObject p : pending(g)) {
                if (!p.get("rid").getAsString().equals(rid)) continue;
                lead(g, u, 1);
                p.addProperty("state", state);
                if (state == 1) join(g, p.get("userId").getAsString(), p.get("nickname").getAsString(), today);
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> topics(JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("topics")) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject topicItem(JsonObject g, JsonObject t, String uid) {
        int ideas = 0;
        for (JsonElement e : g.getAsJsonArray("ideas")) if (e.getAsJsonObject().get("tid").equals(t.get("tid"))) ideas++;
        boolean mine = false;
        for (JsonElement c : t.getAsJsonArray("checkins")) mine |= c.getAsJsonObject().get("userId").getAsString().equals(uid);
        return StubServer.obj("tid", t.get("tid"), "title", t.get("title"), "topicDay", t.get("topicDay"), "bibles", t.get("bibles"),
                "ccount", t.getAsJsonArray("checkins").size(), "icount", ideas, "checkin", mine ? 1 : 0);
    }

    /** The members who checked in on the day. */
    private static List<JsonElement> checkedIn(JsonObject g, long day) {
        List<JsonElement> list = new ArrayList<>();
        JsonArray ids = g.getAsJsonObject("days").getAsJsonArray(String.valueOf(day));
        if (ids != null) for (JsonElement id : ids) list.add(id);
        return list;
    }

    private JsonObject idea(JsonObject i) {
        i.addProperty("cid", nextId++);
        i.addProperty("rtime", System.currentTimeMillis());
        if (!i.has("region")) i.addProperty("region", "");
        i.add("likers", new JsonArray());
        i.add("comments", new JsonArray());
        return i;
    }

    private JsonObject idea(long cid) {
        return ideaIn(groupOfIdea(cid), cid);
    }

    private JsonObject groupOfIdea(long cid) {
        for (JsonObject g : groups) for (JsonElement e : g.getAsJsonArray("ideas")) if (e.getAsJsonObject().get("cid").getAsLong() == cid) return g;
        throw new Fail(StubServer.NOT_FOUND, "no idea " + cid);
    }

    private static JsonObject ideaIn(JsonObject g, long cid) {
        for (JsonElement e : g.getAsJsonArray("ideas")) if (e.getAsJsonObject().get("cid").getAsLong() == cid) return e.getAsJsonObject();
        throw new Fail(StubServer.NOT_FOUND, "no idea " + cid);
    }

    /**
     * An idea as BibleStudyGroupCheckinIdeasDto: likes (as text) and rcount count its likes and
     * comments, ccount the days its writer checked in, location is the JSON text of its region.
     */
    private JsonObject ideaItem(JsonObject i) {
        JsonObject o = i.deepCopy();
        o.remove("likers");
        o.remove("comments");
        o.addProperty("likes", String.valueOf(i.getAsJsonArray("likers").size()));
        o.addProperty("rcount", i.getAsJsonArray("comments").size());
        JsonObject writer = null;
        for (JsonObject g : groups) for (JsonElement e : g.getAsJsonArray("members")) if (e.getAsJsonObject().get("userId").equals(i.get("userId"))) writer = e.getAsJsonObject();
        o.addProperty("ccount", writer == null ? 0 : writer.get("checkinCount").getAsLong());
        o.addProperty("location", StubServer.obj("region", i.get("region")).toString());
        return o;
    }

    private static JsonObject squareItem(JsonObject g) {
        return StubServer.obj("gid", g.get("gid"), "title", g.get("title"), "icon", g.get("icon"), "summary", g.get("summary"),
                "comCount", members(g).size(), "topCount", g.getAsJsonArray("topics").size(), "npCount", g.getAsJsonArray("ideas").size());
    }

    private static void describe(JsonObject g, Request r) {
        for (String k : new String[]{"title", "summary", "icon", "country", "province", "city"}) g.addProperty(k, r.str(k, ""));
        if (g.get("title").getAsString().isEmpty()) throw new Fail(StubServer.FAILED, "missing title");
        g.addProperty("opens", r.integer("opens", 0));
        g.addProperty("opened", r.integer("opened", 0));
    }

    private static boolean place(Request r, JsonObject g, String level) {
        return !r.has(level) || r.str(level).equals(g.get(level).getAsString());
    }

    private static String name(User u) {
        return u.info.has("nickName") ? u.info.get("nickName").getAsString() : u.id();
    }

    private static String text(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static List<JsonObject> places(JsonArray items) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject p = e.getAsJsonObject();
            list.add(StubServer.obj("id", p.get("id"), "title", p.get("title"), "child", p.get("child")));
        }
        return list;
    }

    private static JsonArray children(JsonArray items, long id) {
        for (JsonElement e : items) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() == id) return p.has("items") ? p.getAsJsonArray("items") : new JsonArray();
            if (p.has("items")) {
                JsonArray found = children(p.getAsJsonArray("items"), id);
                if (found.size() > 0) return found;
            }
        }
        return new JsonArray();
    }
}
