/*
 * Part of the backend stand-in (see StubServer): the start and main-screen work. Host settings all
 * name this server (web site, CDN, donation and customer-service hosts, spare host list), so the
 * app keeps talking to it; app version, announcements, daily verses, carousel, share codes and
 * the donation entrance come from system.json, and so do the users' notices behind the message
 * badges. Payment is a plain stand-in that answers unpaid:
 * no order is ever created or paid. Also the OSS stand-in (uploads PUT at /oss/<key> and served
 * back by GET), generated images (/img/<name>.png, /test.png) and the plain web pages.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Raw;

public class CoreEndpoints implements StubServer.Endpoints {
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> ossTokens = new HashSet<>();

    @Override
    public void register(StubServer server) {
        JsonObject system = server.seed("system.json").getAsJsonObject();
        // Hosts: every one of them is this server.
        server.on("getHostWebsite", r -> server.url());
        server.on("getDonate", r -> server.url());
        server.onPath("/system/get/host/customer/service", r -> server.url());
        server.on("getCdnHOST", r -> Collections.singletonList(server.url()));
        server.on("getCdnhostDynamic", r -> Collections.singletonList(server.url()));
        server.on("getfindhosts", r -> system.get("hosts"));
        server.onPath("/system/get/hosts/join", r -> 1);
        server.on("checkUrl", r -> 1);
        server.on("getHostReset", r -> system.get("hostReset"));
        // App version: the seeded one (the app's own version: no newer one).
        server.on("getVersion", r -> system.get("appVersion"));
        server.onPath("/system/get/appVersion", r -> system.get("appVersion"));
        server.on("getCommunityVersion", r -> system.get("community"));
        server.on("findAudits", r -> system.get("audits"));
        server.on("findNoticeV2", r -> system.get("notices"));
        server.on("findDailySentences", r -> system.get("daily"));
        server.on("dailyScriptures7day", r -> system.get("dailyVerses"));
        server.on("dailyScriptures", r -> system.getAsJsonArray("dailyVerses").get(0));
        server.on("getCarouselItems", r -> system.get("carousel"));
        server.on("shareUrl", r -> "{host}/img/share_qrcode.png");
        server.on("shareImgUrl", r -> StubServer.obj("wx", "{host}/img/share_wx.png", "comm", "{host}/img/share_comm.png"));

        // Message badges: each user's notices (kinds exchange, comment, authentication, import,
        // kept in the user's lists "<kind>Notice", seeded from system.json "userNotices"). The app
        // fetches exchange and comment notices 50 at a time and then deletes up to the highest idx
        // it has stored; authentication and import notices stay until the message centre edits them.
        JsonObject seeded = system.getAsJsonObject("userNotices");
        for (String userId : seeded.keySet()) {
            JsonObject kinds = seeded.getAsJsonObject(userId);
            for (String kind : kinds.keySet()) {
                for (JsonElement n : kinds.getAsJsonArray(kind)) server.accounts.byId(userId).list(kind + "Notice").add(n.getAsJsonObject());
            }
        }
        for (String kind : new String[]{"exchange", "comment", "authentication", "import"}) {
            String name = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            server.on("find" + name + "Notice", r -> {
                List<JsonObject> list = server.accounts.user(r).list(kind + "Notice");
                list.sort(Comparator.comparingLong(n -> n.get("idx").getAsLong()));
                return StubServer.page(list, 0, kind.equals("exchange") || kind.equals("comment") ? 50 : -1);
            });
        }
        for (String kind : new String[]{"exchange", "comment"}) {
            server.on("delete" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Notice", r -> {
                long idx = r.lng("idx", -1);
                List<JsonObject> list = server.accounts.user(r).list(kind + "Notice");
                list.removeIf(n -> n.get("idx").getAsLong() <= idx);
                return 1;
            });
        }

        // Feedback replies not yet read by the sender (a userId, or a device id that has no
        // account and so no feedback kept): the sum of "unread" over the user's list "feedback",
        // seeded from system.json "userFeedback".
        JsonObject feedback = system.getAsJsonObject("userFeedback");
        for (String userId : feedback.keySet()) {
            for (JsonElement f : feedback.getAsJsonArray(userId)) server.accounts.byId(userId).list("feedback").add(f.getAsJsonObject());
        }
        server.on("getFeedbackUnread", r -> {
            Accounts.User u = server.accounts.byId(r.need("userId"));
            int unread = 0;
            for (JsonObject f : u == null ? Collections.<JsonObject>emptyList() : u.list("feedback")) unread += f.get("unread").getAsInt();
            return unread;
        });

        // Donation: the entrance and its links show; payments are never made.
        server.on("getDentrance", r -> system.get("donate"));
        server.on("deLinks", r -> system.get("payLinks"));
        for (String name : new String[]{"createWeChat", "createAliPay", "paymentWeChat", "paymentAli", "postPayInfo"}) {
            server.on(name, r -> {
                throw new Fail(StubServer.UNPAID, "not paid");
            });
        }

        // OSS stand-in: an upload token, then PUT <endpoint>/<bucket>/<key> with it. The endpoint
        // is an IP address, which the OSS SDK addresses by path (a host name would drop the bucket);
        // the SDK percent-encodes the key, the app's links to it do not, so both are stored decoded.
        server.on("getAliYunV2", r -> {
            String ticket = StubServer.md5(StubServer.md5("com.zhuneiyun.bible.aliyunOss.get")).substring(0, 22);
            if (!ticket.equals(r.str("ticket"))) throw new Fail(StubServer.FAILED, "bad ticket");
            String token = UUID.randomUUID().toString();
            ossTokens.add(token);
            return StubServer.obj("endpoint", server.url(), "host", server.url() + "/oss", "bucket", "oss",
                    "id", "stub-access-key", "secret", UUID.randomUUID().toString(), "token", token,
                    "time", System.currentTimeMillis() + 3600_000L);
        });
        server.onPrefix("/oss/", r -> {
            if ("PUT".equals(r.method)) {
                if (!ossTokens.contains(r.header("x-oss-security-token"))) return new Raw(403, "text/plain", new byte[0]);
                uploads.put(URI.create(r.path).getPath(), r.body);
                return new Raw(200, "text/plain", new byte[0]);
            }
            byte[] file = uploads.get(URI.create(r.path).getPath());
            return file == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "application/octet-stream", file);
        });

        // Images: a solid square whose colour follows the name; test.png is the CDN speed probe.
        server.onPrefix("/img/", r -> new Raw(200, "image/png", png(r.path)));
        server.onPath("/test.png", r -> new Raw(200, "image/png", png(r.path)));
        // Web pages (policy, agreement, help, donation): a plain page naming what it is.
        StubServer.Handler page = r -> new Raw(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + r.path + "</title></head><body><h1>" + r.path.substring(r.path.lastIndexOf('/') + 1) + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        server.onPrefix("/common/", page);
        server.onPrefix("/static/", page);
    }

    static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
