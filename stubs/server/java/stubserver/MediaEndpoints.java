/*
 * Part of the backend stand-in (see StubServer): audio Bibles and videos, seeded from media.json.
 * Written so far: the voice list and each voice's catalogue, and the top videos the main screen
 * keeps. The video and audio parts add their other endpoints here.
 */
package stubserver;

import com.google.gson.JsonObject;

public class MediaEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        JsonObject media = server.seed("media.json").getAsJsonObject();
        server.on("getVoiceList", r -> media.get("voices"));
        server.on("getVoiceCatalog", r -> {
            JsonObject catalogs = media.getAsJsonObject("catalogs");
            String id = r.need("id");
            if (!catalogs.has(id)) throw new StubServer.Fail(StubServer.NOT_FOUND, "no voice " + id);
            return catalogs.get(id);
        });
        server.on("getVideoTops", r -> media.get("videoTops"));
    }
}
