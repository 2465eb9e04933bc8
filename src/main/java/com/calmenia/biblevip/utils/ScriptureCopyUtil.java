/*
 * Builds copyable scripture text from verse data in two steps. Each entry point turns its input
 * into one ScriptureCopyModel per verse: VersesDto lists, BibleReadEntity lists, or plain strings
 * with a shared book and chapter. render then fills a ScriptureCopyTemplate with those models. The
 * template's prefix is written once before the first body and its suffix once after the last, and
 * the body is repeated for every verse.
 */
package com.calmenia.biblevip.utils;

import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.ArrayList;
import java.util.List;

public class ScriptureCopyUtil {
    private static String TAG = "ScriptureCopyUtil";
    /**
     * Each verse's content is cleaned by BibleTextTools.replace and then changeGodText, and the
     * DTO id becomes the model's verse number.
     */
    public static String renderByMore(List<VersesDto> versesDtos, List<Integer> verses,
                                      String translation, String translationMin,
                                      ScriptureCopyTemplate template) {
        List<ScriptureCopyModel> models = new ArrayList<>();
        // The combined verse-range string is computed once from the whole verse list and put into
        // every model, so #vl# expands the same way for each verse.
        String verseStr = TextChangeUtils.resetVerse(verses);
        for (VersesDto bible : versesDtos) {
            String text = bible.getContent();
            BibleTextTools bibleTextTools = new BibleTextTools();
            String value = bibleTextTools.replace(text);
            value = TextChangeUtils.changeGodText(value);
            // 创建 ScriptureCopyModel 对象
            models.add(new ScriptureCopyModel(
                    translation,
                    translationMin,
                    bible.getBn(),
                    bible.getBnm(),
                    verseStr,
                    String.valueOf(bible.getCid()),
                    String.valueOf(bible.getId()),
                    value
            ));
        }
        return render(models, template);
    }
    /**
     * Unlike renderByMore, the entity text only goes through changeGodText, and the verse number
     * comes from getVid.
     */
    public static String renderByMoreV2(List<BibleReadEntity> versesDtos, List<Integer> verses,
                                      String translation, String translationMin,
                                      ScriptureCopyTemplate template) {
        List<ScriptureCopyModel> models = new ArrayList<>();
        String verseStr = TextChangeUtils.resetVerse(verses);
        for (BibleReadEntity bible : versesDtos) {
            String text = TextChangeUtils.changeGodText(bible.getTxt());
            // 创建 ScriptureCopyModel 对象
            models.add(new ScriptureCopyModel(
                    translation,
                    translationMin,
                    bible.getBn(),
                    bible.getBnm(),
                    verseStr,
                    String.valueOf(bible.getCid()),
                    String.valueOf(bible.getVid()),
                    text
            ));
        }
        return render(models, template);
    }
    /**
     * Texts and verse numbers are paired by position, so verses must have at least as many entries
     * as versesDtos or verses.get(a) throws IndexOutOfBoundsException. Book, short book name and
     * chapter are the same for every model.
     */
    public static String renderByMore(List<String> versesDtos, List<Integer> verses,
                                      String translation, String translationMin,
                                      ScriptureCopyTemplate template,
                                      String book, String bookMin,int chapter) {
        List<ScriptureCopyModel> models = new ArrayList<>();
        String verseStr = TextChangeUtils.resetVerse(verses);
        int a=0;
        for (String text : versesDtos) {
            text = TextChangeUtils.changeGodText(text);
            // 创建 ScriptureCopyModel 对象
            models.add(new ScriptureCopyModel(
                    translation,
                    translationMin,
                    book,
                    bookMin,
                    verseStr,
                    String.valueOf(chapter),
                    String.valueOf(verses.get(a)),
                    text
            ));
           a++;
        }
        return render(models, template);
    }
    /**
     * A null or empty list yields "", and a null template falls back to defaultTemplate. With two
     * models the output is prefix(m0), body(m0), body(m1), suffix(m1), so the prefix shows the
     * first verse's fields and the suffix shows the last verse's fields.
     */
    public static String render(List<ScriptureCopyModel> list, ScriptureCopyTemplate template) {
        if (list == null || list.size() == 0) {
            return "";
        }
        if (template == null) {
            template = ScriptureCopyTemplate.defaultTemplate();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ScriptureCopyModel v = list.get(i);
            // Only the first body passes b=true, which drops #fn#. Every later body turns #fn#
            // into "\n", which puts a line break between verses.
            if (i==0) {
                text.append(replace(v, template.getPrefix(), false,true));
                text.append(replace(v, template.getBody(), true,true));
            }else{
                text.append(replace(v, template.getBody(), true,false));
            }
            if (i==list.size()-1) {
                text.append(replace(v, template.getSuffix(), false,true));
            }

        }
        return text.toString();
    }

    /**
     * isBody decides whether #v# and #s# get the verse number and text or are blanked, as in
     * prefix and suffix. b decides whether #fn# is removed or becomes a newline.
     */
    private static String replace(ScriptureCopyModel v, String s, boolean isBody,boolean b) {
        String result = decorate(s);
        if (isBody) {
            result = result.replace("#v#", decorate(v.getVerse())).replace("#s#", decorate(v.getContent()));
        } else {
            result = result.replace("#v#", "").replace("#s#", "");
        }
        if (b)
            result = result.replace("#fn#", "");
        else
            result = result.replace("#fn#", "\n");
        // The chapter must parse as an int or this throws NumberFormatException. Chapter 0 or
        // below renders #c# as "简介", while chapter 3 renders "3".
        int chapter = Integer.parseInt(v.getChapter());
        String chapterText = chapter > 0 ? chapter + "" : "简介";
        result = result.replace("#n#", "\n");
        result = result.replace("#t#", decorate(v.getTranslation()))
                .replace("#tm#", decorate(v.getTranslationMin()))
                .replace("#b#", decorate(v.getBook()))
                .replace("#bm#", decorate(v.getBookMin()))
                .replace("#vl#", decorate(v.getVerseLinks()))
                .replace("#c#", decorate(chapterText));
        return result;
    }

    /**
     * Maps null to "" so that String.replace never receives a null replacement.
     */
    private static String decorate(String s) {
        return s == null ? "" : s;
    }
}
