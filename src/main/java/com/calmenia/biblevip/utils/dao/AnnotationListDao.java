/*
 * Keeps the list of bible annotation entries as one JSON string in PersonPre. The constructor
 * loads an in-memory copy into allList once. saveOrUpdateData and saveAllData write the JSON first
 * and then swap allList, while findData and getAllData read only the in-memory copy. deleteAll
 * clears the stored string and replaces allList with an empty list.
 */
package com.calmenia.biblevip.utils.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import java.util.ArrayList;
import java.util.List;

public class AnnotationListDao {
    private static String TAG = "AnnotationListDao";
    private Gson gson;
    List<BibleAnnotationDto> allList;
    public AnnotationListDao() {
        gson = new Gson();
        allList = Tools.getJson2ArrayList(PersonPre.getllBibleAnnotationList(), new TypeToken<List<BibleAnnotationDto>>() {
        }.getType());
        // A null parse result becomes an empty list, so the later loops need no null check.
        if (allList == null)
            allList = new ArrayList<>();
    }



    /**
     * Replaces entries whose id equals the given one; if none matches, the given one is added at
     * the end. An entry with a null id throws at getId().equals.
     */
    public void saveOrUpdateData(BibleAnnotationDto lessonListBean) {
        List<BibleAnnotationDto> list = new ArrayList<>();
        for (BibleAnnotationDto item : allList) {
            if (item.getId().equals(lessonListBean.getId())) {
                list.add(lessonListBean);
            } else {
                list.add(item);
            }
        }
        if (!list.contains(lessonListBean))
            list.add(lessonListBean);
        PersonPre.saveAllBibleAnnotationList(gson.toJson(list));
        allList.clear();
        allList=list;
    }

    public void saveAllData(List<BibleAnnotationDto> allList) {
        if (this.allList != allList)
            this.allList.clear();
        this.allList = allList;
        PersonPre.saveAllBibleAnnotationList(gson.toJson(allList));

    }


    /**
     * Returns the last matching entry, or a new empty dto (never null) when nothing matches.
     */
    public BibleAnnotationDto findData(String id) {
        BibleAnnotationDto page=new BibleAnnotationDto();
        for (BibleAnnotationDto item:allList
             ) {
            if (item.getId().equals(id))
                page=item;
        }
        return page;
    }

    public void deleteAll() {
        PersonPre.saveAllBibleAnnotationList("");
        allList = new ArrayList<>();
    }


    public List<BibleAnnotationDto> getAllData() {
        return allList;
    }
}
