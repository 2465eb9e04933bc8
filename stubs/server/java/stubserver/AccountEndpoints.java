/*
 * Part of the backend stand-in (see StubServer): sign-in and accounts. Password logins check the
 * stored password (the app sends its MD5); code logins check the last code sent to that phone or
 * email, and a first code login makes the account. Every login issues a token that checktoken and
 * the user endpoints check. Third-party sign-in (WeChat, QQ, Google) is a plain stand-in: no
 * third-party id is ever known, so it always answers THIRD_UNBOUND (the app's binding screen).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
    }

    /** Sends a code when the ticket is the app's: MD5(MD5(to + "cn.com.zny.bible")). */
    private static int sendCode(StubServer server, String to, String ticket) {
        if (!StubServer.md5(StubServer.md5(to + "cn.com.zny.bible")).equals(ticket)) {
            throw new Fail(StubServer.FAILED, "bad ticket");
        }
        String code = server.accounts.sendCode(to);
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
