/*
 * Reads per-chapter subtitle text for follow-along audio from SQLite files named tableId.db under
 * DownloadUtils.downVoiceFollow. initDb opens each file once and caches its handle by tableId.
 * getVoiceFollow calls initDb before every query, so callers do not need to call it first.
 */
package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 跟读查询工具。每个跟读表格一个标识用于存储
 */
public class VoiceFollowDao {
    /**
     * Handles are added here but never removed, so each stays open for the life of this object.
     */
    private Map<String,SQLiteDatabase> dbMap=new HashMap<>();

    /**
     * 获取为这一本书，这份表，制作一个缓存
     */
    public boolean initDb(String tableId){
        if(TextUtils.isEmpty(tableId)){
            return false;
        }
        File file=new File(DownloadUtils.downVoiceFollow+"/"+tableId+".db");
        if(!file.exists()){
            return false;
        }
        // Only the first successful call per tableId opens the file. Later calls reuse the cached
        // handle after the existence check passes.
        if(!dbMap.containsKey(tableId)){
            SQLiteDatabase db = SQLiteSingleUtil.getInstance().getOpenDatabase(file);
            if(db!=null){
                db.disableWriteAheadLogging();
                dbMap.put(tableId,db);
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * 获取字幕数据
     * @param tableId 表格标识
     * @param bid  书卷ID
     * @param cid  章节ID
     */
    public String getVoiceFollow(String tableId,int bid, int cid) {
        // Returns null when the file is missing or cannot be opened, but "" when no row matches or
        // the query fails.
        if(!initDb(tableId)){
            return null;
        }
        Cursor cursor = null;
        String verse="";
        try {
            String where = "select verses" + " from " + "bible_subtitle" + " where bid =" + bid + " and cid=" + cid;
            cursor = dbMap.get(tableId).rawQuery(where, null);
            // If several rows match, the last one read is returned.
            while (cursor.moveToNext()) {
                verse=cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            Log.e(this.toString(), "getVoiceFollow: "+e.getMessage());
        }
        return verse;
    }
}
