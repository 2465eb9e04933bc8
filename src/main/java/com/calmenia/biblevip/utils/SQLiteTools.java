/*
 * Returns the SQLite database for a Bible id and remembers the last id and handle, so consecutive
 * requests for the same Bible skip the lookup. Databases live at DownloadUtils.downBook/<id>.db
 * and are opened through SQLiteSingleUtil with write-ahead logging disabled.
 */
package com.calmenia.biblevip.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * 类名：SQLiteTools
 * 功能: 适用多数据库同时使用的效率工具
 */

public class SQLiteTools {
    private final static SQLiteTools sqLiteTools = new SQLiteTools();
    String nowReadId;
    SQLiteDatabase db;
    private SQLiteTools(){}

    /**
     * 获得圣经游标
     * @param bibleId 圣经id
     */
    public SQLiteDatabase getCursor(String bibleId) {
        // bibleId must be non-null. A change of id replaces the cached handle, so alternating
        // between two ids goes back to SQLiteSingleUtil on every call.
        if(!bibleId.equals(nowReadId)){
            db = getSQLite(bibleId);
            nowReadId=bibleId;
        }
        return db;
    }

    /**
     * 获取游标工具
     * @param bibleId 圣经id
     */
    private SQLiteDatabase getSQLite(String bibleId) {
        SQLiteDatabase db = null;
        File file1= new File(DownloadUtils.downBook + "/" + bibleId + ".db");
        // Only bible_cuv_simple has a bundled copy. If its file is missing, it is first copied
        // from the app assets and then opened. If the copy throws, control falls through to the
        // general open below.
        if(!file1.exists()){
            if("bible_cuv_simple".equals(bibleId)){
                try {
                    FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db",DownloadUtils.downBook + "/" + "bible_cuv_simple.db",true);
                    db = SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook + "/" + "bible_cuv_simple.db");
                    if(db!=null) {
                        db.disableWriteAheadLogging();
                        return db;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // openOrCreateDatabase opens the path even when no file exists there. An exception leaves
        // db null, and that null is returned.
        try {
            db = SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook + "/" + bibleId + ".db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(db!=null) {
            db.disableWriteAheadLogging();
        }
        return db;

    }

    public static SQLiteTools getInstance(){
        return sqLiteTools;
    }
}
