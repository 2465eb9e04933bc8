/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in account of a platform.
 * No platform signs in here, so it holds none.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserName() { return null; }
    public String getUserId() { return null; }
}
