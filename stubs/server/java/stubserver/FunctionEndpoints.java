/*
 * Part of the backend stand-in (see StubServer): the function tab's own data. Past daily words by
 * type, paged and searched by keyword; the link catalogue (versioned) and each user's collected
 * links (join from the catalogue, custom links, rename, delete, reorder); the Bible-book videos'
 * list and files; and the word split that the recitation screen asks for. Seeds come from function.json.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Accounts.User;

public class FunctionEndpoints implements StubServer.Endpoints {
    private long nextLinkId = 5000;

    @Override
    public void register(StubServer server) {
        JsonObject seed = server.seed("function.json").getAsJsonObject();
        Accounts a = server.accounts;

        // Past daily words: type 0 is every type; "link" is the search keyword.
        server.on("dailyScripturesType", r -> seed.get("dailyTypes"));
        server.on("dailyScripturesHistory", r -> {
            long type = r.lng("typeId", 0);
            String word = r.str("link");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("dailyHistory")) {
                JsonObject o = e.getAsJsonObject();
                if (type != 0 && o.get("typeId").getAsLong() != type) continue;
                if (word != null && !(o.get("content").getAsString() + o.get("book").getAsString()).contains(word)) continue;
                found.add(o);
            }
            found.sort(Comparator.comparingLong((JsonObject o) -> o.get("pubTime").getAsLong()).reversed());
            return StubServer.page(found, r.integer("start", 0), r.integer("rowSize", -1));
        });

        // The link catalogue, and the signed-in user's collected links ("applink", MyRecommendDto).
        server.on("recommendAppLink", r -> seed.get("appLinks"));
        server.on("getMyAppLink", r -> {
            List<JsonObject> mine = new ArrayList<>(a.user(r).list("applink"));
            mine.sort(Comparator.comparingInt(o -> o.get("sorts").getAsInt()));
            return mine;
        });
        server.on("joinAppLink", r -> {
            List<JsonObject> mine = a.user(r).list("applink");
            long orid = r.lng("id", 0);
            if (r.integer("flag", 0) == 1) {
                mine.removeIf(o -> o.get("orid").getAsLong() == orid);
                return 1;
            }
            for (JsonObject o : mine) if (o.get("orid").getAsLong() == orid) return o.get("id").getAsLong();
            return add(mine, orid, r.integer("type", 0), r.str("name", ""), r.str("icon", ""), r.str("links", ""));
        });
        server.on("addMyAppLink", r -> add(a.user(r).list("applink"), -1, 0, r.need("name"), r.str("icon", ""), r.need("links")));
        server.on("editAppLink", r -> {
            link(a.user(r), r.lng("id", 0)).addProperty("remarks", r.str("remarks", ""));
            return 1;
        });
        server.on("deleteAppLink", r -> {
            User u = a.user(r);
            return u.list("applink").remove(link(u, r.lng("id", 0))) ? 1 : 0;
        });
        server.on("sortAppLink", r -> {
            User u = a.user(r);
            for (JsonElement e : r.json("items").getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                link(u, s.get("id").getAsLong()).addProperty("sorts", s.get("sorts").getAsInt());
            }
            return 1;
        });

        // The Bible-book videos (bibleMovies: the data's version and each book's length in seconds,
        // 0 for a book told in the film of the one before). A client whose version is older gets
        // the books without a film and each book's length and size (VideoInfoDto, one per book
        // 1-66, as a JSON string); the files, at bibleMovies/<id>/<md5(md5("(biblemovies" + id))>.mp4,
        // are MP4s of that length with no tracks.
        JsonObject movies = seed.getAsJsonObject("bibleMovies");
        server.on("movieAndImage", r -> {
            int version = movies.get("version").getAsInt();
            if (r.integer("version", -1) >= version) return StubServer.obj("version", version);
            List<String> none = new ArrayList<>();
            List<JsonObject> info = new ArrayList<>();
            for (int id = 1; id <= 66; id++) {
                int seconds = movies.getAsJsonArray("seconds").get(id - 1).getAsInt();
                if (seconds == 0) none.add(String.valueOf(id));
                info.add(StubServer.obj("id", id, "len", seconds == 0 ? "" : String.format("%02d:%02d", seconds / 60, seconds % 60),
                        "size", seconds == 0 ? "" : MediaEndpoints.movie(seconds).length + "B"));
            }
            return StubServer.obj("version", version, "movies", StubServer.GSON.toJson(none), "images", "[]",
                    "moviesInfo", StubServer.GSON.toJson(info), "imagesInfo", "{}");
        });
        server.onPrefix("/bibleMovies/", r -> {
            String[] parts = r.path.split("/");
            int id = parts.length == 4 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 0;
            int seconds = id < 1 || id > 66 ? 0 : movies.getAsJsonArray("seconds").get(id - 1).getAsInt();
            if (seconds == 0 || !parts[3].equals(StubServer.md5(StubServer.md5("(biblemovies" + id)) + ".mp4")) {
                return new StubServer.Raw(404, "text/plain", new byte[0]);
            }
            return new StubServer.Raw(200, "video/mp4", MediaEndpoints.movie(seconds));
        });

        // Recitation: each text split into pieces that join back to the text, Chinese by two
        // characters (punctuation stays with the piece before it), other scripts by word.
        server.on("segmentation", r -> {
            List<List<String>> out = new ArrayList<>();
            for (JsonElement e : r.json("txt").getAsJsonArray()) out.add(split(e.getAsString()));
            return out;
        });
    }

    private long add(List<JsonObject> mine, long orid, int type, String name, String icon, String links) {
        int last = mine.stream().mapToInt(o -> o.get("sorts").getAsInt()).max().orElse(-1);
        JsonObject o = StubServer.obj("id", nextLinkId++, "orid", orid, "type", type, "name", name, "icon", icon,
                "links", links, "sorts", last + 1, "remarks", "");
        mine.add(o);
        return o.get("id").getAsLong();
    }

    private static JsonObject link(User u, long id) {
        for (JsonObject o : u.list("applink")) if (o.get("id").getAsLong() == id) return o;
        throw new StubServer.Fail(StubServer.NOT_FOUND, "no link " + id);
    }

    private static final Pattern CJK = Pattern.compile("\\p{IsHan}");
    private static final Pattern WORD = Pattern.compile("\\S+\\s*");

    static List<String> split(String text) {
        List<String> words = new ArrayList<>();
        if (CJK.matcher(text).find()) {
            StringBuilder piece = new StringBuilder();
            int han = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                boolean isHan = Character.isLetterOrDigit(c);
                if (isHan && han == 2) {
                    words.add(piece.toString());
                    piece.setLength(0);
                    han = 0;
                }
                piece.append(c);
                if (isHan) han++;
            }
            if (piece.length() > 0) words.add(piece.toString());
        } else {
            Matcher m = WORD.matcher(text);
            while (m.find()) words.add(m.group());
        }
        return words;
    }
}
