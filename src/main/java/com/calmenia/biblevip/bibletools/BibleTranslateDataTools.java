/*
 * Builds four Bible version lists once, at construction, from JSON saved in PersonPre: the full
 * catalogue, its visible subset, the downloaded versions, and a translation list that orders those
 * downloads. Saved download records are matched against the catalogue and checked for files on
 * disk, then sorted by the saved translation order. The getters return these internal lists, not
 * copies.
 */
package com.calmenia.biblevip.bibletools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BibleTranslateDataTools {

    //完整列表数据
    List<BibleV2ItemDto> allData;
    //前端展示的数据
    List<BibleV2ItemDto> showAllData;

    //下载过的数据
    List<BibleV2ItemDto> downList;
    //翻译列表数据,下载过的数据,按已保存的顺序排前面
    List<BibleV2ItemDto> transList;

    /**
     * Copies catalogue entries by serialising and re-parsing them, so setting vers on a download
     * leaves allData unchanged.
     */
    Gson gson;

    public BibleTranslateDataTools() {
        gson = new Gson();
        initDownList();
    }


    private void initDownList() {
        try {
            //完整数据
            Map<String, BibleV2ItemDto> mapDown = new LinkedHashMap<>();
            String json = PersonPre.getAllBibleV2ListJson();
            // Returning early here leaves all four lists empty.
            if (TextUtils.isEmpty(json)) {
                allData = new ArrayList<>();
                showAllData = new ArrayList<>();
                downList = new ArrayList<>();
                transList = new ArrayList<>();
                return;
            } else {
                try {
                    allData = Tools.getJson2ArrayList(json, new TypeToken<List<BibleV2ItemDto>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    allData = new ArrayList<>();
                }
                showAllData = new ArrayList<>();
                for (BibleV2ItemDto b : allData) {
                    if (b.getShows() == 0) {
                        showAllData.add(b);
                    }
                }
            }
            //下载数据
            String downListJson = PersonPre.getAlreadyDown();
            List<BibleItemDto> tempList = new ArrayList<>();
            if (!TextUtils.isEmpty(downListJson)) {
                tempList = Tools.getJson2ArrayList(downListJson, new TypeToken<List<BibleItemDto>>() {
                }.getType());
            }
            if (tempList == null || tempList.isEmpty()) {
                //没有找到已经下载的数据,那么就只展示默认的就好了
            } else {
                for (BibleItemDto item : tempList) {
                    for (BibleV2ItemDto b : allData) {
                        if (b.getId().equals(item.getId())) {
                            File bookFile = new File(DownloadUtils.downBook + "/" + b.getId() + ".db");
                            File oldFile = new File(AppConstants.downLoadMain + "/" + b.getId() + ".7z");
                            // A record counts as downloaded when a .db or .7z file named after its
                            // id exists; bible_cuv_simple counts even without a file. For version
                            // 3 and vers 5 the copy gets vers 5.
                            if (bookFile.exists() || oldFile.exists() || "bible_cuv_simple".equals(b.getId())) {
                                long shang = Math.max(item.getVersion(), item.getVers());
                                BibleV2ItemDto v2 = Tools.jsonToBean(gson.toJson(b), BibleV2ItemDto.class);
                                v2.setVers(shang);
                                // Because the map is keyed by id, a repeated record keeps the
                                // first one's position but the last one's value.
                                mapDown.put(v2.getId(), v2);
                            }
                        }
                    }

                }
            }
            //版本数据
            String version = PersonPre.getTransList();
            List<BibleItemDto> versionList = new ArrayList<>();
            try {
                versionList = Tools.getJson2ArrayList(version, new TypeToken<List<BibleItemDto>>() {
                }.getType());
            } catch (Exception e) {
                // If parsing fails, the saved order is cleared and versionList stays empty, so
                // every download falls through to the loop below.
                PersonPre.saveTransList("");
            }
            Map<String, BibleV2ItemDto> resultList = new LinkedHashMap<>();
            // Downloads in the saved order come first and the rest follow in download order: saved
            // order [B, A] with downloads [A, B, C] gives [B, A, C].
            for (BibleItemDto b : versionList) {
                if (mapDown.containsKey(b.getId())) {
                    BibleV2ItemDto v2 = mapDown.containsKey(b.getId()) ? mapDown.get(b.getId()) : null;
                    resultList.put(b.getId(), v2);
                }
            }
            downList = new ArrayList<>(mapDown.values());
            if (!downList.isEmpty()) {
                for (BibleV2ItemDto v : downList) {
                    if (!resultList.containsKey(v.getId())) {
                        resultList.put(v.getId(), v);
                    }
                }
            }
            transList = new ArrayList<>(resultList.values());

        } catch (Throwable throwable) {
            allData = new ArrayList<>();
            showAllData = new ArrayList<>();
            downList = new ArrayList<>();
            transList = new ArrayList<>();
        }
    }

    public List<BibleV2ItemDto> getAllData() {
        return allData;
    }

    public List<BibleV2ItemDto> getDownList() {
        return downList;
    }

    public List<BibleV2ItemDto> getShowAllData() {
        return showAllData;
    }

    public List<BibleV2ItemDto> getTransList() {
        return transList;
    }
}
