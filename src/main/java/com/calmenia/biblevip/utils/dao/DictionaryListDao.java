/*
 * Singleton that stores the bible book list as one JSON string in PersonPre and parses it again on
 * each getAllData call, with no in-memory cache. findData searches the list from
 * DictionaryDataTools.getDownloadList instead. getDownData parses the PersonPre dictionary-load
 * value as a JSON array of strings.
 */
package com.calmenia.biblevip.utils.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.DayDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;

public class DictionaryListDao {
    private static volatile DictionaryListDao INSTANCE = null;

    private DictionaryListDao() {
        type = new TypeToken<Map<String, DayDto>>() {
        }.getType();
        gson = new Gson();
    }

    /**
     * Double-checked locking on the class, as in the other singletons; INSTANCE is volatile so the
     * published object is fully built.
     */
    public static DictionaryListDao getInstance() {
        if (INSTANCE == null) { // 第一次判断
            synchronized (DictionaryListDao.class) {
                if (INSTANCE == null) { // 第二次判断
                    INSTANCE = new DictionaryListDao();
                }
            }
        }
        return INSTANCE;
    }

    private static String TAG = "DictionaryListDao";
    private DbManager dbManager;
    private Gson gson;
    private Type type;
    List<BibleItemDto> data;

    public void saveAllData(List<BibleItemDto> lessonList) {
        PersonPre.saveBibleBookJson(gson.toJson(lessonList));
    }


    /**
     * Parses afresh on every call, so each caller gets a new list. Gson returns null for an empty
     * string, such as the one deleteAll stores.
     */
    public List<BibleItemDto> getAllData() {
        String jsonStr = PersonPre.getBibleBookJson();
        Type listType = new TypeToken<List<BibleItemDto>>() {
        }.getType();
        return gson.fromJson(jsonStr, listType);
    }

    /**
     * Returns the last download item whose id equals id, or a new empty dto; a null id throws here
     * because equals is called on it.
     */
    public BibleItemDto findData(String id) {
        BibleItemDto bible = new BibleItemDto();
        DictionaryDataTools bibleDownloadTools = new DictionaryDataTools();
        List<BibleItemDto> list = bibleDownloadTools.getDownloadList();
        for (BibleItemDto item : list) {
            if (id.equals(item.getId()))
                bible = item;
        }
        return bible;
    }

    /**
     * Any parse failure is caught and yields an empty list, including the null array Gson returns
     * for an empty string.
     */
    private List<String> getDownData() {
        String downStr = "";
        List<String> downList = new ArrayList<>();
        try {
            downStr = PersonPre.getDictionaryLoad();
            String[] bean = gson.fromJson(downStr, String[].class);
            downList.addAll(Arrays.asList(bean));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downList;
    }

    /**
     * Stores an empty string, which getAllData then parses to null.
     */
    public void deleteAll() {
        PersonPre.saveBibleBookJson("");
    }


}
