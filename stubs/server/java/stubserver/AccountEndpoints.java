/*
 * Part of the backend stand-in (see StubServer): sign-in and accounts. Password logins check the
 * stored password (the app sends its MD5); code logins check the last code sent to that phone or
 * email, and a first code login makes the account. Every login issues a token that checktoken and
 * the user endpoints check. Account safety (bind, unbind, deletion) and desktop QR logins are
 * below. Third-party sign-in (WeChat, QQ, Google) is a plain stand-in: no
 * third-party id is ever known, so it always answers THIRD_UNBOUND (the app's binding screen).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Accounts.User;
import stubserver.StubServer.Fail;

public class AccountEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
        Accounts a = server.accounts;
        server.on("getCode", r -> sendCode(server, r.need("userPhone"), r.str("ticket")));
        server.on("getEmailCode", r -> sendCode(server, r.need("email"), r.str("ticket")));
        server.on("checkCode", r -> {
            if (!a.code(false, r.str("code"), r.need("userPhone"))) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            return 1;
        });
        // Code logins: loginCode sends the area code inside phone, the V2 ones send it apart.
        server.on("loginCode", r -> {
            String full = r.need("phone"), area = r.str("area", "");
            User u = codeUser(a, r.str("code"), full, full.startsWith(area) ? full.substring(area.length()) : full);
            return a.profile(u, a.login(u));
        });
        server.on("getPostV2PhoneLogin", r -> idToken(a, codeUser(a, r.str("code"), r.str("area", "") + r.need("phone"), r.need("phone"))));
        server.on("getPostV2EmailLogin", r -> {
            String email = r.need("email");
            if (!a.code(true, r.str("code"), email)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            User u = a.byEmail(email);
            return idToken(a, u != null ? u : a.create(null, null, null, null, email, email.split("@")[0]));
        });
        // Password logins.
        server.on("getPostV2Login", r -> idToken(a, passwordUser(a, r.need("uid"), r.str("pwd"))));
        server.on("login", r -> {
            User u = passwordUser(a, r.need("phone"), r.str("pwd"));
            return a.profile(u, a.login(u));
        });
        server.on("tokenLogin", r -> {
            User u = a.byToken(r.str("accessToken"));
            if (u == null) throw new Fail(StubServer.TOKEN_INVALID, "token invalid");
            return a.profile(u, r.str("accessToken"));
        });
        server.on("getPostV2SignUp", r -> {
            String uid = r.need("uid");
            if (a.byUid(uid) != null) throw new Fail(StubServer.EXISTS, "account exists");
            return idToken(a, a.create(uid, r.need("pwd"), null, null, null, uid));
        });
        server.on("register", r -> {
            String area = r.str("phoneArea", ""), phone = r.need("phone");
            if (!a.code(true, r.str("phoneCode"), area + phone, phone)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            if (a.byPhone(area + phone) != null) throw new Fail(StubServer.EXISTS, "account exists");
            User u = a.create(null, r.str("pwd"), area, phone, null, r.str("nickName", phone));
            for (String key : new String[]{"icon", "country", "province", "city", "wxid", "qqid"}) {
                if (r.has(key)) u.info.addProperty(key, r.str(key));
            }
            u.info.addProperty("sex", r.integer("sex", 0));
            return 1;
        });
        server.on("logout", r -> {
            User u = a.byId(r.need("userId"));
            if (u != null) a.logout(u);
            return 1;
        });
        server.on("retrievePwd", r -> {
            String phone = r.need("phone");
            User u = a.byPhone(phone);
            if (u == null) throw new Fail(StubServer.NOT_FOUND, "no such account");
            if (!a.code(true, r.str("code"), phone)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            u.pwdMd5 = r.need("pwd");
            return 1;
        });
        server.on("resetPass", r -> {
            User u = a.user(r);
            if (!u.password(r.str("oldPwd"))) throw new Fail(StubServer.WRONG_PASSWORD, "wrong password");
            u.pwdMd5 = r.need("pwd");
            return 1;
        });
        server.on("checktoken", r -> a.valid(r) != null ? 1 : 0);
        server.on("getV2Info", r -> a.profile(a.user(r), r.str("token")));
        server.on("getUserInfo", r -> {
            User u = a.byId(r.need("userId"));
            if (u == null) throw new Fail(StubServer.NOT_FOUND, "no such user");
            return a.profile(u, a.valid(r) != null ? r.str("token") : null);
        });
        StubServer.Handler third = r -> StubServer.reply(StubServer.THIRD_UNBOUND, "account not bound", null);
        server.on("loginThird", third);
        server.on("getPostV2ThirdLogin", third);
        // Authorising an outside service (JumpActivity): services are seeded in system.json.
        server.on("openServiceCheck", r -> {
            JsonObject service = service(server, r.need("openId"));
            if (!service.get("token").getAsString().equals(r.str("token"))) throw new Fail(StubServer.FAILED, "service token invalid");
            return StubServer.obj("name", service.get("name"), "icon", service.get("icon"),
                    "authMode", service.get("authMode"), "authPhone", service.get("authPhone"));
        });
        server.on("openServiceUserInfos", r -> {
            User u = a.user(r);
            return StubServer.obj("name", u.info.get("nickName"), "icon", u.info.get("icon"),
                    "authMode", 1, "authPhone", r.integer("phone", 0));
        });
        safety(server);
        desktop(server);
    }

    /**
     * Account safety (V2): the sign-in names a user has, binding and unbinding them (phone and
     * email need the code sent there, an account name its password), a third-party id bound to
     * the account, the password by email code, and the deletion request that can be cancelled.
     */
    private static void safety(StubServer server) {
        Accounts a = server.accounts;
        server.on("getV2AccountInfo", r -> {
            User u = a.user(r);
            return StubServer.obj("uid", u.uid, "userId", u.id(), "phone", u.phone == null ? null : u.area + u.phone,
                    "phone_code", u.area, "email", u.email, "wxid", third(u, 1), "qqid", third(u, 2), "googleid", third(u, 4));
        });
        server.on("getPostThirdBinding", r -> {
            User u = a.user(r);
            String key = THIRD[r.integer("type", 0)], id = r.need("bindid");
            for (User other : a.all()) {
                if (other != u && id.equals(third(other, r.integer("type", 0)))) throw new Fail(StubServer.EXISTS, "type already bound");
            }
            u.info.addProperty(key, id);
            return 1;
        });
        server.on("getPostThirdUnBind", r -> {
            a.user(r).info.remove(THIRD[r.integer("type", 0)]);
            return 1;
        });
        server.on("getPostV2BindPhone", r -> {
            User u = a.user(r);
            String area = r.str("area", "0086"), phone = r.need("phone");
            if (!a.code(true, r.str("code"), area + phone)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            if (a.byPhone(area + phone) != null) throw new Fail(StubServer.EXISTS, "type already bound");
            u.area = area;
            u.phone = phone;
            u.info.addProperty("phone", phone);
            return 1;
        });
        server.on("getPostV2UnbindPhone", r -> {
            User u = a.user(r);
            String area = r.str("area", "0086");
            if (!u.phone(area + r.need("phone"))) throw new Fail(StubServer.NOT_FOUND, "type not bound");
            if (!a.code(true, r.str("code"), area + r.need("phone"))) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            u.area = null;
            u.phone = null;
            u.info.remove("phone");
            return 1;
        });
        server.on("getPostV2BindEmail", r -> {
            User u = a.user(r);
            String email = r.need("email");
            if (!a.code(true, r.str("code"), email)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            if (a.byEmail(email) != null) throw new Fail(StubServer.EXISTS, "type already bound");
            u.email = email;
            return 1;
        });
        server.on("getPostV2UnbindEmail", r -> {
            User u = a.user(r);
            if (!r.need("email").equalsIgnoreCase(String.valueOf(u.email))) throw new Fail(StubServer.NOT_FOUND, "type not bound");
            if (!a.code(true, r.str("code"), u.email)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            u.email = null;
            return 1;
        });
        server.on("getPostV2BindAccount", r -> {
            User u = a.user(r);
            String uid = r.need("uid");
            if (a.byUid(uid) != null) throw new Fail(StubServer.EXISTS, "type already bound");
            u.uid = uid;
            u.pwdMd5 = r.need("pwd");
            return 1;
        });
        server.on("getPostV2UnbindAccount", r -> {
            User u = a.user(r);
            if (!r.need("uid").equals(u.uid) || !u.password(r.str("pwd"))) throw new Fail(StubServer.WRONG_PASSWORD, "account or password wrong");
            u.uid = null;
            return 1;
        });
        server.on("getPostChangePasswordThroughEmail", r -> {
            String email = r.need("email");
            User u = a.byEmail(email);
            if (u == null) throw new Fail(StubServer.NOT_FOUND, "no such account");
            if (!a.code(true, r.str("code"), email)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
            u.pwdMd5 = r.need("pwd");
            return 1;
        });
        // A deletion request waits (state 0) until it is cancelled.
        server.on("getAccountDeleteInfo", r -> {
            List<JsonObject> request = a.user(r).list("delete");
            return request.isEmpty() ? null : request.get(0);
        });
        server.on("getPostAccountDelete", r -> {
            List<JsonObject> request = a.user(r).list("delete");
            if (!request.isEmpty()) throw new Fail(StubServer.EXISTS, "deletion already requested");
            request.add(StubServer.obj("state", 0, "ctime", System.currentTimeMillis(), "body", r.str("body", "")));
            return 1;
        });
        server.on("getPostAccountCancelDelete", r -> {
            List<JsonObject> request = a.user(r).list("delete");
            if (request.isEmpty()) throw new Fail(StubServer.NOT_FOUND, "no deletion request");
            request.clear();
            return 1;
        });
    }

    /** UserAccountDto's field for each third-party type: 1 WeChat, 2 QQ, 4 Google. */
    private static final String[] THIRD = {null, "wxid", "qqid", null, "googleid"};

    private static String third(User u, int type) {
        JsonElement id = u.info.get(THIRD[type]);
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    /**
     * Signing in a desktop client by scanning its QR code. The desktop asks for a login
     * (/v2/user/login/desktop/qr, its own call) and shows the id and code; the app confirms it
     * (target 1) or refuses it (target 0) for the signed-in user; the desktop then reads the state
     * and, once confirmed, its own token (/v2/user/login/desktop/state). States: 0 waiting,
     * 1 signed in, 2 expired, 3 refused.
     */
    private static void desktop(StubServer server) {
        Map<String, JsonObject> logins = new HashMap<>();
        server.onPath("/v2/user/login/desktop/qr", r -> {
            String id = UUID.randomUUID().toString();
            JsonObject login = StubServer.obj("id", id, "state", 0, "os", r.str("os", "win"),
                    "code", String.format("%06d", new SecureRandom().nextInt(1000000)));
            logins.put(id, login);
            return login;
        });
        server.onPath("/v2/user/login/desktop/state", r -> {
            JsonObject login = logins.get(r.need("id"));
            if (login == null) throw new Fail(StubServer.NOT_FOUND, "no such login");
            return login;
        });
        server.on("postDesktopLogin", r -> {
            User u = server.accounts.user(r);
            JsonObject login = logins.get(r.need("id"));
            // The documented states include 2 for expired, but nothing in this stub ever sets it,
            // so a waiting QR login stays open until the app confirms or refuses it.
            if (login == null || login.get("state").getAsInt() != 0) throw new Fail(StubServer.FAILED, "qr code expired");
            if (r.integer("target", 0) == 1) {
                login.addProperty("state", 1);
                login.addProperty("userId", u.id());
                login.addProperty("token", server.accounts.login(u));
            } else {
                login.addProperty("state", 3);
            }
            return 1;
        });
    }

    /** Sends a code when the ticket is the app's: MD5(MD5(to + "cn.com.zny.bible")). */
    private static int sendCode(StubServer server, String to, String ticket) {
        if (!StubServer.md5(StubServer.md5(to + "cn.com.zny.bible")).equals(ticket)) {
            throw new Fail(StubServer.FAILED, "bad ticket");
        }
        String code = server.accounts.sendCode(to);
        // Unlike the real backend, which delivers the code by SMS or email, this stub sends
        // nothing: the code is only stored in Accounts and printed when logging is on.
        if (server.log) System.out.println("code sent to " + to + ": " + code);
        return 1;
    }

    /** The account of a code login; the first one makes it. */
    private static User codeUser(Accounts a, String code, String areaAndPhone, String phone) {
        if (!a.code(true, code, areaAndPhone, phone)) throw new Fail(StubServer.WRONG_CODE, "wrong code");
        User u = a.byPhone(areaAndPhone);
        if (u != null) return u;
        String area = areaAndPhone.substring(0, areaAndPhone.length() - phone.length());
        return a.create(null, null, area, phone, null, "User" + phone.substring(Math.max(0, phone.length() - 4)));
    }

    /** Account name, phone or email, with its password. */
    private static User passwordUser(Accounts a, String name, String pwd) {
        User u = a.byUid(name);
        if (u == null) u = a.byPhone(name);
        if (u == null) u = a.byEmail(name);
        if (u == null || !u.password(pwd)) throw new Fail(StubServer.WRONG_PASSWORD, "account or password wrong");
        return u;
    }

    /** UserIdTokenDto of a new sign-in. */
    private static JsonObject idToken(Accounts a, User u) {
        return StubServer.obj("userId", u.id(), "token", a.login(u));
    }

    private static JsonObject service(StubServer server, String openId) {
        for (JsonElement e : server.seed("system.json").getAsJsonObject().getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("openId").getAsString().equals(openId)) return e.getAsJsonObject();
        }
        throw new Fail(StubServer.NOT_FOUND, "unknown service");
    }
}
