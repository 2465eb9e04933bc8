/*
 * The pinyin table: the asset pinyin.txt, one "character=pinyin" line each, loaded once at start.
 */
package com.calmenia.biblevip.utils.pinyin;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PinYin {
    /**
     * One static table is shared by the whole process and filled by init.
     */
    private static final Map<Character, String> table = new HashMap<>();

    public static void init(Context context) {
        // A later call returns early once loading has succeeded. If the asset failed to load, the
        // table stays empty and the next call tries again.
        if (!table.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("pinyin.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                // Only lines with exactly one character before "=" are kept; any other line is
                // skipped. The value is everything after "=", trimmed.
                if (eq == 1) {
                    table.put(line.charAt(0), line.substring(2).trim());
                }
            }
        } catch (IOException e) {
            // Entries read before the failure stay in the table; validate reports false only when
            // nothing was read.
            Log.e("PinYin", "init: " + e.getMessage());
        }
    }

    /** Whether the table loaded; logs when it did not. */
    public static boolean validate() {
        if (table.isEmpty()) {
            Log.e("PinYin", "validate: no pinyin table loaded");
            return false;
        }
        return true;
    }
}
