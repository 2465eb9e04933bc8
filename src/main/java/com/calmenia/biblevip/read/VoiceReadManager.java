/*
 * Loads the catalog saved for one voice id from a cached JSON file and parses it into a list of
 * catalog books, returning null when the file is missing or cannot be parsed.
 */
package com.calmenia.biblevip.read;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceReadManager {

    public static List<VoiceCatalogBookDto> voiceCatalog(String aid){
        List<VoiceCatalogBookDto> all = new ArrayList<>();
        File file = new File(DownloadUtils.cacheTextSave + "/" + aid + "_catalog.json");
        // A missing cache file gives null rather than an empty list, so callers can tell "no
        // catalog yet" apart from an empty catalog.
        if (!file.exists()){
            return null;
        }
        String fileJson = FileUtil.readTxtFile(file);
        try {
            all = Tools.getJson2ArrayList(fileJson,new TypeToken<List<VoiceCatalogBookDto>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return all;
    }
}
