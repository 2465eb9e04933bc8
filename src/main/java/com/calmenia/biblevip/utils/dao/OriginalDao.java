/*
 * Reads verse text, word-parsing data and dictionary entries from one SQLite file whose path is
 * DownloadUtils.downOriginal, then the PersonPre.getReadingOriginal() name used as both folder and
 * file name, then ".db". The constructor opens that file once through SQLiteSingleUtil and keeps
 * the handle in db, and every public query first rechecks that the file still exists, returning an
 * empty or null result if it does not. Book IDs up to 39 use the old-side tables and filters
 * (book_id < 40), and IDs from 40 the new-side ones. Most query failures call errorDelete, which
 * removes the file, so the next existence check fails until it is downloaded again.
 */
package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.OriginalBookDto;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.dto.OriginalTextDto;
import com.calmenia.httplib.dto.StrongNameDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 原文查询工具
 *
 */
public class OriginalDao {
    private static String TAG="OriginalDao";
    /**
     * Stays bound to the file chosen at construction, while the existence check re-reads the
     * preference on each call. If opening threw, it stays null, so a later query throws inside its
     * try block and, in most methods, reaches errorDelete.
     */
    private SQLiteDatabase db;
    public OriginalDao() {
        try {
            // The name appears twice in the path, e.g. reading name X gives downOriginal/X/X.db.
            // judgeDbIsOn and errorDelete build the same string, so all three must change
            // together.
            db = SQLiteSingleUtil.getInstance().getOpenDatabase(new File(DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + ".db"));
            db.disableWriteAheadLogging();
        } catch (Exception e) {
            // A failed open is only printed, so construction never throws and the object is always
            // created.
            e.printStackTrace();
        }
    }
    /**
     * 判断数据库文件是否存在
     *
     * @return
     */
    private boolean judgeDbIsOn() {
        // Checks only that the file exists, not that it opens as a database. On a missing file it
        // already shows the original_file_wrong toast, so callers only need to handle the empty
        // result.
        String path = DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + ".db";
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.original_file_wrong));
            return false;
        }
        return true;
    }

    /**
     * 获取original(原文)
     *
     * @param bid 书卷ID
     * @param cid 章ID
     * @param vid 节ID
     * @return
     */
    public OriginalTextDto getOriginalText(int bid, int cid, int vid) {
        // A missing file yields a fresh DTO with default fields rather than null, so callers can
        // read it without a null check.
        if (!judgeDbIsOn()) {
            return new OriginalTextDto();
        }
        OriginalTextDto or = new OriginalTextDto();
        Cursor cursor = null;
        try {
            String TABLE = "cbol_oldt_parsing";
            // Books 1 to 39 read cbol_oldt_parsing and 40 upward read cbol_newt_parsing, e.g. bid
            // 40 selects the newt table.
            if (bid > 39) {
                TABLE = "cbol_newt_parsing";
            }
            // Rows are found by a composite text key built from the three IDs, e.g. bid 1, cid 2,
            // vid 3 gives key='verse_1_2_3'.
            cursor = db.rawQuery("select book_id,chapter_id,verse_id,original,translation,words" + " from " + TABLE + String.format(" where key='verse_%s_%s_%s'", String.valueOf(bid), String.valueOf(cid), String.valueOf(vid)), null);
            // If several rows share the key, the last one read overwrites the earlier ones. With
            // no row, the DTO keeps its defaults.
            while (cursor.moveToNext()) {
                or.setBook_id(cursor.getInt(0));
                or.setChapter_id(cursor.getInt(1));
                or.setVerse_id(cursor.getInt(2));
                or.setOriginal(cursor.getString(3));
                or.setTranslation(cursor.getString(4));
                or.setWord(cursor.getString(5));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            // Any query error is treated as a damaged file, which is deleted with a toast.
            // Whatever was filled into the DTO before the error is still returned.
            errorDelete();
            e.printStackTrace();
        }
        return or;
    }

    /**
     * Deletes the file at the current preference path and shows the same toast as judgeDbIsOn. The
     * open db handle is not closed here. Every later query returns its empty result until the file
     * exists again.
     */
    private void errorDelete(){
        String path = DownloadUtils.downOriginal + "/" + PersonPre.getReadingOriginal() + "/" + PersonPre.getReadingOriginal() + ".db";
        DownloadUtils.deleteFile(new File(path).getPath());
        ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.original_file_wrong));
    }

    /**
     * 根据verse_id 获取原文信息
     *
     * @param book  书卷ID
     * @param chapter  章节ID
     * @param verse 节ID
     * @return
     */
    public String getOriginalWord(String book,String chapter, String verse) {
        if (!judgeDbIsOn()) {
            return "";
        }
        Cursor cursor = null;
        String verseText = "";
        try {
            // The three strings are placed unquoted into the WHERE clause, so each must be plain
            // numeric text. The last matching row's verse is returned, or "" when nothing matches.
            cursor = db.rawQuery("select " + "verse" + " from " + "cbol_bible_sn"+String.format(" where verse_id = %s and chapter_id = %s and book_id = %s ",verse,chapter,book), null);
            while (cursor.moveToNext()) {
                verseText = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDelete();
            e.printStackTrace();
        }
        return verseText;
    }
    /**
     * 根据strong的sid 获取内容
     *
     * @param bookId 书卷ID
     * @param sid 序列号
     * @return
     */
    public StrongNameDto getStrongNameWord(int bookId,String sid) {
        if (!judgeDbIsOn()) {
            return new StrongNameDto();
        }
        Cursor cursor = null;
        StrongNameDto strongNameDto=null;
        // Pads sid with leading zeros to five characters, e.g. "43" becomes "00043" and "7"
        // becomes "00007". Sids of five or more characters are left unchanged, and an empty sid
        // stays empty because the switch has no case 0.
        if (sid.length() < 5) {
            switch (sid.length()) {
                case 1:
                    sid = "0000" + sid;
                    break;
                case 2:
                    sid = "000" + sid;
                    break;
                case 3:
                    sid = "00" + sid;
                    break;
                case 4:
                    sid = "0" + sid;
                    break;
            }
        }
        try {
            String TABLE = "cbol_dict_hebrew";
            // Book IDs up to 39 read cbol_dict_hebrew and 40 upward read cbol_dict_greek.
            if (bookId > 39) {
                TABLE = "cbol_dict_greek";
            }
            cursor = db.rawQuery("select " + "sid" + "," + "content"+","+"unicode_original"+","+"fhl_original" + " from " + TABLE+" where sid = ?", new String[]{sid});
            // Returns null when no row matches, but an empty DTO when the file is missing, so
            // callers must handle both. With several rows, the last one wins.
            while (cursor.moveToNext()) {
                strongNameDto=new StrongNameDto(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDelete();
            e.printStackTrace();
        }
        return strongNameDto;
    }
    /**
     * 获取打开的dialog的经文
     *
     * @param originalBook 书卷ID List,
     * @return
     */
    public List<String> getDialogVerse(OriginalBookDto originalBook) {
        if (!judgeDbIsOn()) {
            return new ArrayList<>();
        }
        String where = "";
        List<String> list = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        Cursor cursor = null;
        // Adds one placeholder per verse ID. One ID gives " and verse_id = ?", and three give "
        // and ( verse_id = ? or verse_id = ? or verse_id = ? )". An empty list adds no filter, so
        // the whole chapter is returned.
        if (!originalBook.getVerseId().isEmpty()) {
            if (originalBook.getVerseId().size() > 1) {
                where += " and (";
                for (int i = 0; i < originalBook.getVerseId().size(); i++) {
                    if (i == 0) {
                        where += " verse_id = ?";
                        continue;
                    }
                    where += " or verse_id = ?";
                }
                where += " )";
            } else {
                where += " and " + "verse_id = ?";
            }
        }
        // The argument order must match the placeholders. Both inserts go to index 0, so chapterId
        // ends up first, then nameMin, then the verse IDs, e.g. [chapterId, nameMin, v1, v2].
        strings.addAll(originalBook.getVerseId());
        strings.add(0, originalBook.getNameMin());
        strings.add(0, originalBook.getChapterId());
        String[] args = new String[strings.size()];
        try {
            // The book is matched by its min_name column rather than by book_id.
            cursor = db.rawQuery("select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible" + " where chapter_id = ?" + " and min_name = ?" + where, strings.toArray(args));
            while (cursor.moveToNext()) {
                // Each entry is "chapter:verse", two tabs, then the verse text, e.g. "2:5\t\t"
                // followed by the text.
                String verse = cursor.getString(1) + ":" + cursor.getString(2) + "\t\t" + cursor.getString(3);
                list.add(verse);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDelete();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 搜索字典
     *
     * @param name 搜索文本
     * @return
     */
    public List<OriginalSearchDto> searchDic(String name,boolean isOld) {
        Log.d("wu","isOld="+isOld+"-"+name);
        // Trimmed before anything else. An empty term becomes the pattern "%%", which matches
        // every row whose column is not null.
        String searchText = name.trim();
        if (!judgeDbIsOn()) {
            return new ArrayList<>();
        }
        String where = "";
        Cursor cursor = null;
        List<OriginalSearchDto> dto = new ArrayList<>();
        try {
            String TABLE = "cbol_dict_hebrew";
            // isOld chooses the table directly, not from a book ID: true reads cbol_dict_hebrew
            // and false reads cbol_dict_greek.
            if (!isOld) {
                TABLE = "cbol_dict_greek";
            }
            where = "select " + "sid" + "," + "content"+","+"unicode_original"+ " from " + TABLE+" where unicode_original like ? or sid like ?";
            // The same substring pattern is bound to both unicode_original and sid, so typing
            // digits matches any sid containing them, e.g. "12" matches both "00012" and "01234".
            cursor = db.rawQuery(where,new String[]{"%"+searchText+"%", "%"+searchText+"%"});
            while (cursor.moveToNext()) {
                OriginalSearchDto searchDto = new OriginalSearchDto();
                // The display text puts the sid in parentheses before the content for the hebrew
                // table, and after the content for the greek table.
                if(isOld){
                    searchDto.setVerse("(" + cursor.getString(0) + ")" + cursor.getString(1));
                }else{
                    searchDto.setVerse(cursor.getString(1) + "(" + cursor.getString(0) + ")");
                }
                searchDto.setUnicode(cursor.getString(2));
                searchDto.setStrongId(cursor.getString(0));
                dto.add(searchDto);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            // Unlike the other queries, a failure here only prints the stack trace and does not
            // delete the file. Results gathered before the error are still returned.
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * 搜索经文
     *
     * @param name
     * @return
     */
    public List<OriginalSearchDto> searchVerse(String name,List<Integer> list) {
        if (!judgeDbIsOn()) {
            return new ArrayList<>();
        }
        String where = "";
        Cursor cursor = null;
        List<OriginalSearchDto> dto = new ArrayList<>();
        List<String> words = new ArrayList<>();
        //处理多个关键词
        if(name.contains(" ")){
            // Each space-separated word becomes its own "verse like ?" clause joined by "and", so
            // every word must appear, in any order. E.g. "a b" gives "verse like ? and verse like
            // ?" with args ["%a%", "%b%"]. Doubled spaces yield empty words whose pattern "%%"
            // matches any verse that is not null.
            String[] split = name.split(" ");
            StringBuffer buff  = new StringBuffer();
            for(int i=0;i<split.length;i++){
                if(i>0){
                    buff.append(" and ");
                }
                buff.append("verse like ?");
                words.add("%"+split[i]+"%");
            }
            // From here on, name holds the SQL condition, not the search text. Its placeholders
            // line up one-to-one with the entries of words.
            name = buff.toString();
        }else{
            words.add("%"+name+"%");
            name = "verse like ?";
        }
        String[] args = words.toArray(new String[0]);
        try{
            // The list sets the search scope. An empty list searches all books. A first element of
            // -2 limits to book_id < 40, and -3 to book_id > 39. Anything else is treated as the
            // set of book IDs to include.
            if (list.isEmpty()) {
                where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn"+" where ?";
                where = where.replace("?", name);
                // The single "?" in the template is replaced textually with the condition built
                // above, and that condition's own "?"s are then bound to args. replace changes
                // every "?", so the template may hold only that one before the call.
                cursor = db.rawQuery(where, args);
                while (cursor.moveToNext()) {
                    OriginalSearchDto searchDto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                    dto.add(searchDto);
                }
                cursor.close();
            } else {
                if (list.get(0) == -2) {
                    where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn" + " where ? and book_id < 40";
                    where = where.replace("?", name);
                    cursor = db.rawQuery(where, args);
                    while (cursor.moveToNext()) {
                        OriginalSearchDto searchDto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                        dto.add(searchDto);
                    }
                    cursor.close();
                } else if (list.get(0) == -3) {
                    where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn" + " where ? and book_id > 39";
                    where = where.replace("?", name);
                    cursor = db.rawQuery(where, args);
                    while (cursor.moveToNext()) {
                        OriginalSearchDto searchDto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                        dto.add(searchDto);
                    }
                    cursor.close();
                } else {
                    where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn" + " where ? and book_id in ( ";
                    // Book IDs are written as quoted text, e.g. [1, 5] gives "book_id in ( '1','5'
                    // )". This happens before the "?" replacement, so the IDs add no placeholders.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            where += "'" + String.valueOf(list.get(i)) + "'";
                        } else {
                            where += "," + "'" + String.valueOf(list.get(i)) + "'";
                        }
                    }
                    where += " )";
                    where = where.replace("?", name);
                    cursor = db.rawQuery(where, args);
                    while (cursor.moveToNext()) {
                        OriginalSearchDto searchDto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                        dto.add(searchDto);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            // Failure in any branch deletes the file. Rows collected before the error are still
            // returned.
            errorDelete();
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * 获取首个匹配的经文
     *
     * @param key
     * @param bookId
     * @return
     */
    public OriginalSearchDto getFirstSearch(String key, int bookId) {
        if (!judgeDbIsOn()) {
            // Returns null, not an empty DTO, when the file is missing, and also when nothing
            // matches.
            return null;
        }
        String where = "";
        Cursor cursor = null;
        OriginalSearchDto dto = null;
        try {
            // bookId only chooses which half of the books to search, below 40 or above 39. The
            // specific book is not filtered.
            if (bookId < 40) {
                where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn" + " where verse like ? and book_id < 40";
                cursor = db.rawQuery(where, new String[]{"%" + key + "%"});
                // The loop walks every matching row but keeps only the first. With no ORDER BY,
                // "first" is whatever order SQLite returns.
                while (cursor.moveToNext()) {
                    if (dto == null) {
                        dto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                    }

                }
                cursor.close();
            } else {
                where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn" + " where verse like ? and book_id > 39";
                cursor = db.rawQuery(where, new String[]{"%" + key + "%"});
                while (cursor.moveToNext()) {
                    if (dto == null) {
                        dto = new OriginalSearchDto(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDelete();
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * 获取词汇某一个程度下,整卷的搜索结果
     *
     * @param key
     * @param bookId
     * @return
     */
    public Map<Integer, Integer> getStrongNum(String key, String bookId) {
        if (!judgeDbIsOn()) {
            return new HashMap<>();
        }
        String where = "";
        boolean oldTestament = true;
        // bookId is parsed outside the try block, so a non-numeric value throws
        // NumberFormatException straight to the caller.
        if(Integer.parseInt(bookId)>39){
            oldTestament = false;
        }
        // A TreeMap keeps entries sorted by book ID, so callers iterate books in ascending order.
        // The missing-file path instead returns an empty HashMap.
        Map<Integer, Integer> map = new TreeMap<>();
        Cursor cursor = null;
        try {
            where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn" + " where verse like ?";
            // Counts matching verses, not occurrences: a verse containing key twice adds one. All
            // matches in every book are read, and the other half is dropped in Java.
            cursor = db.rawQuery(where, new String[]{"%" + key + "%"});
            // E.g. with bookId "45", a match in book 10 is skipped and two matches in book 43 give
            // {43=2}.
            while (cursor.moveToNext()) {
                if(oldTestament){
                    if(cursor.getInt(0)<40){
                        if(map.containsKey(cursor.getInt(0))){
                            map.put(cursor.getInt(0),map.get(cursor.getInt(0))+1);
                        }else{
                            map.put(cursor.getInt(0), 1);
                        }
                    }
                }else{
                    if(cursor.getInt(0)>39){
                        if(map.containsKey(cursor.getInt(0))){
                            map.put(cursor.getInt(0),map.get(cursor.getInt(0))+1);
                        }else{
                            map.put(cursor.getInt(0), 1);
                        }
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDelete();
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取词汇某一个程度下,整卷的搜索结果
     *
     * @param key
     * @param bookId
     * @return
     */
    public Map<Integer, Integer> getRelevantNum(String key, String bookId) {
        if (!judgeDbIsOn()) {
            return new HashMap<>();
        }
        String where = "";
        boolean oldTestament = true;
        if(Integer.parseInt(bookId)>39){
            oldTestament = false;
        }
        Map<Integer, Integer> map = new TreeMap<>();
        Cursor cursor = null;
        try {
            where = "select book_id,chapter_id,verse_id,verse" + " from " + "cbol_bible_sn" + " where verse like ?";
            // Unlike getStrongNum, the key is wrapped by getSearch first. E.g. key "123" on the
            // old side gives the pattern "%%H123>%%", where the doubled % act like single ones.
            // Counting and filtering then work the same as in getStrongNum.
            cursor = db.rawQuery(where, new String[]{"%" + getSearch(key,oldTestament) + "%"});
            while (cursor.moveToNext()) {
                if(oldTestament){
                    if(cursor.getInt(0)<40){
                        if(map.containsKey(cursor.getInt(0))){
                            map.put(cursor.getInt(0),map.get(cursor.getInt(0))+1);
                        }else{
                            map.put(cursor.getInt(0), 1);
                        }
                    }
                }else{
                    if(cursor.getInt(0)>39){
                        if(map.containsKey(cursor.getInt(0))){
                            map.put(cursor.getInt(0),map.get(cursor.getInt(0))+1);
                        }else{
                            map.put(cursor.getInt(0), 1);
                        }
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            errorDelete();
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取匹配key
     * @param key
     * @param isOldTestament
     * @return
     */
    private String getSearch(String key,boolean isOldTestament){
        // Puts "H" before the key on the old side and "G" on the new side, and ">" after it. So
        // key "7" matches text containing "H7>" but not "H70>" or "H17>". The returned pattern
        // already carries its own % wildcards.
        if(isOldTestament){
            return "%H"+key+">%";
        }else{
            return "%G"+key+">%";
        }
    }
}
