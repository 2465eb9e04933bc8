package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationSumDto;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationDao {
    private String TAG = "BibleReadDao";
    /**
     * Cache of open databases keyed by version; an entry is added only after a successful open and
     * is never removed here, so later calls for that version skip the file check.
     */
    private Map<String, SQLiteDatabase> dbMap = new HashMap<>();

    private void showTips(String msg){
        ToastUtil.showMessage(ZBCache.getContext(),msg);
    }

    /**
     * 获取存本地的db文件
     */
    private boolean initDb(String version) {
        // A cached version returns true without looking at the file again, so a file deleted after
        // the first open is not noticed here.
        if (!dbMap.containsKey(version)) {
            File file = new File(DownloadUtils.downAnnotation + "/" + version + ".db");
            if (!file.exists()) {
                showTips(ZBCache.getContext().getString(R.string.this_bible_has_been_delete));
                return false;
            }
            // If the open yields null, nothing is cached and the method falls through to false, so
            // the next call tries again.
            SQLiteDatabase db = SQLiteSingleUtil.getInstance().getOpenDatabase(file);
            if (db != null) {
                db.disableWriteAheadLogging();//这条语句将mDB的日志模式改成了非日志模式
                dbMap.put(version, db);

                return true;
            }

        } else return true;

        return false;
    }

    /**
     * Same open-and-cache path as initDb but silent when the file is missing, so a caller such as
     * getAnnSum can probe for a version without a toast; it also logs the file size.
     */
    public boolean initDbNo(String version) {
        if (!dbMap.containsKey(version)) {
            File file = new File(DownloadUtils.downAnnotation + "/" + version + ".db");
            if (!file.exists()) {
                return false;
            }
            Logger.d("BD", "DBFileSize:" + file.length());
            SQLiteDatabase db = SQLiteSingleUtil.getInstance().getOpenDatabase(file);
            if (db != null) {
                db.disableWriteAheadLogging();//这条语句将mDB的日志模式改成了非日志模式
                dbMap.put(version, db);
                return true;
            }
        } else return true;
        return false;
    }

    /**
     * Returns every annotation of one chapter; for example, book 1, chapter 3 matches key_index
     * 'chapter_1_3'. An unavailable version yields an empty list, and an exception mid-read keeps
     * the rows already added and shows the error toast.
     */
    public List<AnnotationDto> getAnnotationList(String version, int book, int chapter) {
        if (!initDb(version)) return new ArrayList<>();
        List<AnnotationDto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select bid,cid,vid,content from commentaries where key_index='" + getKeyIndex(book, chapter) + "'";
            // The get cannot return null here because initDb returns true only once the version is
            // in dbMap.
            cursor = dbMap.get(version).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AnnotationDto dto = new AnnotationDto();
                dto.setBid(cursor.getInt(0));
                dto.setCid(cursor.getInt(1));
                dto.setVid(cursor.getInt(2));
                dto.setContent(cursor.getString(3));
                list.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            showAtError();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Single-verse variant: verse 5 becomes LIKE '%#5;%', and the '#' and ';' delimiters keep it
     * from matching '#15;' or '#51;'.
     */
    public List<AnnotationDto> getAnnotationData(String version, int book, int chapter, int verse) {
        if (!initDb(version)) return new ArrayList<>();
        List<AnnotationDto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select bid,cid,vid,content from commentaries where vids like '%" + getVerses(verse) + "%'" +
                    " and key_index='" + getKeyIndex(book, chapter) + "'";
            cursor = dbMap.get(version).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AnnotationDto dto = new AnnotationDto();
                dto.setBid(cursor.getInt(0));
                dto.setCid(cursor.getInt(1));
                dto.setVid(cursor.getInt(2));
                dto.setContent(cursor.getString(3));
                list.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            showAtError();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds one OR term per verse; for example, [2,4] gives "(vids like '%#2;%' or vids like
     * '%#4;%')". DISTINCT returns an annotation covering both verses only once. An empty list
     * leaves "()" in the SQL, so the query throws and the catch returns an empty list with the
     * error toast.
     */
    public List<AnnotationDto> getAnnotationData(String version, int book, int chapter, List<Integer> verseList) {
        if (!initDb(version)) return new ArrayList<>();
        List<AnnotationDto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String con = "";
            for (int verse : verseList) {
                // The separator is added only once con is non-empty, so the first term has no
                // leading " or ".
                if (!TextUtils.isEmpty(con)) con += " or ";
                con += "vids like '%#" + verse + ";%'";
            }
            String sql = "select distinct bid,cid,vid,content from commentaries where (" + con + ") and key_index='" + getKeyIndex(book, chapter) + "'";
            Log.e(TAG, "getAnnotationData: " + sql);
            cursor = dbMap.get(version).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AnnotationDto dto = new AnnotationDto();
                dto.setBid(cursor.getInt(0));
                dto.setCid(cursor.getInt(1));
                dto.setVid(cursor.getInt(2));
                dto.setContent(cursor.getString(3));
                list.add(dto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            showAtError();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses initDbNo, so a missing file returns an empty dto with no toast. If several rows match,
     * each one overwrites the fields and the last row's values remain. Errors are only logged.
     */
    public AnnotationSumDto getAnnSum(String version) {
        AnnotationSumDto dto = new AnnotationSumDto();
        if (!initDbNo(version)) return dto;
        Cursor cursor = null;
        try {
            String sql = "select id,summary,style,script,copyright,website,compiler,version,last_time from copyright where id = ?";
            cursor = dbMap.get(version).rawQuery(sql, new String[]{version});
            while (cursor.moveToNext()) {
                dto.setId(cursor.getString(0));
                dto.setSummary(cursor.getString(1));
                dto.setStyle(cursor.getString(2));
                dto.setScript(cursor.getString(3));
                dto.setCopyright(cursor.getString(4));
                dto.setWebsite(cursor.getString(5));
                dto.setCompiler(cursor.getString(6));
                dto.setVersion(cursor.getLong(7));
                dto.setLast_time(cursor.getString(8));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * Must match the stored key_index values; for example, (40, 5) gives "chapter_40_5".
     */
    private String getKeyIndex(int book, int chapter) {
        return "chapter_" + book + "_" + chapter;
    }

    /**
     * For example, 7 gives "#7;".
     */
    private String getVerses(int i) {
        return "#" + i + ";";
    }

    private void showAtError() {
        showTips(ZBCache.getContext().getString(R.string.db_file_error));
    }
}
