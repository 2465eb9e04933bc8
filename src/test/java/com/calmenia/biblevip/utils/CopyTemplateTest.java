package com.calmenia.biblevip.utils;

import static org.junit.Assert.assertEquals;

import com.calmenia.biblevip.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** The copy template's placeholders (ScriptureCopyTemplate, ScriptureCopyUtil) and the dates shown for stamps (DateStampUtils). */
public class CopyTemplateTest extends AppTestBase {

    static String copy(ScriptureCopyTemplate template, int chapter, Integer... verses) {
        ArrayList<String> texts = new ArrayList<>();
        for (Integer v : verses) texts.add("text" + v);
        return ScriptureCopyUtil.renderByMore(texts, new ArrayList<>(Arrays.asList(verses)), "King James Version", "KJV",
                template, "Genesis", "Gen", chapter);
    }

    @Test
    public void placeholdersAreFilled() {
        // No template chosen: the default, texts run together, then book, chapter, verse ranges and translation.
        assertEquals("text1text2text3text5 (Genesis 1:1-3,5 KJV)", copy(null, 1, 1, 2, 3, 5));

        ScriptureCopyTemplate mine = new ScriptureCopyTemplate().setPrefix("#t# #bm##n#").setBody("#fn##c#:#v# #s#").setSuffix("#n#— #b#");
        assertEquals("King James Version Gen\n1:1 text1\n1:2 text2\n— Genesis", copy(mine, 1, 1, 2));
        // A book's introduction is chapter 0; a verse field is empty outside the body.
        assertEquals("简介 []", copy(new ScriptureCopyTemplate().setPrefix("#c# #v#[").setBody("").setSuffix("]"), 0, 1));
    }

    @Test
    public void stampsShowTheirOwnLocalDate() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 2020-06-01 20:00 in Shanghai, as a stamp with the zone's offset taken off.
            long stamp = DateStampUtils.getGMTUnixTime(1591012800000L);
            assertEquals("2020-06-01", DateStampUtils.getDiffTimeGMT(stamp));
            assertEquals("2020-06-01", DateStampUtils.getDiffYear(stamp));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
