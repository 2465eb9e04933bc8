/*
 * Opens the SQLite file for one Bible text and reads chapters, books and chapter ids from its
 * bible table; the text is chosen by the id given at construction. Metadata such as title,
 * abbreviation and the odir, ndir and addi values comes instead from a BibleV2ItemDto, found in
 * stored JSON or in a bundled asset. The constructor runs initDb first, so that dbMap holds the
 * open database every query method reads through readId. Query failures are caught and passed to
 * showAtError, which for the bundled Bible replaces the file and drops it from dbMap.
 */
package com.calmenia.biblevip.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SQLiteSingleUtil;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class BibleV2TextDBTools {
    /**
     * Metadata for readId; stays a blank instance when no stored entry has a matching id, so the
     * getters below then return its defaults.
     */
    BibleV2ItemDto bibleV2ItemDto;
    String readId;
    /**
     * Open databases keyed by Bible id; queries only read the entry for readId, and showAtError
     * removes that entry so the next initDb opens the file again.
     */
    private Map<String, SQLiteDatabase> dbMap;
    public BibleV2TextDBTools(HttpBaseActivity context, String id) {
        readId=id;
        dbMap=new HashMap<>();
        initDb(id);
        bibleV2ItemDto=new BibleV2ItemDto();
        // An empty persisted list means the bundled biblejson.txt is read instead, parsed as a
        // single item without checking its id against the one given.
        String v2List=PersonPre.getAllBibleV2ListJson();
        if(TextUtils.isEmpty(v2List)){
            String all=Tools.readAssets(context,"biblejson.txt");
            bibleV2ItemDto=Tools.jsonToBean(all,BibleV2ItemDto.class);
        }else{
            // Parse failures are swallowed, leaving the blank item in place.
            try{
                List<BibleV2ItemDto> text= Tools.getJson2ArrayList(v2List,new TypeToken<List<BibleV2ItemDto>>() {}.getType());
                for(BibleV2ItemDto dto:text){
                    if(Objects.equals(id,dto.getId())){
                        bibleV2ItemDto=dto;
                        break;
                    }
                }
            }catch (Throwable throwable){

            }

        }

    }
    /**
     * Makes sure downBook/<e>.db is open and cached in dbMap. When the file is missing and
     * getFirstDown is true, the bundled bible_cuv_simple is copied out of assets but not opened in
     * this call, and any other id only shows a deleted-Bible toast. When the file exists, an id
     * already cached returns early so the same file isn't opened twice, and a null from
     * SQLiteSingleUtil leaves the map unchanged.
     */
    public void initDb(String e) {
        File dbF = new File(DownloadUtils.downBook + "/" + e + ".db");
        if(!dbF.exists()){
            if(PersonPre.getFirstDown()) {
                if("bible_cuv_simple".equals(e)){
                    try{
                        FileUtil.copyFromAssets(ZBCache.getContext().getAssets(),"bible_cuv_simple.db",DownloadUtils.downBook + "/bible_cuv_simple.db",true);
                    }catch (IOException io){
                        io.printStackTrace();
                    }
                }
                else {
                    ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.this_bible_has_been_delete));
                }
            }
        }else{
            if(dbMap.containsKey(e))return;
            SQLiteDatabase sqLiteDatabase= SQLiteSingleUtil.getInstance().getOpenDatabase(dbF);
            if(sqLiteDatabase!=null)
                dbMap.put(e,sqLiteDatabase);
        }
    }

    //根据章
    public List<BibleReadEntity> getBibleReadChatEntity(int bid, int cid){
        // Returns one entity per row of the given book and chapter, in cursor order; bid is copied
        // from the argument, so bid 1 becomes "1". Any exception, including a missing map entry
        // for readId, stops the loop, calls showAtError and returns the rows read so far, which
        // may be none.
        List<BibleReadEntity>data=new ArrayList<>();
        Cursor cursor=null;
        try{
            String sql="select verse_key,key_index,page_index,page_lr,bn,bnm,tab,txt,content ,cid,vid from bible where bid ="+bid+" and cid="+cid ;
            cursor=dbMap.get(readId).rawQuery(sql,null);
            while (cursor.moveToNext()){
                BibleReadEntity entity=new BibleReadEntity();
                entity.setVerse_key(cursor.getString(0));
                entity.setKey_index(cursor.getString(1));
                entity.setPage_index(cursor.getString(2));
                entity.setPage_lr(cursor.getString(3));
                entity.setBn(cursor.getString(4));

                entity.setBnm(cursor.getString(5));
                entity.setTab(cursor.getString(6));
                entity.setTxt(cursor.getString(7));
                entity.setContent(cursor.getString(8));
                entity.setCid(cursor.getString(9));
                entity.setVid(cursor.getString(10));
                entity.setBid(bid+"");
                data.add(entity);
            }
            cursor.close();
        }catch (Exception e) {
            if(cursor!=null) cursor.close();
            showAtError(readId);
        }
        return data;
    }
    //根据书卷
    public List<BibleReadEntity> getBibleReadChatEntity(int bid){
        // Reads every row of the book, storing the comment column as subtitle; on any exception it
        // calls showAtError and returns whatever was collected before the failure.
        List<BibleReadEntity>data=new ArrayList<>();
        Cursor cursor=null;
    try{
        String sql="select cid,vid,title,comment,content,bid,bn,bnm,tag from bible where bid ="+bid ;
        cursor=dbMap.get(readId).rawQuery(sql,null);
        while (cursor.moveToNext()){
            BibleReadEntity entity=new BibleReadEntity();
            entity.setCid(cursor.getString(0));
            entity.setVid(cursor.getString(1));
            entity.setTitle(cursor.getString(2));
            entity.setSubtitle(cursor.getString(3));
            entity.setContent(cursor.getString(4));
            entity.setBid(cursor.getString(5));
            entity.setBn(cursor.getString(6));
            entity.setBnm(cursor.getString(7));
            entity.setTag(cursor.getInt(8));
            data.add(entity);
        }
    }catch (Exception e) {
        showAtError(readId);
    }finally {
        if(cursor!=null) cursor.close();
    }
        return data;
    }

    /**
     * Only the bundled bible_cuv_simple can be repaired. Its file and journal are deleted, a fresh
     * copy comes from assets, its dbMap entry is dropped and an error_bible_reset event is posted
     * so listeners can reload. Any other id only gets a toast.
     */
    private void showAtError(String id){
        if("bible_cuv_simple".equals(id)){
            ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.db_error));
            try{
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db");
                // Deleting the -journal file as well keeps SQLite from applying a leftover
                // rollback journal to the fresh copy.
                DownloadUtils.deleteFile(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                FileUtil.copyFromAssets(ZBCache.getContext().getAssets(),"bible_cuv_simple.db",DownloadUtils.downBook + "/bible_cuv_simple.db",true);
                // Removing the entry lets the next initDb open the new file instead of returning
                // early on the cached handle.
                dbMap.remove("bible_cuv_simple");
                EventBus.getDefault().post(new MessageEvent("error_bible_reset"));
            }catch (IOException io){
                io.printStackTrace();
            }
        }
        else {
            ToastUtil.showMessage(ZBCache.getContext(), ZBCache.getContext().getString(R.string.db_file_error));
        }
    }

    //根据书卷求出cid列表
    public List<String> getBibleCidList(String bid){
        // Returns the cid column of every row for the book, one entry per row, so repeated values
        // are kept; bid is bound as a query parameter. Errors go to showAtError and yield the
        // partial list.
        List<String> data=new ArrayList<>();
        Cursor cursor=null;
        try{

        cursor=dbMap.get(readId).rawQuery("select cid from bible where bid =?",new String[]{bid});
        while (cursor.moveToNext()){
            data.add(cursor.getString(0));
        }
        cursor.close();
        }catch (Exception e) {
            if(cursor!=null) cursor.close();
            showAtError(readId);
        }
        return data;
    }

    /**
     * Builds "bookId&chapterId" keys from the chapter catalog of PersonPre.getReadingBibleId(),
     * not readId, and never touches dbMap. With isNew every chapter id is kept; otherwise id 0 is
     * skipped. For book 1 with chapters 0, 1 and 2, isNew gives 1&0, 1&1, 1&2, and otherwise 1&1,
     * 1&2.
     */
    public List<String> getChapterList(boolean isNew){
        List<String> cData  =new ArrayList<>();
        List<CatalogBookDto> data = new BibleReadDao().getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i <data.size() ; i++) {
            CatalogBookDto catalogBookDto=data.get(i);
            Gson gson=new Gson();
            // Each book's chapters field is a JSON array, parsed here into CatalogVerseDto
            // objects.
            CatalogVerseDto[]catalogVerseDtoList=gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class);
            for (int j = 0; j < catalogVerseDtoList.length; j++) {
                CatalogVerseDto catalogVerseDto=catalogVerseDtoList[j];
                int chapterId=catalogVerseDto.getId();
                if(isNew){
                    cData.add(catalogBookDto.getId()+"&"+chapterId);
                }else{
                    if(chapterId!=0){
                        cData.add(catalogBookDto.getId()+"&"+chapterId);
                    }
                }
            }
        }
        return cData;
    }

    /**
     * These getters read only the metadata chosen in the constructor, never the database.
     */
    public String getBibleName(){
        return bibleV2ItemDto.getTitle();
    }
    public String getBibleNameM(){
        return bibleV2ItemDto.getAbbr();
    }
    public int getOdir(){
        return bibleV2ItemDto.getOdir();
    }
    public int getNdir(){
        return bibleV2ItemDto.getNdir();
    }
    public int getAddi(){
        return bibleV2ItemDto.getAddi();
    }
}
