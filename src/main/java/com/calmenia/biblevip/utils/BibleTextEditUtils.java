/*
 * Keeps one shared selection of verses, always within a single bible, book and chapter, and runs
 * copy, share and annotation actions on it. addVerse toggles verses in and out of the selection.
 * copy and share clear the selection when they finish, while initAnnotation leaves it as it is.
 * Because the class is a singleton, every screen that calls getInstance sees the same selection.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BibleTextEditUtils {
    private static BibleTextEditUtils INSTANCE;
    private Activity mContext;
    /**
     * Composite key of the chapter the selection belongs to. A change in this key means a new
     * chapter, and addVerse then drops the old selection.
     */
    private String keyId = "";
    private Gson gson;
    private int mBook;
    private int mChapter;
    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;
    private ArrayList<Integer> chooseIds = new ArrayList<>();
    private String mBible = "";

    private BibleTextEditUtils(Activity mContext) {
        this.mContext = mContext;
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        gson = new Gson();
    }

    /**
     * The instance is created once, and each call hands it the Activity passed in, so the latest
     * caller's Activity is used.
     */
    public static BibleTextEditUtils getInstance(Activity mContext) {
        if (INSTANCE == null) {
            synchronized (BibleTextEditUtils.class) {
                INSTANCE = new BibleTextEditUtils(mContext);
            }
        }
        INSTANCE.mContext = mContext;
        return INSTANCE;
    }

    private String getKeys(String mBible,int book,int chapter){
        return mBible+"%"+book+"%"+chapter;
    }


    /**
     * Returns whether anything is still selected. Example: with verses of chapter 2 selected,
     * addVerse(b,1,3,5) clears them and adds 5, returning true. Calling it again removes 5 and
     * returns false.
     */
    public  boolean addVerse(String mBible,int book,int chapter ,Integer verse){
        if(!this.keyId.equals(getKeys(mBible,book,chapter))){
            this.mBible = mBible;
            this.mBook = book;
            this.mChapter = chapter;
            this.keyId = getKeys(mBible,book,chapter);
            chooseIds.clear();
        }
        if(chooseIds.contains(verse)){
            // verse is an Integer, so remove(Object) deletes that value rather than the element at
            // that index.
            chooseIds.remove(verse);
        }else {
            chooseIds.add(verse);
        }
        return !chooseIds.isEmpty();
    }

    public void copy(){
        if(chooseIds.isEmpty()){
            return;
        }
        // Sorting is done in place, which also reorders the list handed out by getChooseIds.
        Collections.sort(chooseIds);
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        List<String> list = new ArrayList<>();
        ArrayList<Integer> verseList = new ArrayList<>();
        for (int verse : chooseIds) {
            // Each lookup key is wrapped in single quotes, for example book 1, chapter 3, verse 16
            // gives 'verse_1_3_16'.
            list.add("'verse_" + mBook + "_" + mChapter + "_" + verse + "'");
        }
        List tabVerses = bibleReadDao.getAllData(mBible, list);
        Collections.sort(tabVerses);
        Collections.sort(verseList);
        ScriptureCopyTemplate copyTemplate = null;
        try {
            // If the saved template cannot be parsed, copyTemplate stays null and is passed on as
            // null.
            copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将文本内容放到系统剪贴板里。
        cm.setText(ScriptureCopyUtil.renderByMore(tabVerses,verseList,bibleReadDao.getBibleAllName(mBible),
                bibleReadDao.getBibleName(mBible),copyTemplate));
        ToastUtil.showMessage(mContext, R.string.copy_success);
        clearIds();
    }

    public void share(){
        if(chooseIds.isEmpty()){
            return;
        }
        HomeShareActivity.start(mContext,mBook,mChapter,chooseIds);
        clearIds();
    }

    public void addHighLight(){

    }

    public void addLabel(){

    }

    public void addNote(){

    }

    public void initBeats(){

    }

    public void initAnnotation(){
        if(chooseIds.isEmpty()){
            return;
        }
        Collections.sort(chooseIds);
        String select = PersonPre.getAnnotationSelectList();
        // With no annotation source chosen, either empty or "[]", the user is sent to resource
        // management instead of the annotation screen.
        if(TextUtils.isEmpty(select)||"[]".equals(select)){
            ResourceManageActivity.start(mContext,false,1);
            return;
        }
        // Several verses pass the whole list. A single verse passes only its number.
        if(!chooseIds.isEmpty()&&chooseIds.size() > 1){
            AnnotationActivity.start(mContext,mBook,mChapter,chooseIds);
        }else {
            AnnotationActivity.start(mContext,mBook,mChapter,chooseIds.get(0).intValue());
        }
    }

    public void initOriginal(){

    }

    private void showTips(int resId) {
        ToastUtil.showMessage(mContext, mContext.getString(resId));
    }

    /**
     * keyId is reset here too, so a later addVerse sets the bible, book and chapter again.
     */
    public void clearIds(){
        keyId = "";
        mBible = "";
        mBook = -1;
        mChapter = -1;
        chooseIds.clear();
    }

    /**
     * Returns the live list, so changes made by the caller change the selection itself.
     */
    public ArrayList<Integer> getChooseIds() {
        return chooseIds;
    }

    public String getmBible() {
        return mBible;
    }

    public int getmBook() {
        return mBook;
    }

    public int getmChapter() {
        return mChapter;
    }
}
