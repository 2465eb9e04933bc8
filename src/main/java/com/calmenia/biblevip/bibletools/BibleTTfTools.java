/*
 * Looks up font metadata, downloads and unpacks font archives, and builds Typeface objects for
 * Bible text. getFontsItem finds an entry by id in the font list JSON kept in PersonPre. doDownTtf
 * uses that entry to fetch the archive into DownloadUtils.textTypeSave and, after extraction,
 * records it as the Bible's font if none is chosen. getTextTTf and getTTf later load .ttf files
 * from that same folder and return null when no file exists.
 */
package com.calmenia.biblevip.bibletools;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FindfontsItemDto;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BibleTTfTools {
    /**
     * 下载字体
     */
    public static void doDownTtf(BibleV2ItemDto dto) {
        // The font entry comes from the stored list, and the file name is its id, e.g. id f1 gives
        // f1.ttf in textTypeSave.
        FindfontsItemDto out = getFontsItem(dto.getTtf());
        if (TextUtils.isEmpty(out.getId())) {
            return;
        }
        String ttfName = out.getId() + ".ttf";
        String local = String.format("%s/%s", DownloadUtils.textTypeSave, ttfName);
        File file = new File(local);
        // If the .ttf already exists, no download happens; the font is only recorded as this
        // Bible's choice when none is stored yet.
        if (file.exists()) {
            if (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceBible(dto.getId()))) {
                PersonPre.saveTypefaceChoiceBible(dto.getId(), out.getId());
            }
            return;
        }
        String serverTTF = out.getHost() + out.getUrl();
        RequestParams params = new RequestParams(serverTTF);
        params.setHeader("Referer", "http://app.example");
        // The archive is saved next to the fonts as <id>.7z and unpacked into the same folder on
        // success.
        params.setSaveFilePath(DownloadUtils.textTypeSave + "/" + out.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(result.getPath(), DownloadUtils.textTypeSave);
                    // The choice is stored only if the Bible has none, so a font picked earlier is
                    // kept.
                    if (TextUtils.isEmpty(PersonPre.getTypeFaceChoiceBible(dto.getId()))) {
                        PersonPre.saveTypefaceChoiceBible(dto.getId(), out.getId());
                    }
                    //延迟删除下载的压缩包
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.deleteFile(result.getPath());
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, so a failed download saves no choice and
            // reports nothing to the caller.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    public static Typeface getTextTTf(String bibleId) {
        String ttf = "";
        // Precedence is the per-Bible choice, then the global choice; an empty bibleId goes
        // straight to the global choice.
        if (TextUtils.isEmpty(bibleId)) {
            ttf = PersonPre.getTypeFaceChoiceID();
        } else {//有圣经ID的存在情况
            ttf = PersonPre.getTypeFaceChoiceBible(bibleId);
            if (TextUtils.isEmpty(ttf)) {
                ttf = PersonPre.getTypeFaceChoiceID();
            }
        }
        FindfontsItemDto out = getFontsItem(ttf);
        // getFontsItem returns an empty item when the id is not in the list, which leads to null
        // here.
        if (!TextUtils.isEmpty(out.getId())) {
            String ttfName = out.getId() + ".ttf";
            String local = String.format("%s/%s", DownloadUtils.textTypeSave, ttfName);
            File file = new File(local);
            if (file.exists()) {
                return Typeface.createFromFile(file);
            }
        }
        return null;
    }

    /**
     * 阅读时判断字体有没有，自带如果没有使用默认
     */
    public static Typeface getTTf(BibleSumDto bibleSumDto) {
        Typeface out = null;
        // Only the simplified and traditional Chinese labels and "English" are matched; any other
        // language returns null.
        if ("简体中文".equals(bibleSumDto.getLanguage()) || "繁體中文".equals(bibleSumDto.getLanguage())) {
            // A setting above 0 is a 1-based index into DownloadUtils.getTypeFaceName(), e.g. 2
            // picks the second name; 0 falls back to the font named by the reading Bible's ttf.
            if (PersonPre.getTypeFaceChoiceCN() > 0) {
                File file = new File(DownloadUtils.textTypeSave + "/" + DownloadUtils.getTypeFaceName()[PersonPre.getTypeFaceChoiceCN() - 1]);
                if (file.exists()) {
                    out = Typeface.createFromFile(file);
                }
            } else {
                // The font is looked up from the current reading Bible, not from bibleSumDto.
                String ttf = new BibleReadDao().getBibleV2ItemDto(PersonPre.getReadingBibleId()).getTtf();
                if (!TextUtils.isEmpty(ttf)) {
                    File file = new File(DownloadUtils.textTypeSave + "/" + ttf + ".ttf");
                    if (file.exists()) {
                        out = Typeface.createFromFile(file);
                    }
                }
            }
        } else if ("English".equals(bibleSumDto.getLanguage())) {
            if (PersonPre.getTypeFaceChoiceEN() > 0) {
                File file = new File(DownloadUtils.textTypeSave + "/" + DownloadUtils.getTypeFaceName()[PersonPre.getTypeFaceChoiceEN() - 1]);
                if (file.exists()) {
                    out = Typeface.createFromFile(file);
                }
            } else {
                String ttf = new BibleReadDao().getBibleV2ItemDto(PersonPre.getReadingBibleId()).getTtf();
                if (!TextUtils.isEmpty(ttf)) {
                    File file = new File(DownloadUtils.textTypeSave + "/" + ttf + ".ttf");
                    if (file.exists()) {
                        out = Typeface.createFromFile(file);
                    }
                }
            }
        }
        //非中英文的话返回 null
        return out;
    }

    public static FindfontsItemDto getFontsItem(String id) {
        String jsonFindLanguages = PersonPre.getFindfontsListJson();
        // An empty stored list gives an empty item rather than null, so callers can call getId
        // without a null check.
        if (TextUtils.isEmpty(jsonFindLanguages)) return new FindfontsItemDto();
        List<FindfontsItemDto> listJ = Tools.getJson2ArrayList(jsonFindLanguages, new TypeToken<List<FindfontsItemDto>>() {
        }.getType());
        FindfontsItemDto out = new FindfontsItemDto();
        // Linear search by id: the first match wins, and an absent id leaves the empty item.
        for (FindfontsItemDto findfontsItemDto : listJ) {
            if (findfontsItemDto.getId().equals(id)) {
                out = findfontsItemDto;
                break;
            }
        }
        return out;
    }
}
