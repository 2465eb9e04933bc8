/*
 * Part of the backend stand-in (see StubServer): what a signed-in reader keeps on the server and
 * syncs right after login: favourite verses and bookmarks (LabelDto), verse notes (BibleNoteDto),
 * reading totals (ReadCountDto), check-in cards (CardDataDto) and remark names (MarkNameDto).
 * Each sits in the user's own list; an added item comes back from the next fetch.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Accounts.User;

public class RecordEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        Accounts a = server.accounts;
        // Favourites ("favor") and bookmarks ("label"), both LabelDto, newest last.
        labels(server, "favor", "getFavor", "addFavor", "addFavorMore", "deleteBible", "clearBible");
        labels(server, "label", "getBookMark", "addBookMark", "addLabelList", "deleteBookMark", "clearBookMark");

        // Notes, newest first, paged by startRow and rowSize.
        server.on("getNote", r -> {
            List<JsonObject> notes = since(a.user(r).list("note"), "lastTime", r.lng("startTime", -1));
            notes.sort(Comparator.comparingLong((JsonObject o) -> num(o, "lastTime")).reversed());
            return StubServer.page(notes, r.integer("startRow", 0), r.integer("rowSize", -1));
        });
        server.on("addNote", r -> {
            JsonObject note = fields(r, "id", "bibleId", "bibleName", "bookName", "title", "content");
            for (String key : new String[]{"bookId", "chapterId", "lastTime"}) note.addProperty(key, r.lng(key, 0));
            note.add("verses", jsonOr(r.str("verses"), new JsonArray()));
            note.add("bible", jsonOr(r.str("bible"), new JsonArray()));
            put(a.user(r).list("note"), note);
            return 1;
        });
        server.on("addNoteList", r -> putAll(a.user(r).list("note"), r.json("item")));
        server.on("resetNote", r -> {
            JsonObject note = find(a.user(r).list("note"), r.need("id"));
            note.addProperty("lastTime", r.lng("lastTime", 0));
            note.addProperty("title", r.str("title", ""));
            note.addProperty("content", r.str("content", ""));
            if (r.has("bible")) note.add("bible", jsonOr(r.str("bible"), new JsonArray()));
            return 1;
        });
        server.on("deleteBibleNote", r -> remove(a.user(r).list("note"), r.need("id")));
        server.on("clearNote", r -> clear(a.user(r).list("note")));

        // Reading totals, added up.
        server.on("getReadCount", r -> totals(a.user(r)));
        server.on("addReadCount", r -> {
            JsonObject t = totals(a.user(r));
            t.addProperty("readTime", t.get("readTime").getAsLong() + r.lng("readTime", 0));
            t.addProperty("chapter", t.get("chapter").getAsLong() + r.lng("chapter", 0));
            return 1;
        });

        // Check-in cards: one card per id and day, holding the chapters checked (bid, cid).
        server.on("getPunchClock", r -> {
            List<JsonObject> cards = since(a.user(r).list("punch"), "punchDate", r.lng("startTime", -1));
            cards.sort(Comparator.comparingLong((JsonObject o) -> num(o, "punchDate")).reversed());
            return StubServer.page(cards, r.integer("start", 0), r.integer("rowSize", -1));
        });
        server.on("addPunchClock", r -> {
            List<JsonObject> cards = a.user(r).list("punch");
            String id = r.need("id");
            JsonObject card = cards.stream().filter(c -> id.equals(c.get("id").getAsString())).findFirst().orElse(null);
            if (card == null) {
                card = StubServer.obj("id", id, "punchDate", r.lng("punchDate", 0), "likes", 0, "body", new JsonArray());
                cards.add(card);
            }
            JsonObject chapter = StubServer.obj("bid", r.integer("bookId", 0), "cid", r.integer("chapterId", 0));
            if (!card.getAsJsonArray("body").contains(chapter)) card.getAsJsonArray("body").add(chapter);
            return 1;
        });
        server.on("resetPunchClock", r -> {
            find(a.user(r).list("punch"), r.need("id")).add("body", jsonOr(r.str("body"), new JsonArray()));
            return 1;
        });
        server.on("deletePunchClock", r -> remove(a.user(r).list("punch"), r.need("id")));
        server.on("clearPunchClock", r -> clear(a.user(r).list("punch")));

        // Remark names given to followed people.
        server.on("getAllFollowMark", r -> a.user(r).list("mark"));
        server.on("postMarks", r -> {
            put(a.user(r).list("mark"), StubServer.obj("id", r.need("attentionId"), "userId", r.need("attentionId"),
                    "markName", r.str("markName", "")));
            return 1;
        });
    }

    private static void labels(StubServer server, String kind, String get, String add, String addList,
                               String delete, String clear) {
        Accounts a = server.accounts;
        server.on(get, r -> {
            List<JsonObject> list = since(a.user(r).list(kind), "createTime", r.lng("startTime", -1));
            list.sort(Comparator.comparingLong(o -> num(o, "createTime")));
            return list;
        });
        server.on(add, r -> {
            User u = a.user(r);
            JsonObject label = fields(r, "id", "bibleId", "bibleName", "bookName");
            for (String key : new String[]{"bookId", "chapterId", "verseId", "createTime"}) {
                if (r.has(key)) label.addProperty(key, r.lng(key, 0));
            }
            label.addProperty("userId", u.id());
            put(u.list(kind), label);
            return 1;
        });
        server.on(addList, r -> putAll(a.user(r).list(kind), r.json("item")));
        // Deletes take one id (bookmarks) or a JSON list of ids (favourites).
        server.on(delete, r -> {
            List<JsonObject> list = a.user(r).list(kind);
            JsonElement ids = r.has("item") ? r.json("item") : new JsonPrimitive(r.need("id"));
            for (JsonElement id : ids.isJsonArray() ? ids.getAsJsonArray() : single(ids)) remove(list, id.getAsString());
            return 1;
        });
        server.on(clear, r -> clear(a.user(r).list(kind)));
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject totals(User u) {
        List<JsonObject> list = u.list("readCount");
        if (list.isEmpty()) list.add(StubServer.obj("readTime", 0, "chapter", 0));
        return list.get(0);
    }

    /** Items whose time field is at or after startTime; all of them when startTime is -1 or 0. */
    private static List<JsonObject> since(List<JsonObject> list, String timeField, long startTime) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (startTime <= 0 || num(o, timeField) >= startTime) out.add(o);
        }
        return out;
    }

    static long num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsLong() : 0;
    }

    private static JsonObject fields(Request r, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) o.addProperty(key, r.str(key, ""));
        return o;
    }

    /** JSON text (a verse list such as [1,2]), or the fallback when the text is not JSON. */
    private static JsonElement jsonOr(String text, JsonElement fallback) {
        try {
            return text == null ? fallback : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Adds the item, replacing the one with the same id. */
    static void put(List<JsonObject> list, JsonObject item) {
        String id = item.get("id").getAsString();
        list.removeIf(o -> id.equals(o.get("id").getAsString()));
        list.add(item);
    }

    static int putAll(List<JsonObject> list, JsonElement items) {
        if (items == null || !items.isJsonArray()) throw new StubServer.Fail(StubServer.FAILED, "item is no list");
        for (JsonElement e : items.getAsJsonArray()) put(list, e.getAsJsonObject());
        return 1;
    }

    static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (id.equals(o.get("id").getAsString())) return o;
        throw new StubServer.Fail(StubServer.NOT_FOUND, "no item " + id);
    }

    static int remove(List<JsonObject> list, String id) {
        list.removeIf(o -> id.equals(o.get("id").getAsString()));
        return 1;
    }

    static int clear(List<JsonObject> list) {
        list.clear();
        return 1;
    }
}
