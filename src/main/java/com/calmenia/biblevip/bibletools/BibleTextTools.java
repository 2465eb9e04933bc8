/*
 * Parses verse and title text marked with <u>, <m>, <i> and <l> tag pairs. doTitle deletes every
 * tagged span, content included. getUnderline finds the earliest start tag in each round and
 * passes the text to a per-tag helper, which adds typed UnderlineEntity segments to a shared list
 * and returns the rest of the text for the next round. getLink parses the JSON inside <l> spans,
 * and replace joins getUnderline's segments back into one string. All slicing goes through two
 * doSubstring helpers that return the input unchanged for negative indices.
 */
package com.calmenia.biblevip.bibletools;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.util.ArrayList;
import java.util.List;

public class BibleTextTools {

    public static final String startU = "<u>";  //通用
    public static final String startM = "<m>";  //旧约括号
    public static final String startI = "<i>";  //斜体
    public static final String startL = "<l>";  //联接


    public static final String endU = "</u>";  //通用
    public static final String endM = "</m>";  //旧约括号
    public static final String endI = "</i>";  //斜体
    public static final String endL = "</l>";  //联接

    /**
     * Each round keeps the text before the earliest start tag and drops everything through its
     * matching end tag, and every end tag is 4 characters long. For example, "A<u>B</u>C" adds "A"
     * to the result, leaves "C" and returns "AC".
     */
    public static String doTitle(String book) {
        String result = "";
        while (book.contains(startU) || book.contains(startM) || book.contains(startI) || book.contains(startL)) {
            int u = book.indexOf(startU);
            int m = book.indexOf(startM);
            int i = book.indexOf(startI);
            int l = book.indexOf(startL);
            int min = getMinMath(u, m, i, l);
            if (min == u) {
                result += doSubstring(book, 0, u);
                book = book.contains(endU) ? doSubstring(book, book.indexOf(endU) + 4) : doSubstring(book, u + 3);
            } else if (min == m) {
                result += doSubstring(book, 0, m);
                book = book.contains(endM) ? doSubstring(book, book.indexOf(endM) + 4) : doSubstring(book, m + 3);
            } else if (min == i) {
                result += doSubstring(book, 0, i);
                book = book.contains(endI) ? doSubstring(book, book.indexOf(endI) + 4) : doSubstring(book, i + 3);
            } else if (min == l) {
                result += doSubstring(book, 0, l);
                book = book.contains(endL) ? doSubstring(book, book.indexOf(endL) + 4) : doSubstring(book, l + 3);
            }
        }
        result += book;
        return result;
    }


    /**
     * Segment types come from the tag: 0 for plain text, 1 for <u>, 2 for <m>, 3 for <i> and 4 for
     * <l>. Each helper returns the text after the span it consumed, so the loop stops once no
     * start tag remains.
     */
    public List<UnderlineEntity> getUnderline(String book) {
        final List<UnderlineEntity> underlineList = new ArrayList<>();
        while (book.contains(startU) || book.contains(startM) || book.contains(startI) || book.contains(startL)) {
            int u = book.indexOf(startU);
            int m = book.indexOf(startM);
            int i = book.indexOf(startI);
            int l = book.indexOf(startL);
            if (u < 0 && m < 0 && i < 0 && l < 0) {

            } else {
                int min = getMinMath(u, m, i, l);
                if (min == u) {
                    book = doUnderline(underlineList, u, book);
                } else if (min == m) {
                    book = doBrackets(underlineList, m, book);
                } else if (min == i) {
                    book = doItalic(underlineList, i, book);
                } else if (min == l) {
                    book = doLink(underlineList, l, book);
                }
            }
        }
        // End tags still present after all start tags are gone are deleted, so they never appear
        // in the final plain segment.
        if (book.contains(endU) || book.contains(endM) || book.contains(endI) || book.contains(endL)) {
            book = book.replace(endU, "");
            book = book.replace(endM, "");
            book = book.replace(endI, "");
            book = book.replace(endL, "");
        }
        // The text after the last span becomes the closing type-0 segment, and an empty tail adds
        // nothing.
        if (!TextUtils.isEmpty(book)) {
            underlineList.add(new UnderlineEntity(book, 0));
        }
        return underlineList;
    }

    /**
     * Treats -1 (tag absent) as Integer.MAX_VALUE so a missing tag never wins. With u=5, m=-1, i=2
     * and l=-1 it returns 2, and callers compare that value with each index to tell which tag came
     * first.
     */
    private static int getMinMath(int u, int m, int i, int l) {
        i = (i < 0 ? Integer.MAX_VALUE : i);
        l = (l < 0 ? Integer.MAX_VALUE : l);
        u = (u < 0 ? Integer.MAX_VALUE : u);
        m = (m < 0 ? Integer.MAX_VALUE : m);
        int ul = Math.min(u, m);
        int il = Math.min(i, l);
        return Math.min(ul, il);
    }

    /**
     * Adds one type-4 entity holding the text before <l> and the whole "<l>...</l>" string, tags
     * included, then returns the text after </l>.
     */
    private String doLink(List<UnderlineEntity> underlineList, int u, String book) {
        String before = doSubstring(book, 0, u);
        String rest = doSubstring(book, before.length());
        int indexEndu = rest.indexOf(endL) + 4;
        String linkStr = doSubstring(rest, 0, indexEndu); //<l></l>
        UnderlineEntity entity = new UnderlineEntity(before, 4, linkStr);
        underlineList.add(entity);
        rest = doSubstring(rest, indexEndu);
        return rest;

    }

    /**
     * Skips the 3-character <m>. If </m> follows, the text before <m> and the bracket contents
     * become a type-2 entity. Without </m> it returns the text with only <m> removed, so the
     * caller's string still gets shorter.
     */
    private String doBrackets(List<UnderlineEntity> underlineList, int m, String book) {
        String before = doSubstring(book, 0, m);
        String rest = doSubstring(book, before.length() + 3);
        if (rest.contains(endM)) {
            int indexEndm = rest.indexOf(endM);
            String bracketText = doSubstring(rest, 0, indexEndm);
            UnderlineEntity entity = new UnderlineEntity(before, 2, bracketText);
            underlineList.add(entity);
            return doSubstring(rest, indexEndm + 4);
        } else {
            return before + rest;
        }
    }

    /**
     * In the usual case, "a<u>b</u>c" adds ("a",0) and ("b",1) and returns "c". When a </u> comes
     * before the <u> at u, the text before that </u> becomes plain and the text up to the next <u>
     * becomes type 1.
     */
    private String doUnderline(List<UnderlineEntity> underlineList, int u, String book) {
        int indexU = book.indexOf(endU);
        if (indexU >= 0 && indexU < u) {
            String before = doSubstring(book, 0, indexU);
            UnderlineEntity entity1 = new UnderlineEntity(before, 0);
            underlineList.add(entity1); //非下划线

            String rest = doSubstring(book, before.length() + 4);
            int indexu2 = rest.indexOf(startU);
            String ustr2 = doSubstring(rest, 0, indexu2);
            UnderlineEntity entity2 = new UnderlineEntity(ustr2, 1);
            underlineList.add(entity2);

            rest = doSubstring(rest, indexu2 + 3);
            return rest;
        } else {
            String before = doSubstring(book, 0, u);
            UnderlineEntity entity1 = new UnderlineEntity(before, 0);
            underlineList.add(entity1); //非下划线

            String rest = doSubstring(book, before.length() + 3);
            int indexu2 = rest.indexOf(endU);
            String ustr2 = doSubstring(rest, 0, indexu2);
            UnderlineEntity entity2 = new UnderlineEntity(ustr2, 1);
            underlineList.add(entity2);
            rest = indexu2 < 0 ? "" : doSubstring(rest, indexu2 + 4);
            return rest;
        }
    }

    /**
     * Splits the text like the usual underline case but marks the span as type 3; the offsets 3
     * and 4 are the lengths of <i> and </i>.
     */
    private String doItalic(List<UnderlineEntity> underlineList, int i, String book) {
        String before = doSubstring(book, 0, i);
        UnderlineEntity entity1 = new UnderlineEntity(before, 0);
        underlineList.add(entity1); //非下划线
        String rest = doSubstring(book, before.length() + 3);
        int indexEndi = rest.indexOf(endI);
        String istr = doSubstring(rest, 0, indexEndi);
        UnderlineEntity entity2 = new UnderlineEntity(istr, 3);
        underlineList.add(entity2);
        return indexEndi < 0 ? "" : doSubstring(rest, indexEndi + 4);
    }


    /**
     * When a link body contains {{X}}, X is the JSON and the message is the body with X removed,
     * so "Gen{{X}}" gives the message "Gen{{}}". A body without braces is used whole as the JSON,
     * which leaves an empty message.
     */
    public List<BibleLinkEntity> getLink(String book) {
        List<String> strList = new ArrayList<>();
        while (book.contains(startL)) {
            int l = book.indexOf(startL);
            int el = book.indexOf(endL);
            String linkBook = doSubstring(book, l, el);
            linkBook = linkBook.replace("<l>", "");
            strList.add(linkBook);
            // Resumes three characters after the start of </l>, which is still before the next
            // <l>.
            book = doSubstring(book, book.indexOf(endL) + 3);
        }
        List<BibleLinkEntity> linkEntities = new ArrayList<>();
        for (String item : strList) {
            String json = item;
            if (item.contains("{{") && item.contains("}}")) {
                json = doSubstring(item, item.indexOf("{{") + 2, item.indexOf("}}"));
            }
            String name = item.replace(json, "");
            List<BibleGetContentDto> dtos = Tools.getJson2ArrayList(json, new TypeToken<List<BibleGetContentDto>>() {
            }.getType());
            BibleLinkEntity linkEntity = new BibleLinkEntity();
            linkEntity.setMsg(name);
            linkEntity.setDtos(dtos);
            linkEntity.setJson(json);
            linkEntities.add(linkEntity);
        }
        return linkEntities;
    }

    public boolean checkUderLine(String detail) {
        return detail.contains(startL) ||
                detail.contains(startU) ||
                detail.contains(startM) ||
                detail.contains(startI);
    }

    /**
     * Joins the bodies of the segments in order, then removes any <u> or </u> that is left.
     */
    public String replace(String content) {
        BibleTextTools tools = new BibleTextTools();
        List<UnderlineEntity> list = tools.getUnderline(content);
        String string = "";
        for (UnderlineEntity item : list) {
            string += item.getBody();
        }
        string = string.replace("<u>", "");
        string = string.replace("</u>", "");
        return string;
    }

    /**
     * Returns the whole string when iEnd is negative (for example indexOf's -1) or past the end.
     */
    private static String doSubstring(String str, int iEnd) {
        if (iEnd >= 0) {
            if (iEnd > str.length()) return str;
            return str.substring(iEnd);
        } else return str;
    }

    /**
     * Returns the whole string when iStart is negative or iEnd is before iStart, but an iEnd past
     * the length is passed on to String.substring.
     */
    private static String doSubstring(String str, int iStart, int iEnd) {
        if (iStart >= 0 && iEnd - iStart >= 0) {
            return str.substring(iStart, iEnd);
        } else {
            return str;
        }

    }
}
