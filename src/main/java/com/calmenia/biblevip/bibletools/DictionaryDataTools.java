/*
 * Keeps the list of downloaded dictionaries (PersonPre's dictionary-load JSON, a list of
 * BibleItemDto) next to the full dictionary catalogue that DictionaryListDao stores.
 */
package com.calmenia.biblevip.bibletools;

import android.text.TextUtils;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.httplib.dto.BibleItemDto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DictionaryDataTools {

    /** The whole catalogue, empty until the server's list has been stored. */
    public List<BibleItemDto> getAllList() {
        List<BibleItemDto> all = null;
        try {
            all = DictionaryListDao.getInstance().getAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return all == null ? new ArrayList<>() : all;
    }

    /** The downloaded dictionaries in download order. */
    public List<BibleItemDto> getDownloadList() {
        List<BibleItemDto> list = null;
        String json = PersonPre.getDictionaryLoad();
        if (!TextUtils.isEmpty(json)) {
            try {
                list = Tools.getJson2ArrayList(json, new TypeToken<List<BibleItemDto>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /** Records a finished download; a new version of a listed dictionary replaces its entry. */
    public void addDownLoadData(BibleItemDto item) {
        List<BibleItemDto> list = getDownloadList();
        int index = indexOf(list, item.getId());
        if (index < 0) {
            list.add(item);
        } else {
            list.set(index, item);
        }
        save(list);
    }

    /** Removes the dictionary's record and file; it stops being the one in use. */
    public void deleteDictionare(BibleItemDto item) {
        List<BibleItemDto> list = getDownloadList();
        int index = indexOf(list, item.getId());
        if (index >= 0) {
            list.remove(index);
            save(list);
        }
        DownloadUtils.deleteFile(DownloadUtils.downDictionary + "/" + item.getId() + ".db");
        if (item.getId().equals(PersonPre.getDictionaryRead())) {
            PersonPre.saveDictionaryRead("");
        }
    }

    /**
     * Brings the download records in line with disk and catalogue: records whose file is gone are
     * dropped, and the others take the catalogue's names and links while keeping the downloaded
     * version, so a newer catalogue version still shows as an update.
     */
    public void upDictionary() {
        List<BibleItemDto> all = getAllList();
        List<BibleItemDto> kept = new ArrayList<>();
        Gson gson = new Gson();
        for (BibleItemDto item : getDownloadList()) {
            if (!new File(DownloadUtils.downDictionary + "/" + item.getId() + ".db").exists()) {
                continue;
            }
            int index = indexOf(all, item.getId());
            if (index >= 0) {
                BibleItemDto fresh = gson.fromJson(gson.toJson(all.get(index)), BibleItemDto.class);
                fresh.setVersion(item.getVersion());
                item = fresh;
            }
            kept.add(item);
        }
        save(kept);
    }

    private int indexOf(List<BibleItemDto> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void save(List<BibleItemDto> list) {
        PersonPre.saveDictionaryLoad(new Gson().toJson(list));
    }
}
