/*
 * Holds one shared instance that opens SQLite databases with openOrCreateDatabase and caches each
 * handle by path, so repeated requests for the same file reuse one connection. This class never
 * closes or evicts them.
 */
package com.calmenia.biblevip.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名：SQLiteSingleUtil
 * 功能: 适用多数据库同时使用的效率工具
 */

public class SQLiteSingleUtil {
    private final static SQLiteSingleUtil sqLiteSingleUtil = new SQLiteSingleUtil();

    /**
     * Both overloads share this map. A File is keyed by getPath(), so it matches a String request
     * only when the two path strings are identical.
     */
    Map<String, SQLiteDatabase> dbMap = new HashMap<>();

    private SQLiteSingleUtil(){}

    public SQLiteDatabase getOpenDatabase(File file){
        SQLiteDatabase database = dbMap.get(file.getPath());
        if(database == null){
            database =  SQLiteDatabase.openOrCreateDatabase(file, null);
            dbMap.put(file.getPath(),database);
        }
        return database;
    }

    public SQLiteDatabase getOpenDatabase(String filePath){
        SQLiteDatabase database = dbMap.get(filePath);
        if(database == null){
            database =  SQLiteDatabase.openOrCreateDatabase(filePath, null);
            dbMap.put(filePath,database);
        }
        return database;
    }

    public static SQLiteSingleUtil getInstance(){
        return sqLiteSingleUtil;
    }
}
