package com.calmenia.biblevip.utils.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.AppendixEntity;
import com.calmenia.biblevip.data.entity.AppendixWebEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.SQLiteTools;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.AudioDataDto;
import com.calmenia.httplib.dto.AudiosDto;
import com.calmenia.httplib.dto.BibleSearchDto;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.SearchStaticDto;
import com.calmenia.httplib.dto.VoiceCopyrightDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.BookDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.ExchangeContentDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class BibleReadDao {

    /**
     * Log tag shared by every Log.e call in this class.
     */
    private String TAG = "BibleReadDao";
    /**
     * Databases opened by initDbNo, keyed by hid. initDb clears the map before opening, so after
     * any initDb call it holds at most the one translation just requested.
     */
    private Map<String, SQLiteDatabase> dbMap = new HashMap<>();
    /**
     * One Gson instance, reused for the catalog chapter arrays, the voice list file and the audio
     * JSON built in getBibleSum.
     */
    private Gson gson ;

    public BibleReadDao(){
        gson = new Gson();
    }

    /**
     * Entry point used before nearly every query. An empty hid fails at once. Success is judged by
     * whether initDbNo left an entry for hid in dbMap, not by its return value. So a file that
     * opens but fails the probe query still counts as initialised here.
     */
    public boolean initDb(String hid){
        if (TextUtils.isEmpty(hid))return false;
        // Dropping every earlier entry keeps dbMap from growing as the user switches translations;
        // only the requested hid is re-added.
        dbMap.clear();
        initDbNo(hid);
        if (dbMap.get(hid) == null){
            return false;
        }
        return true;
    }

    /**
     * Opens "<downBook>/<hid>.db" and records it in dbMap without clearing the map. When the file
     * is missing, only the bundled "bible_cuv_simple" translation can recover: it is first copied
     * out of the app assets. Any other missing hid returns false.
     */
    public boolean initDbNo(String hid){
        if (!new File(DownloadUtils.downBook + "/" + hid + ".db").exists()){
            if ("bible_cuv_simple".equals(hid)){
                try {
                    // The final true argument is passed through to FileUtil.copyFromAssets, and
                    // the database is opened from the copied path right after. The copy must
                    // finish before getOpenDatabase runs, or there is no file to open.
                    FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db",DownloadUtils.downBook + "/bible_cuv_simple.db",true);
                    SQLiteDatabase openDatabase = SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook + "/" + hid + ".db");
                    if (openDatabase != null){
                        dbMap.put(hid,openDatabase);
                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }else {
            // An existing file can still fail to open; the exception is swallowed and openDatabase
            // stays null, which falls through to false.
            SQLiteDatabase openDatabase = null;
            try {
                openDatabase = SQLiteSingleUtil.getInstance().getOpenDatabase(DownloadUtils.downBook + "/" + hid + ".db");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (openDatabase != null){
                // The entry is stored before the probe query runs, so it stays in dbMap even when
                // the probe throws and this method returns false.
                dbMap.put(hid,openDatabase);
                try {
                    // probe query to check that the database is readable
                    openDatabase.rawQuery("select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid from bible where bid = 1 and cid= 1 and vid= 1", null).close();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Shows msg as a toast on the application context; showAtError uses it to tell the user a
     * database is unusable.
     */
    public void showTips(String msg) {
        ToastUtil.showMessage(MyApp.getContext(), msg);
    }

    /**
     * Called from most catch blocks after a query throws. For the bundled CUV file it repairs the
     * data: it deletes the database and its "-journal" file, copies a new one from assets, and
     * forgets the cached handle. It then posts "error_bible_reset" on the default EventBus so
     * subscribers can reload. For any other translation it only shows the file-error toast,
     * because no bundled copy exists.
     */
    private void showAtError(String hid){
        if ("bible_cuv_simple".equals(hid)){
            showTips(ZBCache.getContext().getString(R.string.db_error));
            try {
                // The journal is deleted together with the database so SQLite has no rollback
                // journal left to apply to the fresh copy.
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(), "bible_cuv_simple.db",DownloadUtils.downBook + "/bible_cuv_simple.db",true);
                // Removing the entry makes the next initDb open the copied file again instead of
                // relying on the map.
                dbMap.remove("bible_cuv_simple");
                EventBus.getDefault().post(new MessageEvent("error_bible_reset"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            showTips(ZBCache.getContext().getString(R.string.db_file_error));
        }
    }

    /**
     * Only checks that "<hid>.db" exists in the download folder. It does not open the file or
     * check that it can be read.
     */
    public boolean hasBible(String hid){
        File file = new File(DownloadUtils.downBook + "/" + hid + ".db");
        return file.exists();
    }

    /**
     * index is a key_index value. The verses are read by getBibleReadChatEntityforPosition, which
     * runs initDb itself, so this overload has no init check of its own.
     */
    public List<VersesDto> getVerse(String hid, int index){
        List<BibleReadEntity> bibleReadChatEntityforPosition = getBibleReadChatEntityforPosition(hid, index);
        return getNewBibleToVersesdto(bibleReadChatEntityforPosition, hid);
    }

    /**
     * Loads every verse row of one chapter and converts it to VersesDto. Returns an empty list
     * when the database cannot be opened.
     */
    public List<VersesDto> getVerse(String hid, int bid, int chapterId){
        boolean read = initDb(hid);
        if (!read){
            return new ArrayList<>();
        }
        List<BibleReadEntity> bibleReadChatEntity = getBibleReadChatEntity(hid,bid,chapterId);
        return getNewBibleToVersesdto(bibleReadChatEntity, hid);
    }

    /**
     * Same steps and result as getVerse(hid, bid, chapterId).
     */
    public List<VersesDto> getVerseAndH(String hid, int bid, int chapterId){
        boolean read = initDb(hid);
        if (!read){
            return new ArrayList<>();
        }
        List<BibleReadEntity> bibleReadChatEntity = getBibleReadChatEntity(hid,bid,chapterId);
        return getNewBibleToVersesdto(bibleReadChatEntity,hid);
    }

    /**
     * Turns raw rows into display DTOs. Translation-wide fields (abbreviation from getBibleName,
     * language from bibleLanguage) are looked up once and stamped on every verse. The numeric
     * columns, kept as strings in BibleReadEntity, are parsed with Integer.parseInt, so a
     * non-numeric bid, cid, vid or key_index throws NumberFormatException.
     */
    private List<VersesDto> getNewBibleToVersesdto(List<BibleReadEntity> entities,String hid){
        List<VersesDto> list = new ArrayList<>();
        String bibleName = getBibleName(hid);
        String spell = bibleLanguage(hid);
        for (BibleReadEntity entity : entities){
            VersesDto versesDto = new VersesDto();
            versesDto.setHnm(bibleName);
            versesDto.setHid(hid);
            versesDto.setSpell(spell);
            versesDto.setBid(Integer.parseInt(entity.getBid()));
            versesDto.setBn(entity.getBn());
            versesDto.setBnm(entity.getBnm());
            versesDto.setCid(Integer.parseInt(entity.getCid()));
            versesDto.setId(Integer.parseInt(entity.getVid()));
            versesDto.setIndex(Integer.parseInt(entity.getKey_index()));
            versesDto.setText(entity.getTxt());
            String content = entity.getContent();
            // Each verse's content JSON is split by flag. A later f == 2 part replaces the title
            // and a later f == 3 part replaces the links. Every other part, including f 0 and 1,
            // is appended to content in list order. For example, parts
            // [{f:2,d:"H"},{f:0,d:"a"},{f:1,d:"b"}] give title "H" with "ab" appended to content.
            for (NewBibleTextEntity bibleTextEntity : Tools.<NewBibleTextEntity>getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
            }.getType())) {
                if (bibleTextEntity.getF() == 2){
                    versesDto.setTitle(bibleTextEntity.getD());
                } else if (bibleTextEntity.getF() == 3){
                    versesDto.setLinks(bibleTextEntity.getD());
                } else {
                    versesDto.setContent(versesDto.getContent() + bibleTextEntity.getD());
                }
            }
            list.add(versesDto);
        }
        return list;
    }



    /**
     * Same result as getVerse(hid, index).
     */
    public List<VersesDto> getVerseTrans(String hid, int index){
        return getVerse(hid, index);
    }

    /**
     * Same result as getVerse(hid, bid, chapterId).
     */
    public List<VersesDto> getVerses(String hid, int bid, int chapterId){
        return getVerse(hid,bid,chapterId);
    }

    /**
     * Reads the book's "chapters" column, a JSON array of CatalogVerseDto, and returns the verse
     * count of chapter cid. When the translation has a summary chapter 0, that chapter takes array
     * slot 0, so cid indexes the array directly. Otherwise slot 0 is chapter 1 and cid - 1 is
     * used: cid 3 reads slot 2 in a Bible without summaries and slot 3 in one with them.
     */
    public int getChapterVerseNum(String hid, int bid, int cid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        int number = 0;
        boolean sum = hasSum(hid);
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select chapters from bible_catalog where id = '" + bid+ "'", null);
            while (rawQuery.moveToNext()){
                String sql_chapters = rawQuery.getString(0);
                CatalogVerseDto[] catalogVerseDtos = gson.fromJson(sql_chapters, CatalogVerseDto[].class);
                if (sum){
                    // An out-of-range cid throws here and lands in the catch, which only logs, so
                    // the method returns 0.
                    number = catalogVerseDtos[cid].getVerses();
                }else {
                    number = catalogVerseDtos[cid - 1].getVerses();
                }
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            Log.e(TAG, "getChapterVerseNum: " + e.getMessage());
        }
        return number;
    }

    /**
     * bid may carry extra text after a space; only the leading number is used, so "12 3" looks up
     * book 12. The book name is read from chapter 1 verse 1, and "" is returned when that verse is
     * missing.
     */
    public String getBookName(String hid, String bid){
        String bName = bid;
        if (bName.contains(" ")){
            bName = bName.split(" ")[0];
        }
        int i = Integer.parseInt(bName);
        List<BibleReadEntity> bibleReadChatEntity = getBibleReadChatEntity(hid,i,1,1);
        if (bibleReadChatEntity != null && !bibleReadChatEntity.isEmpty()){
            return bibleReadChatEntity.get(0).getBn();
        }
        return "";
    }


    /**
     * Like getBookName but takes a plain numeric id and reads bn from the first row for chapter 1
     * verse 1.
     */
    public String getBookNameAdapter(String hid, String sid){
        int i = Integer.parseInt(sid);
        List<BibleReadEntity> bibleReadChatEntity = getBibleReadChatEntity(hid,i,1,1);
        return bibleReadChatEntity.get(0).getBn();
    }

    /**
     * Maps a chapter-level key_index back to its book id. The default is 1 both when the database
     * cannot be opened and when no row matches. When several rows share the index, the last row
     * read wins.
     */
    public int getBookId(String hid, int chapterId){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 1;
        int bid = 1;
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select bid from bible where key_index = '" + chapterId + "'", null);
            while (rawQuery.moveToNext()){
                bid = rawQuery.getInt(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getBookId: " + e.getMessage());
        }
        return bid;
    }

    /**
     * Same lookup as getBookId but returns the cid column (held in the variable named bid). The
     * default is likewise 1 when nothing is found.
     */
    public int getChapterId(String hid, int chapterId){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 1;
        int bid = 1;
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select cid from bible where key_index = '" + chapterId + "'", null);
            while (rawQuery.moveToNext()){
                bid = rawQuery.getInt(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getChapterId: " + e.getMessage());
        }
        return bid;
    }

    /**
     * Counts the verses of the chapter with vid below vid + 2 (that is, up to vid + 1) whose
     * content holds a heading part (f == 2). For vid 3, verses 1 to 4 are checked; if verses 1 and
     * 4 have headings, the result is 2. Any parse or lookup failure is caught and the count
     * reached so far is returned.
     */
    public int getVerseBefore(String hid, int bid, int cid, int vid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        int cv = 0;
        try {
            List<BibleReadEntity> bibleReadChatEntity = getBibleReadChatEntity(hid, bid, cid);
            for (BibleReadEntity bre: bibleReadChatEntity){
                int i = Integer.parseInt(bre.getVid());
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(bre.getContent(),
                        new TypeToken<List<NewBibleTextEntity>>() {}.getType());
                String title = "";
                // Only the last f == 2 part of a verse is kept, but only whether it is empty
                // matters for the count.
                for (NewBibleTextEntity k : jsonToBeen){
                    if (k.getF() == 2){
                        title = k.getD();
                    }
                }
                if (i < 2 + vid){
                    if (!TextUtils.isEmpty(title)){
                        cv++;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e("text", "getVerseBefore: " + e.getMessage());
        }
        return cv;
    }

    /**
     * Returns the short book name from verse 1 of chapter 1, found through the parameterised
     * verse_key "bid_1_1". A bid of "-1" returns "" without touching the database.
     */
    public String getBookNameMin(String hid, String bid){
        String name_min = "";
        if (bid.equals("-1"))return  name_min;
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return name_min;
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select bnm from bible where verse_key = ?", new String[]{bid + "_1_1"});
            while (rawQuery.moveToNext()){
                name_min = rawQuery.getString(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getBookNameMin: " + e.getMessage());
        }
        return name_min;
    }

    /**
     * Returns chapter_count minus has_summary, so the summary chapter is not counted: 51 with
     * has_summary 1 gives 50. Gives 0 when the book row is missing or the query fails.
     */
    public int getBookChapter(String hid, int bid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        int chapters = 0;
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select chapter_count,has_summary from bible_catalog where id ='" + bid + "'", null);
            while (rawQuery.moveToNext()){
                chapters = rawQuery.getInt(0);
                int hasSum = rawQuery.getInt(1);
                chapters -= hasSum;
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            Log.e(TAG, "getBookChapter: " + e.getMessage());
        }
        return chapters;
    }

    /**
     * Total chapter count from the translation metadata rather than from the database file.
     */
    public int getChapterNum(String hid){
        BibleV2ItemDto bibleV2ItemDto = getBibleV2ItemDto(hid);
        return bibleV2ItemDto.getChapters();
    }

    /**
     * Resolves a "bid_chapter_verse" key to its key_index. The result is 0 when the database
     * cannot be opened, and -1 when no row matches or the query fails. Callers therefore have to
     * treat both as "not found".
     */
    public int getPosition(String hid, String bid, String chapter, String verse){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        int position;
        // Chapter "0" only exists in translations with a summary chapter; elsewhere it is
        // redirected to chapter 1 so the lookup still finds a row.
        if (chapter.equals("0") && !hasSum(hid)){
            chapter = "1";
        }
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(
                    "select key_index from bible where verse_key = ?", new String[]{bid + "_" + chapter + "_" + verse});
            position = -1;
            while (rawQuery.moveToNext()){
                position = rawQuery.getInt(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            position = -1;
            Log.e(TAG, "getPosition: " + e.getMessage());
        }
        return position;
    }

    /**
     * String form of the chapter-start lookup. Both strings must be plain integers or
     * Integer.parseInt throws before any query runs.
     */
    public int getPosition(String hid, String bid, String chapter){
        return getPosition(hid, Integer.parseInt(bid), Integer.parseInt(chapter));
    }

    /**
     * Returns the key_index of verse 1 of the given chapter; for book 1 chapter 2 the key is
     * '1_2_1'. The return values match getPosition with a verse: 0 if init fails, -1 if nothing
     * matches or the query throws.
     */
    public int getPosition(String hid, int bid, int chapter) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        int position = -1;
        String sql = "select key_index from bible where verse_key = "
                    + String.format("'%s_%s_%s'", String.valueOf(bid), String.valueOf(chapter), "1");
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                position = rawQuery.getInt(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            position = -1;
            Log.e(TAG, "getPosition3: " + e.getMessage());
        }
        return position;
    }

    /**
     * Reverse of getPosition: reads book and chapter for a key_index into an otherwise empty
     * VersesDto. Both fields keep their default values when nothing matches.
     */
    public VersesDto getPositionBookChapter(String hid, int position){
        VersesDto dto = new VersesDto();
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return dto;
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select bid,cid from bible where key_index = '" + position + "'", null);
            while (rawQuery.moveToNext()){
                dto.setBid(rawQuery.getInt(0));
                dto.setCid(rawQuery.getInt(1));
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getPositionBookChapter: " + e.getMessage());
        }
        return dto;
    }

    /**
     * True only when the translation metadata has infos == 1. Elsewhere in this class that flag
     * means chapter 0 (a book summary) exists, as used by getChapterVerseNum and getPosition.
     */
    public boolean hasSum(String hid){
        BibleV2ItemDto bibleV2ItemDto = getBibleV2ItemDto(hid);
        if (bibleV2ItemDto == null) return false;
        return bibleV2ItemDto.getInfos() == 1;
    }

    /**
     * True when the metadata has ncrypted == 1. getAllData passes this flag to getAESText so the
     * content column is decrypted before parsing.
     */
    public boolean isNc(String hid){
        BibleV2ItemDto bibleV2ItemDto = getBibleV2ItemDto(hid);
        if (bibleV2ItemDto == null) return false;
        return bibleV2ItemDto.getNcrypted() == 1;
    }

    /**
     * Language code from the metadata; "" when no metadata object is available.
     */
    public String bibleLanguage(String hid){
        BibleV2ItemDto bibleV2ItemDto = getBibleV2ItemDto(hid);
        if (bibleV2ItemDto == null) return "";
        return bibleV2ItemDto.getLang();
    }

    /**
     * Book and chapter fields for a key_index. Negative positions are clamped to 0, and "limit 1"
     * takes just the first matching row. Returns an empty DTO when the database cannot be opened.
     */
    public VersesDto getPositionData(String hid, int position){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new VersesDto();
        if (position < 0) position = 0;
        VersesDto dto = new VersesDto();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select bid,cid,bn,bnm from bible where key_index =" + position + " limit 1", null);
            while (rawQuery.moveToNext()){
                dto.setBid(rawQuery.getInt(0));
                dto.setBn(rawQuery.getString(2));
                dto.setBnm(rawQuery.getString(3));
                dto.setCid(rawQuery.getInt(1));
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getPositionData: " + e.getMessage());
        }
        return dto;
    }

    /**
     * Book and chapter fields for a bid/cid pair. The query matches every verse of the chapter,
     * and each row overwrites the same DTO, so the values from the last row are returned.
     */
    public VersesDto getPositionData(String hid, String bid, String cid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new VersesDto();
        VersesDto dto = new VersesDto();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select bid,cid,bn,bnm from bible where bid = ? and cid = ?",
                    new String[]{String.valueOf(bid), String.valueOf(cid)});
            while (rawQuery.moveToNext()){
                dto.setBid(rawQuery.getInt(0));
                dto.setBn(rawQuery.getString(2));
                dto.setBnm(rawQuery.getString(3));
                dto.setCid(rawQuery.getInt(1));
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getPositionData: " + e.getMessage());
        }
        return dto;
    }

    /**
     * vids are keys like "verse_'43_3_16'"; toVerseKeyArgs reduces each one to "43_3_16" for the
     * IN clause. The returned map is keyed the same way, "bid_cid_vid". Its content is the raw
     * JSON column, unparsed and not decrypted. An empty vids list yields "in ()".
     */
    public Map<String, VersesDto> getManyData(String hid, List<String> vids){
        boolean initSuccess = initDb(hid);
        if (!initSuccess) return new HashMap<>();
        String[] keys = toVerseKeyArgs(vids);
        String sql = "select bn,content,bid,cid,vid,txt from bible where verse_key in (" + placeholders(keys.length) + ") order by vid";
        Map<String, VersesDto> map = new HashMap<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, keys);
            while (rawQuery.moveToNext()){
                VersesDto dto = new VersesDto();
                String bn = rawQuery.getString(0);
                dto.setBn(bn);
                String content = rawQuery.getString(1);
                dto.setContent(content);
                dto.setText(rawQuery.getString(5));
                dto.setId(rawQuery.getInt(4));
                // A repeated key in vids maps to the same verse row, so it only overwrites one
                // entry instead of adding a second.
                map.put(getVerseKey(rawQuery.getInt(2), rawQuery.getInt(3), rawQuery.getInt(4)), dto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getManyData: " + e.getMessage());
        }
        return map;
    }

    /**
     * Loads the listed verses as plain text. Each content column is decrypted when isNc(hid) is
     * set, then passed through TextChangeUtils.changeGodText, and only its f 0/1 parts are kept.
     * The list is sorted by VersesDto's natural order before it is returned, so the SQL "order by
     * vid" does not decide the final order.
     */
    public List<VersesDto> getAllData(String hid, List<String> vids){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        if (vids.isEmpty())return new ArrayList<>();
        boolean isNC = isNc(hid);
        String[] keys = toVerseKeyArgs(vids);
        String sql = "select bn,content,bid,cid,vid,bnm from bible where verse_key in (" + placeholders(keys.length) + ") order by vid";
        List<VersesDto> map = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, keys);
            List<NewBibleTextEntity> jsonToBeen;
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(1);
                // Decryption has to happen before JSON parsing: for encrypted translations the raw
                // column is not JSON.
                jsonToBeen = Tools.getJson2ArrayList(getAESText(content,isNC), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1){
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                VersesDto dto = new VersesDto();
                String bn = rawQuery.getString(0);
                dto.setBn(bn);
                dto.setContent(newContent);
                dto.setBid(rawQuery.getInt(2));
                dto.setCid(rawQuery.getInt(3));
                dto.setId(rawQuery.getInt(4));
                dto.setBnm(rawQuery.getString(5));
                // Text and content receive the same cleaned string here.
                dto.setText(newContent);
                map.add(dto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getAllData: " + e.getMessage());
        }
        Collections.sort(map);
        return map;
    }

    /**
     * Same output as the String-key overload, but the keys are built from one bid/cid and a list
     * of verse numbers, and the content is parsed without decryption. vids must hold at least one
     * element, since vids.get(0) is read unconditionally; for bid 1, cid 2 and vids [3, 5] the
     * clause is "in ('1_2_3','1_2_5')".
     */
    public List<VersesDto> getAllData(String hid, int bid, int cid, List<Integer> vids){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        String sql = "select bn,content,bid,cid,vid,bnm from bible where verse_key in (" + changeToVerseKey(bid,cid,vids.get(0));
        if (vids.size() > 1){
            for (int i = 1; i < vids.size(); i++) {
                sql += "," + changeToVerseKey(bid,cid,vids.get(i));
            }
        }
        sql += ")  order by vid";
        List<VersesDto> map = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(1);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                VersesDto dto = new VersesDto();
                dto.setBn(rawQuery.getString(0));
                dto.setContent(newContent);
                dto.setBid(rawQuery.getInt(2));
                dto.setCid(rawQuery.getInt(3));
                dto.setId(rawQuery.getInt(4));
                dto.setBnm(rawQuery.getString(5));
                dto.setHid(hid);
                map.add(dto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getAllData: " + e.getMessage());
        }
        Collections.sort(map);
        return map;
    }

    /**
     * Returns one cleaned body string per row sharing this key_index. The code treats key_index as
     * a chapter position: getPosition reads it from verse 1 of a chapter, and this query collects
     * every row that carries it.
     */
    public List<String> getPositionContents(String hid, int position){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<String> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select content from bible where  key_index =" + position , null);
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(0);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                list.add(newContent);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getPositionContents: " + e.getMessage());
        }
        return list;
    }

    /**
     * One cleaned body string per verse of the chapter, in whatever order SQLite returns the rows,
     * since there is no ORDER BY.
     */
    public List<String> getChapterContents(String hid, int bid, int cid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<String> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid, null);
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(0);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                list.add(newContent);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getChapterContents: " + e.getMessage());
        }
        return list;
    }

    /**
     * Decrypts with AESCBC128Util only when isNC is true. The result, decrypted or not, always
     * goes through TextChangeUtils.changeGodText, so both paths get the same substitution.
     */
    private String getAESText(String text,boolean isNC){
        if (isNC){
            text = AESCBC128Util.decode(text);
        }
        return TextChangeUtils.changeGodText(text);
    }

    /**
     * Chapter body text like getChapterContents; a verse whose cleaned text is "-" is added to the
     * list like any other. The content is decrypted first when the isNC flag is set.
     */
    public List<String> getBookChapterContents(String hid, int bid, int cid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<String> list = new ArrayList<>();
        boolean isNC = isNc(hid);
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid, null);
            while (rawQuery.moveToNext()){
                String content = isNC ? AESCBC128Util.decode(rawQuery.getString(0)) : rawQuery.getString(0);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                if (!"-".equals(newContent)){
                    list.add(newContent);
                }else {
                    list.add(newContent);
                }
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getPositionContents: " + e.getMessage());
        }
        return list;
    }

    /**
     * Narrows getBookChapterContents to one verse; the list normally has zero or one element.
     */
    public List<String> getBookChapterContents(String hid, int bid, int cid, int vid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<String> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid + " and vid =" + vid, null);
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(0);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                if (!"-".equals(newContent)){
                    list.add(newContent);
                }else {
                    list.add(newContent);
                }
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getPositionContents: " + e.getMessage());
        }
        return list;
    }

    /**
     * Cleaned body text of the listed verses of one chapter, in SQL vid order and without the
     * later sort that getAllData applies. As in getAllData's int overload, vids must not be empty.
     */
    public List<String> getContrastAllContent(String hid, int bid, int cid, List<Integer> vids){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        String sql = "select content from bible where verse_key in (" + changeToVerseKey(bid,cid,vids.get(0));
        if (vids.size() > 1){
            for (int i = 1; i < vids.size(); i++) {
                sql += "," + changeToVerseKey(bid,cid,vids.get(i));
            }
        }
        sql += ") order by vid";
        List<String> map = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(0);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                map.add(newContent);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getAllData: " + e.getMessage());
        }
        return map;
    }

    /**
     * Builds a quoted SQL literal, e.g. (1, 2, 3) gives '1_2_3', for queries that splice keys into
     * the SQL text.
     */
    private String changeToVerseKey(int bid, int cid, int vid){
        return "'" + bid + "_" + cid + "_" + vid + "'";
    }

    /**
     * Unquoted form of the same key, used as a map key in getManyData.
     */
    private String getVerseKey(int bid, int cid, int vid){
        return bid + "_" + cid + "_" + vid;
    }

    /**
     * Normalises caller keys for bound parameters by removing the "verse_" prefix and every single
     * quote: "verse_'1_2_3'" becomes "1_2_3". The array has the same length and order as vids.
     */
    private String[] toVerseKeyArgs(List<String> vids){
        String[] args = new String[vids.size()];
        for (int i = 0; i < vids.size(); i++) {
            args[i] = vids.get(i).replace("verse_", "").replace("'", "");
        }
        return args;
    }

    /**
     * Builds the bound-parameter list for an IN clause: 3 gives "?,?,?" and 0 gives "".
     */
    private String placeholders(int count){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0){
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.toString();
    }

    /**
     * Short translation name (abbr) from the metadata; "" when no metadata object is available.
     */
    public String getBibleName(String hid){
        BibleV2ItemDto bibleV2ItemDto = getBibleV2ItemDto(hid);
        if (bibleV2ItemDto == null) return "";
        return bibleV2ItemDto.getAbbr();
    }

    /**
     * Finds the metadata for hid in the JSON list stored through PersonPre. When the stored list
     * is non-empty but has no matching id, a freshly constructed BibleV2ItemDto is returned. Only
     * when nothing is stored is the bundled "biblejson.txt" asset parsed, as a single object, and
     * that object is returned whatever hid was asked for. The list is parsed again on every call;
     * most translation lookups in this class go through here.
     */
    public BibleV2ItemDto getBibleV2ItemDto(String hid){
        String allData = PersonPre.getAllBibleV2ListJson();
        BibleV2ItemDto data = new BibleV2ItemDto();
        if (!TextUtils.isEmpty(allData)){
            List<BibleV2ItemDto> jsonToBeen = Tools.getJson2ArrayList(allData, new TypeToken<List<BibleV2ItemDto>>() {
            }.getType());
            for (BibleV2ItemDto bibleV2ItemDto : jsonToBeen) {
                if (Objects.equals(hid,bibleV2ItemDto.getId())){
                    return bibleV2ItemDto;
                }
            }
        }
        else {
            data = Tools.jsonToBean(Tools.readAssets(ZBCache.getContext(), "biblejson.txt"), BibleV2ItemDto.class);
        }
        return data;
    }

    /**
     * Same abbr lookup as getBibleName but without the null guard.
     */
    public String getBibleAllName(String hid){
        BibleV2ItemDto bibleV2ItemDto = getBibleV2ItemDto(hid);
        return bibleV2ItemDto.getAbbr();
    }

    /**
     * Catalog rows for one half of the canon. isOt selects ids below 40, otherwise ids from 40 up,
     * so with the usual 66-book numbering this splits books 1 to 39 from 40 onward. The rows are
     * sorted by CatalogBookDto's natural order; that sort sits inside the try, so it is skipped
     * when the query fails.
     */
    public List<CatalogBookDto> getCatalogDataList(String hid, boolean isOt){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<CatalogBookDto> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select id,name,name_min," +
                    "tag,chapter_count,has_summary,chapters from bible_catalog where " + (isOt ? "id<40" : "id>39"), null);
            while (rawQuery.moveToNext()){
                list.add(new CatalogBookDto(rawQuery.getInt(0),rawQuery.getString(1),rawQuery.getString(2),
                        rawQuery.getInt(3),rawQuery.getInt(4),rawQuery.getInt(5), rawQuery.getString(6)));
            }
            rawQuery.close();
            Collections.sort(list);
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getCatalogDataList: " + e.getMessage());
        }
        return list;
    }

    /**
     * Full book names for every catalog row with id above 0; the id-0 row is left out. The order
     * is whatever SQLite returns, with no sort.
     */
    public List<String> getAllBookName(String hid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        Cursor rawQuery = null;
        List<String> list = new ArrayList<>();
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select name from bible_catalog where id>" + 0, null);
            while (rawQuery.moveToNext()){
                list.add(rawQuery.getString(0));
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Short names for the same rows as getAllBookName. The size is logged at error level on every
     * call.
     */
    public List<String> getAllBookNameMin(String hid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        Cursor rawQuery = null;
        List<String> list = new ArrayList<>();
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select name_min from bible_catalog where id>" + 0, null);
            while (rawQuery.moveToNext()){
                list.add(rawQuery.getString(0));
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            e.printStackTrace();
        }
        Log.e(TAG, "getAllBookNameMin: " + list.size() );
        return list;
    }


    /**
     * Builds catalog DTOs through setters for every row with id above 0. Unlike the other catalog
     * readers, this result is not sorted.
     */
    public List<CatalogBookDto> getAllBibleData(String hid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<CatalogBookDto> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select id,chapter_count,has_summary,name,chapters,name_min from bible_catalog where id>" + 0, null);
            while (rawQuery.moveToNext()){
                CatalogBookDto catalogBookDto = new CatalogBookDto();
                catalogBookDto.setId(rawQuery.getInt(0));
                catalogBookDto.setChapterCount(rawQuery.getInt(1));
                catalogBookDto.setHasSum(rawQuery.getInt(2));
                catalogBookDto.setName(rawQuery.getString(3));
                catalogBookDto.setChapters(rawQuery.getString(4));
                catalogBookDto.setNameMin(rawQuery.getString(5));
                list.add(catalogBookDto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getAllCatalogDataList: " + e.getMessage());
        }
        return list;
    }

    /**
     * Chapter count per book, in query order. With withSum false, books that have a summary
     * chapter report one fewer, e.g. 51 becomes 50; with withSum true the stored count is kept.
     */
    public List<Integer> getAllBookChapters(String hid, boolean withSum){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        Cursor rawQuery = null;
        List<Integer> list = new ArrayList<>();
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select chapter_count,has_summary from bible_catalog where id>" + 0, null);
            while (rawQuery.moveToNext()){
                if (!withSum && rawQuery.getInt(1) == 1){
                    list.add(rawQuery.getInt(0) - 1);
                }else {
                    list.add(rawQuery.getInt(0));
                }
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Catalog rows with empty name fields, sorted. It suits callers that need only ids, counts,
     * summary flags and chapter JSON.
     */
    public List<CatalogBookDto> getAllCatalogDataList(String hid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        Cursor rawQuery = null;
        List<CatalogBookDto> list = new ArrayList<>();
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select id,chapter_count,has_summary,chapters,tag from bible_catalog where id>" + 0, null);
            while (rawQuery.moveToNext()){
                list.add(new CatalogBookDto(rawQuery.getInt(0),"","",
                        rawQuery.getInt(4),rawQuery.getInt(1),rawQuery.getInt(2), rawQuery.getString(3)));
            }
            rawQuery.close();
            Collections.sort(list);
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getAllCatalogDataList: " + e.getMessage());
        }
        return list;
    }

    /**
     * Catalog row for one book id. An empty CatalogBookDto is returned when the row is missing.
     */
    public CatalogBookDto getCatalogData(String hid, int bid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new CatalogBookDto();
        CatalogBookDto catalogBookDto = new CatalogBookDto();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select id,name,name_min," +
                    "tag,chapter_count,has_summary,chapters from bible_catalog where id=" + bid, null);
            while (rawQuery.moveToNext()){
                catalogBookDto = new CatalogBookDto(rawQuery.getInt(0),rawQuery.getString(1),rawQuery.getString(2),
                        rawQuery.getInt(3),rawQuery.getInt(4),rawQuery.getInt(5), rawQuery.getString(6));
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getCatalogData: " + e.getMessage());
        }
        return catalogBookDto;
    }

    /**
     * Light book entries (id, name, short name) for one testament, split at id 40 in the same way
     * as getCatalogDataList.
     */
    public List<BookDto> getCatalogBooks (String hid, boolean isOt){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BookDto> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select id,name,name_min from bible_catalog where " + (isOt ? "id<40" : "id>39"), null);
            while (rawQuery.moveToNext()){
                BookDto bookDto = new BookDto();
                bookDto.setId(rawQuery.getInt(0));
                bookDto.setName(rawQuery.getString(1));
                bookDto.setName_min(rawQuery.getString(2));
                list.add(bookDto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getCatalogBooks: " + e.getMessage());
        }
        return list;
    }

    /**
     * Unlike the other catalog readers, the filter "id > -1" also takes the id-0 row. The column
     * order differs from getCatalogDataList, so tag comes from index 6 and the counts from 3 and
     * 4.
     */
    public List<CatalogBookDto> getHomeCatalogDataList(String hid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        Cursor rawQuery = null;
        List<CatalogBookDto> list = new ArrayList<>();
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select id,name,name_min," +
                    "chapter_count,has_summary,chapters,tag from bible_catalog where id >-1", null);
            while (rawQuery.moveToNext()){
                list.add(new CatalogBookDto(rawQuery.getInt(0),rawQuery.getString(1),rawQuery.getString(2),
                        rawQuery.getInt(6),rawQuery.getInt(3),rawQuery.getInt(4), rawQuery.getString(5)));
            }
            rawQuery.close();
            Collections.sort(list);
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getHomeCatalogDataList: " + e.getMessage());
        }
        return list;
    }

    /**
     * Plain text of one verse for a "verse_"-prefixed or bare key such as "1_2_3". Inline <m>
     * markers and their bracket forms become full-width parentheses, and <u> tags are removed at
     * the end. If several rows matched, text is reset per row, so only the last one is kept.
     */
    public String getVerseContent(String hid, String vid) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess) return "";
        vid = vid.replace("verse_","");
        Cursor rawQuery = null;
        String text = "";
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select content,txt from bible where verse_key = ?", new String[]{vid});
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(0);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        String d = bibleTextEntity.getD();
                        // Paired combined forms such as "<m>(" and ")</m>" are replaced before the
                        // bare tags, so the bracket is changed once instead of producing a doubled
                        // parenthesis. For example, "<m>[note]</m>" becomes "（note）".
                        if (d.contains("<m>")){
                            d = d.replace("<m>（","（").replace("<m>(","（")
                                    .replace("<m>[","（").replace("<m>［","（")
                                    .replace("<m>","（").replace("）</m>","）")
                                    .replace(")</m>","）").replace("]</m>","）")
                                    .replace("］</m>","）").replace("</m>","）");
                        }
                        text += d;
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                text = bibleTextTools.replace(text);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getVerseContent: " + e.getMessage());
        }
        text = text.replace("<u>","").replace("</u>","");
        return text;
    }

    /**
     * Builds exchange DTOs for a set of verse keys. It returns null, not an empty list, when init
     * fails, vids is null or empty, or the query throws. With one key in the "bid_cid" form (no
     * verse part), the whole chapter is returned; with more keys, each key is matched exactly.
     */
    public List<ExchangeContentDto> getVerseKeyData(String hid, List<String> vids){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return null;
        if (vids == null || vids.isEmpty()){
            return null;
        }
        BibleSumDto bibleSum = getBibleSum(hid);
        List<ExchangeContentDto> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            if (vids.size() == 1) {
                // For "verse_'1_2'" the parts are ["1","2"], so vid stays "" and the chapter query
                // is used. "1_2_3" adds vid "3" and the three-parameter query.
                String[] vidSplits = vids.get(0).replace("verse_", "").replace("'","").split("_");
                String bid = vidSplits[0];
                String cid = vidSplits[1];
                String vid = "";
                if (vidSplits.length > 2){
                    vid = vidSplits[2];
                }
                String sql = TextUtils.isEmpty(vid) ? "select cid,vid,content,bid,bn,bnm from bible where bid = ? and cid = ?" :
                        "select cid,vid,content,bid,bn,bnm from bible where bid = ? and cid = ? and vid = ?";
                String[] args = TextUtils.isEmpty(vid) ? new String[]{bid, cid} : new String[]{bid, cid, vid};
                rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, args);
            } else {
                String[] keys = toVerseKeyArgs(vids);
                String sql = "select cid,vid,content,bid,bn,bnm from bible where verse_key in (" + placeholders(keys.length) + ") order by vid";
                rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, keys);
            }
            while (rawQuery.moveToNext()) {
                ExchangeContentDto dto = new ExchangeContentDto();
                dto.setT(hid);
                dto.setC(rawQuery.getInt(0));
                dto.setV(rawQuery.getInt(1));
                String content = rawQuery.getString(2);
                // The encryption flag comes from getBibleSum, which copies the ncrypted value out
                // of the translation metadata.
                if (bibleSum != null){
                    content = getAESText(content,bibleSum.getEncrypt() == 1);
                }else {
                    content = getAESText(content,bibleSum.getEncrypt() == 0);
                }
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text);
                dto.setContent(newContent);
                dto.setB(rawQuery.getInt(3));
                dto.setBn(rawQuery.getString(4));
                dto.setBnm(rawQuery.getString(5));
                list.add(dto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getVerseKeyData: " + e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Plain text of one verse found by chapter key_index plus vid. It returns "" when nothing
     * matches, and <u> tags are removed.
     */
    public String getVerseContent(String hid, int position, int vid) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return "";
        Cursor rawQuery = null;
        String content;
        String text = "";
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select content from bible where " +
                    "key_index = '" + position + "' and vid =" + vid, null);
            while (rawQuery.moveToNext()){
                content = rawQuery.getString(0);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String verseText = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        verseText += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newText = bibleTextTools.replace(verseText);
                BibleTextTools bibleTextTools1 = new BibleTextTools();
                text = bibleTextTools1.replace(newText);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getVerseContent: " + e.getMessage());
        }
        text = text.replace("<u>","").replace("</u>","");
        return text;
    }

    /**
     * Full DTO for one verse key with the "verse_" prefix removed. get(0) throws when the key
     * matches no row.
     */
    public VersesDto getVersesContent(String hid, String vid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new VersesDto();
        List<BibleReadEntity> bibleReadChatEntityforKey = getBibleReadChatEntityforKey(hid, vid.replace("verse_",""));
        return getNewBibleToVersesdto(bibleReadChatEntityforKey, hid).get(0);
    }

    /**
     * Uses initDbNo directly, so dbMap is not cleared. Builds a chain of "verse_key = ?"
     * alternatives, one per vid, in the same chapter: vids [3, 4] give "verse_key= ? or verse_key
     * = ?" with args "1_2_3" and "1_2_4" for bid 1 and cid 2. Results hold only vid and cleaned
     * text, sorted by VersesDto's natural order.
     */
    public List<VersesDto> getNoteVerseData(String hid, String bid, String cid, List<Integer> vids){
        boolean initSuccess = initDbNo(hid);
        if (!initSuccess) return new ArrayList<>();
        if (vids.isEmpty()){
            return new ArrayList<>();
        }
        String[] keys = new String[vids.size()];
        String vers = "?";
        keys[0] = bid + "_" + cid + "_" + vids.get(0);
        if (vids.size() > 1){
            for (int i = 1; i < vids.size(); i++) {
                vers = vers + " or verse_key = ?";
                keys[i] = bid + "_" + cid + "_" + vids.get(i);
            }
        }
        String sql = "select vid,content from bible where verse_key= " + vers;
        List<VersesDto> data = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql , keys);
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(1);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newText = bibleTextTools.replace(text);
                VersesDto versesDto = new VersesDto(rawQuery.getInt(0),newText);
                data.add(versesDto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getNoteVerseData: " + e.getMessage());
        }
        Collections.sort(data);
        return data;
    }

    /**
     * Counts content matches per book. Each space-separated term must appear (terms are ANDed),
     * and single quotes are doubled so a term stays inside its SQL literal: "love god" gives
     * "content like '%love%' and content like '%god%'". Chapter 0 rows are excluded unless intro
     * display is turned on in PersonPre. The result has one row per book name, ordered by bid.
     */
    public List<SearchStaticDto> getSearchStaticList(String hid, String text, int language){
        boolean initSuccess = initDb(hid);
        if (!initSuccess) return new ArrayList<>();
        String conditionSql = "";
        if (text.contains(" ")){
            String[] split = text.split(" ");
            for (String s : split) {
                if (!TextUtils.isEmpty(s)){
                    if (!TextUtils.isEmpty(conditionSql)){
                        conditionSql += " and ";
                    }
                    conditionSql += "content like '%" + s.replace("'", "''") +"%'";
                }
            }
        }else {
            conditionSql = "content like '%" + text.replace("'", "''") +"%'";
        }
        String sql = "select bid,bn,count(*) from bible where " + (PersonPre.getIntroVisible() ?  conditionSql : conditionSql + " and cid!=0");
        // 1 limits to the Old Testament, 2 to the New Testament
        if (language == 1) {
            sql += " and bid < 40";
        } else if (language == 2) {
            sql += " and bid >39";
        }
        // Grouping is by bn, so two books that share a name would be counted as one.
        sql += " group by bn order by bid";
        Log.e(TAG, "getSearchStaticList: " + sql );
        List<SearchStaticDto> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql , null);
            while (rawQuery.moveToNext()){
                SearchStaticDto dto = new SearchStaticDto();
                dto.setBid(rawQuery.getInt(0));
                dto.setBn(rawQuery.getString(1));
                dto.setCound(rawQuery.getInt(2));
                list.add(dto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getSearchList: " + e.getMessage());
        }
        return list;
    }

    /**
     * Full-text search over the txt column with the same term splitting and quote doubling as
     * getSearchStaticList. An empty bid list searches every book. The returned snippets put any
     * heading part first, followed by a newline, before the body text.
     */
    public List<BibleSearchDto> getSearchList(String hid, List<Integer> bid, String text){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        String conditionSql = "";
        if (text.contains(" ")){
            String[] split = text.split(" ");
            for (String s : split) {
                if (!TextUtils.isEmpty(s)){
                    if (!TextUtils.isEmpty(conditionSql)){
                        conditionSql += " and ";
                    }
                    conditionSql += "txt like '%" + s.replace("'", "''") +"%'";
                }
            }
        }else {
            conditionSql = "txt like '%" + text.replace("'", "''") +"%'";
        }
        String sql = "select bid,bn,cid,vid,content,key_index,bnm,txt from bible where " + (PersonPre.getIntroVisible() ?  conditionSql : conditionSql + " and cid!=0");
        if (!bid.isEmpty()){
            int first = bid.get(0);
            // -1 limits to the Old Testament, -2 to the New Testament, otherwise the list holds book ids
            if (first == -1) {
                sql += " and bid < 40";
            } else if (first == -2) {
                sql += " and bid >39";
            } else {
                // Explicit book ids are written as quoted literals: [1, 5] adds "and bid in (
                // '1','5' )".
                sql += " and bid in ( ";
                for (int i = 0; i < bid.size(); i++) {
                    if (i == 0){
                        sql += "'" + String.valueOf(bid.get(i)) + "'";
                    }else {
                        sql += ",'" + String.valueOf(bid.get(i)) + "'";
                    }
                }
                sql += " )";
            }
        }
        // This clause is added whatever the intro setting, so chapter 0 rows never appear in this
        // result.
        sql += " and cid!=0";
        List<BibleSearchDto> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql , null);
            while (rawQuery.moveToNext()){
                String content = rawQuery.getString(4);
                List<NewBibleTextEntity> jsonToBeen = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                String text1 = "";
                for (NewBibleTextEntity bibleTextEntity : jsonToBeen) {
                    if (bibleTextEntity.getF() == 2){
                        text1 += bibleTextEntity.getD() + "\n";
                    }
                    if (bibleTextEntity.getF() == 0 || bibleTextEntity.getF() == 1) {
                        text1 += bibleTextEntity.getD();
                    }
                }
                BibleTextTools bibleTextTools = new BibleTextTools();
                String newContent = bibleTextTools.replace(text1);
                BibleSearchDto dto = new BibleSearchDto(rawQuery.getString(1),rawQuery.getInt(2),rawQuery.getInt(3)
                        ,newContent,rawQuery.getInt(0),rawQuery.getInt(5),rawQuery.getString(6));
                list.add(dto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getSearchList: " + e.getMessage());
        }
        return list;
    }

    /**
     * DTO list for a single verse given as three numeric strings; Integer.parseInt throws on
     * anything else before the query runs.
     */
    public List<VersesDto> getChapterText(String hid, String bid, String cid, String vid) {
        List<BibleReadEntity> bibleReadChatEntity = getBibleReadChatEntity(hid, Integer.parseInt(bid), Integer.parseInt(cid), Integer.parseInt(vid));
        return getNewBibleToVersesdto(bibleReadChatEntity,hid);
    }

    /**
     * Builds a short label from the short names of the given book ids. The first name gets a
     * leading space; later names are joined with " , " until the label passes 7 characters. Then
     * "..." is appended once and the remaining rows are skipped. With "Gen", "Exo", "Lev": " Gen"
     * (4 chars) becomes " Gen , Exo" (10), which then becomes " Gen , Exo...".
     */
    public String getManyBookName(List<Integer> list,String hid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return "";
        String name_min = "";
        String sql = "select name_min from bible_catalog where id in ( ";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0){
                sql += "'" + String.valueOf(list.get(i)) + "'";
            }else {
                sql += ",'" + String.valueOf(list.get(i)) + "'";
            }
        }
        sql += " )";
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                if (TextUtils.isEmpty(name_min)){
                    name_min += " " + rawQuery.getString(0);
                } else {
                    if (name_min.endsWith("..."))continue;
                    if (name_min.length() > 7){
                        name_min += "...";
                    }else {
                        name_min +=  " , " + rawQuery.getString(0);
                    }
                }
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getManyBookName: " + e.getMessage());
        }
        return name_min;
    }

    /**
     * Reads the bible_summary row whose bible_id equals hid. The DTO keeps its defaults when the
     * database has no such row.
     */
    public AudioDataDto getAudioData(String hid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new AudioDataDto();
        Cursor rawQuery = null;
        AudioDataDto dto = new AudioDataDto();
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select chapter_count,has_audio,audios from bible_summary where bible_id = ?", new String[]{hid});
            while (rawQuery.moveToNext()){
                dto.setChapterNum(rawQuery.getInt(0));
                dto.setHasAudio(rawQuery.getInt(1));
                dto.setAudios(rawQuery.getString(2));
            }
            rawQuery.close();
        } catch (Exception e) {
            if (rawQuery != null) rawQuery.close();
            Log.e(TAG, "getAudioData: " + e.getMessage());
            showAtError(hid);
        }
        return dto;
    }

    /**
     * Reads the "verses" column of bible_subtitle for the key "bid_cid", e.g. "1_1".
     */
    public String getReadVerse(String hid, String bid, int cid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return "";
        Cursor rawQuery = null;
        String verse = "";
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select verses from bible_subtitle where key_index = ?", new String[]{bid + "_" + cid});
            while (rawQuery.moveToNext()){
                verse = rawQuery.getString(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getReadVerse: " + e.getMessage());
        }
        return verse;
    }

    /**
     * Reads track_length for the same "bid_cid" key as getReadVerse; 0 when no row exists.
     */
    public int getReadTime(String hid, String bid, int cid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        Cursor rawQuery = null;
        int time = 0;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select track_length from bible_subtitle where key_index = ?", new String[]{bid + "_" + cid});
            while (rawQuery.moveToNext()){
                time = rawQuery.getInt(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getReadTime: " + e.getMessage());
        }
        return time;
    }

    /**
     * Steps to the next chapter position within one book, using the book's smallest and largest
     * key_index. With a range of 100 to 150, position 120 gives 121 and position 150 gives 100. If
     * the query fails, both bounds stay -1, so any position of -1 or more becomes -1.
     */
    public int getSameBookNext(String hid, int bid, int position){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        Cursor rawQuery = null;
        int maxLen = -1;
        int minLen = -1;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select min(key_index) AS minn,max(key_index) As maxn from bible where bid=" + bid, null);
            while (rawQuery.moveToNext()) {
                minLen = rawQuery.getInt(0);
                maxLen = rawQuery.getInt(1);
            }
            rawQuery.close();
        } catch (Exception e) {
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getSameBookNext: " + e.getMessage() );
        }
        // wraps around to the first position of the book after the last one
        if (position < maxLen){
            position += 1;
        }else {
            position = minLen;
        }
        return position;
    }

    /**
     * Highest chapter number stored for the book; a summary chapter 0 does not change it. Failures
     * only print the stack trace, without showAtError, and the method returns 0.
     */
    public int getBookLarge(String hid, int bid) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        Cursor rawQuery = null;
        int cid = 0;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select max(cid) from bible where bid=" + bid, null);
            while (rawQuery.moveToNext()){
                cid = rawQuery.getInt(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            e.printStackTrace();
        }
        return cid;
    }

    public VoiceCopyrightDto getCopyrightData(String hid, String id) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new VoiceCopyrightDto();
        Cursor rawQuery = null;
        VoiceCopyrightDto dto = new VoiceCopyrightDto();
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select summary,copyright,website,publish_time from copyright where id = ?", new String[]{String.valueOf(id)});
            while (rawQuery.moveToNext()){
                dto = new VoiceCopyrightDto();
                String summary = rawQuery.getString(0);
                summary = summary.replace("\\n","\n");
                dto.setSummary(summary);
                dto.setCopyright(rawQuery.getString(1));
                dto.setWebsite(rawQuery.getString(2));
                dto.setPublish_time(rawQuery.getString(3));
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getCopyrightData: " + e.getMessage());
        }
        return dto;
    }

    /**
     * Builds a summary DTO for hid without touching its database. It picks the first audio entry
     * for the translation after sorting by VoiceListItemDto's natural order, then copies the
     * metadata fields from getBibleV2ItemDto. The audios field is a JSON array of that
     * entry, as its readers parse it, and empty when no audio matches.
     */
    public BibleSumDto getBibleSum(String hid){
        List<VoiceListItemDto> list = new ArrayList<>();
        Map<String, VoiceListItemDto> voiceAllData = getVoiceAllData();
        for (String key : voiceAllData.keySet()){
            if (voiceAllData.get(key).getTid().equals(hid)){
                list.add(voiceAllData.get(key));
            }
        }
        Collections.sort(list);
        AudiosDto audiosDto = new AudiosDto();
        if (!list.isEmpty()){
            VoiceListItemDto voiceListItemDto = list.get(0);
            audiosDto.setId(voiceListItemDto.getId());
            audiosDto.setName(voiceListItemDto.getAname());
            audiosDto.setHas_summary(voiceListItemDto.getHasSummary());
            audiosDto.setHas_track(voiceListItemDto.getHasTrack());
        }
        BibleV2ItemDto bibleV2ItemDto = getBibleV2ItemDto(hid);

        BibleSumDto dto = new BibleSumDto();
        dto.setAudios(gson.toJson(list.isEmpty() ? new AudiosDto[0] : new AudiosDto[]{audiosDto}));
        dto.setBibleId(hid);
        dto.setBibleMin(bibleV2ItemDto.getAbbr());
        dto.setBibleName(bibleV2ItemDto.getTitle());
        dto.setChapterNum(bibleV2ItemDto.getChapters());
        dto.setEncrypt(bibleV2ItemDto.getNcrypted());
        dto.setHasAudio(bibleV2ItemDto.getAudios());
        dto.setHasSum(bibleV2ItemDto.getInfos());
        dto.setLanguage(bibleV2ItemDto.getLang());
        return dto;
    }

    /**
     * Parses the cached voice list file into a map keyed by entry id. Only entries with shows == 0
     * are kept, and a later duplicate id replaces the earlier one. A missing or unparsable file
     * leaves the map empty, because the exception is caught.
     */
    private Map<String, VoiceListItemDto> getVoiceAllData() {
        VoiceListItemDto[] dtos = null;
        Map<String, VoiceListItemDto> maps = new HashMap<>();
        String allData = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/voice_data_save.json"));
        try {
            dtos = gson.fromJson(allData, VoiceListItemDto[].class);
            for (VoiceListItemDto itemDto : dtos) {
                if (itemDto.getShows() == 0) {
                    maps.put(itemDto.getId(), itemDto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * Reading-plan verses from startBid:cid1 through endBid:cid2 as display DTOs; the range rules
     * are those of getBibleReadChatEntityforPlan.
     */
    public List<VersesDto> getPlanVerses(String hid, int startBid, int endBid, int cid1, int cid2) {
        List<BibleReadEntity> bibleReadChatEntityforPlan = getBibleReadChatEntityforPlan(hid, startBid, endBid, cid1, cid2);
        return getNewBibleToVersesdto(bibleReadChatEntityforPlan,hid);
    }

    public List<VersesDto> getPlanVerses(String hid, int startBid, int endBid, int cid1, int cid2, int vid1, int vid2) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess) {
            return new ArrayList<>();
        }
        String sql = "select content from bible  where (bid > '" + startBid + "' or (bid='" + startBid + "'" +
                " and cid>'" + cid1 + "') or (bid='" + startBid + "' and cid>='" + cid1 + "' and vid>='" +
                vid1 + "' )) and (bid < " + endBid + " or (bid=" + endBid + " and cid<" + cid2 + ") or " +
                "(bid=" + endBid + " " +
                "and cid<=" + cid2 + " and vid<=" + vid2 + " ) ) and cid!=0 order by bid,cid,vid";
        List<VersesDto> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                VersesDto dto = new VersesDto();
                list.add(dto);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getChapterText: " + e.getMessage());
        }
        return list;
    }

    /**
     * Joins the raw content JSON of the matching rows without parsing it; normally there is one
     * row, so this is that verse's JSON string.
     */
    public String getContents(String hid, int bid, int cid, int vid){
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return "";
        Cursor rawQuery = null;
        String text = "";
        try {
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery("select content from bible where  bid =" + bid + " and cid =" + cid + " and vid =" + vid, null);
            while (rawQuery.moveToNext()){
                text += rawQuery.getString(0);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
            Log.e(TAG, "getChapterContents: " + e.getMessage());
        }
        return text;
    }

    /**
     * Loads every raw row of one chapter. bid is taken from the argument, not read from the row.
     * Rows come back in SQLite's order without ORDER BY. On failure the rows collected so far are
     * returned after showAtError.
     */
    public List<BibleReadEntity> getBibleReadChatEntity(String hid, int bid, int cid) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BibleReadEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr," +
                    "bn,bnm,tab,txt,content ,cid,vid,bid from bible where bid =" + bid + " and cid=" + cid;
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                BibleReadEntity readEntity = new BibleReadEntity();
                readEntity.setVerse_key(rawQuery.getString(0));
                readEntity.setKey_index(rawQuery.getString(1));
                readEntity.setPage_index(rawQuery.getString(2));
                readEntity.setPage_lr(rawQuery.getString(3));
                readEntity.setBn(rawQuery.getString(4));
                readEntity.setBnm(rawQuery.getString(5));
                readEntity.setTab(rawQuery.getString(6));
                readEntity.setTxt(rawQuery.getString(7));
                readEntity.setContent(rawQuery.getString(8));
                readEntity.setCid(rawQuery.getString(9));
                readEntity.setVid(rawQuery.getString(10));
                readEntity.setBid(""+bid);
                list.add(readEntity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    /**
     * One-verse form of the chapter reader. Its SELECT has no bid column, so bid is again set from
     * the argument.
     */
    public List<BibleReadEntity> getBibleReadChatEntity(String hid, int bid, int cid, int vid) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BibleReadEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr," +
                    "bn,bnm,tab,txt,content ,cid,vid from bible where bid =" + bid + " and cid=" + cid + " and vid=" + vid;
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                BibleReadEntity readEntity = new BibleReadEntity();
                readEntity.setVerse_key(rawQuery.getString(0));
                readEntity.setKey_index(rawQuery.getString(1));
                readEntity.setPage_index(rawQuery.getString(2));
                readEntity.setPage_lr(rawQuery.getString(3));
                readEntity.setBn(rawQuery.getString(4));
                readEntity.setBnm(rawQuery.getString(5));
                readEntity.setTab(rawQuery.getString(6));
                readEntity.setTxt(rawQuery.getString(7));
                readEntity.setContent(rawQuery.getString(8));
                readEntity.setCid(rawQuery.getString(9));
                readEntity.setVid(rawQuery.getString(10));
                readEntity.setBid(""+bid);
                list.add(readEntity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    /**
     * Inclusive chapter range across books, excluding chapter 0 and ordered by bid, cid, vid. For
     * start 1:3 and end 2:5, it returns book 1 from chapter 3 to its end, then book 2 chapters 1
     * to 5. When startBid equals endBid, both branches must hold, so only chapters cid1 to cid2 of
     * that book are returned.
     */
    public List<BibleReadEntity> getBibleReadChatEntityforPlan(String hid, int startBid, int endBid, int cid1, int cid2) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BibleReadEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr," +
                    "bn,bnm,tab,txt,content ,cid,vid,bid from bible where (bid > '" + startBid + "' or (bid='" +
                    startBid + "' and cid>='" + cid1 + "')) and (bid < '" + endBid + "' or (bid='" + endBid + "' and cid<='" + cid2 + "')) and cid!=0 order by bid,cid,vid";
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                BibleReadEntity readEntity = new BibleReadEntity();
                readEntity.setVerse_key(rawQuery.getString(0));
                readEntity.setKey_index(rawQuery.getString(1));
                readEntity.setPage_index(rawQuery.getString(2));
                readEntity.setPage_lr(rawQuery.getString(3));
                readEntity.setBn(rawQuery.getString(4));
                readEntity.setBnm(rawQuery.getString(5));
                readEntity.setTab(rawQuery.getString(6));
                readEntity.setTxt(rawQuery.getString(7));
                readEntity.setContent(rawQuery.getString(8));
                readEntity.setCid(rawQuery.getString(9));
                readEntity.setVid(rawQuery.getString(10));
                readEntity.setBid(rawQuery.getString(11));
                list.add(readEntity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    /**
     * String-argument form of the same range query with bound parameters; the values are used
     * exactly as passed.
     */
    public List<BibleReadEntity> getBibleReadChatEntityforPlan(String hid, String startBid, String endBid, String cid1, String cid2) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BibleReadEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr," +
                    "bn,bnm,tab,txt,content ,cid,vid,bid from bible where (bid > ? or (bid=? and cid>=?)) and (bid < ? or (bid=? and cid<=?)) and cid!=0 order by bid,cid,vid";
            String[] args = new String[]{String.valueOf(startBid), String.valueOf(startBid), String.valueOf(cid1),
                    String.valueOf(endBid), String.valueOf(endBid), String.valueOf(cid2)};
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, args);
            while (rawQuery.moveToNext()){
                BibleReadEntity readEntity = new BibleReadEntity();
                readEntity.setVerse_key(rawQuery.getString(0));
                readEntity.setKey_index(rawQuery.getString(1));
                readEntity.setPage_index(rawQuery.getString(2));
                readEntity.setPage_lr(rawQuery.getString(3));
                readEntity.setBn(rawQuery.getString(4));
                readEntity.setBnm(rawQuery.getString(5));
                readEntity.setTab(rawQuery.getString(6));
                readEntity.setTxt(rawQuery.getString(7));
                readEntity.setContent(rawQuery.getString(8));
                readEntity.setCid(rawQuery.getString(9));
                readEntity.setVid(rawQuery.getString(10));
                readEntity.setBid(rawQuery.getString(11));
                list.add(readEntity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    /**
     * All raw rows that share one key_index, with bid read from the row. getVerse(hid, index) and
     * the display DTOs are built on this.
     */
    public List<BibleReadEntity> getBibleReadChatEntityforPosition(String hid, int position) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BibleReadEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr," +
                    "bn,bnm,tab,txt,content ,cid,vid,bid from bible where key_index =" + position;
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                BibleReadEntity readEntity = new BibleReadEntity();
                readEntity.setVerse_key(rawQuery.getString(0));
                readEntity.setKey_index(rawQuery.getString(1));
                readEntity.setPage_index(rawQuery.getString(2));
                readEntity.setPage_lr(rawQuery.getString(3));
                readEntity.setBn(rawQuery.getString(4));
                readEntity.setBnm(rawQuery.getString(5));
                readEntity.setTab(rawQuery.getString(6));
                readEntity.setTxt(rawQuery.getString(7));
                readEntity.setContent(rawQuery.getString(8));
                readEntity.setCid(rawQuery.getString(9));
                readEntity.setVid(rawQuery.getString(10));
                readEntity.setBid(rawQuery.getString(11));
                list.add(readEntity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    private String doCursorData(Cursor cursor, int index) throws NullPointerException{
        String result = "";
        try {
            result = cursor.getString(index);
        } catch (Exception e){
            e.printStackTrace();
            result = "" + cursor.getInt(index);
        }
        if (TextUtils.isEmpty(result)){
            throw new NullPointerException("数据错误");
        }
        return result;
    }

    /**
     * Raw rows for one exact verse_key such as "1_2_3"; callers remove any "verse_" prefix first.
     */
    private List<BibleReadEntity> getBibleReadChatEntityforKey(String hid, String verKey) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BibleReadEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr," +
                    "bn,bnm,tab,txt,content ,cid,vid,bid from bible where verse_key = ?";
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, new String[]{verKey});
            while (rawQuery.moveToNext()){
                BibleReadEntity readEntity = new BibleReadEntity();
                readEntity.setVerse_key(rawQuery.getString(0));
                readEntity.setKey_index(rawQuery.getString(1));
                readEntity.setPage_index(rawQuery.getString(2));
                readEntity.setPage_lr(rawQuery.getString(3));
                readEntity.setBn(rawQuery.getString(4));
                readEntity.setBnm(rawQuery.getString(5));
                readEntity.setTab(rawQuery.getString(6));
                readEntity.setTxt(rawQuery.getString(7));
                readEntity.setContent(rawQuery.getString(8));
                readEntity.setCid(rawQuery.getString(9));
                readEntity.setVid(rawQuery.getString(10));
                readEntity.setBid(rawQuery.getString(11));
                list.add(readEntity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    /**
     * Raw rows on one page_index for one page layout, selected through the tag column; pag_type is
     * spliced into the SQL while page_index is bound.
     */
    public List<BibleReadEntity> getBibleReadChatEntityforPageNum(String hid, String page_index,int pag_type) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<BibleReadEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select verse_key,key_index,page_index,page_lr," +
                    "bn,bnm,tab,txt,content ,cid,vid,bid from bible where page_index = ? and tag="+pag_type;
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, new String[]{String.valueOf(page_index)});
            while (rawQuery.moveToNext()){
                BibleReadEntity readEntity = new BibleReadEntity();
                readEntity.setVerse_key(rawQuery.getString(0));
                readEntity.setKey_index(rawQuery.getString(1));
                readEntity.setPage_index(rawQuery.getString(2));
                readEntity.setPage_lr(rawQuery.getString(3));
                readEntity.setBn(rawQuery.getString(4));
                readEntity.setBnm(rawQuery.getString(5));
                readEntity.setTab(rawQuery.getString(6));
                readEntity.setTxt(rawQuery.getString(7));
                readEntity.setContent(rawQuery.getString(8));
                readEntity.setCid(rawQuery.getString(9));
                readEntity.setVid(rawQuery.getString(10));
                readEntity.setBid(rawQuery.getString(11));
                list.add(readEntity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    /**
     * Highest page_index stored for the layout tag; it stays 0 when the table has no such rows or
     * the query throws.
     */
    public int getBiblePageNumMax(String hid,int pag_type) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return 0;
        int maxNum = 0;
        Cursor rawQuery = null;
        try {
            String sql = " select max(page_index) from bible where tag="+pag_type;
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                int num = rawQuery.getInt(0);
                if (num > maxNum){
                    maxNum = num;
                }
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            e.printStackTrace();
        }
        return maxNum;
    }

    /**
     * Appendix catalog entries ordered by id. The id-0 row is left out; getAppendixWebData reads
     * the shared style and script from that row.
     */
    public List<AppendixEntity> getAppendixList(String hid) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new ArrayList<>();
        List<AppendixEntity> list = new ArrayList<>();
        Cursor rawQuery = null;
        try {
            String sql = "select id,title,style,script,cs,chapters from bible_appendix_catalog WHERE id!=0 ORDER BY id";
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, null);
            while (rawQuery.moveToNext()){
                AppendixEntity entity = new AppendixEntity();
                entity.setId(rawQuery.getInt(0));
                entity.setTitle(rawQuery.getString(1));
                entity.setStyle(rawQuery.getString(2));
                entity.setScript(rawQuery.getString(3));
                entity.setCs(rawQuery.getInt(4));
                entity.setChapters(rawQuery.getString(5));
                list.add(entity);
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return list;
    }

    /**
     * Returns the appendix body for id, combined with the style and script of catalog row 0. An
     * empty AppendixWebEntity is returned when no row matches or the query throws.
     */
    public AppendixWebEntity getAppendixWebData(String hid, String id) {
        boolean initSuccess = initDb(hid);
        if (!initSuccess)return new AppendixWebEntity();
        Cursor rawQuery = null;
        try {
            // style and script come from the catalog row with id 0
            String sql = "select a.id,a.body,c.style,c.script FROM bible_appendix a LEFT JOIN bible_appendix_catalog c ON (c.id=0) WHERE a.id=?";
            rawQuery = SQLiteTools.getInstance().getCursor(hid).rawQuery(sql, new String[]{String.valueOf(id)});
            if (rawQuery.moveToNext()){
                AppendixWebEntity entity = new AppendixWebEntity();
                entity.setId(rawQuery.getInt(0));
                entity.setBody(rawQuery.getString(1));
                entity.setStyle(rawQuery.getString(2));
                entity.setScript(rawQuery.getString(3));
                rawQuery.close();
                return entity;
            }
            rawQuery.close();
        } catch (Exception e){
            if (rawQuery != null) rawQuery.close();
            showAtError(hid);
        }
        return new AppendixWebEntity();
    }
}
