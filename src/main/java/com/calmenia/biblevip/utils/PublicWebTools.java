/*
 * Builds a pop-up preview of Bible references parsed from web JSON and copies those verses to the
 * clipboard. doOpenBibleV2 turns each reference into a heading row plus one row per verse, reading
 * and decrypting text through BibleReadDao, and collects a lookup key per verse. showCopyDialog
 * then shows Alert_Dialog_WebBible. Its copy callback re-queries those keys, groups the verses by
 * book and chapter, sorts the groups and renders each one with the saved copy template.
 * copyBibleId is set on every doOpenBibleV2 call and is shared with the dialog and its callbacks.
 */
package com.calmenia.biblevip.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.DialogDataEntity;
import com.calmenia.biblevip.data.entity.WebJsonEntity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleAllActivity;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.Alert_Dialog_WebBible;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicWebTools {
    HttpBaseActivity activity;
    Gson gson;
    BibleReadDao bibleReadDao;
    public PublicWebTools(HttpBaseActivity activity){
        this.activity=activity;
        bibleReadDao=new BibleReadDao();
        gson=new Gson();
    }
    int flag;
    /**
     * Captured at the start of doOpenBibleV2 and read later by the copy callback, so copied text
     * comes from the Bible that was current when the dialog opened.
     */
    String copyBibleId;
    public void doOpenBibleV2(List<WebJsonEntity> datas){
        copyBibleId=PersonPre.getReadingBibleId();
        final List<DialogDataEntity> dataList= new ArrayList<>();
        final List<String> keys=new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            WebJsonEntity webJsonEntity=datas.get(i);
            DialogDataEntity dailoga =new DialogDataEntity();
            dailoga.setType(0);
            // The heading row (type 0) is the book name in the current Bible, a space, then the
            // chapter number.
            dailoga.setBody(String.format("%s %s",bibleReadDao.getBookName(copyBibleId,(webJsonEntity.getB())+""),
                    webJsonEntity.getC()));
            dailoga.setB(webJsonEntity.getB());
            dailoga.setC(webJsonEntity.getC());
            dataList.add(dailoga);
            List<VersesDto> versesDtos;
            // A non-empty V takes priority over the Fv/Tv range, and the value "0" is turned into
            // an empty string so that initVerse loads the whole chapter.
            if(!TextUtils.isEmpty(webJsonEntity.getV())){
                String verses=webJsonEntity.getV();
                if("0".equals(verses)){
                    verses="";
                }
                versesDtos= initVerse(copyBibleId,webJsonEntity.getB()+"",webJsonEntity.getC()+"",verses);
            }
            else{
                // Without V the range string is "Fv-Tv", e.g. Fv=3, Tv=5 gives "3-5". A Tv of 0
                // loads the whole chapter instead.
                String verse=webJsonEntity.getFv()+"-"+webJsonEntity.getTv();
                if(webJsonEntity.getTv()==0){
                    versesDtos= initVerse(copyBibleId,webJsonEntity.getB()+"",webJsonEntity.getC()+"","");
                }
                else{
                    versesDtos= initVerse(copyBibleId,webJsonEntity.getB()+"",webJsonEntity.getC()+"",verse);
                }
            }
            // When the whole chapter was loaded (no V, Tv 0), a positive Fv starts the loop at
            // index Fv-1, e.g. Fv=3 lists verse 3 to the end. Otherwise every returned verse is
            // listed.
            int fv=0;
            try {
                if(webJsonEntity.getFv()>0 && TextUtils.isEmpty(webJsonEntity.getV()) && webJsonEntity.getTv()==0){
                    fv=webJsonEntity.getFv()-1;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            for (;fv<versesDtos.size();fv++){
                VersesDto versesDto=versesDtos.get(fv);
                String v=String.format("%s\t\t%s",String.valueOf(versesDto.getId()),
                        getAESText(copyBibleId,versesDto.getContent()));
                String vres=new BibleTextTools().replace(v);
                DialogDataEntity dailog =new DialogDataEntity();
                dailog.setType(1);
                dailog.setBody(vres);
                dailog.setB(webJsonEntity.getB());
                dailog.setC(webJsonEntity.getC());
                dataList.add(dailog);
                // Each key has the form 'verse_B_C_id' including the single quotes, e.g.
                // 'verse_1_3_16'. The copy callback passes the whole list to
                // BibleReadDao.getAllData.
                String keyVerse="'verse_"+webJsonEntity.getB()+"_"+webJsonEntity.getC()+"_"+versesDto.getId()+"'";
                keys.add(keyVerse);
            }
        }
        showCopyDialog(dataList,keys);
    }

    private void showCopyDialog(final List<DialogDataEntity> datas,final List<String> keys){
        flag = -1;
        Alert_Dialog_WebBible alertDialog=new Alert_Dialog_WebBible(activity, new Alert_Dialog_WebBible.WebBibleClickListener() {
            @Override
            public void onShowAll() {
                // The first row is always the heading of the first reference, so datas must be
                // non-empty here. Any speech running in AnnotationActivity is stopped after the
                // chapter view is launched.
                DialogDataEntity dailoga =datas.get(0);
                BibleAllActivity.start(activity,""+dailoga.getB(),""+dailoga.getC());
                if(activity instanceof AnnotationActivity){
                    ((AnnotationActivity)activity).stopTTS2();
                }
            }

            @Override
            public void onCopy(ArrayList<VersesDto> versesList) {
                //拷贝经文
                ClipboardManager manager=(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                //查询经文
                List<VersesDto> copyList = bibleReadDao.getAllData(copyBibleId,keys);
                //分组
                Map<String,List<VersesDto>> map = splistCopyList(copyList);

                // The grouping map is a HashMap with no defined order, so the groups are moved
                // into a list and sorted before rendering.
                List<List<VersesDto>> lists = new ArrayList<>();
                for(String key : map.keySet()){
                    lists.add(map.get(key));
                }
                List<VersesDto> copyListSort = new ArrayList<>();
                // Groups are ordered by the book of their first verse, then its cid, then its id.
                // For example, a group starting at cid 2, id 5 sorts before one of the same book
                // starting at cid 3, id 1.
                Collections.sort(lists, new Comparator<List<VersesDto>>() {
                    @Override
                    public int compare(List<VersesDto> o1, List<VersesDto> o2) {
                        if(o1.get(0).getBid() != o2.get(0).getBid()) return o1.get(0).getBid() > o2.get(0).getBid() ? 1 : -1;
                        if(o1.get(0).getCid() == o2.get(0).getCid()){
                            if(o1.get(0).getId() > o2.get(0).getId()){
                                return 1;
                            }else if(o1.get(0).getId() == o2.get(0).getId()){
                                return 0;
                            }else{
                                return -1;
                            }
                        }else{
                            if(o1.get(0).getCid() > o2.get(0).getCid()){
                                return 1;
                            }else{
                                return -1;
                            }
                        }
                    }
                });

                //分别转换成有固定格式的文本
                ScriptureCopyTemplate template = null;
                // Reads the user's saved copy template from JSON. If parsing throws, template
                // stays null and is still passed on to rendering.
                try {
                    template = gson.fromJson(PersonPre.getCopySaveTemp(),ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String copyStr = "";
                for (List<VersesDto> list : lists){
                    List<Integer> ids = new ArrayList<>();
                    for(VersesDto versesDto : list){
                        ids.add(versesDto.getId());
                    }
                    // Joins the groups with a blank line between them. The empty check keeps the
                    // text from starting with the separator.
                    if(TextUtils.isEmpty(copyStr)){
                        copyStr += getCopuBible(list,ids,template);
                    }else{
                        copyStr += "\n\n" + getCopuBible(list,ids,template);
                    }
                }

                manager.setText(copyStr);
                activity.showTipsId(R.string.copy_success);
            }
        });
        alertDialog.setV2Data(datas,copyBibleId,bibleReadDao);
        alertDialog.show();
    }

    /**
     * Renders one book-and-chapter group through ScriptureCopyUtil.renderByMore, together with the
     * names that getBibleAllName and getBibleName return for copyBibleId.
     */
    private String getCopuBible(List<VersesDto> copyList,List<Integer> ids, ScriptureCopyTemplate template) {
        return ScriptureCopyUtil.renderByMore(copyList,
                ids,
                bibleReadDao.getBibleAllName(copyBibleId),
                bibleReadDao.getBibleName(copyBibleId),
                template);
    }

    private Map<String,List<VersesDto>> splistCopyList(List<VersesDto> copyList) {
        // Groups verses under the key "bid_cid", e.g. bid 1, cid 3 becomes "1_3". Within a group,
        // verses keep the order in which getAllData returned them.
        Map<String,List<VersesDto>> map = new HashMap<>();
        for(VersesDto versesDto : copyList){
            List<VersesDto> list = map.get(versesDto.getBid() + "_" + versesDto.getCid());
            if(list == null){
                list = new ArrayList<>();
            }
            list.add(versesDto);
            map.put(versesDto.getBid() + "_" + versesDto.getCid(),list);
        }
        return map;
    }

    private List<VersesDto> initVerse(String bid, String b, String c, String v) {
        List<VersesDto> verseList;
        // An empty v loads the whole chapter. Otherwise v is normalized by resetVerseText, and if
        // nothing is left an empty list is returned without a query.
        if(TextUtils.isEmpty(v)){
            verseList = bibleReadDao.getVerse(bid,Integer.parseInt(b),Integer.parseInt(c));
        }else{
            if(TextChangeUtils.resetVerseText(v).isEmpty()){
                verseList = new ArrayList<>();
            }else {
                verseList = bibleReadDao.getNoteVerseData(bid,b,c,TextChangeUtils.resetVerseText(v));
            }
        }
        return verseList;
    }
    /**
     * <p>原文将AES解密转为明文
     */
    private String getAESText(String bibleId, String scrt){
        String scrtText;
        // Text of Bibles for which isNc is true is AES-decoded first. Both paths then apply
        // changeGodText.
        if(bibleReadDao.isNc(bibleId)){
            scrtText= AESCBC128Util.decode(scrt);
            scrtText = TextChangeUtils.changeGodText(scrtText);

        }else{
            scrtText = TextChangeUtils.changeGodText(scrt);
        }
        return scrtText;
    }
}
