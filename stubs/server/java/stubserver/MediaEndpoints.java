/*
 * Part of the backend stand-in (see StubServer): audio Bibles and videos, seeded from media.json.
 * Audio: the voice list, each voice's catalogue (all 66 books, with the chapters of the books its
 * translation's text holds, from texts.json), and the CDN files the players fetch under
 * /audios/<md5(voice)>/...: a chapter's recording (a silent WAV, VERSE_SECONDS a verse) and a
 * voice's follow-along package (a 7z holding <aid>.db, whose verse times are encrypted with the
 * key the app derives from the voice), and the hot search words. The easy-mode verse timings of a translation's recorded
 * voice go into the translation's own archive (Archives calls subtitles). Videos: the top list the
 * main screen keeps.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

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

    private final Map<String, byte[]> followPackages = new HashMap<>();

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
     * position, for each recorded voice of translation tid that has a verse track.
     */
    static void subtitles(Connection c, String tid, int position, int bid, int cid, int verses) throws Exception {
        for (JsonElement e : StubServer.data("media.json").getAsJsonObject().getAsJsonObject("voices").getAsJsonArray("item")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("tid").getAsString().equals(tid) || v.get("hasPeo").getAsInt() != 1 || v.get("hasTrack").getAsInt() != 1) continue;
            JsonArray times = new JsonArray();
            for (int i = 1; i <= verses; i++) times.add(StubServer.obj("id", i, "start", (i - 1) * VERSE_SECONDS, "end", i * VERSE_SECONDS));
            Archives.insert(c, "bible_subtitle(key_index, verses, track_length, bid, cid)", v.get("id").getAsString() + "_" + position,
                    times.toString(), verses * VERSE_SECONDS, bid, cid);
        }
    }

    /**
     * The follow-along package of a recorded voice: <aid>.db with bible_subtitle(bid, cid, verses),
     * verses being VoiceFollowDto entries (id, s, e in seconds, each second in one verse) as JSON,
     * AES-128-CBC encrypted and Base64 encoded with md5(md5(aid)) split into key and IV.
     */
    private synchronized byte[] followPackage(JsonObject texts, JsonObject voice) throws Exception {
        String aid = voice.get("aid").getAsString();
        if (followPackages.containsKey(aid)) return followPackages.get(aid);
        String keys = StubServer.md5(StubServer.md5(aid));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keys.substring(16).getBytes(StandardCharsets.UTF_8)));
        File dir = Files.createTempDirectory("stubserver").toFile(), db = new File(dir, aid + ".db"), archive = new File(dir, aid + ".7z");
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new Properties())) {
            Archives.create(c, "bible_subtitle(bid INTEGER, cid INTEGER, verses TEXT)");
            for (Map.Entry<Integer, JsonObject> book : books(texts, voice).entrySet()) {
                JsonArray chapters = book.getValue().getAsJsonArray("chapters");
                for (int ci = 0; ci < chapters.size(); ci++) {
                    JsonArray follow = new JsonArray();
                    for (int v = 1; v <= chapters.get(ci).getAsJsonArray().size(); v++) {
                        follow.add(StubServer.obj("id", v, "s", (v - 1) * VERSE_SECONDS - 1, "e", v * VERSE_SECONDS));
                    }
                    String sealed = Base64.getEncoder().encodeToString(cipher.doFinal(follow.toString().getBytes(StandardCharsets.UTF_8)));
                    Archives.insert(c, "bible_subtitle(bid, cid, verses)", book.getKey(), ci + 1, sealed);
                }
            }
        }
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            out.putArchiveEntry(out.createArchiveEntry(db, db.getName()));
            out.write(Files.readAllBytes(db.toPath()));
            out.closeArchiveEntry();
        }
        byte[] bytes = Files.readAllBytes(archive.toPath());
        db.delete();
        archive.delete();
        dir.delete();
        followPackages.put(aid, bytes);
        return bytes;
    }
}
