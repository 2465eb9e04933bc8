/*
 * Describes one start-page entry whose title and name come either from int resource ids or from
 * literal strings, plus icon, outIcon, a type code, url, icu, tag and an optional RecommendDto.
 * The two six-argument constructors differ only in their first two parameters. One fills
 * titleResId and nameResId and leaves title and name as empty strings. The other fills title and
 * name and leaves both ids at 0. Neither constructor sets url, icu or recommendDto, which come
 * only from setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class StartPageSetDto extends BaseDto{

    /**
     * Stays 0 unless the resource-id constructor or setTitleResId sets it. The same holds for
     * nameResId below.
     */
    private int titleResId = 0;

    private int nameResId = 0;

    /**
     * Starts non-null, so the resource-id constructor leaves title and name as empty strings
     * rather than null.
     */
    private String title = "";
    private String name = "";
    private String icon;
    private String outIcon;
    /**
     * The no-argument constructor keeps this 2. Both six-argument constructors overwrite it with
     * their type argument.
     */
    private int type = 2;
    private String url;
    private String icu;
    private String tag;
    private RecommendDto recommendDto;

    public StartPageSetDto() {
    }

    /**
     * The Integer parameters are unboxed into int fields, so passing null for either one throws
     * NullPointerException.
     */
    public StartPageSetDto(Integer titleResId,Integer nameResId, String icon, String outIcon,int type,String tag) {
        this.titleResId = titleResId;
        this.nameResId = nameResId;
        this.icon = icon;
        this.type = type;
        this.outIcon = outIcon;
        this.tag = tag;
    }
    /**
     * String form of the constructor. It leaves titleResId and nameResId at their initial 0.
     */
    public StartPageSetDto(String title, String name, String icon, String outIcon, int type,String tag) {
        this.title = title;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.outIcon = outIcon;
        this.tag = tag;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcu() {
        return icu;
    }

    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getOutIcon() {
        return outIcon;
    }

    public RecommendDto getRecommendDto() {
        return recommendDto;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcu(String icu) {
        this.icu = icu;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public void setOutIcon(String outIcon) {
        this.outIcon = outIcon;
    }

    public void setRecommendDto(RecommendDto recommendDto) {
        this.recommendDto = recommendDto;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints all eleven fields, with the nested recommendDto rendered through
        // RecommendDto.toString, or as null when none is attached.
        return "StartPageSetDto{" +
                "titleResId=" + titleResId +
                ", nameResId=" + nameResId +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", outIcon='" + outIcon + '\'' +
                ", type=" + type +
                ", url='" + url + '\'' +
                ", icu='" + icu + '\'' +
                ", tag='" + tag + '\'' +
                ", recommendDto=" + recommendDto +
                '}';
    }
}
