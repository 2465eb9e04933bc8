/*
 * Lists the supported app languages. Each constant pairs the code string that LanguageMyUtil
 * matches against with a display title and an integer code, and the title and language accessors
 * fall back to CHINESE's values when a field is null.
 */
package com.calmenia.biblevip.language;

public enum LanguageType {

    CHINESE("CN", "简体中文", 0),
    CHINESE_TRADITIONAL("TW", "繁體中文", 1),
    ENGLISH("EN", "English", 2),
    BURMESE("MM", "\u1019\u103c\u1014\u103a\u1019\u102c\u101a\u1030\u1014\u102e\u1000\u102f\u1010\u103a", 3),
    THAI("TH", "ภาษาไทย", 4),
    ;

    private String language;
    private String title;
    private int code;

    LanguageType(String language, String title, int code) {
        this.language = language;
        this.title = title;
        this.code = code;
    }

    public String title() {
        // Every constant passes a non-null title, so the CHINESE fallback never triggers for the
        // values declared here.
        return null == this.title ? LanguageType.CHINESE.title : this.title;
    }

    public String language() {
        return null == this.language ? LanguageType.CHINESE.language : this.language;
    }

    public int code() {
        return code;
    }

    @Override
    public String toString() {
        return "LanguageType{" +
                "language='" + language + '\'' +
                ", title='" + title + '\'' +
                ", code=" + code +
                '}';
    }
}
