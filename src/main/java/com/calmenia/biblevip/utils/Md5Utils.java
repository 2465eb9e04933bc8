package com.calmenia.biblevip.utils;

/**
 * MD5 hex digests, as Tools.stringToMD5 computes them.
 */
public class Md5Utils {
    public static String stringToMD5(String string) {
        return Tools.stringToMD5(string);
    }
}
