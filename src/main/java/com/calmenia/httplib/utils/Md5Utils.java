/*
 * MD5 hex digests for request tickets and file keys; the digest itself is Tools.stringToMD5.
 */
package com.calmenia.httplib.utils;

import com.calmenia.biblevip.utils.Tools;

public class Md5Utils {
    /** Lower-case hex, always 32 characters. */
    public static String stringToMD5(String string) {
        return Tools.stringToMD5(string);
    }

    /** The full 32-character digest, the same as stringToMD5. */
    public static String stringToMD5All(String string) {
        return Tools.stringToMD5(string);
    }
}
