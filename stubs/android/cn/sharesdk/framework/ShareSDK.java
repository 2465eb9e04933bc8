/*
 * Stand-in for ShareSDK (cn.sharesdk.framework): hands out the named share platform. No platform
 * is reachable from here, so each one reports that it is not available (see Platform).
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
