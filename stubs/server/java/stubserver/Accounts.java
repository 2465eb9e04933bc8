/*
 * Part of the backend stand-in (see StubServer): the accounts, seeded from accounts.json. Holds
 * each user's profile (the UserDto fields), password digest, sign-in names (account, area+phone,
 * email), issued tokens and per-user lists that the endpoint classes keep (favourites, notes,
 * plans...), and the last verification code sent to each phone or email. Tests read a code the
 * way a user reads an SMS: server.accounts.lastCode("0086" + phone) or lastCode(email).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
    public static class User {
        /** The profile as UserDto carries it (userId, nickName, icon, phone...), without token. */
        public final JsonObject info;
        String uid, area, phone, email, pwdMd5;
        final Set<String> tokens = new HashSet<>();
        private final Map<String, List<JsonObject>> lists = new HashMap<>();

        User(JsonObject info) {
            this.info = info;
        }

        public String id() {
            return info.get("userId").getAsString();
        }

        /** A list this user owns, by kind ("favor", "note", "plan"...), created empty. */
        public List<JsonObject> list(String kind) {
            return lists.computeIfAbsent(kind, k -> new ArrayList<>());
        }

        /** The password as the app sends it (its MD5, or the plain text) matches. */
        boolean password(String sent) {
            return pwdMd5 != null && sent != null && (sent.equals(pwdMd5) || StubServer.md5(sent).equals(pwdMd5));
        }

        boolean phone(String areaAndPhone) {
            return phone != null && (areaAndPhone.equals(area + phone) || areaAndPhone.equals(phone));
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100100;

    Accounts() {
        for (JsonElement e : StubServer.data("accounts.json").getAsJsonArray()) {
            JsonObject seed = e.getAsJsonObject().deepCopy();
            User u = new User(seed);
            u.uid = take(seed, "uid");
            u.area = take(seed, "area");
            u.phone = seed.has("phone") ? seed.get("phone").getAsString() : null;
            u.email = take(seed, "email");
            String pwd = take(seed, "pwd");
            u.pwdMd5 = pwd == null ? null : StubServer.md5(pwd);
            JsonObject lists = seed.has("lists") ? seed.remove("lists").getAsJsonObject() : new JsonObject();
            for (String kind : lists.keySet()) {
                for (JsonElement item : lists.getAsJsonArray(kind)) u.list(kind).add(item.getAsJsonObject());
            }
            users.put(u.id(), u);
        }
    }

    private static String take(JsonObject o, String key) {
        JsonElement v = o.remove(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    // ---- verification codes ----

    /** The last code sent to this phone (area code + number, as the app sends it) or email. */
    public String lastCode(String to) {
        return codes.get(to);
    }

    String sendCode(String to) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(to, code);
        return code;
    }

    /** Checks the code sent to any of the given names; use = true uses it up. */
    boolean code(boolean use, String code, String... to) {
        for (String name : to) {
            if (code != null && code.equals(codes.get(name))) {
                if (use) codes.remove(name);
                return true;
            }
        }
        return false;
    }

    // ---- users and tokens ----

    public User byId(String userId) {
        return userId == null ? null : users.get(userId);
    }

    User byUid(String uid) {
        for (User u : users.values()) if (uid.equals(u.uid)) return u;
        return null;
    }

    User byPhone(String areaAndPhone) {
        for (User u : users.values()) if (u.phone(areaAndPhone)) return u;
        return null;
    }

    User byEmail(String email) {
        for (User u : users.values()) if (email.equalsIgnoreCase(String.valueOf(u.email))) return u;
        return null;
    }

    public List<User> all() {
        return new ArrayList<>(users.values());
    }

    User create(String uid, String pwdMd5, String area, String phone, String email, String nickName) {
        JsonObject info = StubServer.obj("userId", String.valueOf(nextId++), "nickName", nickName,
                "icon", "{host}/img/avatar.png", "phone", phone, "sex", 0, "sign", "");
        User u = new User(info);
        u.uid = uid;
        u.pwdMd5 = pwdMd5;
        u.area = area;
        u.phone = phone;
        u.email = email;
        users.put(u.id(), u);
        return u;
    }

    /** Signs the user in: a new token, valid until logout. */
    public String login(User u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        u.tokens.add(token.toString());
        tokens.put(token.toString(), u.id());
        return token.toString();
    }

    void logout(User u) {
        for (String t : u.tokens) tokens.remove(t);
        u.tokens.clear();
    }

    User byToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    /** The user whose userId and token the request carries. */
    public User valid(Request req) {
        User u = byId(req.str("userId"));
        return u != null && u.tokens.contains(req.str("token")) ? u : null;
    }

    /** As valid, and a missing or wrong token answers with TOKEN_INVALID. */
    public User user(Request req) {
        User u = valid(req);
        if (u == null) throw new StubServer.Fail(StubServer.TOKEN_INVALID, "token invalid");
        return u;
    }

    /** The profile with the given token (UserDto / UserInfoDto). */
    public JsonObject profile(User u, String token) {
        JsonObject o = u.info.deepCopy();
        if (token != null) o.addProperty("token", token);
        return o;
    }
}
