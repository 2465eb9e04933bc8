/*
 * Keeps a device-local SQLite store of verse highlights, verse labels and Bible notes in
 * cache_save.db under DownloadUtils.cacheSave. The constructor opens the file and creates the
 * three tables if absent. Every other method then reads or writes through the shared db handle.
 * Highlight ids join their parts with "&". When a user id is set, it is the first part, followed
 * by bibleId, bookId, chapterId and verseId. Rows whose userId is the empty string form a separate
 * set that hasHigh, hasNote, hasLabel, clearHigh() and getHighFavor work on. The add methods look
 * up the id first, then update or insert.
 */
package com.calmenia.biblevip.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.NoteBibleDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighLightDao {

    private static String TAG = "HighLightDao";

    /**
     * Stays null when opening fails in the constructor. Only getLabelList and getChapterNoteNum
     * check for that and return an empty result.
     */
    private SQLiteDatabase db;

    /**
     * Set to true in the constructor when DownloadUtils.hasEnoughSpace() reports false.
     */
    private boolean isFull=false;

    /**
     * Converts a note's verse list and Bible list to and from the JSON text kept in
     * note_save.verses and note_save.bible.
     */
    private Gson gson = new Gson();

    public HighLightDao() {
        // Opens the database file, creating its directory or the file itself when needed, then
        // adds any missing table. If opening fails, the error is only printed and no table is
        // created.
        File f = new File(DownloadUtils.cacheSave + "/cache_save.db");
        if (!DownloadUtils.hasEnoughSpace()) {
            isFull = true;
        }
        if (!f.exists()) {
            // The directory has to exist before SQLite can create a file inside it.
            if (!new File(DownloadUtils.cacheSave).exists())
                new File(DownloadUtils.cacheSave).mkdirs();
            f = new File(DownloadUtils.cacheSave + "/cache_save.db");
            try {
                db = SQLiteSingleUtil.getInstance().getOpenDatabase(f);
                db.disableWriteAheadLogging();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Second attempt for when the first open left no file on disk: create the empty file
            // explicitly, then open it.
            if (!f.exists()) {
                try {
                    if (f.createNewFile()) {
                        db = SQLiteSingleUtil.getInstance().getOpenDatabase(f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                db = SQLiteSingleUtil.getInstance().getOpenDatabase(f);
                db.disableWriteAheadLogging();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no handle there is nothing to create tables on, and the object stays without a
        // database.
        if (db == null) return;
        // high_light and label_save share one column layout, one row per verse. note_save keeps
        // verses and bible as JSON strings and uses lastTime instead of createTime.
        if (!tabIsExist(db, "high_light")) {
            db.execSQL(" create table high_light (id text primary key, bibleId text, bibleName text, bookId integer, bookName text, chapterId integer, verseId integer, createTime bigint, userId text)");
        }
        if (!tabIsExist(db, "note_save")) {
            db.execSQL(" create table note_save (id text primary key, bibleId text, bibleName text, bookId integer, bookName text, chapterId integer, verses text, title text, content text, bible text, lastTime bigint, userId text)");
        }
        if (!tabIsExist(db, "label_save")) {
            db.execSQL(" create table label_save (id text primary key, bibleId text, bibleName text, bookId integer, bookName text, chapterId integer, verseId integer, createTime bigint, userId text)");
        }
    }

    /**
     * Counts sqlite_master rows of type 'table' with the trimmed name. Any exception gives false,
     * so the constructor would then try to create the table.
     */
    public boolean tabIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor c = null;
        try {
            c = db.rawQuery("select count(*) asc from sqlite_master where type ='table' and name =?", new String[]{tableName.trim()});
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            c.close();
        } catch (Exception e) {
            if (c != null) c.close();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns each value into a bind argument with String.valueOf, so ints bind as their decimal
     * text and a null value binds as the text "null".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Upsert keyed on the DTO's id. Unlike addLabel, the userId stored here is taken from the DTO
     * rather than from PersonPre.
     */
    public void addHigh(LabelDto highlightDto) {
        ContentValues cv = new ContentValues();
        cv.put("id", highlightDto.getId());
        cv.put("bibleId", highlightDto.getBibleId());
        cv.put("bibleName", highlightDto.getBibleName());
        cv.put("bookId", highlightDto.getBookId());
        cv.put("bookName", highlightDto.getBookName());
        cv.put("chapterId", highlightDto.getChapterId());
        cv.put("verseId", highlightDto.getVerseId());
        cv.put("createTime", highlightDto.getCreateTime());
        cv.put("userId", highlightDto.getUserId());
        // The id is the primary key, so a plain insert of an existing id would fail. Checking
        // first turns a repeat highlight into an update of the same row.
        if (hasGoalHigh(highlightDto.getId())) {
            db.update("high_light", cv, "id=?", args(highlightDto.getId()));
        } else {
            db.insert("high_light", null, cv);
        }
    }

    public void deleteHigh(String id) {
        Log.e(TAG, "deleteHigh: "+id);
        db.delete("high_light", "id=?", args(id));
    }


    /**
     * Matches on bookId alone, so highlights of that book are removed for every userId and every
     * Bible.
     */
    public void deleteHigh(int bookId) {
        db.delete("high_light", "bookId=?", args(String.valueOf(bookId)));
    }

    /**
     * Removes only the rows stored with an empty userId. Rows that belong to a user id are left in
     * place.
     */
    public void clearHigh() {
        db.delete("high_light", "userId=''", null);
    }

    public void clearHigh(String userId) {
        db.delete("high_light", "userId=?", args(userId));
    }

    /**
     * True when at least one highlight with an empty userId exists. The limit 1 means the loop
     * runs at most once.
     */
    public boolean hasHigh() {
        boolean hasHigh = false;
        Cursor c = db.rawQuery("select * from high_light where userId=''" + " limit 1", null);
        while (c.moveToNext()) {
            hasHigh = true;
        }
        c.close();
        return hasHigh;
    }

    private boolean hasGoalHigh(String id) {
        boolean has = false;
        Cursor c = db.rawQuery("select * from high_light where id=? limit 1", args(id));
        while (c.moveToNext()) {
            has = true;
        }
        c.close();
        return has;
    }

    public boolean hasNote() {
        boolean has = false;
        Cursor c = db.rawQuery("select * from note_save where userId=''" + " limit 1", null);
        while (c.moveToNext()) {
            has = true;
        }
        c.close();
        return has;
    }

    public boolean hasLabel() {
        boolean has = false;
        Cursor c = db.rawQuery("select * from label_save where userId=''" + " limit 1", null);
        while (c.moveToNext()) {
            has = true;
        }
        c.close();
        return has;
    }

    /**
     * Returns the current user's highlights in one book, built into LabelDto objects with the
     * columns in constructor order. There is no ORDER BY, so the order is whatever SQLite returns.
     */
    public List<LabelDto> getBookHigh(int bookId) {
        Cursor c = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verseId,createTime,userId" +
                " from high_light" + " where userId=? and bookId=?", args(PersonPre.getUserID(), String.valueOf(bookId)));
        List<LabelDto> highlights = new ArrayList<>();
        while (c.moveToNext()) {
            highlights.add(new LabelDto(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getInt(5), c.getInt(6), c.getLong(7), c.getString(8)));
        }
        c.close();
        return highlights;
    }

    /**
     * Counts the current user's highlights per bookId. For example, rows with bookIds 1, 1 and 40
     * give {1=2, 40=1}.
     */
    public Map<Integer, Integer> getHighDatas() {
        Map<Integer, Integer> data = new HashMap<>();
        Cursor c = db.rawQuery("select bookId" +
                " from high_light" + " where userId=?", args(PersonPre.getUserID()));
        while (c.moveToNext()) {
            if (data.containsKey(c.getInt(0))) {
                int num = data.get(c.getInt(0));
                data.put(c.getInt(0), num + 1);
            } else {
                data.put(c.getInt(0), 1);
            }
        }
        c.close();
        return data;
    }

    public List<String> getHighIds(int bookId) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.rawQuery("select id" +
                " from high_light" + " where userId=? and bookId=?", args(PersonPre.getUserID(), String.valueOf(bookId)));
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        return ids;
    }

    /**
     * Checks whether one verse id is highlighted. When the every-Bible preference is on, the first
     * "&" part of the id becomes a LIKE wildcard, so for an id like bibleId&4&2&7 the pattern
     * %&4&2&7 matches that verse in any Bible for the current userId. Otherwise the current user
     * id is put in front and an exact match on the key is required.
     */
    public boolean hasData(String id){
        boolean hasData=false;
        if(PersonPre.getEveryBibleHigh()){
            // Replace the leading id part with a wildcard to match the verse in any Bible
            String[] bookIds=id.split("&");
            String idIn="%"+id.substring(bookIds[0].length());
            String userId="";
            // A missing user id falls back to the empty string, which selects the rows with an
            // empty userId.
            if(!TextUtils.isEmpty(PersonPre.getUserID())){
                userId=PersonPre.getUserID();
            }
            Cursor c = null;
            try {
                c = db.rawQuery("select * from high_light where userId = ? and id like ?", args(userId, idIn));
                while (c.moveToNext()) {
                    hasData = true;
                }
                c.close();
            } catch (Exception e) {
                if (c != null) c.close();
                e.printStackTrace();
                // A query failure counts as not highlighted.
                return false;
            }
        }else {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                // Stored ids carry the user id as their first part when one is set, so the lookup
                // key has to be built the same way.
                id = PersonPre.getUserID() + "&" + id;
            }
            String sql = "select * from high_light" + " where id=?";
            Cursor c = null;
            try {
                c = db.rawQuery(sql, args(id));
                while (c.moveToNext()) {
                    hasData = true;
                }
                c.close();
            } catch (Exception e) {
                if (c != null) c.close();
                e.printStackTrace();
                return false;
            }
        }
        return hasData;
    }
    /**
     * Returns the highlighted verse numbers of one chapter. With the every-Bible preference on,
     * bibleId is ignored, so a verse highlighted in two Bibles appears twice in the list.
     */
    public List<Integer> showIdData(int bookId,int chapterId,String bibleId){
        List<Integer> rtnList = new ArrayList<>();
        String userId="";
        if(!TextUtils.isEmpty(PersonPre.getUserID())){
            userId=PersonPre.getUserID();
        }
        if(PersonPre.getEveryBibleHigh()){
            Cursor cc = db.rawQuery("select verseId from high_light where userId = ? and bookId = ? and chapterId = ?", args(userId, bookId, chapterId));
            while (cc.moveToNext()) {
                rtnList.add(cc.getInt(0));
            }
            cc.close();
        }else {
            Cursor cc = db.rawQuery("select verseId from high_light where userId = ? and bookId = ? and chapterId = ? and bibleId = ?", args(userId, bookId, chapterId, bibleId));
            while (cc.moveToNext()) {
                rtnList.add(cc.getInt(0));
            }
            cc.close();
        }
        return rtnList;
    }
    /**
     * True only if every given id, once prefixed with the current user id, matches a stored row.
     * Duplicates in the list make the count fall short, so [a, a] with one stored row gives 1
     * versus 2 and returns false. An empty list builds "in ()", giving 0 == 0 and true. A failing
     * query leaves count at 0.
     */
    public boolean hasData(List<String> ids) {
        boolean hasData = false;
        String sql = "select * from high_light where id in (";
        List<String> selectionArgs = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                selectionArgs.add(PersonPre.getUserID() + "&" + ids.get(i));
            } else {
                selectionArgs.add(String.valueOf(ids.get(i)));
            }
            // One placeholder per id, separated by commas, so three ids produce "in (?,?,?)".
            sql = sql + ("?");
            if (i < ids.size() - 1) {
                sql = sql + (",");
            }
        }
        sql = sql + (")");
        int count = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(sql, selectionArgs.toArray(new String[0]));
            while (c.moveToNext()) {
                count++;
            }
            c.close();
        } catch (Exception e) {
            if (c != null) c.close();
        }
        return count == ids.size() ? true : hasData;
    }

    /**
     * Uses the Bible currently being read as the bibleId part of each key.
     */
    public boolean hasData(int bookId, int chapterId, List<Integer> verseIds) {
        return hasData(bookId,chapterId,verseIds,PersonPre.getReadingBibleId());
    }

    /**
     * Builds the full highlight key for each verse and reports whether all of them are stored. For
     * user "u", Bible "b", book 1, chapter 2 and verses [3, 4], the keys are u&b&1&2&3 and
     * u&b&1&2&4, bound to "in (?,?)". If only one row matches, the result is false.
     */
    public boolean hasData(int bookId, int chapterId, List<Integer> verseIds,String bibleId){
        boolean hasData = false;
        String sql = "select * from high_light where id in (";
        List<String> selectionArgs = new ArrayList<>();
        for (int i = 0; i < verseIds.size(); i++) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                selectionArgs.add(PersonPre.getUserID() + "&" + bibleId + "&" + bookId + "&" + chapterId + "&" + String.valueOf(verseIds.get(i)));
            } else {
                selectionArgs.add(bibleId + "&" + bookId + "&" + chapterId + "&" + String.valueOf(verseIds.get(i)));
            }
            sql = sql + ("?");
            if (i < verseIds.size() - 1) {
                sql = sql + (",");
            }
        }
        sql = sql + (")");
        Cursor c = db.rawQuery(sql, selectionArgs.toArray(new String[0]));
        int count = 0;
        while (c.moveToNext()) {
            count++;
        }
        c.close();
        return count == verseIds.size() ? true : hasData;
    }

    /**
     * Same all-verses-highlighted check as the int overload. bookId and chapterId are concatenated
     * as given, so they must match the stored text exactly.
     */
    public boolean hasData(String bookId, String chapterId, List<Integer> verseIds,String bibleId){
        boolean hasData = false;
        String sql = "select * from high_light where id in (";
        List<String> selectionArgs = new ArrayList<>();
        for (int i = 0; i < verseIds.size(); i++) {
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                selectionArgs.add(PersonPre.getUserID() + "&" +bibleId+ "&" + bookId + "&" + chapterId + "&" + String.valueOf(verseIds.get(i)));
            } else {
                selectionArgs.add(bibleId + "&" + bookId + "&" + chapterId + "&" + String.valueOf(verseIds.get(i)));
            }
            sql = sql + ("?");
            if (i < verseIds.size() - 1) {
                sql = sql + (",");
            }
        }
        sql = sql + (")");
        Cursor c = db.rawQuery(sql, selectionArgs.toArray(new String[0]));
        int count = 0;
        while (c.moveToNext()) {
            count++;
        }
        c.close();
        return count == verseIds.size() ? true : hasData;
    }

    /**
     * Reads the highlights stored with an empty userId and gives each a FavorDto id that starts
     * with the current user id and "&".
     */
    public List<FavorDto> getHighFavor() {
        Cursor c = db.rawQuery("select id,bibleId,bibleName,bookName,createTime" +
                " from high_light where userId = ''", null);
        List<FavorDto> heights = new ArrayList<>();
        while (c.moveToNext()) {
            heights.add(new FavorDto(PersonPre.getUserID() + "&" + c.getString(0), c.getString(1),c.getString(2), c.getString(3), c.getLong(4)));
        }
        c.close();
        return heights;
    }

    /**
     * Upsert into label_save. The stored userId always comes from PersonPre, whatever the DTO
     * holds.
     */
    public void addLabel(LabelDto labelDto) {
        ContentValues cv = new ContentValues();
        cv.put("id", labelDto.getId());
        cv.put("bibleId", labelDto.getBibleId());
        cv.put("bibleName", labelDto.getBibleName());
        cv.put("bookId", labelDto.getBookId());
        cv.put("bookName", labelDto.getBookName());
        cv.put("chapterId", labelDto.getChapterId());
        cv.put("verseId", labelDto.getVerseId());
        cv.put("createTime", labelDto.getCreateTime());
        cv.put("userId", PersonPre.getUserID());
        if (hasGoalLabel(labelDto.getId())) {
            db.update("label_save", cv, "id=?", args(labelDto.getId()));
        } else {
            db.insert("label_save", null, cv);
        }
    }

    private boolean hasGoalLabel(String id) {
        boolean has = false;
        Cursor c = db.rawQuery("select * from label_save where id=? limit 1", args(id));
        while (c.moveToNext()) {
            has = true;
        }
        c.close();
        return has;
    }

    public void deleteLabel(String id) {
        db.delete("label_save", "id=?", args(id));
    }

    public void clearLabel(String userId) {
        db.delete("label_save", "userId=?", args(userId));
    }

    /**
     * Returns one user's labels sorted by LabelDto's own ordering. Without a database it returns
     * an empty list instead of querying.
     */
    public List<LabelDto> getLabelList(String userId) {
        if (db == null) return new ArrayList<>();
        Cursor c = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verseId,createTime,userId" +
                " from label_save" + " where userId=?", args(userId));
        List<LabelDto> labels = new ArrayList<>();
        while (c.moveToNext()) {
            labels.add(new LabelDto(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getInt(5), c.getInt(6), c.getLong(7), c.getString(8)));
        }
        c.close();
        Collections.sort(labels);
        return labels;
    }

    /**
     * Upsert into note_save. bible and verses are written only when non-null, so on update a null
     * leaves the stored JSON as it was, and on insert those columns stay NULL.
     */
    public void addNote(BibleNoteDto note) {
        ContentValues cv = new ContentValues();
        cv.put("id", note.getId());
        cv.put("bibleId", note.getBibleId());
        if (note.getBible() != null){
            cv.put("bible", gson.toJson(note.getBible()));
        }
        cv.put("bookId", note.getBookId());
        cv.put("bookName", note.getBookName());
        cv.put("chapterId", note.getChapterId());
        if (note.getVerses() != null)
            cv.put("verses", gson.toJson(note.getVerses()));
        cv.put("lastTime", note.getLastTime());
        cv.put("title", note.getTitle());
        cv.put("content", note.getContent());
        cv.put("bibleName", note.getBibleName());
        cv.put("userId", PersonPre.getUserID());
        if (hasGoalNote(note.getId())) {
            db.update("note_save", cv, "id=?", args(note.getId()));
        } else {
            db.insert("note_save", null, cv);
        }
    }

    private boolean hasGoalNote(String id) {
        boolean has = false;
        Cursor c = db.rawQuery("select * from note_save where id=? limit 1", args(id));
        while (c.moveToNext()) {
            has = true;
        }
        c.close();
        return has;
    }

    public void deleteNote(String id) {
        db.delete("note_save", "id=?", args(id));
    }

    public void clearNote(String userId) {
        db.delete("note_save", "userId=?", args(userId));
    }

    /**
     * Updates the row found by the given id, but also writes note.getId() into the id column, so
     * the key can change when the two differ. The row count is not checked, so an unknown id
     * writes nothing.
     */
    public void updateNote(String id, BibleNoteDto note) {
        ContentValues cv = new ContentValues();
        cv.put("id", note.getId());
        cv.put("bibleId", note.getBibleId());
        if (note.getBible() != null){
            cv.put("bible", gson.toJson(note.getBible()));
        }
        cv.put("bookId", note.getBookId());
        cv.put("bookName", note.getBookName());
        cv.put("chapterId", note.getChapterId());
        if (note.getVerses() != null)
            cv.put("verses", gson.toJson(note.getVerses()));
        cv.put("lastTime", note.getLastTime());
        cv.put("title", note.getTitle());
        cv.put("content", note.getContent());
        cv.put("bibleName", note.getBibleName());
        cv.put("userId", PersonPre.getUserID());
        db.update("note_save", cv, "id=?", args(id));
    }

    /**
     * Returns one user's notes with the verses and Bible JSON decoded back into lists, sorted by
     * BibleNoteDto's ordering. Empty or NULL JSON columns leave those fields unset.
     */
    public List<BibleNoteDto> getNotes(String userId) {
        Cursor c = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verses,bible,lastTime,title,content" +
                " from note_save" + " where userId=?", args(userId));
        List<BibleNoteDto> highlights = new ArrayList<>();
        while (c.moveToNext()) {
            BibleNoteDto noteDto = new BibleNoteDto();
            noteDto.setId(c.getString(0));
            noteDto.setBibleId(c.getString(1));
            noteDto.setBibleName(c.getString(2));
            noteDto.setBookId(c.getInt(3));
            noteDto.setBookName(c.getString(4));
            noteDto.setChapterId(c.getInt(5));
            // TextUtils.isEmpty treats a NULL column as empty, so notes saved without verses are
            // skipped here rather than passed to Gson.
            if(!TextUtils.isEmpty(c.getString(6))) {
                noteDto.setVerses(Arrays.asList(gson.fromJson(c.getString(6), Integer[].class)));
            }
            if (!TextUtils.isEmpty(c.getString(7))){
                noteDto.setBible(Arrays.asList(gson.fromJson(c.getString(7), NoteBibleDto[].class)));
            }
            noteDto.setLastTime(c.getLong(8));
            noteDto.setTitle(c.getString(9));
            noteDto.setContent(c.getString(10));
            highlights.add(noteDto);
        }
        c.close();
        Collections.sort(highlights);
        return highlights;

    }

    /**
     * Same decoding as getNotes but with a different column order and no sorting, so results come
     * back in query order.
     */
    public List<BibleNoteDto> getNoteList(String userId) {
        Cursor c = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,bookId,bibleId,bible" +
                " from note_save" + " where userId=?", args(userId));
        List<BibleNoteDto> highlights = new ArrayList<>();
        while (c.moveToNext()) {
            BibleNoteDto noteDto = new BibleNoteDto();
            noteDto.setId(c.getString(0));
            noteDto.setBibleName(c.getString(1));
            noteDto.setBookName(c.getString(2));
            noteDto.setChapterId(c.getInt(3));
            if(!TextUtils.isEmpty(c.getString(4))) {
                noteDto.setVerses(Arrays.asList(gson.fromJson(c.getString(4), Integer[].class)));
            }
            noteDto.setLastTime(c.getLong(5));
            noteDto.setTitle(c.getString(6));
            noteDto.setContent(c.getString(7));
            noteDto.setBookId(c.getInt(8));
            noteDto.setBibleId(c.getString(9));
            if (!TextUtils.isEmpty(c.getString(10))){
                noteDto.setBible(Arrays.asList(gson.fromJson(c.getString(10), NoteBibleDto[].class)));
            }
            highlights.add(noteDto);
        }
        c.close();
       return highlights;
    }

    /**
     * A bookId above zero selects one chapter of one Bible. Zero or less returns all of the user's
     * notes and ignores the other filters. bibleId and the Bible JSON are not read into the
     * results.
     */
    public List<BibleNoteDto> getChapterNotes(String bibleId, int bookId, int chapterId, String userId) {
        Cursor c;
        if (bookId > 0){
         // An empty or null userId is bound as the empty string, which selects the rows with an
         // empty userId.
         c = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,bookId from note_save" + " where userId=? and bibleId =? and bookId =? and chapterId =?", new String[]{
                 TextUtils.isEmpty(userId)?"":userId, bibleId, String.valueOf(bookId), String.valueOf(chapterId)});}
        else {
            c = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,bookId" +
                    " from note_save" + " where userId=?", args(userId));
        }
        List<BibleNoteDto> highlights = new ArrayList<>();
        while (c.moveToNext()) {
            BibleNoteDto noteDto = new BibleNoteDto();
            noteDto.setId(c.getString(0));
            noteDto.setBibleName(c.getString(1));
            noteDto.setBookName(c.getString(2));
            noteDto.setChapterId(c.getInt(3));
            if(!TextUtils.isEmpty(c.getString(4))) {
                // Bad verse JSON on one row is printed and skipped, so the other rows are still
                // returned.
                try {
                    noteDto.setVerses(Arrays.asList(gson.fromJson(c.getString(4), Integer[].class)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            noteDto.setBookId(c.getInt(8));
            noteDto.setLastTime(c.getLong(5));
            noteDto.setTitle(c.getString(6));
            noteDto.setContent(c.getString(7));
            highlights.add(noteDto);
        }
        c.close();
        return highlights;
    }

    /**
     * Counts the note rows of one chapter with the same filter as the chapter branch of
     * getChapterNotes. Any error gives the count reached so far, usually 0.
     */
    public int getChapterNoteNum(String bibleId, int bookId, int chapterId, String userId) {
        if (db == null) return 0;
        int num =0;
        Cursor c = null;
        try {
            c = db.rawQuery("select id from note_save" + " where userId=? and bibleId =? and bookId =? and chapterId =?", new String[]{
                    TextUtils.isEmpty(userId)?"":userId, bibleId, String.valueOf(bookId), String.valueOf(chapterId)});
            while (c.moveToNext()) {
                num=num+1;
            }
            c.close();
        }catch (Exception e){
            if (c != null) c.close();
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Never returns null: an unknown id yields an empty BibleNoteDto with no fields set. Because
     * id is the primary key, the loop fills it at most once.
     */
    public BibleNoteDto getNote(String id) {
        Cursor c = db.rawQuery("select id,bibleId,bibleName,bookId,bookName,chapterId,verses,bible,lastTime,title,content" +
                " from note_save" + " where id=?", args(id));
        BibleNoteDto noteDto = new BibleNoteDto();
        while (c.moveToNext()) {
            noteDto.setId(c.getString(0));
            noteDto.setBibleId(c.getString(1));
            noteDto.setBibleName(c.getString(2));
            noteDto.setBookId(c.getInt(3));
            noteDto.setBookName(c.getString(4));
            noteDto.setChapterId(c.getInt(5));
            if(!TextUtils.isEmpty(c.getString(6))) {
                noteDto.setVerses(Arrays.asList(gson.fromJson(c.getString(6), Integer[].class)));
            }
            if (!TextUtils.isEmpty(c.getString(7))){
                noteDto.setBible(Arrays.asList(gson.fromJson(c.getString(7), NoteBibleDto[].class)));
            }
            noteDto.setLastTime(c.getLong(8));
            noteDto.setTitle(c.getString(9));
            noteDto.setContent(c.getString(10));
        }
        c.close();
        return noteDto;
    }

    /**
     * Matches the key anywhere in the title, and only there, for the current user or the empty
     * userId. Characters % and _ inside the key act as LIKE wildcards. Results are not sorted and
     * bibleId, bookId and the Bible JSON are not filled.
     */
    public List<BibleNoteDto> searchNote(String key) {
        Cursor c = db.rawQuery("select id,bibleName,bookName,chapterId,verses,lastTime,title,content,userId" +
                " from note_save" +" where title like ? and userId = ?",
                new String[]{"%" + key + "%",!TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : ""});
        List<BibleNoteDto> highlights = new ArrayList<>();
        while (c.moveToNext()) {
            BibleNoteDto noteDto = new BibleNoteDto();
            noteDto.setId(c.getString(0));
            noteDto.setBibleName(c.getString(1));
            noteDto.setBookName(c.getString(2));
            noteDto.setChapterId(c.getInt(3));
            if(!TextUtils.isEmpty(c.getString(4))) {
                noteDto.setVerses(Arrays.asList(gson.fromJson(c.getString(4), Integer[].class)));
            }
            noteDto.setLastTime(c.getLong(5));
            noteDto.setTitle(c.getString(6));
            noteDto.setContent(c.getString(7));
            Log.e(TAG, "searchNote: "+c.getString(8));
            highlights.add(noteDto);
        }
        c.close();
        return highlights;
    }
}
