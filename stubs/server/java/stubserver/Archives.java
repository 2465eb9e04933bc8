/*
 * Part of the backend stand-in (see StubServer): makes the 7z archives the app downloads, each
 * holding one SQLite database built from texts.json with the tables and columns the app reads:
 *   bible/<id>.7z        -> <id>.db  (extracted into download/bible; chapters keyed from 0 in
 *                         text order, with the verse timings of its recorded voices, see MediaEndpoints;
 *                         each translation in texts.json holds text in all 66 books, so the
 *                         catalogue lists every book, each with its chapters and their verses)
 *   annotation/<id>.7z   -> <id>.db  (download/newannotation)
 *   dictionary/<id>.7z   -> <id>.db  (download/dictionaryv2)
 *   original/<name>.7z   -> <name>.db, <name>_Catalog.json, <name>_Bible_Indexes.json (download/originalv2/<name>)
 *   font/<id>.7z         -> <id>.ttf (download's typeface folder), from fonts/<id>.ttf beside the seed data
 * Databases are written through the sqlite-jdbc driver, archives with commons-compress; each is
 * made once, on first request.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class Archives {
    private final JsonObject texts;
    private final Map<String, byte[]> made = new HashMap<>();

    Archives(JsonObject texts) {
        this.texts = texts;
    }

    /** The archive of kind (bible, annotation, dictionary, original, font) and id, or null if unknown. */
    byte[] archive(String kind, String id) throws Exception {
        String key = kind + "/" + id;
        if (made.containsKey(key)) return made.get(key);
        if ("font".equals(kind)) {
            byte[] ttf = font(id);
            if (ttf != null) made.put(key, pack(id + ".ttf", ttf));
            return made.get(key);
        }
        JsonObject group = texts.getAsJsonObject(kind);
        if (group == null || !group.has(id)) return null;
        JsonObject source = group.getAsJsonObject(id);
        File dir = Files.createTempDirectory("stubserver").toFile();
        File db = new File(dir, id + ".db");
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new Properties())) {
            switch (kind) {
                case "bible": bible(c, id, source); break;
                case "annotation": annotation(c, id, source); break;
                case "dictionary": dictionary(c, source); break;
                default: original(c, source);
            }
        }
        Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        files.put(db.getName(), Files.readAllBytes(db.toPath()));
        if ("original".equals(kind)) originalIndexes(id, source, files);
        byte[] bytes = pack(files);
        db.delete();
        dir.delete();
        made.put(key, bytes);
        return bytes;
    }

    /** A 7z archive holding one file. */
    static byte[] pack(String name, byte[] content) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put(name, content);
        return pack(files);
    }

    /** A 7z archive holding the given files, by name. */
    private static byte[] pack(Map<String, byte[]> files) throws Exception {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        try (SevenZOutputFile out = new SevenZOutputFile(channel)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(file.getKey());
                entry.setSize(file.getValue().length);
                out.putArchiveEntry(entry);
                out.write(file.getValue());
                out.closeArchiveEntry();
            }
        }
        return Arrays.copyOf(channel.array(), (int) channel.size());
    }

    /**
     * The original text's reader files beside its database: <id>_Catalog.json (CatalogDto: the
     * books of each testament with their chapters' verse counts) and <id>_Bible_Indexes.json
     * (book id to short name), both made from the verses.
     */
    private static void originalIndexes(String id, JsonObject source, Map<String, byte[]> files) {
        Map<Integer, JsonObject> books = new java.util.TreeMap<>();
        JsonObject names = new JsonObject();
        for (JsonElement e : source.getAsJsonArray("verses")) {
            JsonObject v = e.getAsJsonObject();
            int b = v.get("book_id").getAsInt(), ch = v.get("chapter_id").getAsInt(), vs = v.get("verse_id").getAsInt();
            names.addProperty(String.valueOf(b), text(v, "min_name"));
            JsonObject book = books.computeIfAbsent(b, k -> StubServer.obj("id", b, "name", text(v, "min_name"),
                    "name_min", text(v, "min_name"), "chapters", new JsonArray()));
            JsonObject chapter = null;
            for (JsonElement c : book.getAsJsonArray("chapters")) {
                if (c.getAsJsonObject().get("id").getAsInt() == ch) chapter = c.getAsJsonObject();
            }
            if (chapter == null) {
                chapter = StubServer.obj("id", ch, "verses", 0);
                book.getAsJsonArray("chapters").add(chapter);
            }
            chapter.addProperty("verses", Math.max(vs, chapter.get("verses").getAsInt()));
        }
        JsonArray oldt = new JsonArray(), newt = new JsonArray();
        for (JsonObject book : books.values()) (book.get("id").getAsInt() < 40 ? oldt : newt).add(book);
        JsonObject catalog = StubServer.obj("bible_id", id, "oldt", StubServer.obj("books", oldt), "newt", StubServer.obj("books", newt));
        files.put(id + "_Catalog.json", catalog.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        files.put(id + "_Bible_Indexes.json", names.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The seed font fonts/<id>.ttf, from the class path or the data folder; null if there is none. */
    private static byte[] font(String id) throws Exception {
        try (InputStream in = Archives.class.getResourceAsStream("/stubserver/fonts/" + id + ".ttf")) {
            if (in != null) return in.readAllBytes();
        }
        File file = new File(System.getProperty("stubserver.data", "stubs/server/data"), "stubserver/fonts/" + id + ".ttf");
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static void bible(Connection c, String id, JsonObject source) throws Exception {
        create(c, "bible(verse_key TEXT, key_index INTEGER, page_index INTEGER, page_lr TEXT, bn TEXT, bnm TEXT,"
                        + " tab INTEGER, txt TEXT, content TEXT, bid INTEGER, cid INTEGER, vid INTEGER, tag INTEGER, title TEXT, comment TEXT)",
                "bible_catalog(id INTEGER, name TEXT, name_min TEXT, tag INTEGER, chapter_count INTEGER, has_summary INTEGER, chapters TEXT)",
                "bible_summary(bible_id TEXT, chapter_count INTEGER, has_audio INTEGER, audios TEXT)",
                "bible_subtitle(key_index TEXT, verses TEXT, track_length INTEGER, bid INTEGER, cid INTEGER)",
                "copyright(id TEXT, summary TEXT, copyright TEXT, website TEXT, publish_time TEXT)",
                "bible_appendix_catalog(id INTEGER, title TEXT, style TEXT, script TEXT, cs TEXT, chapters TEXT)",
                "bible_appendix(id INTEGER, body TEXT)");
        int chapterCount = 0;
        for (JsonElement b : source.getAsJsonArray("books")) {
            JsonObject book = b.getAsJsonObject();
            int bid = book.get("id").getAsInt(), tag = bid < 40 ? 1 : 2;
            JsonArray chapters = book.getAsJsonArray("chapters"), catalog = new JsonArray();
            for (int ci = 0; ci < chapters.size(); ci++) {
                // key_index: the chapter's position in the translation from 0, as the readers page.
                int cid = ci + 1, keyIndex = chapterCount + ci;
                JsonArray verses = chapters.get(ci).getAsJsonArray();
                MediaEndpoints.subtitles(c, id, keyIndex, bid, cid, verses.size());
                catalog.add(StubServer.obj("id", cid, "verse", verses.size()));
                for (int vi = 0; vi < verses.size(); vi++) {
                    int vid = vi + 1;
                    String text = verses.get(vi).getAsString();
                    JsonArray content = new JsonArray();
                    content.add(StubServer.obj("f", 0, "t", 0, "b", 0, "d", text));
                    insert(c, "bible(verse_key, key_index, page_index, page_lr, bn, bnm, tab, txt, content, bid, cid, vid, tag)",
                            bid + "_" + cid + "_" + vid, keyIndex, keyIndex, vid % 2 == 1 ? "0" : "1", book.get("name").getAsString(),
                            book.get("nameMin").getAsString(), 0, text, content.toString(), bid, cid, vid, tag);
                }
            }
            chapterCount += chapters.size();
            insert(c, "bible_catalog(id, name, name_min, tag, chapter_count, has_summary, chapters)", bid,
                    book.get("name").getAsString(), book.get("nameMin").getAsString(), tag, chapters.size(), 0, catalog.toString());
        }
        insert(c, "bible_summary(bible_id, chapter_count, has_audio, audios)", id, chapterCount, 0, "[]");
        // Appendix pages: each is an entry of the appendix catalogue and its page "<entry>_1".
        JsonArray appendix = source.has("appendix") ? source.getAsJsonArray("appendix") : new JsonArray();
        for (int i = 0; i < appendix.size(); i++) {
            JsonObject page = appendix.get(i).getAsJsonObject();
            insert(c, "bible_appendix_catalog(id, title, style, script, cs, chapters)", i + 1, text(page, "title"), "", "", "0", "");
            insert(c, "bible_appendix(id, body)", (i + 1) + "_1", text(page, "body"));
        }
        JsonObject copyright = source.getAsJsonObject("copyright");
        insert(c, "copyright(id, summary, copyright, website, publish_time)", id, text(copyright, "summary"),
                text(copyright, "copyright"), text(copyright, "website"), text(copyright, "publish_time"));
    }

    private static void annotation(Connection c, String id, JsonObject source) throws Exception {
        create(c, "commentaries(bid INTEGER, cid INTEGER, vid INTEGER, content TEXT, key_index TEXT, vids TEXT)",
                "copyright(id TEXT, summary TEXT, style TEXT, script TEXT, copyright TEXT, website TEXT, compiler TEXT, version INTEGER, last_time TEXT)");
        for (JsonElement e : source.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            int bid = item.get("bid").getAsInt(), cid = item.get("cid").getAsInt();
            StringBuilder vids = new StringBuilder();
            for (JsonElement v : item.getAsJsonArray("vids")) vids.append('#').append(v.getAsInt()).append(';');
            insert(c, "commentaries(bid, cid, vid, content, key_index, vids)", bid, cid,
                    item.getAsJsonArray("vids").get(0).getAsInt(), item.get("content").getAsString(), "chapter_" + bid + "_" + cid, vids.toString());
        }
        JsonObject cr = source.getAsJsonObject("copyright");
        insert(c, "copyright(id, summary, style, script, copyright, website, compiler, version, last_time)", id,
                text(cr, "summary"), text(cr, "style"), text(cr, "script"), text(cr, "copyright"), text(cr, "website"),
                text(cr, "compiler"), cr.get("version").getAsLong(), text(cr, "last_time"));
    }

    private static void dictionary(Connection c, JsonObject source) throws Exception {
        create(c, "bible_dictionary(id TEXT, title TEXT, body TEXT)", "copyright(style TEXT, script TEXT)",
                "cbol_dict_hebrew(id TEXT, title TEXT, sid TEXT)", "cbol_dict_greek(id TEXT, title TEXT, sid TEXT)");
        for (JsonElement e : source.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            insert(c, "bible_dictionary(id, title, body)", text(item, "id"), text(item, "title"), text(item, "body"));
        }
        insert(c, "copyright(style, script)", text(source, "style"), text(source, "script"));
    }

    private static void original(Connection c, JsonObject source) throws Exception {
        String parsing = "(key TEXT, book_id INTEGER, chapter_id INTEGER, verse_id INTEGER, original TEXT, translation TEXT, words TEXT)";
        String dict = "(id TEXT, title TEXT, sid TEXT, content TEXT, unicode_original TEXT, fhl_original TEXT)";
        create(c, "cbol_oldt_parsing" + parsing, "cbol_newt_parsing" + parsing, "cbol_dict_hebrew" + dict, "cbol_dict_greek" + dict,
                "cbol_bible_sn(book_id INTEGER, chapter_id INTEGER, verse_id INTEGER, verse TEXT)",
                "cbol_bible(book_id INTEGER, chapter_id INTEGER, verse_id INTEGER, verse TEXT, min_name TEXT)");
        for (JsonElement e : source.getAsJsonArray("verses")) {
            JsonObject v = e.getAsJsonObject();
            int b = v.get("book_id").getAsInt(), ch = v.get("chapter_id").getAsInt(), vs = v.get("verse_id").getAsInt();
            insert(c, (b < 40 ? "cbol_oldt_parsing" : "cbol_newt_parsing") + "(key, book_id, chapter_id, verse_id, original, translation, words)",
                    "verse_" + b + "_" + ch + "_" + vs, b, ch, vs, text(v, "original"), text(v, "translation"), v.get("words").toString());
            insert(c, "cbol_bible_sn(book_id, chapter_id, verse_id, verse)", b, ch, vs, text(v, "sn"));
            insert(c, "cbol_bible(book_id, chapter_id, verse_id, verse, min_name)", b, ch, vs, text(v, "original"), text(v, "min_name"));
        }
        for (JsonElement e : source.getAsJsonArray("dict")) {
            JsonObject d = e.getAsJsonObject();
            insert(c, (d.get("hebrew").getAsBoolean() ? "cbol_dict_hebrew" : "cbol_dict_greek")
                            + "(id, title, sid, content, unicode_original, fhl_original)", text(d, "sid"), text(d, "title"),
                    text(d, "sid"), text(d, "content"), text(d, "unicode_original"), text(d, "unicode_original"));
        }
    }

    static void create(Connection c, String... tables) throws Exception {
        try (Statement s = c.createStatement()) {
            for (String table : tables) s.executeUpdate("CREATE TABLE " + table);
        }
    }

    /** INSERT INTO table(columns) with the values as parameters. */
    static void insert(Connection c, String tableAndColumns, Object... values) throws Exception {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) marks.append(i == 0 ? "?" : ",?");
        try (PreparedStatement s = c.prepareStatement("INSERT INTO " + tableAndColumns + " VALUES(" + marks + ")")) {
            for (int i = 0; i < values.length; i++) s.setObject(i + 1, values[i]);
            s.executeUpdate();
        }
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsString() : "";
    }
}
