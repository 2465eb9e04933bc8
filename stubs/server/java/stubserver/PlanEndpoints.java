/*
 * Part of the backend stand-in (see StubServer): reading plans. The plan square holds the seeded
 * plans of plans.json and every plan a user shares (opens = 1); each user keeps their plans
 * (MyPlanDto fields, "formid" naming the plan joined or copied, "history" once archived), the
 * record of each day read ("d<day>" -> {f, time}, f = 1 when read late) and their collected plans.
 * Joining a square plan counts one more reader of it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Accounts.User;
import stubserver.StubServer.Fail;

public class PlanEndpoints implements StubServer.Endpoints {
    private final List<JsonObject> square = new ArrayList<>();
    private long nextId = 1;

    @Override
    public void register(StubServer server) {
        for (JsonElement e : server.seed("plans.json").getAsJsonObject().getAsJsonArray("square")) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            plan.addProperty("opens", 1);
            square.add(plan);
        }
        Accounts a = server.accounts;

        // My plans: the active ones in full; the archived ones paged, last ended first.
        server.on("findPlan", r -> mine(a.user(r), false));
        server.on("findHistoryPlan", r -> {
            List<JsonObject> history = mine(a.user(r), true);
            history.sort(Comparator.comparingLong((JsonObject p) -> p.get("endTime").getAsLong()).reversed());
            return StubServer.page(history, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("addPlan", r -> {
            User u = a.user(r);
            long now = System.currentTimeMillis();
            JsonObject plan = StubServer.obj("userId", u.id(), "planid", "p" + u.id() + "_" + nextId++, "iso", r.str("iso", ""),
                    "gid", 0, "cuid", r.str("cuid", u.id()), "cuicon", r.str("cuicon", ""), "cuname", r.str("cuname", ""),
                    "opens", r.integer("opens", 0), "froms", r.integer("froms", 0), "formid", r.str("fromPlanid", ""),
                    "name", r.need("name"), "cover", r.str("cover", ""), "intro", r.str("intro", ""), "days", r.integer("days", 0),
                    "deposit", 0, "lastTime", now, "startTime", r.lng("startTime", now), "createTime", now, "endTime", 0,
                    "records", new JsonObject(), "history", false);
            plan.add("body", body(r.str("body")));
            u.list("plan").add(plan);
            JsonObject source = squarePlan(r.str("fromPlanid", ""));
            if (source != null && plan.get("froms").getAsInt() == 2) source.addProperty("ucount", source.get("ucount").getAsLong() + 1);
            if (plan.get("froms").getAsInt() != 2 && plan.get("opens").getAsInt() == 1) share(plan);
            return plan.get("planid").getAsString();
        });
        server.on("planEdit", r -> {
            JsonObject plan = plan(a.user(r), r.need("planid"));
            plan.addProperty("days", r.integer("days", plan.get("days").getAsInt()));
            plan.add("body", body(r.need("body")));
            touch(plan);
            return 1;
        });
        server.on("changePlan", r -> {
            JsonObject plan = plan(a.user(r), r.need("planid"));
            plan.addProperty("name", r.need("name"));
            if (r.has("cover")) plan.addProperty("cover", r.str("cover"));
            if (r.has("intro")) plan.addProperty("intro", r.str("intro"));
            touch(plan);
            return plan.get("planid").getAsString();
        });
        server.on("openPlan", r -> {
            JsonObject plan = plan(a.user(r), r.need("planid"));
            plan.addProperty("opens", r.integer("opens", 0));
            square.removeIf(p -> p.get("planid").equals(plan.get("planid")));
            if (plan.get("opens").getAsInt() == 1) share(plan);
            return 1;
        });
        server.on("movePlanToHistory", r -> {
            JsonObject plan = plan(a.user(r), r.need("planid"));
            plan.addProperty("history", true);
            plan.addProperty("endTime", System.currentTimeMillis());
            return 1;
        });
        server.on("deleteSchdule", r -> {
            User u = a.user(r);
            JsonObject plan = plan(u, r.need("planid"));
            u.list("plan").remove(plan);
            square.removeIf(p -> p.get("planid").equals(plan.get("planid")));
            return 1;
        });

        // A day read: records["d" + day] = {f, time}. Restarting replaces the records and the start.
        server.on("addPlanRecord", r -> {
            JsonObject plan = plan(a.user(r), r.need("planid"));
            long day = r.lng("day", 0);
            if (day < 1 || day > plan.get("days").getAsInt()) throw new Fail(StubServer.FAILED, "no day " + day);
            long time = r.lng("time", System.currentTimeMillis());
            plan.getAsJsonObject("records").add("d" + day, StubServer.obj("f", r.integer("f", 0), "time", time));
            touch(plan);
            return time;
        });
        server.on("resetPlan", r -> {
            JsonObject plan = plan(a.user(r), r.need("planid"));
            JsonElement records = r.json("records");
            plan.add("records", records != null && records.isJsonObject() ? records : new JsonObject());
            plan.addProperty("startTime", r.lng("startTime", System.currentTimeMillis()));
            touch(plan);
            return 1;
        });
        // Readers of a plan: those of the square plan it comes from, else those who copied it.
        server.on("planUcount", r -> {
            String id = r.need("planid");
            String source = id;
            for (User u : a.all()) {
                for (JsonObject p : u.list("plan")) {
                    if (p.get("planid").getAsString().equals(id) && !p.get("formid").getAsString().isEmpty()) source = p.get("formid").getAsString();
                }
            }
            JsonObject shared = squarePlan(source);
            if (shared != null) return shared.get("ucount").getAsLong();
            long count = 0;
            for (User u : a.all()) {
                for (JsonObject p : u.list("plan")) {
                    if (p.get("planid").getAsString().equals(source) || p.get("formid").getAsString().equals(source)) count++;
                }
            }
            return count;
        });

        // The square: mode 0 suggested, 1 most read, 2 latest; without a mode, by name and length.
        server.on("getPlanById", r -> {
            String id = r.need("planid");
            JsonObject found = squarePlan(id);
            for (User u : a.all()) for (JsonObject p : u.list("plan")) if (p.get("planid").getAsString().equals(id)) found = p;
            if (found == null) throw new Fail(StubServer.NOT_FOUND, "no plan " + id);
            return found;
        });
        server.on("getPlanSquare", r -> {
            List<JsonObject> found = inLanguage(r.str("iso", ""));
            int mode = r.integer("mode", -1);
            if (mode == 0) found.sort(Comparator.comparingInt(p -> p.get("sort").getAsInt()));
            else if (mode == 1) found.sort(Comparator.comparingLong((JsonObject p) -> p.get("ucount").getAsLong()).reversed());
            else if (mode == 2) found.sort(Comparator.comparingLong((JsonObject p) -> p.get("ftime").getAsLong()).reversed());
            else {
                String name = r.str("name");
                int from = r.integer("fromDay", 0), to = r.integer("toDay", 0);
                found.removeIf(p -> (name != null && !p.get("name").getAsString().contains(name))
                        || (from > 0 && p.get("days").getAsInt() < from) || (to > 0 && p.get("days").getAsInt() > to));
            }
            return squareItems(StubServer.page(found, r.integer("start", 0), r.integer("rowSize", -1)));
        });
        server.on("findPlanGroup", r -> {
            List<JsonObject> grouped = new ArrayList<>();
            for (JsonObject p : inLanguage(r.str("iso", ""))) {
                if (p.has("gid") && p.get("gid").getAsInt() > 0) {
                    grouped.add(StubServer.obj("gid", p.get("gid"), "gsorts", p.get("gsorts"), "gtitle", p.get("gtitle"),
                            "planid", p.get("planid"), "name", p.get("name"), "cover", p.get("cover"), "intro", p.get("intro"),
                            "days", p.get("days"), "sorts", p.get("sort"), "ucount", p.get("ucount")));
                }
            }
            return grouped;
        });
        // One category; ot orders by time (1 oldest first, 2 newest first), oc by readers alike.
        server.on("getPlanSquareGroup", r -> {
            int gid = r.integer("id", 0), ot = r.integer("ot", 0), oc = r.integer("oc", 0);
            List<JsonObject> found = inLanguage(r.str("iso", ""));
            found.removeIf(p -> !p.has("gid") || p.get("gid").getAsInt() != gid);
            Comparator<JsonObject> order = Comparator.comparingInt(p -> p.get("sort").getAsInt());
            if (ot > 0) {
                order = Comparator.comparingLong(p -> p.get("ftime").getAsLong());
                if (ot == 2) order = order.reversed();
            } else if (oc > 0) {
                order = Comparator.comparingLong(p -> p.get("ucount").getAsLong());
                if (oc == 2) order = order.reversed();
            }
            found.sort(order);
            return squareItems(StubServer.page(found, r.integer("start", 0), r.integer("rowSize", -1)));
        });

        // Collected plans, newest first.
        server.on("addPlanCollect", r -> {
            String id = r.need("planid");
            List<JsonObject> collected = a.user(r).list("plancollect");
            if (squarePlan(id) == null) throw new Fail(StubServer.NOT_FOUND, "no plan " + id);
            collected.removeIf(c -> c.get("planid").getAsString().equals(id));
            collected.add(0, StubServer.obj("planid", id));
            return 1;
        });
        server.on("deletePlanCollect", r -> {
            String id = r.need("planid");
            return a.user(r).list("plancollect").removeIf(c -> c.get("planid").getAsString().equals(id)) ? 1 : 0;
        });
        server.on("getCollectPlanId", r -> a.user(r).list("plancollect"));
        server.on("getCollectPlan", r -> {
            List<JsonObject> plans = new ArrayList<>();
            for (JsonObject c : a.user(r).list("plancollect")) {
                JsonObject p = squarePlan(c.get("planid").getAsString());
                if (p != null) plans.add(p);
            }
            return squareItems(StubServer.page(plans, r.integer("start", 0), r.integer("rowSize", -1)));
        });
    }

    private static List<JsonObject> mine(User u, boolean history) {
        List<JsonObject> plans = new ArrayList<>();
        for (JsonObject p : u.list("plan")) if (p.get("history").getAsBoolean() == history) plans.add(p);
        return plans;
    }

    private static JsonObject plan(User u, String planid) {
        for (JsonObject p : u.list("plan")) if (p.get("planid").getAsString().equals(planid)) return p;
        throw new Fail(StubServer.NOT_FOUND, "no plan " + planid);
    }

    private JsonObject squarePlan(String planid) {
        for (JsonObject p : square) if (p.get("planid").getAsString().equals(planid)) return p;
        return null;
    }

    private List<JsonObject> inLanguage(String iso) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : square) if (iso.isEmpty() || iso.equals(p.get("iso").getAsString())) found.add(p);
        return found;
    }

    /** A user's own plan on the square: the same plan, read by its maker. */
    private void share(JsonObject plan) {
        JsonObject shared = plan.deepCopy();
        shared.remove("records");
        shared.addProperty("ucount", 1);
        shared.addProperty("ftime", System.currentTimeMillis());
        shared.addProperty("sort", square.size() + 1);
        square.add(shared);
    }

    /** Square entries as PlanSquareDto. */
    private static List<JsonObject> squareItems(List<JsonObject> plans) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : plans) {
            items.add(StubServer.obj("planid", p.get("planid"), "name", p.get("name"), "cover", p.get("cover"), "intro", p.get("intro"),
                    "days", p.get("days"), "ucount", p.get("ucount"), "ftime", p.get("ftime"), "sort", p.get("sort")));
        }
        return items;
    }

    private static JsonArray body(String json) {
        JsonElement body = json == null ? null : com.google.gson.JsonParser.parseString(json);
        return body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
    }

    private static void touch(JsonObject plan) {
        plan.addProperty("lastTime", System.currentTimeMillis());
    }
}
