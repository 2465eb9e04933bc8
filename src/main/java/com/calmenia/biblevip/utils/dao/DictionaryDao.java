package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.DictionaryHtmlDto;
import com.calmenia.httplib.dto.DictionarySearchDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryDao {
    private volatile static DictionaryDao INSTANCE = null;

    private DictionaryDao() {

    }

    /**
     * Double-checked locking; the volatile INSTANCE keeps another thread from seeing a partly
     * built object. dbMap itself is a plain HashMap with no locking.
     */
    public static DictionaryDao getInstance() {
        if (INSTANCE == null) { // 第一次判断
            synchronized (DictionaryDao.class) {
                if (INSTANCE == null) { // 第二次判断
                    INSTANCE = new DictionaryDao();
                }
            }
        }
        return INSTANCE;
    }

    private String TAG = "BibleReadDao";
    /**
     * Shared by every caller of the singleton, so a database opened once stays cached for the life
     * of the process.
     */
    private Map<String, SQLiteDatabase> dbMap = new HashMap<>();

    private void showTips(String msg) {
        ToastUtil.showMessage(ZBCache.getContext(), msg);
    }

    /**
     * 获取存本地的db文件
     */
    private boolean initDb(String version) {
        // A cached version skips the existence check.
        if (!dbMap.containsKey(version)) {
            File file = new File(DownloadUtils.downDictionary + "/" + version + ".db");
            if (!file.exists()) {
                showTips(ZBCache.getContext().getString(R.string.this_bible_has_been_delete));
                return false;
            }
            SQLiteDatabase db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downDictionary + "/" + version + ".db"));
            if (db != null) {
                db.disableWriteAheadLogging();//这条语句将mDB的日志模式改成了非日志模式
                dbMap.put(version, db);
                return true;
            }
        } else return true;

        return false;
    }

    /**
     * Same as initDb, minus the toast on a missing file.
     */
    public boolean initDbNo(String version) {
        if (!dbMap.containsKey(version)) {
            if (!(new File(DownloadUtils.downDictionary + "/" + version + ".db")).exists())
                return false;
            SQLiteDatabase db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downDictionary + "/" + version + ".db"));
            if (db != null) {
                db.disableWriteAheadLogging();//这条语句将mDB的日志模式改成了非日志模式
                dbMap.put(version, db);
                return true;
            }
        } else return true;

        return false;
    }

    /**
     * Lists all entries in id order; errors are only logged, and whatever rows were read are
     * returned, with no toast.
     */
    public List<DictionarySearchDto> getCatalog(String version) {
        if (!initDb(version)) return new ArrayList<>();
        List<DictionarySearchDto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select id,title from bible_dictionary order by id";
            cursor = dbMap.get(version).rawQuery(sql, null);
            while (cursor.moveToNext()) {
                DictionarySearchDto dto = new DictionarySearchDto();
                dto.setKey(cursor.getString(0));
                dto.setTitle(cursor.getString(1));
                list.add(dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * dicTxt is trimmed and wrapped in % so any title containing it matches. It is bound as a
     * parameter, so quotes in it are not SQL syntax. A null dicTxt throws inside the try and
     * yields an empty list.
     */
    public List<DictionarySearchDto> searchDic(String version, String dicTxt) {
        Log.d("wu", version + "-" + dicTxt);
        if (!initDb(version)) return new ArrayList<>();
        List<DictionarySearchDto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select id,title from bible_dictionary where title like ? order by id";
            cursor = dbMap.get(version).rawQuery(sql, new String[]{"%" + dicTxt.trim() + "%"});
            while (cursor.moveToNext()) {
                DictionarySearchDto dto = new DictionarySearchDto();
                dto.setKey(cursor.getString(0));
                dto.setTitle(cursor.getString(1));
                list.add(dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Matches either a title substring or an exact sid; unlike the other search, dicTxt is not
     * trimmed. The table name comes from one of two fixed strings, so concatenating it adds no
     * user text to the SQL.
     */
    public List<DictionarySearchDto> searchDic(String version, String dicTxt, boolean isHebrew) {
        if (!initDb(version)) return new ArrayList<>();
        List<DictionarySearchDto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String table = isHebrew ? "cbol_dict_hebrew" : "cbol_dict_greek";
            String sql = "select id,title from " + table + " where title like ? or sid=?";
            cursor = dbMap.get(version).rawQuery(sql, new String[]{"%" + dicTxt + "%", dicTxt});
            while (cursor.moveToNext()) {
                DictionarySearchDto dto = new DictionarySearchDto();
                dto.setKey(cursor.getString(0));
                dto.setTitle(cursor.getString(1));
                list.add(dto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public DictionaryHtmlDto detailDic(String version, String id) {
        if (!initDb(version)) return null;
        Cursor cursor = null;
        try {
            String sql = "select d.id,d.title,d.body,c.style,c.script from bible_dictionary as d join copyright as c on 1=1 where d.id= ?";
            cursor = dbMap.get(version).rawQuery(sql, new String[]{id});
            DictionaryHtmlDto html = new DictionaryHtmlDto();
            while (cursor.moveToNext()) {
                html.setId(cursor.getString(0));
                html.setTitle(cursor.getString(1));
                html.setBody(cursor.getString(2));
                html.setStyle(cursor.getString(3));
                html.setScript(cursor.getString(4));
            }
            return html;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }


    private void showAtError() {
        showTips(ZBCache.getContext().getString(R.string.db_file_error));
    }
}
