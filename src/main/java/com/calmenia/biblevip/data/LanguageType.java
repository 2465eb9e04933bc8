/*
 * Maps each supported interface language to a short code string; the getter returns an empty
 * string rather than null.
 */
package com.calmenia.biblevip.data;

public enum LanguageType {
    CHINESE("ch"),CHINESE_t("TW"),ENGLISH("en"),MYANMAR("mm");
    private String language;
    LanguageType(String lang){
        language=lang;
    }
    public String getLanguage(){
        return language==null?"":language;
    }
}
