/*
 * Static helpers supply fixed lookup tables and build strings for the app: ids, playback-speed
 * labels, color and drawable arrays, Markdown prefixes, home and start-page entries, font tables,
 * and CDN addresses for videos, images, verse audio and avatars. Many methods return arrays meant
 * to be read by the same index as a partner method (names with icons, speed labels with values,
 * font names with ids and sizes), so changing one means changing its partner too. URL builders
 * take the host from AppConstants and hash path parts with Md5Utils. The last methods convert
 * positions between two numberings using the boundary tables declared beside them.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.SearchEngineDto;
import com.calmenia.httplib.dto.StartPageSetDto;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

public class NumSetUtils {

    /**
     * Shared by speedText; the 0.00 pattern always prints two decimals, so a speed of 1.5 prints
     * as 1.50.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数，不足的补0

    /**
     * 判断当前应该启用的域名
     *
     * @return
     */
    private static String getCdnHost() {
        // Read on every call and ended with a slash, so callers append paths with no leading
        // slash, for example bibleMovies/12/.
        Log.d("NumSetUtils", "getCdnHost: " + AppConstants.getCdnHOST());
        return AppConstants.getCdnHOST() + "/";
    }


    /**
     * 生成由前缀、16进制时间戳和随机数组成的id
     *
     * @return
     */
    public static String id(String type) {
        // The result is the prefix, then the current millis in lowercase hex, then a random number
        // from 0 to 299 in decimal; for prefix n and time 255 this gives nff followed by 0 to 299.
        // The suffix is one to three digits long, so id length varies, and two calls in the same
        // millisecond can collide when the random parts match.
        long ntp = System.currentTimeMillis();
        Random random = new Random();
        return type + Long.toHexString(ntp) + String.valueOf(random.nextInt(300));
    }

    /**
     * Same layout as id(String), but with a caller-given time, so an id can be built from a stored
     * timestamp.
     */
    public static String id(String str, long time) {
        Random random = new Random();
        return str + Long.toHexString(time) + String.valueOf(random.nextInt(300));
    }

    /**
     * Fields are joined with & except a # between type and nWriteRange; nothing is escaped, so an
     * & or # inside content or nWriteRange adds separators that a split on them would misread.
     */
    public static String highId(String book, int chapterStart, int chapterEnd, int type, String nWriteRange, String content, long time) {
        return book + "&" + chapterStart + "&" + chapterEnd + "&" + type + "#" + nWriteRange + "&" + content + "&" + time;
    }

    /**
     * 转义
     *
     * @param unicode
     * @return
     */
    public static String unicodeToString(String unicode) {
        //每6个字符为一个unicode
        int num = unicode.length() / 6;
        // Each 6-character group is read as two skipped characters and four hex digits; input
        // whose length is not a multiple of 6 loses its trailing characters.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < num; i++) {
            //截取每个子字符串
            String middle = unicode.substring(6 * i, 6 * (i + 1));
            // The first two hex digits become the high byte by appending 00, and the last two are
            // added as the low part; for the group with digits 4e2d this is 0x4e00 + 0x2d =
            // 0x4e2d. A non-hex digit throws NumberFormatException.
            String str = middle.substring(2, 4);
            str += "00";
            String newStr = middle.substring(4);
            char[] ch = Character.toChars(Integer.valueOf(str, 16) + Integer.valueOf(newStr, 16));
            //将当前的子字符串转换对应的字符并添加到父缓缓存
            stringBuilder.append(new String(ch));
        }
        return stringBuilder.toString();//返回转义结果
    }

    /**
     * The alphabet has exactly 62 characters, matching the bound of nextInt(62), so every
     * character can be picked; a length of 0 or less returns an empty string.
     */
    public static String getRandomString(int length) { //length为字符串长度
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        String string = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(string.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Formats the slider value through speedChange; speed 100 becomes 1.25 and prints as 1.25x,
     * speed 0 prints as 0.25x.
     */
    public static String speedText(int speed) {
        return decimalFormat.format(speedChange(speed)) + "x";
    }

    /**
     * Inverse of speedChange: 1.25f gives round((1.25 - 0.25) * 100) = 100. Rounding absorbs float
     * error such as 0.99999 times 100.
     */
    public static int floatToInt(float value) {
        return Math.round((value - 0.25f) * 100);
    }

    /**
     * Twelve AI voice speed values; a value's position in this array is its slot. The gaps 0, 3, 8
     * and 13 are handled separately by getVoiceSpeedNum.
     */
    public static Integer[] contrastVoiceAiSpeed() {
        return new Integer[]{1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 14, 15};
    }

    /**
     * Unboxes speed, so a null Integer throws NullPointerException. Gap values map to the slot of
     * a neighbouring listed value: 3 gives 2, the slot of 4; 8 gives 6, the slot of 9; 13 gives
     * 10, the slot of 14; 0 gives 0, the slot of 1.
     */
    public static int getVoiceSpeedNum(Integer speed) {
        if (speed == 0) {//0速度
            return 0;
        } else if (speed == 3) {//1速度
            return 2;
        } else if (speed == 8) {//2速度
            return 6;
        } else if (speed == 13) {//3速度
            return 10;
        } else {//4速度
            // Any other listed value returns its slot, for example 5 gives 3; a value not listed,
            // such as 16, gives -1.
            return Arrays.asList(contrastVoiceAiSpeed()).indexOf(speed);
        }
    }

    /**
     * Twelve labels, one per entry of contrastVoicePersonSpeed and speedPoint in the same order.
     */
    public static String[] contrastSpeedShowText() {
        return new String[]{"0.25x", "0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "1.75x",
                "2.0x", "2.25x", "2.5x", "2.75x", "3.0x"};
    }

    /**
     * AI发音人
     */
    public static int[] aiVoiceIconLight() {
        // Four voice icons; the dark set below uses the same order, so one index picks the
        // matching icon in either theme.
        return new int[]{R.drawable.contrast_reader_man_normal_light, R.drawable.contrast_reader_man_light, R.drawable.contrast_reader_woman_light, R.drawable.contrast_reader_child_light};
    }

    public static int[] aiVoiceIconDark() {
        return new int[]{R.drawable.contrast_reader_man_normal_dark, R.drawable.contrast_reader_man_dark, R.drawable.contrast_reader_woman_dark, R.drawable.contrast_reader_child_dark};
    }

    public static float[] contrastVoicePersonSpeed() {
        return new float[]{0.25f, 0.5f, 0.75f,
                1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.25f, 2.5f, 2.75f, 3.0f};
    }

    /**
     * 书籍下拉颜色
     */
    public static int[] textChoose() {
        // All four entries are the same opaque color, so every index gives the same text color.
        return new int[]{0xff333333, 0xff333333, 0xff333333, 0xff333333};

    }

    /**
     * Seven opaque colors; contrastTextColor also has seven entries.
     */
    public static int[] contrastSelectTextColor() {
        return new int[]{0xFF114B69, 0xFF40580A, 0xFF9B1E09, 0xFF9E3902, 0xFF996C00, 0xFF52015E, 0xFF024851};
    }

    public static int[] contrastTextColor() {
        return new int[]{0xFF5FBBFB, 0xFF81B214, 0xFFFF674D, 0xFFFA7D09, 0xFFFECA03, 0xFF8E53A6, 0xFF00BCD4};
    }

    //划线文字选择
    public static int[] drawChoose() {
        // The leading 0x4D byte is the alpha, about 30 percent opacity, so highlights stay
        // see-through over text.
        return new int[]{0x4DD58B89, 0x4D0D8265, 0x4D143595, 0x4DD0A972};
    }

    //书籍下拉颜色
    public static int[] selectChoose() {
        return new int[]{0xFFAF1124, 0xFF0D8265, 0xFF0D2B82, 0xFFC7A668};
    }

    //书籍下拉背景
    public static int[] backChoose() {
        return new int[]{0xFFFFFFFF, 0xFFEDFAEF, 0xFFEDF4FD, 0xFFFCF9F0};
    }

    //转换成实际转度
    public static float speedChange(int speed) {
        // Linear map from slider units to playback rate: 0 gives 0.25, 275 gives 3.0, and each
        // unit adds 0.01.
        return speed * 0.01f + 0.25f;
    }

    //刻度坐标
    public static int[] speedPoint() {
        // Tick positions in slider units; passed through speedChange they give the 0.25 to 3.0
        // values of contrastVoicePersonSpeed.
        return new int[]{0, 25, 50, 75, 100, 125, 150, 175, 200, 225, 250, 275};
    }

    /**
     * Six sizes, the same count as the heading prefixes in getMarkTitleAdd.
     */
    public static int[] getMarkTitleSize() {//字体大小
        return new int[]{16, 14, 12, 11, 10, 9};
    }

    /**
     * Fifteen toolbar icons in fixed order; Arrays.asList returns a fixed-size list, so add or
     * remove on it throws UnsupportedOperationException.
     */
    public static List<Integer> markdownIcons() {
        return Arrays.asList(R.drawable.markdown_title, R.drawable.markdown_sort_num,
                R.drawable.markdown_sort,
                R.drawable.markdown_prepare, R.drawable.markdown_table, R.drawable.markdown_link,
                R.drawable.markdown_quote, R.drawable.markdown_br,
                R.drawable.markdown_space2, R.drawable.markdown_line, R.drawable.markdown_bold,
                R.drawable.markdown_italic, R.drawable.markdown_delete,
                R.drawable.markdown_under_line, R.drawable.markdown_space);
    }

    /**
     * Unselected then selected, the same order as the two prefixes from getPrepare; the theme is
     * read on each call.
     */
    public static int[] getPrepareRes() {
        return new int[]{PersonPre.getDark() ? R.drawable.markdown_unselect_dark : R.drawable.markdown_unselect_light,
                PersonPre.getDark() ? R.drawable.markdown_select_dark : R.drawable.markdown_select_light};
    }

    /**
     * Three icons, the same count as the nesting levels from getMarkUnSort.
     */
    public static int[] getUnSortRes() {
        return new int[]{PersonPre.getDark() ? R.drawable.table_un_first_dark : R.drawable.table_un_first_light,
                PersonPre.getDark() ? R.drawable.table_un_second_dark : R.drawable.table_un_second_light,
                PersonPre.getDark() ? R.drawable.table_un_third_dark : R.drawable.table_un_third_light};
    }

    public static String[] getMarkTitleAdd() {
        return new String[]{"# ", "## ", "### ", "#### ", "##### ", "###### "};
    }

    public static String[] getMarkSort() {
        // Each deeper level adds two spaces of indent, which is what nests the list item in
        // Markdown.
        return new String[]{"1. ", "  1. ", "    1. "};
    }

    public static String[] getMarkUnSort() {
        return new String[]{"* ", "  + ", "    - "};
    }

    public static String[] getPrepare() {
        return new String[]{"- [ ] ", "- [x] "};
    }

    public static String[] getMarkUrl() {
        // Index 0 is an empty link template and index 1 an empty image template.
        return new String[]{"[]()", "![]()"};
    }

    /**
     * For CN and TW the unit is ten thousand (w), for every other language a thousand (k). Integer
     * division truncates before the float division: 12345 gives 12, then 1.2w; 1999 gives 19, then
     * 1.9k.
     */
    public static String changePageNum(int page) {
        String lang = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        if (lang.equals("CN") || lang.equals("TW")) {
            if (page < 10000) {
                return String.valueOf(page);
            } else {
                float xx = (page / 1000);
                return xx / 10 + "w";
            }
        }
        if (page < 1000) {
            return String.valueOf(page);
        } else {
            float xx = (page / 100);
            return xx / 10 + "k";
        }
    }

    /**
     * Nine names whose order matches homeFuncImg, so index i gives a label with its icon.
     */
    public static String[] homeFuncName(Context context) {
        return new String[]{context.getString(R.string.bible_catalog), context.getString(R.string.bible_annotation),
                context.getString(R.string.read_bible_plan), context.getString(R.string.history_record),
                context.getString(R.string.bible_original), context.getString(R.string.bible_dictionary),
                context.getString(R.string.read_mode), context.getString(R.string.my_write_card), context.getString(R.string.my_label)};
    }

    /**
     * The dark or light variant of each icon is chosen at call time from the current theme.
     */
    public static int[] homeFuncImg() {
        return new int[]{PersonPre.getDark() ? R.drawable.hp_catalog_dark : R.drawable.hp_catalog_light,
                PersonPre.getDark() ? R.drawable.wd_hp_annotation_dark : R.drawable.wd_hp_annotation_light,
                PersonPre.getDark() ? R.drawable.wd_hp_plan_dark : R.drawable.wd_hp_plan_light,
                PersonPre.getDark() ? R.drawable.wd_hp_history_dark : R.drawable.wd_hp_history_light,
                PersonPre.getDark() ? R.drawable.wd_hp_original_dark : R.drawable.wd_hp_original_light,
                PersonPre.getDark() ? R.drawable.wd_hp_dictionary_dark : R.drawable.wd_hp_dictionary_light,
                PersonPre.getDark() ? R.drawable.wd_hp_read_mode_dark : R.drawable.wd_hp_read_mode_light,
                PersonPre.getDark() ? R.drawable.wd_hp_card_dark : R.drawable.wd_hp_card_light,
                PersonPre.getDark() ? R.drawable.wd_hp_labe_dark : R.drawable.wd_hp_labe_light,
        };
    }

    /**
     * Builds thirteen start-page entries, all with bit 0 and each with a string resource, a key,
     * an icon name, a numeric value and a skin attribute built from the same icon name. The
     * numeric values are unique but not in list order (-3 to 5, then 10 to 13), so code matching
     * an entry should use the value, not its position.
     */
    public static List<StartPageSetDto> homeFuncData(Context context) {
        List<StartPageSetDto> pageSet = new ArrayList<>();
        int bit = 0;
        pageSet.add(new StartPageSetDto(bit,
                R.string.old_testament_list, "start_page_old", "old_directory", -1, iconSkin("old_directory")));
        pageSet.add(new StartPageSetDto(bit, R.string.new_testament_list, "start_page_new", "new_directory", -2, iconSkin("new_directory")));
        pageSet.add(new StartPageSetDto(bit, R.string.bible_page_number, "start_page_number", "page", -3, iconSkin("page")));
        pageSet.add(new StartPageSetDto(bit, R.string.bible_annotation, "start_page_annotation", "small_annotation", 0, iconSkin("small_annotation")));
        pageSet.add(new StartPageSetDto(bit, R.string.read_mode, "start_page_read_mode", "small_read_mode", 1, iconSkin("small_read_mode")));
        pageSet.add(new StartPageSetDto(bit, R.string.history_record, "start_page_history", "small_history", 10, iconSkin("small_history")));
        pageSet.add(new StartPageSetDto(bit, R.string.my_label, "start_page_label", "wd_hp_labe", 11, iconSkin("wd_hp_labe")));
        pageSet.add(new StartPageSetDto(bit, R.string.my_note, "start_page_notes", "small_notebookbrown", 13, iconSkin("small_notebookbrown")));
        pageSet.add(new StartPageSetDto(bit, R.string.bible_group, "start_page_check", "wd_hp_check", 12, iconSkin("wd_hp_check")));
        pageSet.add(new StartPageSetDto(bit, R.string.plan_center, "start_page_plan", "wd_hp_plan", 2, iconSkin("wd_hp_plan")));
        pageSet.add(new StartPageSetDto(bit, R.string.bible_dictionary, "start_page_dictionary", "small_dictionary", 3, iconSkin("small_dictionary")));
        pageSet.add(new StartPageSetDto(bit, R.string.bible_original, "start_page_original", "small_original", 4, iconSkin("small_original")));
        pageSet.add(new StartPageSetDto(bit, R.string.my_write_card, "start_page_card", "small_plan", 5, iconSkin("small_plan")));
        return pageSet;
    }

    /**
     * Wraps a drawable name as skin:name:src, for example skin:page:src.
     */
    private static String iconSkin(String name) {
        return "skin:" + name + ":src";
    }

    /**
     * Eleven preset engines, each a display name, a URL template with {{}} where the query text
     * goes, and an id from 0 to 10 that equals its list position.
     */
    public static List<SearchEngineDto> baseEngines() {
        List<SearchEngineDto> engines = new ArrayList<>();
        engines.add(new SearchEngineDto("百度一下", "https://m.baidu.com/s?word={{}}", 0));
        engines.add(new SearchEngineDto("搜狗搜索", "https://wap.sogou.com/web/searchList.jsp?keyword={{}}", 1));
        engines.add(new SearchEngineDto("Bing", "https://cn.bing.com/search?q={{}}", 2));
        engines.add(new SearchEngineDto("Google", "https://www.google.com/search?q={{}}", 3));
        engines.add(new SearchEngineDto("Wikipedia", "https://zh.wikipedia.org/wiki/{{}}", 4));
        engines.add(new SearchEngineDto("百度翻译", "https://fanyi.baidu.com/#zh/en/{{}}", 5));
        engines.add(new SearchEngineDto("谷歌翻译", "https://translate.google.cn/?sl=auto&tl=auto&op=translate&text={{}}", 6));
        engines.add(new SearchEngineDto("有道翻译", "https://m.youdao.com/translate?inputtext={{}}", 7));
        engines.add(new SearchEngineDto("百度汉语", "https://hanyu.baidu.com/s?wd={{}}", 8));
        engines.add(new SearchEngineDto("有道词典", "https://m.youdao.com/dict?q={{}}", 9));
        engines.add(new SearchEngineDto("金山词霸", "https://m.iciba.com/{{}} ", 10));
        return engines;
    }

    /**
     * Inline JSON keyed by language code; each entry holds its own key, a native title and display
     * names keyed by CN, TW, EN and MM. It is parsed on every call through Tools.jsonToBean with a
     * raw HashMap class.
     */
    public static Map<String, String> getLanguageMap() {
        String json = "{\n" +
                "  \"CN\" : {\n" +
                "    \"key\" : \"CN\",\n" +
                "    \"title\" : \"简体中文\",\n" +
                "    \"CN\" : \"简体中文\",\n" +
                "    \"TW\" : \"簡體中文\",\n" +
                "    \"EN\" : \"Simplified Chinese\",\n" +
                "    \"MM\" : \"Simplified Chinese\"\n" +
                "  },\n" +
                "  \"EN\" : {\n" +
                "    \"key\" : \"EN\",\n" +
                "    \"title\" : \"English\",\n" +
                "    \"CN\" : \"英语\",\n" +
                "    \"TW\" : \"英語\",\n" +
                "    \"EN\" : \"English\",\n" +
                "    \"MM\" : \"English\"\n" +
                "  },\n" +
                "  \"TW\" : {\n" +
                "    \"key\" : \"TW\",\n" +
                "    \"title\" : \"繁體中文\",\n" +
                "    \"CN\" : \"繁体中文\",\n" +
                "    \"TW\" : \"繁體中文\",\n" +
                "    \"EN\" : \"Traditional Chinese\",\n" +
                "    \"MM\" : \"Traditional Chinese\"\n" +
                "  },\n" +
                "  \"MM\" : {\n" +
                "    \"key\" : \"MM\",\n" +
                "    \"title\" : \"Myanmar\",\n" +
                "    \"CN\" : \"缅甸语\",\n" +
                "    \"TW\" : \"緬甸語\",\n" +
                "    \"EN\" : \"Myanmar\",\n" +
                "    \"MM\" : \"\u1019\u103c\u1014\u103a\u1019\u102c\u1018\u102c\u101e\u102c\"\n" +
                "  },\n" +
                "  \"HEGR\" : {\n" +
                "    \"key\" : \"HEGR\",\n" +
                "    \"title\" : \"\u200e\u200e\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea & \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae\",\n" +
                "    \"CN\" : \"希伯来语与希腊语\",\n" +
                "    \"TW\" : \"希伯來語與希臘語\",\n" +
                "    \"EN\" : \"Hebrew & Greek\",\n" +
                "    \"MM\" : \"Hebrew & Greek\"\n" +
                "  },\n" +
                "  \"JP\" : {\n" +
                "    \"key\" : \"JP\",\n" +
                "    \"title\" : \"日本語\",\n" +
                "    \"CN\" : \"日语\",\n" +
                "    \"TW\" : \"日語\",\n" +
                "    \"EN\" : \"Japanese\",\n" +
                "    \"MM\" : \"Japanese\"\n" +
                "  },\n" +
                "  \"KR\" : {\n" +
                "    \"key\" : \"KR\",\n" +
                "    \"title\" : \"한국어\",\n" +
                "    \"CN\" : \"韩语\",\n" +
                "    \"TW\" : \"韓語\",\n" +
                "    \"EN\" : \"Korean\",\n" +
                "    \"MM\" : \"Korean\"\n" +
                "  },\n" +
                "  \"TH\" : {\n" +
                "    \"key\" : \"TH\",\n" +
                "    \"title\" : \"ภาษาไทย\",\n" +
                "    \"CN\" : \"泰语\",\n" +
                "    \"TW\" : \"泰語\",\n" +
                "    \"EN\" : \"Thai\",\n" +
                "    \"MM\" : \"Thai\"\n" +
                "  },\n" +
                "  \"NO\" : {\n" +
                "    \"key\" : \"NO\",\n" +
                "    \"title\" : \"Norsk(Norwegian)\",\n" +
                "    \"CN\" : \"挪威语\",\n" +
                "    \"TW\" : \"挪威語\",\n" +
                "    \"EN\" : \"Norwegian\",\n" +
                "    \"MM\" : \"Norwegian\"\n" +
                "  },\n" +
                "  \"ES\" : {\n" +
                "    \"key\" : \"ES\",\n" +
                "    \"title\" : \"Español(Spanish)\",\n" +
                "    \"CN\" : \"西班牙语\",\n" +
                "    \"TW\" : \"西班牙語\",\n" +
                "    \"EN\" : \"Spanish\",\n" +
                "    \"MM\" : \"Spanish\"\n" +
                "  },\n" +
                "  \"FR\" : {\n" +
                "    \"key\" : \"FR\",\n" +
                "    \"title\" : \"Français(French)\",\n" +
                "    \"CN\" : \"法语\",\n" +
                "    \"TW\" : \"法語\",\n" +
                "    \"EN\" : \"French\",\n" +
                "    \"MM\" : \"French\"\n" +
                "  }\n" +
                "}";
        // Values are nested objects in the JSON although the declared type is Map<String, String>,
        // so callers should check a value's actual type before casting it.
        return Tools.jsonToBean(json, new HashMap<String, String>().getClass());
    }

    /**
     * Switching on a String throws NullPointerException when language is null. Only the four
     * labels below are matched exactly; any other text takes index -1.
     */
    public static List<String> getLanguageList(String language) {
        int index;
        switch (language) {
            case "简体中文":
                index = 0;
                break;
            case "繁體中文":
                index = 1;
                break;
            // Index 2 is picked by this escaped label, and its list puts MM first.
            case "\u1019\u103c\u1014\u103a\u1019\u102c\u101a\u1030\u1014\u102e\u1000\u102f\u1010\u103a":
                index = 2;
                break;
            case "English":
                index = 3;
                break;
            default:
                index = -1;
                break;
        }
        String json;
        // Each list puts the matched language first, then the others; index -1 shares the default
        // branch with English, so unknown input gets the English order.
        switch (index) {
            case 0:
                json = "[ \"CN\", \"EN\", \"TW\", \"HEGR\", \"JP\", \"KR\", \"MM\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
                break;
            case 1:
                json = "[ \"TW\", \"EN\", \"CN\", \"HEGR\", \"JP\", \"KR\", \"MM\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
                break;
            case 2:
                json = "[ \"MM\", \"EN\", \"CN\", \"HEGR\", \"TW\", \"JP\", \"KR\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
                break;
            case 3:
            default:
                json = "[ \"EN\", \"CN\", \"HEGR\", \"TW\", \"JP\", \"KR\", \"MM\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
                break;
        }
        // Tools.getJson2ArrayList parses with a TypeToken so the list elements come back typed as
        // String.
        return Tools.getJson2ArrayList(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Eighteen names; index 0 is the localized follow-system entry. getTextTypeImageName,
     * getTextTypeSize and getTextId use the same index.
     */
    public static String[] getTextTypeName(Context context) {
        return new String[]{context.getString(R.string.follow_system), "阿里巴巴普惠体", "汉字拼音体", "新宋体拼音", "宋体", "楷体", "澹雅明体", "花园明朝体",
                "刻石录明体(I.Ming)-繁體", "苍耳与墨", "杨任东竹石体", "AbhayaLibre", "Aleo", "Balthazar","Gabriola","Jura","Kraskario","Lato"};
    }

    /**
     * Index 0 is a filler label for follow-system; the others are drawable name prefixes.
     */
    public static String[] getTextTypeImageName() {
        return new String[]{"跟随系统，无效字段", "wd_typeface_albbhp_", "wd_typeface_hzpyt_", "wd_typeface_xspyt_", "wd_typeface_st_", "wd_typeface_kt_",
                "wd_typeface_dymt_", "wd_typeface_hymct_", "wd_typeface_kslmt_", "wd_typeface_ceym_", "wd_typeface_yrd_",
                "wd_abhayalibre_", "wd_aleo_", "wd_balthaza_","wd_gabriola_","wd_jura_","wd_kraskario_","wd_lato_"};
    }

    /**
     * Rebuilds the same list as getTextTypeName and returns the index of text, or -1 when not
     * found, so a typeface label maps to an index into the other font tables.
     */
    public static int getChooseTypeFace(Context context, String text) {
        List<String> names = new ArrayList<>(Arrays.asList(context.getString(R.string.follow_system), "阿里巴巴普惠体", "汉字拼音体", "新宋体拼音", "宋体", "楷体", "澹雅明体",
                "花园明朝体", "刻石录明体(I.Ming)-繁體", "苍耳与墨", "杨任东竹石体", "AbhayaLibre", "Aleo", "Balthazar","Gabriola","Jura","Kraskario","Lato"));
        return names.indexOf(text);
    }

    /**
     * Download sizes by font index; index 0 has none because follow-system needs no download.
     */
    public static String[] getTextTypeSize() {
        return new String[]{"", "5.33M", "1.90M", "2.16M",
                "5.23M", "6.07M", "14.1M", "8.00M", "12.1M", "1.10M", "1.98M", "144k", "38K", "14k", "410k", "23K", "20K", "30K"};
    }

    /**
     * File ids by font index, used to build the preview image paths in getExampleImg and
     * getExampleDarkImg.
     */
    public static String[] getTextId() {
        return new String[]{"", "font_alibaba_puhuiti_regular", "font_hanzi_pinyin_top",
                "font_17font_serif_pinyin_regular", "font_serif_regular", "font_simkai_regular", "font_danyamingti_c",
                "font_huayuanmingti_a", "font_keshiluminti_iming", "font_caneryumo_02", "font_yanrendongzhushiti_regular",
                "font_abhaya_libre_regular", "font_aleo_regular", "font_english_balthazar_regular","font_english_gabriola_regular","font_jura_regular","font_kraskario_regular","font_lato_regular"};
    }

    /**
     * num indexes getTextId, so a value outside 0 to 17 throws ArrayIndexOutOfBoundsException; the
     * dark variant below adds a night folder.
     */
    public static String getExampleImg(int num) {
        return AppConstants.getCdnHOST() + "/fonts/icon/" + getTextId()[num] + ".png";
    }

    public static String getExampleDarkImg(int num) {
        return AppConstants.getCdnHOST() + "/fonts/icon/night/" + getTextId()[num] + ".png";
    }

    /**
     * 视频地址，已下载时返回本地文件路径
     */
    public static String getVideoUrl(int id) {
        // A downloaded copy at the save folder wins over the network, and the local path is
        // returned in place of a URL.
        File file = new File(DownloadUtils.videoSave + "/" + id + ".mp4");
        if (file.exists()) {
            return file.getPath();
        }
        // Otherwise the stream name is the MD5 of the MD5 of the id with its fixed prefix,
        // lowercased; requireNonNull throws if either hash call returns null.
        return getCdnHost() + "bibleMovies/" + id + "/"
                + Objects.requireNonNull(Md5Utils.stringToMD5(Objects.requireNonNull(Md5Utils.stringToMD5("(biblemovies" + id)))).toLowerCase()
                + ".m3u8";
    }

    public static String getVideoDownUrl(int id) {
        // Uses the same hash as getVideoUrl, so the download file and the stream share one folder
        // and name and differ only in extension.
        return getCdnHost() + "bibleMovies/" + id + "/"
                + Objects.requireNonNull(Md5Utils.stringToMD5(Objects.requireNonNull(Md5Utils.stringToMD5("(biblemovies" + id)))).toLowerCase()
                + ".mp4";
    }

    public static String getImgUrl(int id, int index) {
        Log.e("NumSetUtils", "getImgUrl: " + id + "  " + index);
        // The image name is a double MD5 over the id and index joined by a dash, so index must be
        // the same value the files were stored under.
        return getCdnHost() + "bibleImages/" + id + "/"
                + Objects.requireNonNull(Md5Utils.stringToMD5(Objects.requireNonNull(Md5Utils.stringToMD5("bibleimages" + id + "-" + index)))).toLowerCase()
                + ".jpg";
    }

    public static String getMoreImgUrl(int id, int index, int number) {
        // Large images use a plain id-index-number name with no hash.
        return getCdnHost() + "bibleImages/" + id + "/large/" + id + "-" + index + "-" + number + ".jpg";
    }

    public static String getBibleImg(String name) {
        return getCdnHost() + "bibles/icon/" + name + ".png";
    }

    /**
     * 对照朗读音频地址（经缓存代理）
     */
    public static String getContrastVoiceUrl(String bibleId, String voice, int book, int chapter, int verse) {
        // The folder is the MD5 of bibleId plus voice, then book-chapter; the file adds verse and
        // the first six hex characters of an MD5 that leaves out book. The URL is handed to the
        // app's proxy, which returns the address the player loads.
        String url = getCdnHost() + "audioverses/" + Md5Utils.stringToMD5(bibleId + voice) + "/" + book + "-" + chapter + "/" + verse + "-"
                + Md5Utils.stringToMD5(bibleId + chapter + "-" + verse + voice).substring(0, 6) + ".mp3";
        return MyApp.getProxy().getProxyUrl(url);
    }

    /**
     * Concatenation gives the same string as the int overload when the arguments are the decimal
     * forms of the same numbers.
     */
    public static String getContrastVoiceUrl(String bibleId, String voice, String book, String chapter, String verse) {
        String url = getCdnHost() + "audioverses/" + Md5Utils.stringToMD5(bibleId + voice) + "/" + book + "-" + chapter + "/" + verse + "-"
                + Md5Utils.stringToMD5(bibleId + chapter + "-" + verse + voice).substring(0, 6) + ".mp3";
        return MyApp.getProxy().getProxyUrl(url);
    }

    /**
     * Eight style drawables in display order.
     */
    public static Integer[] shareDatas() {
        return new Integer[]{R.drawable.home_style_zero, R.drawable.home_style_one, R.drawable.home_style_three, R.drawable.home_style_four, R.drawable.home_style_six, R.drawable.home_style_seven, R.drawable.home_style_eight, R.drawable.home_style_nine};
    }

    public static String[] getShareName() {
        // Platform names taken from the share SDK classes, in the order WeChat, WeChat Moments,
        // QQ.
        return new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME};
    }

    /**
     * Set once when the class loads; if AppConstants.getCdnHOST() later returns another host,
     * getUserIcon keeps the first one, unlike getCdnHost, which reads it on each call.
     */
    private static String testOss = AppConstants.getCdnHOST() + "/";
    /**
     * Public and mutable; getUserBackNew uses whatever value it holds when called.
     */
    public static String testUserBackOss = "";

    public static String getUserIcon(String icon) {
        // The query asks the image service for a 180 by 180 resize of the stored icon.
        return testOss + "usericon/" + icon + "?x-oss-process=image/resize,w_180,h_180";
    }

    public static String getUserBack(String icon) {
        // The millisecond query makes each call's URL distinct, so a cached older background is
        // not reused.
        return AppConstants.getCdnHOST() + "/socialicon/" + icon + "?" + System.currentTimeMillis();
    }

    public static String getUserBackNew(String icon) {
        return testUserBackOss + "socialicon/" + icon + "?" + System.currentTimeMillis();
    }

    /**
     * Values up to 1000 are returned as plain digits, with no unit suffix in any branch.
     */
    public static String changeLargeNum(int num) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (num > 1000000) {
            double chang = num / 1000000.0;
            return df.format(chang);
        } else if (num > 1000) {
            // For 1000 < num <= 1000000 the value is in thousands with one decimal; 2500 gives
            // 2.5, and 1250 gives 1.2 because DecimalFormat rounds half-even by default.
            double chang = num / 1000.0;
            return df.format(chang);
        } else {
            return String.valueOf(num);
        }
    }

    public static int getAudit(String str) {
        // Line breaks and spaces are stripped first, so a listed term still matches when spaces or
        // line breaks are inserted inside it.
        str = str.replaceAll("\n", "");
        str = str.replaceAll(" ", "");
        str = str.replaceAll(" ", "");
        Set<String> auditList = PersonPre.getAuditList();
        // Returns 1 (passes) when no terms are stored and 0 as soon as the text contains any
        // stored term.
        if (auditList.isEmpty()) {
            return 1;
        }
        for (String audit : auditList) {
            if (str.contains(audit)) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * 接口校验用的ticket
     *
     * @return
     */
    public static String ticket() {
        // A double MD5 over fixed strings, so every call returns the same value.
        return Md5Utils.stringToMD5(Md5Utils.stringToMD5("znsj_android") + "YOUR_TICKET_SALT");
    }

    public static int getLastNum(int storePosition) {
        // Defaults to applying the conversion.
        return getLastNum(true, storePosition);
    }

    /**
     * Ascending start positions of 66 ranges. A position in range i moves up by i + 1, which
     * leaves one extra slot before each range in the other numbering.
     */
    private static int[] introNumBefore = {0, 50, 90, 117, 153, 187, 211, 232, 236, 267,
            291, 313, 338, 367, 403, 413, 426, 436, 478, 628, 659, 671,
            679, 745, 797, 802, 850, 862, 876, 879, 888, 889, 893,
            900, 903, 906, 909, 911, 925, 929, 957, 973, 997, 1018, 1046,
            1062, 1078, 1091, 1097, 1103, 1107, 1111, 1116, 1119, 1125, 1129, 1132, 1133, 1146, 1151, 1156, 1159, 1164, 1165, 1166, 1167};

    /**
     * When switchOpen is false the position is returned unchanged.
     */
    public static int getLastNum(boolean switchOpen, int storePosition) {
        if (!switchOpen) {
            return storePosition;
        }
        int num = 0;
        for (int i = 0; i < introNumBefore.length; i++) {
            // The last range is never compared; any position reaching it, including negatives and
            // values from 1167 up, is shifted by 66.
            if (i == introNumBefore.length - 1) {
                num = storePosition + i + 1;
                break;
            } else {
                // Example: 60 lies in [50, 90) at i = 1 and becomes 62; 0 lies in [0, 50) and
                // becomes 1.
                if (storePosition >= introNumBefore[i] && storePosition < introNumBefore[i + 1]) {
                    num = storePosition + i + 1;
                    break;
                }
            }
        }
        return num;
    }

    public static int getBeforeNum(int lastPosition) {
        // Defaults to applying the reverse conversion.
        return getBeforeNum(true, lastPosition);
    }

    /**
     * Each entry equals the matching introNumBefore entry plus its index plus one (50 + 1 + 1 =
     * 52), so these are the range starts after shifting.
     */
    private static int[] introNumLast = {1, 52, 93, 121, 158, 193,
            218, 240, 245, 277, 302, 325, 351, 381, 418, 429, 443, 454, 497, 648,
            680, 693, 702, 769, 822, 828, 877, 890, 905, 909, 919, 921, 926,
            934, 938, 942, 946, 949, 964, 969, 998, 1015, 1040, 1062, 1091, 1108,
            1125, 1139, 1146, 1153, 1158, 1163, 1169, 1173, 1180, 1185, 1189, 1191, 1205, 1211, 1217, 1221, 1227, 1229, 1231, 1233};

    public static int getBeforeNum(boolean switchOpen, int lastPosition) {
        if (!switchOpen) {
            return lastPosition;
        }
        // Position 0 is the extra slot before the first range and has no earlier position, so it
        // maps to 0.
        if (lastPosition == 0) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < introNumLast.length; i++) {
            if (i == introNumLast.length - 1) {
                num = lastPosition - i - 1;
                break;
            } else {
                // Example: 62 lies in [52, 93) at i = 1 and becomes 60, undoing getLastNum. The
                // extra slot 51 falls in range 0 and becomes 50, the first position of the next
                // range.
                if (lastPosition >= introNumLast[i] && lastPosition < introNumLast[i + 1]) {
                    num = lastPosition - i - 1;
                    break;
                }
            }
        }
        return num;
    }
}
