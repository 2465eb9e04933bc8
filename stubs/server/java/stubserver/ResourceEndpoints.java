/*
 * Part of the backend stand-in (see StubServer): the catalogues of translations, annotations,
 * dictionaries and fonts (catalog.json), the download permission check (getBibleDown, which also
 * counts downloads) and the archives themselves (see Archives): /files/<kind>/<id>.7z, and the
 * original-text packages at the CDN path the app builds, /original/<name>.7z.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Raw;

public class ResourceEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        JsonObject catalog = server.seed("catalog.json").getAsJsonObject();
        Archives archives = new Archives(server.seed("texts.json").getAsJsonObject());

        server.on("getFindV2Bible", r -> catalog.get("bibles"));
        server.on("findBibleComment", r -> catalog.get("annotations"));
        server.on("findDictionaryV27z", r -> catalog.get("dictionaries"));
        server.on("getFindfonts", r -> catalog.get("fonts"));
        // Versions by id: of translations in the envelope, of annotations as the bare map the
        // app reads.
        server.on("findBibletVersion", r -> versions(catalog.getAsJsonObject("bibles"), "vers"));
        server.on("findBibleCommentVersion", r -> Raw.json(versions(catalog.getAsJsonObject("annotations"), "version")));
        // May this translation (type 1) or annotation / original text (type 2) be downloaded?
        server.on("getBibleDown", r -> {
            String tid = r.need("tid");
            JsonObject item = find(catalog.getAsJsonObject(r.integer("type", 0) == 1 ? "bibles" : "annotations"), tid);
            if (item != null) {
                item.addProperty("downCount", RecordEndpoints.num(item, "downCount") + 1);
                return 1;
            }
            return catalog.getAsJsonArray("originals").contains(new JsonPrimitive(tid)) ? 1 : 0;
        });

        StubServer.Handler files = r -> {
            String rest = r.path.startsWith("/original/") ? "original/" + r.path.substring("/original/".length())
                    : r.path.substring("/files/".length());
            int slash = rest.indexOf('/');
            byte[] bytes = slash < 0 || !rest.endsWith(".7z") ? null
                    : archives.archive(rest.substring(0, slash), rest.substring(slash + 1, rest.length() - 3));
            return bytes == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "application/x-7z-compressed", bytes);
        };
        server.onPrefix("/files/", files);
        server.onPrefix("/original/", files);
    }

    private static JsonObject find(JsonObject list, String id) {
        for (JsonElement e : list.getAsJsonArray("item")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, Long> versions(JsonObject list, String field) {
        Map<String, Long> map = new LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray("item")) {
            map.put(e.getAsJsonObject().get("id").getAsString(), RecordEndpoints.num(e.getAsJsonObject(), field));
        }
        return map;
    }
}
