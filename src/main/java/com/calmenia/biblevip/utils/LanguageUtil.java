/*
 * Turns integer language codes and group keys such as "CN", "EN" or "HEGR" into display titles and
 * builds the ordered language-group lists. getType resolves an int code or a title to a
 * LanguageType, falling back to CHINESE, and that type's language() string is the key used against
 * the static tables and by getLanguageGroupIso. ISO_TRANSLATE_MAPS gives each group a "title" plus
 * renderings keyed by UI language, with unknown keys falling back to OTHER_ENTITY.
 * sortLanguageGroup merges a saved order with the default order for the current UI language.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Build;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.language.LanguageMyUtil;
import com.calmenia.biblevip.language.LanguageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";

    /**
     * Key for the catch-all group; it is the last entry of every group order and maps to
     * OTHER_ENTITY in ISO_TRANSLATE_MAPS.
     */
    public static final String OTHER_ISO = "other";

    /**
     * Fallback used for any key missing from ISO_TRANSLATE_MAPS; it has "title", CN, TW, MM and TH
     * entries but no "EN" entry, so an English lookup on it returns null.
     */
    public static final Map<String, String> OTHER_ENTITY = new HashMap<String, String>() {
        {
            put("title", "Other");
            put("CN", "\u5176\u4ed6\u8bed\u8a00");
            put("TW", "\u5176\u4ed6\u8a9e\u8a00");
            put("MM", "\u1021\u1001\u103c\u102c\u1038");
            put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e2d\u0e37\u0e48\u0e19");
        }
    };

    /**
     * Outer key is a group code; the inner map holds "title" plus one entry per UI language (CN,
     * TW, EN, MM, TH). A group's own key is absent from its inner map (the "EN" map has no "EN"),
     * so getLanguageGroupTitle adds no suffix when the UI language matches the group. These are
     * mutable HashMaps with no defined iteration order, shared by every caller.
     */
    public static final Map<String, Map<String, String>> ISO_TRANSLATE_MAPS = new HashMap<String, Map<String, String>>() {
        {
            put("CN", new HashMap<String, String>() {{
                put("title", "\u7b80\u4f53\u4e2d\u6587");
                put("TW", "\u7c21\u9ad4\u4e2d\u6587");
                put("EN", "Simplified Chinese");
                put("MM", "\u101b\u102d\u102f\u1038\u101b\u103e\u1004\u103a\u1038\u101e\u1031\u102c \u1010\u101b\u102f\u1010\u103a");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e08\u0e35\u0e19\u0e15\u0e31\u0e27\u0e22\u0e48\u0e2d");
            }});

            put("EN", new HashMap<String, String>() {{
                put("title", "English");
                put("CN", "\u82f1\u8bed");
                put("TW", "\u82f1\u8a9e");
                put("MM", "English");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e2d\u0e31\u0e07\u0e01\u0e24\u0e29");
            }});

            put("HEGR", new HashMap<String, String>() {{
                put("title", "\u200e\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea & \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae");
                put("CN", "\u5e0c\u4f2f\u6765\u8bed\u4e0e\u5e0c\u814a\u8bed");
                put("TW", "\u5e0c\u4f2f\u4f86\u8a9e\u8207\u5e0c\u81d8\u8a9e");
                put("EN", "Hebrew & Greek");
                put("MM", "\u101f\u1031\u1017\u103c\u1032\u1014\u103e\u1004\u1037\u103a\u1002\u101b\u102d");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e2e\u0e34\u0e1a\u0e23\u0e39\u0e41\u0e25\u0e30\u0e01\u0e23\u0e35\u0e01");
            }});

            put("TW", new HashMap<String, String>() {{
                put("title", "\u7e41\u9ad4\u4e2d\u6587");
                put("CN", "\u7e41\u4f53\u4e2d\u6587");
                put("EN", "Traditional Chinese");
                put("MM", "\u1010\u101b\u102f\u1010\u103a\u101b\u102d\u102f\u1038\u101b\u102c");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e08\u0e35\u0e19\u0e15\u0e31\u0e27\u0e40\u0e15\u0e47\u0e21");
            }});

            put("MM", new HashMap<String, String>() {{
                put("title", "\u1019\u103c\u1014\u103a\u1019\u102c\u1018\u102c\u101e\u102c");
                put("CN", "\u7f05\u7538\u8bed");
                put("TW", "\u7dec\u7538\u8a9e");
                put("EN", "Myanmar");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e1e\u0e21\u0e48\u0e32");
            }});

            put("LA", new HashMap<String, String>() {{
                put("title", "\u0e9e\u0eb2\u0eaa\u0eb2\u0ea5\u0eb2\u0ea7");
                put("CN", "\u8001\u631d\u8bed");
                put("TW", "\u8001\u64be/\u5bee\u570b\u8a9e");
                put("EN", "Lao");
                put("MM", "\u101c\u102c\u1021\u102d\u102f\u1001\u103b\u1019\u103a\u1038\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e25\u0e32\u0e27");
            }});


            put("TH", new HashMap<String, String>() {{
                put("title", "\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22");
                put("CN", "\u6cf0\u8bed");
                put("TW", "\u6cf0\u8a9e");
                put("EN", "Thai");
                put("MM", "Thai");
            }});

            put("VI", new HashMap<String, String>() {{
                put("title", "Ti\u1ebfng Vi\u1ec7t");
                put("CN", "\u8d8a\u5357\u8bed");
                put("TW", "\u8d8a\u5357\u8a9e");
                put("EN", "Vietnamese");
                put("MM", "\u1017\u102e\u101a\u1000\u103a\u1014\u1019\u103a\u101c\u1030\u1019\u103b\u102d\u102f\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e40\u0e27\u0e35\u0e22\u0e14\u0e19\u0e32\u0e21");
            }});

            put("KM", new HashMap<String, String>() {{
                put("title", "\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a");
                put("CN", "\u67ec\u57d4\u5be8\u9ad8\u68c9\u8bed");
                put("TW", "\u67ec\u57d4\u5be8\u9ad8\u68c9\u8a9e");
                put("EN", "Cambodian");
                put("MM", "\u1000\u1019\u1039\u1018\u1031\u102c\u1012\u102e\u1038\u101a\u102c\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e40\u0e02\u0e21\u0e23");
            }});

            put("ID", new HashMap<String, String>() {{
                put("title", "Bahasa Indonesia");
                put("CN", "\u5370\u5c3c\u8bed");
                put("TW", "\u5370\u5c3c\u8a9e");
                put("EN", "Indonesian");
                put("MM", "\u1021\u1004\u103a\u1012\u102d\u102f\u1014\u102e\u1038\u101b\u103e\u102c\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e2d\u0e34\u0e19\u0e42\u0e14\u0e19\u0e35\u0e40\u0e0b\u0e35\u0e22");
            }});

            put("JP", new HashMap<String, String>() {{
                put("title", "\u65e5\u672c\u8a9e");
                put("CN", "\u65e5\u8bed");
                put("TW", "\u65e5\u8a9e");
                put("EN", "Japanese");
                put("MM", "\u1002\u103b\u1015\u1014\u103a");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e0d\u0e35\u0e48\u0e1b\u0e38\u0e48\u0e19");
            }});

            put("KR", new HashMap<String, String>() {{
                put("title", "\ud55c\uad6d\uc5b4");
                put("CN", "\u97e9\u8bed");
                put("TW", "\u97d3\u8a9e");
                put("EN", "Korean");
                put("MM", "\u1000\u102d\u102f\u1038\u101b\u102e\u1038\u101a\u102c\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e40\u0e01\u0e32\u0e2b\u0e25\u0e35");
            }});

            put("NO", new HashMap<String, String>() {{
                put("title", "Norsk");
                put("CN", "\u632a\u5a01\u8bed");
                put("TW", "\u632a\u5a01\u8a9e");
                put("EN", "Norwegian");
                put("MM", "\u1014\u1031\u102c\u103a\u101d\u1031\u1038\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e19\u0e2d\u0e23\u0e4c\u0e40\u0e27\u0e22\u0e4c");
            }});

            put("ES", new HashMap<String, String>() {{
                put("title", "Espa\u00f1ol");
                put("CN", "\u897f\u73ed\u7259\u8bed");
                put("TW", "\u897f\u73ed\u7259\u8a9e");
                put("EN", "Spanish");
                put("MM", "\u1005\u1000\u1039\u1000\u101e\u102d\u102f\u1038\u1018\u102c\u101e\u102c\u1005\u1000\u102c\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e2a\u0e40\u0e1b\u0e19");
            }});

            put("FR", new HashMap<String, String>() {{
                put("title", "fran\u00e7ais");
                put("CN", "\u6cd5\u8bed");
                put("TW", "\u6cd5\u8a9e");
                put("EN", "French");
                put("MM", "\u1015\u103c\u1014\u103a\u1019\u103c\u1014\u103a\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e1d\u0e23\u0e31\u0e48\u0e07\u0e40\u0e28\u0e2a");
            }});

            put("FAXRJ", new HashMap<String, String>() {{
                put("title", "\u062b\u0650\u06cc\u064e\u0648\u0652\u0639\u064e\u0631\u0763\u200c\u064d\u0652");
                put("CN", "\u5c0f\u513f\u9526");
                put("TW", "\u5c0f\u5152\u9326");
                put("EN", "Xiaoerjin");
                put("MM", "\u1005\u102d\u102f\u1038\u1021\u102d\u102f\u1010\u103a");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e21\u0e31\u0e18\u0e22\u0e21");
            }});

            put("BOT", new HashMap<String, String>() {{
                put("title", "\u0f63\u0fb7\u0f0b\u0f66\u0f60\u0f72\u0f0b\u0f66\u0f90\u0f51-Tibetan");
                put("CN", "\u85cf\u8bed");
                put("TW", "\u85cf\u8a9e");
                put("EN", "Tibetan");
                put("MM", "\u1007\u1014\u103a\u1038\u1021\u102d\u102f\u1038");
                put("TH", "\u0e20\u0e32\u0e29\u0e32\u0e0b\u0e32\u0e19\u0e2a\u0e4c");
            }});

            // The catch-all key points at the same OTHER_ENTITY instance used as the fallback, so
            // both paths give identical text.
            put(OTHER_ISO, OTHER_ENTITY);
        }
    };

    /**
     * Order for CN, null or unrecognised UI languages; getLanguageGroupIso returns this very list,
     * not a copy, so changes to a returned list alter the shared default.
     */
    public static final List<String> LANGUAGE_GROUP_DEFAULT = new ArrayList<String>() {
        {
            add("CN");
            add("EN");
            add("TW");
            add("HEGR");
            add("KR");
            add("TH");
            add("MM");
            add("NO");
            add("ES");
            add("FR");
            add("JP");
            add(OTHER_ISO);
        }
    };

    // Below API 24 the locale is applied through LanguageMyUtil; otherwise nothing is changed here
    public static void changeAppLanguage(Context context, int i) {
        // An int code resolves through getType, so an unknown code still yields CHINESE, and its
        // language() string is what LanguageMyUtil receives along with the MyApp context.
        LanguageType language = getType(i);
        if (Build.VERSION.SDK_INT < 24) {
            LanguageMyUtil.changeAppLanguage(MyApp.getContext(), language.language());
        }
    }

    /**
     * Returns the title of the type for code i; an unmatched code gives the CHINESE title.
     */
    public static String getLanguageName(Context context, int i) {
        LanguageType language = getType(i);
        return language.title();
    }

    /**
     * Any exception from PersonPre leaves the code at 0, which getType maps to the type with code
     * 0 or, failing that, to CHINESE.
     */
    public static String getIsoBySystemLanguage() {
        int systemLanguage = 0;
        try {
            systemLanguage = PersonPre.getSystemLanguage();
        } catch (Exception ignored) {
        }
        return getNowIso(systemLanguage);
    }

    /**
     * Gives the language() key of the resolved type, the same string used for inner lookups in
     * ISO_TRANSLATE_MAPS.
     */
    public static String getNowIso(int i) {
        LanguageType language = getType(i);
        return language.language();
    }

    /**
     * Same result as getLanguageName: the title of the type for code i, or the CHINESE title.
     */
    public static String getNowLanguageName(int i) {
        LanguageType language = getType(i);
        return language.title();
    }

    /**
     * Hard-coded names kept apart from ISO_TRANSLATE_MAPS, so edits there do not reach this
     * method. GR, GE, HE and HEGR share one name, any unlisted key returns the empty string, and a
     * null key throws NullPointerException because a String switch calls hashCode.
     */
    public static String  getIsoName(String isoKey) {
        switch (isoKey) {
            case "CN":
                return "\u7b80\u4f53\u4e2d\u6587";
            case "TW":
                return "\u7e41\u9ad4\u4e2d\u6587";
            case "EN":
                return "English";
            case "MM":
                return "\u1019\u103c\u1014\u103a\u1019\u102c\u101a\u1030\u1014\u102e\u1000\u102f\u1010\u103a";
            case "TH":
                return "\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22";
            case "LA":
                return "\u0ec0\u0ea1\u0eb7\u0ead\u0e87\u0ea5\u0eb2\u0ea7";
            case "VN":
                return "Ti\u1ebfng Vi\u1ec7t";
            case "PH":
                return "Tagalog";
            case "JP":
                return "\u65e5\u672c\u8a9e";
            case "KR":
                return "\ud55c\uad6d\uc5b4";
            case "DE":
                return "Deutsch";
            case "FR":
                return "Fran\u00e7ais";
            case "GR":
            case "GE":
            case "HE":
            case "HEGR":
                return "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea & \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae";
        }
        return "";
    }

    /**
     * Matching is case-sensitive: "CN" and "EN" hit their cases, while "cn" and "JP" fall to the
     * default branch, which reads the device Locale. Example: getNowMip("JP") on an en_US device returns
     * "en" through the locale, but on a de_DE device returns null, so callers must handle null. A
     * null iso throws NullPointerException.
     */
    public static String getNowMip(String iso) {
        switch (iso) {
            case "CN":
                return "cn";
            case "TW":
                return "tr";
            case "EN":
            case "en":
                return "en";
            case "MM":
                return "my";
            case "THAI":
            case "TH":
                return "th";
            default:
                // Country is tested before language, so a locale with country CN returns "cn" even
                // when its language is en.
                Locale locale = Locale.getDefault();
                if (locale.getCountry().equals("CN")) {
                    return "cn";
                } else if (locale.getCountry().equals("TW")) {
                    return "tr";
                } else if (locale.getLanguage().equals("en")) {
                    return "en";
                } else if (locale.getCountry().equals("MM")) {
                    return "my";
                } else if (locale.getCountry().equals("TH")) {
                    return "th";
                } else {
                    return null;
                }
        }
    }

    /**
     * Built fresh on each call in a fixed order of five titles; a position in this list is not a
     * LanguageType code, so map a chosen title back with getType(String).
     */
    public static List<String> getTitles(Context context) {
        List<String> languages = new ArrayList<>();
        languages.add(LanguageType.CHINESE.title());//简体中文
        languages.add(LanguageType.CHINESE_TRADITIONAL.title());//繁体中文
        languages.add(LanguageType.ENGLISH.title());
        languages.add(LanguageType.THAI.title());//泰文
        languages.add(LanguageType.BURMESE.title());//缅甸文
        return languages;
    }

    /**
     * Linear, case-sensitive search over LanguageType.values(); the first matching title wins and
     * an unmatched title gives CHINESE.
     */
    public static LanguageType getType(String title) {
        // 默认简体中文
        LanguageType currentLanguage = LanguageType.CHINESE;
        for (LanguageType type : LanguageType.values()) {
            if (Objects.equals(title, type.title())) {
                currentLanguage = type;
                break;
            }
        }
        return currentLanguage;
    }

    /**
     * Null is treated as 0; the first type whose code() equals it wins, otherwise CHINESE.
     */
    public static LanguageType getType(Integer code) {
        // 默认中文
        if (code == null) {
            code = 0;
        }

        LanguageType currentLanguage = LanguageType.CHINESE;

        for (LanguageType type : LanguageType.values()) {
            if (Objects.equals(type.code(), code)) {
                currentLanguage = type;
                break;
            }
        }
        return currentLanguage;
    }

    /**
     * The saved order comes first with duplicates dropped by the LinkedHashSet, then missing
     * default keys are appended. Example: saved [EN, CN, EN] with a TH type gives [EN, CN, TH, TW,
     * KR, HEGR, MM, NO, ES, FR, JP, other]. Saved keys absent from the defaults are kept, and a
     * null list yields the default order alone.
     */
    public static List<String> sortLanguageGroup(List<String> languageGroup, LanguageType type) {
        if (type == null) {
            type = LanguageType.CHINESE;
        }
        Set<String> set = new LinkedHashSet<>();
        if (languageGroup != null) {
            set.addAll(languageGroup);
        }
        for (String i : getLanguageGroupIso(type.language())
        ) {
            if (set.contains(i)) {
                continue;
            }
            set.add(i);
        }
        // A new list is returned, so callers may modify it without touching
        // LANGUAGE_GROUP_DEFAULT.
        return new ArrayList<>(set);
    }

    /**
     * HE and GR, in any case, become HEGR before the lookup, but the lookup itself is
     * case-sensitive, so "en" gets OTHER_ENTITY text while its key stays "en". Fields with no map
     * entry are set to null, e.g. setCN(null) for key CN.
     */
    public static LanguageEntity getLanguageGroupEntity(String languageIso) {
        if ("HE".equalsIgnoreCase(languageIso) || "GR".equalsIgnoreCase(languageIso)) {
            languageIso = "HEGR";
        }
        Map<String, String> languageGroupEntityMap = ISO_TRANSLATE_MAPS.get(languageIso);
        if (languageGroupEntityMap == null) {
            languageGroupEntityMap = OTHER_ENTITY;
        }
        LanguageEntity entity = new LanguageEntity();
        entity.setKey(languageIso);
        entity.setTitle(languageGroupEntityMap.get("title"));
        entity.setCN(languageGroupEntityMap.get("CN"));
        entity.setEN(languageGroupEntityMap.get("EN"));
        entity.setTW(languageGroupEntityMap.get("TW"));
        entity.setMM(languageGroupEntityMap.get("MM"));
        entity.setTH(languageGroupEntityMap.get("TH"));
        return entity;
    }

    /**
     * Key EN with a TW type and hasLanguageName true gives the EN title followed by the TW
     * rendering in parentheses, while key EN with an EN type finds no EN entry and returns the
     * plain title. HE and GR are not folded into HEGR here and fall back to OTHER_ENTITY. type
     * must be non-null when hasLanguageName is true.
     */
    public static String getLanguageGroupTitle(String languageIso, LanguageType type, boolean hasLanguageName) {
        Map<String, String> languageGroupTitleMap = ISO_TRANSLATE_MAPS.get(languageIso);
        if (languageGroupTitleMap == null) {
            languageGroupTitleMap = OTHER_ENTITY;
        }
        String title = languageGroupTitleMap.get("title");
        if (hasLanguageName && languageGroupTitleMap.get(type.language()) != null) {
            return title + "(" + languageGroupTitleMap.get(type.language()) + ")";
        }
        return title;
    }

    /**
     * A null type falls back to CHINESE and so to LANGUAGE_GROUP_DEFAULT.
     */
    public static List<String> getLanguageGroupIso(LanguageType type) {
        if (type == null) {
            type = LanguageType.CHINESE;
        }
        return getLanguageGroupIso(type.language());
    }

    /**
     * TW, EN, MM and TH, matched case-insensitively, get a new list that starts with that
     * language. Every order holds the same twelve keys ending with other, so sortLanguageGroup
     * always appends from that set.
     */
    public static List<String> getLanguageGroupIso(String languageIso) {
        if (languageIso == null ||"CN".equalsIgnoreCase(languageIso)) {
            return LANGUAGE_GROUP_DEFAULT;
        } else {
            List<String> entities = new ArrayList<>();
            if ("TW".equalsIgnoreCase(languageIso)) {
                entities.add("TW");
                entities.add("EN");
                entities.add("CN");
                entities.add("HEGR");
                entities.add("KR");
                entities.add("TH");
                entities.add("MM");
                entities.add("NO");
                entities.add("ES");
                entities.add("FR");
                entities.add("JP");
                entities.add(OTHER_ISO);
            } else if ("EN".equalsIgnoreCase(languageIso)) {
                entities.add("EN");
                entities.add("CN");
                entities.add("HEGR");
                entities.add("TW");
                entities.add("KR");
                entities.add("TH");
                entities.add("MM");
                entities.add("NO");
                entities.add("ES");
                entities.add("FR");
                entities.add("JP");
                entities.add(OTHER_ISO);
            } else if ("MM".equalsIgnoreCase(languageIso)) {
                entities.add("MM");
                entities.add("EN");
                entities.add("CN");
                entities.add("HEGR");
                entities.add("TW");
                entities.add("KR");
                entities.add("TH");
                entities.add("NO");
                entities.add("ES");
                entities.add("FR");
                entities.add("JP");
                entities.add(OTHER_ISO);
            } else if ("TH".equalsIgnoreCase(languageIso)) {
                entities.add("TH");
                entities.add("EN");
                entities.add("CN");
                entities.add("TW");
                entities.add("KR");
                entities.add("HEGR");
                entities.add("MM");
                entities.add("NO");
                entities.add("ES");
                entities.add("FR");
                entities.add("JP");
                entities.add(OTHER_ISO);
            }
            // An unrecognised code such as JP leaves the list empty and returns the shared default
            // order.
            return entities.isEmpty() ? LANGUAGE_GROUP_DEFAULT : entities;
        }
    }
}
