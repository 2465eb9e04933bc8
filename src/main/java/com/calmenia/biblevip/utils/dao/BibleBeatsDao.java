/*
 * Opens one fixed SQLite file, bible_cbol_relation.db, under DownloadUtils.downBeats, copying it
 * from app assets when the directory or file is missing. It answers per-verse lookups against the
 * relation table, keyed by verse_index strings such as 'verse_1_2_3'. The constructor does the
 * copy and open once per instance, and both queries return null when db never opened. When a query
 * throws, the code tries to delete and recreate the directory, copy the asset again and reopen db,
 * so a later call may succeed.
 */
package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.BibleBeatsDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BibleBeatsDao {
    /**
     * Stays null if the copy or open failed; both query methods check this first.
     */
    private SQLiteDatabase db;
    private String TAG = toString();

    public BibleBeatsDao() {
        File file = new File(DownloadUtils.downBeats);
        // On first run the directory is absent, so the copy and open share one try; an IOException
        // from the copy skips the open and leaves db null.
        if (!file.exists()) {
            file.mkdirs();
            try {
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
                db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                db.disableWriteAheadLogging();//这条语句将mDB的日志模式改成了非日志模式
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The directory exists but the file may not. A copy failure is only logged, and the
            // open is still attempted under the broader Exception handler.
            if (!(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db")).exists()) {
                try {
                    FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db", true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                db.disableWriteAheadLogging();//这条语句将mDB的日志模式改成了非日志模式
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the vid of each relation row among the given verses of one chapter; for example,
     * vids [3,5] of book 1 chapter 2 give "in ('verse_1_2_3','verse_1_2_5')". vids needs at least
     * one element, since get(0) is read outside the try. On a query error, the rows gathered so
     * far are returned after the recovery attempt.
     */
    public ArrayList<Integer> hasTheseBeats(int book, int chapter, List<Integer> vids) {
        if (db == null) return null;
        ArrayList<Integer> list = new ArrayList<>();
        String sql = "select vid from relation where verse_index in (" + verseKey(book, chapter, vids.get(0));
        if (vids.size()>1)
        for (int i = 1; i < vids.size(); i++) {
            sql += ("," + verseKey(book, chapter, vids.get(i)));
        }
        sql += ")";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(0));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            File file = new File(DownloadUtils.downBeats);
            // The three steps run in order, and if any returns false the recovery is skipped and
            // db keeps its old value.
            if (file.exists() && DownloadUtils.deleteDirectory(DownloadUtils.downBeats) && file.mkdirs()) {
                try {
                    FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db"  , true);
                    db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Log.e(TAG, "hasTheseBeats: " + e.getMessage());
        }
        return list;
    }

    private String verseKey(int book, int chapter, int verse) {
        return "'verse_" + book + "_" + chapter + "_" + verse + "'";
    }

    /**
     * Reads the relation row for one verse; if several match the last one wins, and if none match
     * the returned dto is empty rather than null.
     */
    public BibleBeatsDto getBibleBeats(int book, int chapter, int verse) {
        if (db == null )return null;
        String sql = "select bid,cid,vid,summary,content from relation where verse_index= 'verse_" + book + "_" + chapter + "_" + verse + "'";
        BibleBeatsDto bibleBeatsDto = new BibleBeatsDto();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                bibleBeatsDto.setBid(cursor.getInt(0));
                bibleBeatsDto.setCid(cursor.getInt(1));
                bibleBeatsDto.setVid(cursor.getInt(2));
                bibleBeatsDto.setSummary(cursor.getString(3));
                bibleBeatsDto.setContent(cursor.getString(4));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            File file = new File(DownloadUtils.downBeats);
            if (file.exists() && DownloadUtils.deleteDirectory(DownloadUtils.downBeats) && file.mkdirs()) {
                try {
                    FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cbol_relation.db", DownloadUtils.downBeats + "/bible_cbol_relation.db"  , true);
                    db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downBeats + "/bible_cbol_relation.db"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
        return bibleBeatsDto;
    }
}
