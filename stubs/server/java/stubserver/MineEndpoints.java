/*
 * Part of the backend stand-in (see StubServer): what the Me tab keeps on the server besides the
 * account and the reading records: the profile a user edits, the people a user blocks, feedback
 * threads, community items a user saves, the notices a user receives and church identification.
 * Each sits with its user; a change is what the next fetch returns.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Accounts.User;
import stubserver.StubServer.Fail;

public class MineEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        Accounts a = server.accounts;
        // The profile: each field sent replaces the stored one.
        server.on("userInfo", r -> {
            User u = a.user(r);
            for (String key : new String[]{"nickName", "icon", "socialicon", "sign", "country", "province", "city"}) {
                if (r.has(key)) u.info.addProperty(key, r.str(key));
            }
            if (r.has("sex")) u.info.addProperty("sex", r.integer("sex", 0));
            return 1;
        });

        // Blocked people (IgnoreDto), newest first.
        server.on("ignorePerson", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : a.user(r).list("ignore")) {
                User other = a.byId(o.get("id").getAsString());
                list.add(0, StubServer.obj("ignoreId", other.id(), "nickName", other.info.get("nickName"), "icon", other.info.get("icon")));
            }
            return list;
        });
        server.on("ignoreSb", r -> {
            User u = a.user(r), other = a.byId(r.need("ignoreId"));
            if (other == null || other == u) throw new Fail(StubServer.NOT_FOUND, "no such user");
            RecordEndpoints.put(u.list("ignore"), StubServer.obj("id", other.id()));
            return 1;
        });
        server.on("cancelIgnore", r -> RecordEndpoints.remove(a.user(r).list("ignore"), r.need("ignoreId")));
    }
}
