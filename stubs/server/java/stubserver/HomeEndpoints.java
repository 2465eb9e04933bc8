/*
 * Part of the backend stand-in (see StubServer): what the reader's screens ask for beside the
 * shared areas. The verse-by-verse recorded voices (versioned list) and their per-verse audio
 * files; the picture library, its tags and the daily-word pictures (small and large, paged and
 * filtered by tag) that the share card takes as backgrounds. Seeds come from home.json.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HomeEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        JsonObject seed = server.seed("home.json").getAsJsonObject();
        JsonObject texts = server.seed("texts.json").getAsJsonObject().getAsJsonObject("bible");

        server.on("audioVerseItem", r -> seed.get("verseVoices"));
        // /audioverses/<md5(aid + index)>/<book>-<chapter>/<verse>-<md5(aid + chapter-verse + index), 6>.mp3
        server.onPrefix("/audioverses/", r -> {
            String[] p = r.path.split("/");
            if (p.length == 5 && p[4].endsWith(".mp3") && p[3].contains("-") && p[4].contains("-")) {
                String[] bc = p[3].split("-");
                String verse = p[4].substring(0, p[4].indexOf('-'));
                for (JsonElement e : seed.getAsJsonObject("verseVoices").getAsJsonArray("item")) {
                    String aid = e.getAsJsonObject().get("aid").getAsString(), index = e.getAsJsonObject().get("index").getAsString();
                    String sum = StubServer.md5(aid + bc[1] + "-" + verse + index).substring(0, 6);
                    if (StubServer.md5(aid + index).equals(p[2]) && p[4].equals(verse + "-" + sum + ".mp3")
                            && hasVerse(texts, e.getAsJsonObject().get("tid").getAsString(), bc[0], bc[1], verse)) {
                        return new StubServer.Raw(200, "audio/wav", MediaEndpoints.silence(2));
                    }
                }
            }
            return new StubServer.Raw(404, "text/plain", new byte[0]);
        });

        server.on("pictureLibrary", r -> seed.get("gallery"));
        server.on("pictureLibraryTag", r -> seed.get("tags"));
        server.on("dailyScripturesSize", r -> seed.getAsJsonArray("dailyPictures").size());
        server.on("dailyScripturesSmall", r -> pictures(server, seed, r, "small"));
        server.on("dailyLarge", r -> pictures(server, seed, r, "large"));
    }

    /** A page of the daily-word pictures of a tag (all without one), as URLs of the given size. */
    private static List<String> pictures(StubServer server, JsonObject seed, Request r, String size) {
        int tag = r.integer("id", -1);
        List<String> urls = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("dailyPictures")) {
            JsonObject o = e.getAsJsonObject();
            if (tag == -1 || o.get("tag").getAsInt() == tag) {
                urls.add(server.url() + "/img/" + o.get("name").getAsString() + "_" + size + ".png");
            }
        }
        return StubServer.page(urls, r.integer("start", 0), r.integer("rowSize", -1));
    }

    private static boolean hasVerse(JsonObject texts, String bibleId, String book, String chapter, String verse) {
        try {
            JsonObject bible = texts.getAsJsonObject(bibleId);
            for (JsonElement b : bible.getAsJsonArray("books")) {
                if (b.getAsJsonObject().get("id").getAsInt() != Integer.parseInt(book)) continue;
                int c = Integer.parseInt(chapter), v = Integer.parseInt(verse);
                return c >= 1 && c <= b.getAsJsonObject().getAsJsonArray("chapters").size()
                        && v >= 1 && v <= b.getAsJsonObject().getAsJsonArray("chapters").get(c - 1).getAsJsonArray().size();
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
