/*
 * The cipher of the verse data: AES-128 in CBC mode with PKCS5 padding, Base64 text.
 * Bible texts whose catalogue entry has encrypt/ncrypted == 1 (the bundled databases and the
 * translations the server hands out) store each verse encrypted with this project's own KEY and
 * IV below: ASCII "calmeniaBibleKey" and "calmeniaVerseIv0", in hex
 * 63616c6d656e69614269626c654b6579 and 63616c6d656e69615665727365497630. Follow-along audio data
 * uses a key and IV derived from the recording id, passed in by the caller.
 */
package com.calmenia.httplib.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCBC128Util {
    private static final String KEY = "calmeniaBibleKey";
    private static final String IV = "calmeniaVerseIv0";

    /** Decrypts verse text with the project's key; an empty string when it can't be decoded. */
    public static String decode(String text) {
        try {
            return decode(text, KEY, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decode(String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
