/*
 * Part of the backend stand-in (see StubServer): audio Bibles and videos, seeded from media.json.
 * Audio: the voice list, each voice's catalogue (all 66 books, with the chapters of the books it
 * reads, from its translation's text in texts.json), the hot search words, and the CDN files the players
 * fetch under /audios/<md5(voice)>/...: a chapter's recording (a silent WAV, VERSE_SECONDS a
 * verse) and a voice's follow-along package (a 7z holding <aid>.db, whose verse times are
 * encrypted with the key the app derives from the voice). The easy-mode verse timings of a
 * translation's recorded voice go into the translation's own archive (Archives calls subtitles).
 * Videos: the top tiles, series, episodes, speakers, play and share counts, and the episode files
 * under /media/ (silent WAV audio, an MP4 with no tracks, an HLS playlist naming either); the help
 * videos under /help/video/ alike.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.Raw;

public class MediaEndpoints implements StubServer.Endpoints {
    /** Seconds a verse lasts in every recording, its timings and its catalogue length. */
    static final int VERSE_SECONDS = 2;

    /** Seconds an episode of a video series lasts. */
    static final int EPISODE_SECONDS = 60;

    private final Map<String, byte[]> followPackages = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    @Override
    public void register(StubServer server) {
        JsonObject media = server.seed("media.json").getAsJsonObject();
        JsonObject texts = server.seed("texts.json").getAsJsonObject().getAsJsonObject("bible");
        server.on("getVoiceList", r -> media.get("voices"));
        server.on("getVoiceCatalog", r -> {
            JsonObject voice = voice(media, r.need("id"), false);
            if (voice == null) throw new StubServer.Fail(StubServer.NOT_FOUND, "no voice " + r.str("id"));
            return StubServer.obj("versions", voice.get("catalogVersion").getAsLong(), "body", catalogue(media, texts, voice));
        });
        // Hot search words of the audio search, for the user's language.
        server.on("getHotSearch", r -> {
            JsonArray hot = new JsonArray();
            for (JsonElement e : media.getAsJsonArray("hotSearch")) {
                if (e.getAsJsonObject().get("iso").getAsString().equals(r.str("iso", ""))) hot.add(e);
            }
            return hot;
        });
        server.on("getVideoTops", r -> media.get("videoTops"));

        // Videos: series by group (target 0: a book's id or a top tile's id), speaker (1) or word
        // in the title or speaker (2); a series' episodes; the speakers; play (0) and share (1)
        // counts of an episode; the share host; and the media files.
        JsonArray series = media.getAsJsonArray("series");
        server.on("getVideoSeries", r -> {
            int target = r.integer("target", 0);
            String key = r.str("key", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : series) {
                JsonObject s = e.getAsJsonObject();
                String title = s.get("title").getAsString().toLowerCase(), speaker = s.get("nickname").getAsString().toLowerCase();
                if (target == 0 ? s.getAsJsonArray("groups").contains(new JsonPrimitive(r.lng("id", 0)))
                        : target == 1 ? speaker.equals(key) : !key.isEmpty() && (title.contains(key) || speaker.contains(key))) {
                    found.add(s);
                }
            }
            return found;
        });
        server.on("getVideoDetail", r -> {
            JsonObject s = find(series, r.need("id"));
            if (s == null) throw new StubServer.Fail(StubServer.NOT_FOUND, "no series " + r.str("id"));
            return episodes(s);
        });
        server.on("getSpeakers", r -> media.get("speakers"));
        server.on("postVideoItemDocount", r -> {
            String id = r.need("id"), target = r.str("target", "0");
            String[] part = id.split("-");
            JsonObject s = part.length == 2 && part[1].matches("\\d+") ? find(series, part[0]) : null;
            if (s == null || Integer.parseInt(part[1]) < 1 || Integer.parseInt(part[1]) > s.get("total").getAsInt()) {
                throw new StubServer.Fail(StubServer.NOT_FOUND, "no video " + id);
            }
            return String.valueOf(counts.merge(id + "#" + target, 1, Integer::sum));
        });
        server.on("getShareVideoHOST", r -> server.url());
        // /media/<series>/<index>_<v|a>_<s|m|l>.<mp4|mp3|m3u8>, for the sizes the series offers.
        server.onPrefix("/media/", r -> {
            String[] p = r.path.split("/");
            JsonObject s = p.length == 4 ? find(series, p[2]) : null;
            String[] name = s == null ? new String[0] : p[3].split("[_.]");
            if (name.length != 4) return new Raw(404, "text/plain", new byte[0]);
            boolean audio = name[1].equals("a");
            String label = (audio ? "u" : "") + name[2] + "t";
            int tag = s.get("tag").getAsInt(), index = name[0].matches("\\d+") ? Integer.parseInt(name[0]) : 0;
            if (index < 1 || index > s.get("total").getAsInt() || !s.has(label) || s.get(label).getAsString().isEmpty()
                    || (audio ? tag == 1 : tag == 2) || !(audio || name[1].equals("v"))) {
                return new Raw(404, "text/plain", new byte[0]);
            }
            switch (name[3]) {
                case "m3u8":
                    return playlist(EPISODE_SECONDS, name[0] + "_" + name[1] + "_" + name[2] + (audio ? ".mp3" : ".mp4"));
                case "mp3":
                    return audio ? new Raw(200, "audio/wav", silence(EPISODE_SECONDS)) : new Raw(404, "text/plain", new byte[0]);
                case "mp4":
                    return audio ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "video/mp4", movie(EPISODE_SECONDS));
                default:
                    return new Raw(404, "text/plain", new byte[0]);
            }
        });

        // The help videos (helpVideos: their version, languages and lengths by name, "top" for the
        // overview): /help/video/<version>/m3u8/<iso>/video.m3u8 for the overview and
        // /help/video/<version>/<iso>/m3u8/<name>/video.m3u8 for the others, each playlist naming
        // the video.mp4 beside it.
        JsonObject help = media.getAsJsonObject("helpVideos");
        server.onPrefix("/help/video/", r -> {
            String[] p = r.path.split("/");
            boolean top = p.length == 7 && p[4].equals("m3u8");
            String iso = top ? p[5] : p.length == 8 && p[5].equals("m3u8") ? p[4] : null, name = top ? "top" : p.length == 8 ? p[6] : "";
            JsonElement seconds = help.getAsJsonObject("seconds").get(name);
            if (iso == null || seconds == null || !p[3].equals(help.get("version").getAsString())
                    || !help.getAsJsonArray("isos").contains(new JsonPrimitive(iso))) {
                return new Raw(404, "text/plain", new byte[0]);
            }
            switch (p[p.length - 1]) {
                case "video.m3u8":
                    return playlist(seconds.getAsInt(), "video.mp4");
                case "video.mp4":
                    return new Raw(200, "video/mp4", movie(seconds.getAsInt()));
                default:
                    return new Raw(404, "text/plain", new byte[0]);
            }
        });

        // CDN: /audios/<md5(id or aid)>/<book>/<md5(md5(x + chapter + book))>/<chapter>.mp3 and
        // /audios/<md5(aid)>/subtitle/<aid>.7z
        server.onPrefix("/audios/", r -> {
            String[] p = r.path.split("/");
            JsonObject voice = p.length > 2 ? voice(media, p[2], true) : null;
            if (voice == null) return new Raw(404, "text/plain", new byte[0]);
            String aid = voice.get("aid").getAsString();
            if (p.length == 5 && p[3].equals("subtitle") && p[4].equals(aid + ".7z")) {
                return new Raw(200, "application/x-7z-compressed", followPackage(texts, voice));
            }
            if (p.length != 6 || !p[5].endsWith(".mp3")) return new Raw(404, "text/plain", new byte[0]);
            String x = StubServer.md5(voice.get("id").getAsString()).equals(p[2]) ? voice.get("id").getAsString() : aid;
            String book = p[3], chapter = p[5].substring(0, p[5].length() - 4);
            int verses = verses(texts, voice, book, chapter);
            if (verses == 0 || !StubServer.md5(StubServer.md5(x + chapter + book)).equals(p[4])) {
                return new Raw(404, "text/plain", new byte[0]);
            }
            return new Raw(200, "audio/wav", silence(verses * VERSE_SECONDS));
        });
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The episodes of a series, EPISODE_SECONDS each, with two sections. */
    private static JsonArray episodes(JsonObject s) {
        JsonArray list = new JsonArray();
        String id = s.get("id").getAsString();
        double video = movie(EPISODE_SECONDS).length / 1e6, audio = silence(EPISODE_SECONDS).length / 1e6;
        for (int i = 1; i <= s.get("total").getAsInt(); i++) {
            JsonArray fms = new JsonArray();
            fms.add(StubServer.obj("ft", "Part 1", "fs", "00:00"));
            fms.add(StubServer.obj("ft", "Part 2", "fs", String.format("00:%02d", EPISODE_SECONDS / 2)));
            list.add(StubServer.obj("id", id + "-" + i, "title", s.get("title").getAsString() + " " + i, "icon", s.get("icon").getAsString(),
                    "index", String.valueOf(i), "vpath", "media/" + id, "len", String.format("%02d:%02d", EPISODE_SECONDS / 60, EPISODE_SECONDS % 60),
                    "lenss", EPISODE_SECONDS, "sw", video, "mw", video, "lw", video, "usw", audio, "umw", audio, "ulw", audio, "fms", fms));
        }
        return list;
    }

    /** An HLS playlist of one file of the given length, named relative to the playlist. */
    private static Raw playlist(int seconds, String file) {
        return new Raw(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:" + seconds
                + ".0,\n" + file + "\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
    }

    /** An MP4 file of the given length holding no tracks: the ftyp box and a movie header. */
    static byte[] movie(int seconds) {
        ByteBuffer b = ByteBuffer.allocate(20 + 8 + 108);
        b.putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isom".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000)
                .putInt(0x00010000).putShort((short) 0x0100).putShort((short) 0).putLong(0);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) b.putInt(m);
        for (int i = 0; i < 6; i++) b.putInt(0);
        b.putInt(1);
        return b.array();
    }

    /** The voice whose id is key, or with byHash whose md5 of id or aid is key. */
    private static JsonObject voice(JsonObject media, String key, boolean byHash) {
        for (JsonElement e : media.getAsJsonObject("voices").getAsJsonArray("item")) {
            JsonObject v = e.getAsJsonObject();
            String id = v.get("id").getAsString(), aid = v.get("aid").getAsString();
            if (byHash ? StubServer.md5(id).equals(key) || StubServer.md5(aid).equals(key) : id.equals(key)) return v;
        }
        return null;
    }

    /** The books of a voice's translation text that the voice reads, by id. */
    private static Map<Integer, JsonObject> books(JsonObject texts, JsonObject voice) {
        Map<Integer, JsonObject> books = new HashMap<>();
        JsonObject text = texts.getAsJsonObject(voice.get("tid").getAsString());
        if (text == null) return books;
        for (JsonElement b : text.getAsJsonArray("books")) {
            int id = b.getAsJsonObject().get("id").getAsInt();
            if (voice.getAsJsonArray("books").contains(new JsonPrimitive(id))) books.put(id, b.getAsJsonObject());
        }
        return books;
    }

    private static int verses(JsonObject texts, JsonObject voice, String book, String chapter) {
        try {
            JsonObject b = books(texts, voice).get(Integer.parseInt(book));
            int c = Integer.parseInt(chapter);
            return b == null || c < 1 || c > b.getAsJsonArray("chapters").size() ? 0
                    : b.getAsJsonArray("chapters").get(c - 1).getAsJsonArray().size();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** All 66 books in order (the app finds a book at index id - 1); chapters where there is text. */
    private static JsonArray catalogue(JsonObject media, JsonObject texts, JsonObject voice) {
        Map<Integer, JsonObject> books = books(texts, voice);
        JsonArray names = media.getAsJsonArray("bookNames"), body = new JsonArray();
        for (int id = 1; id <= names.size(); id++) {
            JsonObject text = books.get(id);
            JsonArray cs = new JsonArray();
            if (text != null) {
                JsonArray chapters = text.getAsJsonArray("chapters");
                for (int c = 0; c < chapters.size(); c++) {
                    int n = chapters.get(c).getAsJsonArray().size(), bytes = 44 + n * VERSE_SECONDS * 8000;
                    cs.add(StubServer.obj("id", c + 1, "verse", n, "fs", String.format("%.1fK", bytes / 1024.0), "ft", n * VERSE_SECONDS));
                }
            }
            body.add(StubServer.obj("id", id, "n", text != null ? text.get("name").getAsString() : names.get(id - 1).getAsJsonArray().get(0).getAsString(),
                    "m", text != null ? text.get("nameMin").getAsString() : names.get(id - 1).getAsJsonArray().get(1).getAsString(), "cs", cs));
        }
        return body;
    }

    /** A silent 8 kHz 8-bit mono WAV of the given length. */
    static byte[] silence(int seconds) {
        int n = seconds * 8000;
        byte[] wav = new byte[44 + n];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    /**
     * Easy-mode verse timings (AudioTimeDto: id, start, end in seconds) of one chapter at key_index
     * position, for each recorded voice of translation tid that has a verse track and reads book bid.
     */
    static void subtitles(Connection c, String tid, int position, int bid, int cid, int verses) throws Exception {
        for (JsonElement e : StubServer.data("media.json").getAsJsonObject().getAsJsonObject("voices").getAsJsonArray("item")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("tid").getAsString().equals(tid) || v.get("hasPeo").getAsInt() != 1 || v.get("hasTrack").getAsInt() != 1
                    || !v.getAsJsonArray("books").contains(new JsonPrimitive(bid))) continue;
            JsonArray times = new JsonArray();
            for (int i = 1; i <= verses; i++) times.add(StubServer.obj("id", i, "start", (i - 1) * VERSE_SECONDS, "end", i * VERSE_SECONDS));
            Archives.insert(c, "bible_subtitle(key_index, verses, track_length, bid, cid)", v.get("id").getAsString() + "_" + position,
                    times.toString(), verses * VERSE_SECONDS, bid, cid);
        }
    }

    /**
     * The follow-along package of a recorded voice: <aid>.db with bible_subtitle(bid, cid, verses),
     * verses being VoiceFollowDto entries (id, s, e in seconds, as the verse timings) as JSON,
     * AES-128-CBC encrypted and Base64 encoded with md5(md5(aid)) split into key and IV.
     */
    private synchronized byte[] followPackage(JsonObject texts, JsonObject voice) throws Exception {
        String aid = voice.get("aid").getAsString();
        if (followPackages.containsKey(aid)) return followPackages.get(aid);
        String keys = StubServer.md5(StubServer.md5(aid));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keys.substring(16).getBytes(StandardCharsets.UTF_8)));
        File dir = Files.createTempDirectory("stubserver").toFile(), db = new File(dir, aid + ".db");
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new Properties())) {
            Archives.create(c, "bible_subtitle(bid INTEGER, cid INTEGER, verses TEXT)");
            for (Map.Entry<Integer, JsonObject> book : books(texts, voice).entrySet()) {
                JsonArray chapters = book.getValue().getAsJsonArray("chapters");
                for (int ci = 0; ci < chapters.size(); ci++) {
                    JsonArray follow = new JsonArray();
                    for (int v = 1; v <= chapters.get(ci).getAsJsonArray().size(); v++) {
                        follow.add(StubServer.obj("id", v, "s", (v - 1) * VERSE_SECONDS, "e", v * VERSE_SECONDS));
                    }
                    String sealed = Base64.getEncoder().encodeToString(cipher.doFinal(follow.toString().getBytes(StandardCharsets.UTF_8)));
                    Archives.insert(c, "bible_subtitle(bid, cid, verses)", book.getKey(), ci + 1, sealed);
                }
            }
        }
        byte[] bytes = Archives.pack(db.getName(), Files.readAllBytes(db.toPath()));
        db.delete();
        dir.delete();
        followPackages.put(aid, bytes);
        return bytes;
    }
}
