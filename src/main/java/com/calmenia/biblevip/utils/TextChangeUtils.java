/*
 * Static text helpers for reader content. They split marked-up verse or annotation strings into
 * tokens or typed segments, strip or rewrite inline tags and divine-name terms, and convert
 * between verse-number lists and compact range strings such as "1-3,5". They also wrap markdown
 * into an HTML page built from asset files. The methods share no state; resetVerse feeds
 * changeToBibleLink, changeTextReturn backs changeTitleText, and readTextFromSDCard supplies the
 * script and stylesheet for the HTML builders. Display preferences come from PersonPre and are
 * read on every call.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calmenia.httplib.dto.AnnotationTextDto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextChangeUtils {
    private static String TAG = "TextChangeUtils";

    /**
     * Splits text into alternating plain pieces and wrapped pieces. A wrapped piece runs from a
     * head marker to the next bottom marker, loses both markers and gets the suffix "cboltext" so
     * callers can tell it apart. Example with head "[" and bottom "]": "a[x]b" gives "a",
     * "xcboltext", "b". Text missing either marker comes back as a single element.
     */
    public static List<String> doAfterChange(String text, String head, String bottom) {
        List<String> stringList = new ArrayList<>();
        int lastIndex = 0;
        int index = 0;
        int startIndex = 0;
        if (!text.contains(head) || !text.contains(bottom)) {
            stringList.add(text);
            return stringList;
        }
        // The loop stops once no further bottom or head, or no bottom after the head, is found.
        // The plain tail after the last consumed bottom is added after the loop, possibly as an
        // empty string.
        while ((index = text.indexOf(bottom, index)) != -1 && (startIndex = text.indexOf(head, startIndex)) != -1) {
            startIndex = text.indexOf(head, startIndex);
            if (text.indexOf(bottom, startIndex) == -1) {
                break;
            }
            if (lastIndex == 0 && startIndex == 0) {
                stringList.add(text.substring(0, startIndex));
            } else {
                stringList.add(text.substring(lastIndex, startIndex));
            }
            // Bottom is searched again from the head position, so the pair closes at the first
            // bottom after this head rather than at an earlier stray bottom.
            index = text.indexOf(bottom, startIndex) + bottom.length();
            stringList.add(text.substring(startIndex, index).replace(head, "").replace(bottom, "") + "cboltext");
            // Both cursors jump past the consumed bottom, so the next plain piece starts there.
            lastIndex = index;
            startIndex = index;
        }
        stringList.add(text.substring(lastIndex));
        return stringList;
    }

    /**
     * Tokenizes character by character into plain runs, "<...>" tags and "{...}" groups. Example:
     * "a<b>c{d}" gives "a", "<b>", "c", "{d}". A "{" or "<" first flushes the pending text unless
     * that text is exactly "{", so "{<" stays in one token.
     */
    public static List<String> wordChange(String content) {
        List<String> tokens = new ArrayList<>();
        String[] strings = content.split("");
        String token = "";//重新处理后结果
        for (String one : strings) {
            if (!one.equals("{") && !one.equals("<")) {
                token = String.format("%s%s", token, one);
                // A ">" closes the token only when the token did not start with "{", so inside a
                // brace group only "}" ends it.
                if ((one.equals(">") && !token.startsWith("{")) || one.equals("}")) {
                    tokens.add(token);
                    token = "";
                }
            } else {
                if (!TextUtils.isEmpty(token) && !token.equals("{")) {
                    tokens.add(token);
                    token = "";
                }
                token = String.format("%s%s", token, one);
            }
        }
        // Text after the last closing mark is kept as a final token.
        if (!TextUtils.isEmpty(token)) {
            tokens.add(token);
        }
        return tokens;
    }


    //处理强化数据
    public static List<String> strongChange(String content) {
        // Splits content into plain runs and "#"-led codes. A "#" always flushes the pending text,
        // even when it is empty, so a leading "#" yields an empty first element. A "|" closes a
        // code, keeping the bar. Example: "ab#H1|c" gives "ab", "#H1|", "c".
        List<String> tokens = new ArrayList<>();
        String[] strings = content.split("");
        String token = "";//重新处理后结果
        for (String one : strings) {
            if (one.equals("#")) {
                tokens.add(token);
                token = "#";
            } else {
                token = String.format("%s%s", token, one);
                if (one.equals("|")) {
                    //"#H1234|".length == 7
                    tokens.add(token);
                    token = "";
                } else if (one.equals(")") && token.contains("#")) {
                    tokens.add(token.replace(")", "|"));
                    token = ")";
                }
            }
        }
        if (!TextUtils.isEmpty(token)) {
            tokens.add(token);
        }
        return tokens;
    }

    /**
     * Removes the b, v, l and img opening and closing tags while keeping their inner text. The
     * result is the plain reading of text that anTextChange would otherwise split into typed
     * segments.
     */
    public static String changeLongText(String text) {
        text = text.replace("<b>", "");
        text = text.replace("</b>", "");
        text = text.replace("<v>", "");
        text = text.replace("</v>", "");
        text = text.replace("<l>", "");
        text = text.replace("</l>", "");
        text = text.replace("</img>", "");
        return text.replace("<img>", "");
    }

    /**
     * Splits annotation markup into AnnotationTextDto segments tagged by type: 0 plain, 1 inside
     * b, 2 inside v, 3 inside l, 4 inside img. Example: "a<b>B</b>c" gives (0,"a"), (1,"B"),
     * (0,"c").
     */
    public static List<AnnotationTextDto> anTextChange(String content) {
        List<AnnotationTextDto> segments = new ArrayList<>();
        String[] strings = content.split("");
        String tmpStr = "";
        String xml = "";
        int type = 0;
        for (String one : strings) {
            // Characters from "<" up to ">" are gathered in xml rather than in the text buffer, so
            // the whole tag can be matched at once.
            if (one.equals("<")) {
                xml += one;
            } else if (one.equals(">")) {
                xml += one;
                switch (xml) {
                    case "<v>":
                        // An opening tag flushes pending text only in plain mode. An opening tag
                        // met while another tag is open just switches the type, and the text
                        // gathered so far takes the new type.
                        if (type == 0) {
                            segments.add(new AnnotationTextDto(type, tmpStr));
                            tmpStr = "";
                        }
                        type = 2;
                        break;
                    case "</v>":
                        // Every closing tag flushes with the current type and returns to plain
                        // mode, whichever tag was open.
                        segments.add(new AnnotationTextDto(type, tmpStr));
                        tmpStr = "";
                        type = 0;
                        break;
                    case "<l>":
                        if (type == 0) {
                            segments.add(new AnnotationTextDto(type, tmpStr));
                            tmpStr = "";
                        }
                        type = 3;
                        break;
                    case "</l>":
                        segments.add(new AnnotationTextDto(type, tmpStr));
                        tmpStr = "";
                        type = 0;
                        break;
                    case "<b>":
                        if (type == 0) {
                            segments.add(new AnnotationTextDto(type, tmpStr));
                            tmpStr = "";
                        }
                        type = 1;
                        break;
                    case "</b>":
                        segments.add(new AnnotationTextDto(type, tmpStr));
                        tmpStr = "";
                        type = 0;
                        break;
                    case "<img>":
                        if (type == 0) {
                            segments.add(new AnnotationTextDto(type, tmpStr));
                            tmpStr = "";
                        }
                        type = 4;
                        break;
                    case "</img>":
                        segments.add(new AnnotationTextDto(type, tmpStr));
                        tmpStr = "";
                        type = 0;
                        break;
                    default:
                        // Unknown tags are kept literally in the segment text.
                        tmpStr += xml;
                        break;

                }
                xml = "";
            } else if (!TextUtils.isEmpty(xml)) {
                xml += one;
            } else {
                tmpStr += one;
            }
        }
        // The trailing plain segment is always added, even when empty, so the list never ends on a
        // tagged segment.
        segments.add(new AnnotationTextDto(0, tmpStr));
        return segments;
    }

    public static String changeGodText(String text) {
        if (text == null) {
            return "";
        }
        int god = PersonPre.getChangeGod();
        switch (god) {
            // default shares the case 0 label, so any unknown mode only trims one leading
            // full-width space.
            default:
            case 0:
                if (text.startsWith("　")) {
                    text = text.substring(1);
                }
                break;
            case 1:
                text = text.replace("　神", "上帝");
                text = text.replace("天主", "上帝");
                break;
            case 2:
                text = text.replace("上帝", "　神");
                if (text.startsWith("　")) {
                    text = text.substring(1);
                }
                break;
        }

        return text;
    }

    /**
     * Drops one leading full-width space and nothing else. Text must not be null.
     */
    public static String changeReadGod(String text) {
        if (text.startsWith("　")) {
            text = text.substring(1);
        }
        return text;
    }

    /**
     * Parses a verse list such as "1-3,5" into sorted distinct numbers, here 1, 2, 3, 5. A
     * non-digit single piece or malformed full range makes the whole result empty. A half range
     * like "5-" or "-5" counts as the single verse 5.
     */
    public static List<Integer> resetVerseText(String verseText) {
        if (TextUtils.isEmpty(verseText)) {
            return new ArrayList<>();
        }
        // The HashSet drops duplicates, so "1-3,2" counts 2 once.
        Set<Integer> integers = new HashSet<>();
        String joinStrs[] = verseText.split(",");
        for (String one : joinStrs) {
            if (one.contains("-")) {
                String joinString[] = one.split("-");
                // split drops trailing empty parts, so "5-" yields a single element
                String start = joinString.length > 0 ? joinString[0] : "";
                String end = joinString.length > 1 ? joinString[1] : "";
                // Both ends present means a full range. A reversed range like "5-3" adds nothing
                // because the loop body never runs.
                if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                    // A length other than 2 catches pieces like "1-2-3".
                    if (joinString.length != 2 || !TextUtils.isDigitsOnly(joinString[0]) || !TextUtils.isDigitsOnly(joinString[1])) {
                        return new ArrayList<>();
                    }
                    for (int j = Integer.parseInt(start); j <= Integer.parseInt(end); j++) {
                        integers.add(j);
                    }
                } else {
                    if (!TextUtils.isDigitsOnly(start) || !TextUtils.isDigitsOnly(end)) {
                        return new ArrayList<>();
                    }
                    if (!TextUtils.isEmpty(start)) {
                        integers.add(Integer.parseInt(start));
                    } else if (!TextUtils.isEmpty(end)) {
                        integers.add(Integer.parseInt(end));
                    }
                }
            } else {
                if (!TextUtils.isDigitsOnly(one)) {
                    return new ArrayList<>();
                }
                // isDigitsOnly is true for an empty piece, as from "1,,2", so emptiness is checked
                // separately before parsing.
                if (!TextUtils.isEmpty(one)) {
                    integers.add(Integer.parseInt(one));
                }
            }
        }
        List<Integer> inn = new ArrayList<>(integers);
        Collections.sort(inn);
        return inn;
    }

    //解析List重新合并
    public static String resetVerse(List<Integer> integers) {
        // Builds the compact form, the inverse of resetVerseText: [1,2,3,5] gives "1-3,5" and
        // [1,2] gives "1-2". reg holds the previous number and newReg the start of the current
        // run.
        String verse;
        if (integers.isEmpty()) {
            return "";
        }
        // Sorts the caller's list in place.
        Collections.sort(integers);
        verse = String.valueOf(integers.get(0));

        if (integers.size() == 1) {
            return verse;
        }

        int reg = integers.get(0);
        int newReg = integers.get(0);
        for (int i = 1; i < integers.size(); i++) {
            // The last element must close the open run itself. If it extends the run, it is
            // appended after "-". Otherwise the run is closed with "-reg" when it spans more than
            // one number, and the element follows a comma. Trace [1,2,3,5]: at 5, 5-3=2, so run
            // 1..3 becomes "1-3", then ",5" is added.
            if (i == integers.size() - 1) {
                if (integers.get(i) - reg == 1) {
                    verse = verse + "-";
                } else {
                    if (reg != newReg) {
                        verse = verse + "-" + reg;
                    }
                    verse = verse + ",";
                }
                verse = verse + String.valueOf(integers.get(i));
            } else {
                // A gap larger than one closes the current run and starts a new one; consecutive
                // numbers only advance reg.
                if (integers.get(i) - reg > 1) {
                    if (reg != newReg) {
                        verse = verse + "-" + reg;
                    }
                    verse = verse + "," + String.valueOf(integers.get(i));
                    newReg = integers.get(i);
                }
                reg = integers.get(i);
            }
        }
        return verse;
    }

    /**
     * Shortens titles to at most 12 characters plus "..." through changeTextReturn.
     */
    public static String changeTitleText(String content) {
        return changeTextReturn(content, 12);
    }

    /**
     * Truncates to size characters, cuts at the first newline, and appends "..." whenever the text
     * reached size or held a newline. Example with size 12: "Hello\nWorld" gives "Hello...". Text
     * of exactly size characters also gains "...".
     */
    public static String changeTextReturn(String type, int size) {
        if (type.length() >= size || type.contains("\n")) {
            String tmpType = type.substring(0, Math.min(size, type.length()));
            if (tmpType.contains("\n")) {
                tmpType = tmpType.substring(0, tmpType.indexOf("\n"));
            }
            type = tmpType + "...";
        }
        return type;
    }

    /**
     * 获取html数据
     *
     * @param content md文件内容
     * @return 返回html数据
     */
    public static String contentToHtml(Context context, String content) {
        // AppConstants.webBaseText escapes the markdown for its script template literal. The
        // dark or light stylesheet is chosen from PersonPre.getDark() at call time.
        return AppConstants.webBaseText(
                readTextFromSDCard(context, "marked.min.js"),
                readTextFromSDCard(context, PersonPre.getDark() ? "marked.night.min.css" : "marked.min.css"),
                content);
    }

    /**
     * Escapes backticks and closing script tags, without building the page.
     */
    public static String changeToHtml(String content) {
        content = content.replace("`", "\\`");
        content = content.replace("</script>", "<\\/script>");
        return content;
    }

    /**
     * 获取html数据
     *
     * @param content md文件内容
     * @return 返回html数据
     */
    public static String contentToHtmlNoDark(Context context, String content) {
        // Same as contentToHtml but always uses the light stylesheet.
        return AppConstants.webBaseText(
                readTextFromSDCard(context, "marked.min.js"),
                readTextFromSDCard(context, "marked.min.css"),
                content);
    }

    /**
     * 从assets中读取文本文件
     */
    public static String readTextFromSDCard(Context context, String fileName) {
        // Reads an app asset, not external storage, as UTF-8. Each line gets "\n", so the result
        // ends with a newline and CRLF endings become LF. Any failure, such as a missing asset,
        // yields "".
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader bf = new BufferedReader(isr);
            String line;
            StringBuffer stringBuffer = new StringBuffer("");
            while ((line = bf.readLine()) != null) {
                stringBuffer.append(line);
                stringBuffer.append("\n");
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String changeToBibleLink(String bookName, int book, int chapter, List<Integer> verses) {
        return "[" + bookName + " " + chapter + ":" + resetVerse(verses) + "](bible://openBible?b=" + book + "&c=" + chapter + "&v=" + resetVerse(verses) + ")";
    }


    //将地址中的{{}}替换为搜索内容
    public static String getSearchUrl(String name, String content) {
        // Replaces every "{{}}" placeholder with content as given, without URL encoding.
        name = name.replace("{{}}", content);
        return name;
    }
}
