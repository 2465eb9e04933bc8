/*
 * App-wide constants and the few mutable settings that start-up replaces: the storage roots under
 * MyApp.getRootPath(), the web, community and CDN hosts (the CDN hosts come from the server's
 * getCdnHOST / getCdnhostDynamic replies), and the HTML page builders the WebViews load.
 */
package com.calmenia.biblevip.utils;

import com.calmenia.biblevip.MyApp;

import java.util.Arrays;
import java.util.List;

public class AppConstants {
    /** Root of everything the app writes: caches, videos, fonts, community pages, recordings. */
    public static String downloadHome = MyApp.getRootPath() + "/bibleVip";
    /** Downloaded resources: Bibles, catalogs, dictionaries, annotations and their archives. */
    public static String downLoadMain = downloadHome + "/download";
    /** Where community.7z (bundled or downloaded) is extracted. */
    public static String downloadHomeHtml = downloadHome + "/html";
    /** The extracted community web app; routes follow its "#". */
    public static String exchangeHost = "file://" + downloadHomeHtml + "/community/index.html";
    /** Web site host for help, policy and share pages; replaced from getHostWebsite. */
    public static String appBaseHost = "https://web.example";
    /** Translation being read by the open screen. */
    public static String AllBibleId = "bible_cuv_simple";
    public static boolean isNewApp;
    /** True while the comparison reader is open. */
    public static boolean isContras;
    /** Words masked with "*" in nicknames and signatures (contact details). */
    public static List<String> ite = Arrays.asList("微信", "weixin", "wechat", "WeChat", "QQ", "qq", "电话", "手机", "tel", "vx");

    private static String cdnHOST = "https://cdn.example";
    private static String cdnHOST2 = "";
    /** Original-language archives; the app version code is appended. */
    public static String simpleUrl = originalUrl("CBOL_Simplified");
    public static String traditionalUrl = originalUrl("CBOL_Traditional");

    private static String originalUrl(String name) {
        return cdnHOST + "/original/" + name + ".7z?v=";
    }

    public static String getCdnHOST() {
        return cdnHOST;
    }

    public static void setCdnHOST(String host) {
        cdnHOST = host;
        simpleUrl = originalUrl("CBOL_Simplified");
        traditionalUrl = originalUrl("CBOL_Traditional");
    }

    /** Media (video and audio episode) host; the main CDN host until the server names one. */
    public static String getCdnHOST2() {
        return cdnHOST2.isEmpty() ? cdnHOST : cdnHOST2;
    }

    public static void setCdnHOST2(String host) {
        cdnHOST2 = host;
    }

    /** Community home in the given language, talking to the given API host. */
    public static String getCommunityHome(String iso, String host, String userSuffix) {
        return exchangeHost + "#/community/center?language=" + iso + "&host=" + host + userSuffix;
    }

    /** Route of one thought's page in the community app. */
    public static String communityGetThoughtPath(String thinkId) {
        return "#/community/center/thought/details?thinkId=" + thinkId + "&reback=1";
    }

    /** An annotation or appendix page: its own style and script around the body, at size px. */
    public static String webAnnotationText(String style, String body, String script, int textSize) {
        boolean dark = PersonPre.getDark();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>body{font-size:" + textSize + "px;color:" + (dark ? "#c8c8c8" : "#333333")
                + ";background:" + (dark ? "#1e1e1e" : "#ffffff") + ";}" + nonNull(style) + "</style></head><body>"
                + nonNull(body) + "<script>" + nonNull(script) + "</script></body></html>";
    }

    /** A dictionary entry page; the same page as an annotation, with margins around the body. */
    public static String webAnnotationTextDetail(String style, String body, String script, int textSize) {
        return webAnnotationText("body{margin:12px 16px;}" + nonNull(style), body, script, textSize);
    }

    /** A notice page: the title as a heading over the HTML body. */
    public static String webGGwebText(String body, String title) {
        return webAnnotationText("", "<h3>" + nonNull(title) + "</h3>" + nonNull(body), "", 16);
    }

    /** Markdown rendered in the page by the given script (marked), styled by the given css. */
    public static String webBaseText(String js, String css, String markdown) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>" + css + "</style><script>" + js + "</script></head><body>"
                + "<div id=\"content\"></div><script>document.getElementById('content').innerHTML=marked.parse(`"
                + templateText(String.valueOf(markdown)) + "`);</script></body></html>";
    }

    /** Text placed inside a script template literal, kept as plain characters. */
    private static String templateText(String s) {
        return s.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$").replace("<", "\\x3c");
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
