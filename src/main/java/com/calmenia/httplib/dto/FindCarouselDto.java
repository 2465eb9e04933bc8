/*
 * Carries one carousel entry: an id, an image url, a link, a type code and four per-platform
 * display values. The fields are package-private and have plain getters and setters that do no
 * checking. Like most DTOs here it extends BaseDto.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FindCarouselDto extends BaseDto {
    long id;
    String url;//网络图片地址
    int types; //0 首图1 查经指南2 屏显3 sticker
    String links;//链接地址
    /**
     * None of the four display setters checks its argument, so a value other than 1 or 2 is stored
     * and returned unchanged.
     */
    int osgt;//ios长图全位置展示值1上下2左右 必填
    int oslt;//ios方图全位置展示值1上下2左右 必填
    int aosgt;//安卓长图全位置展示值1上下2左右 必填
    int aoslt;//安卓方图全位置展示值1上下2左右 必填

    public int getAosgt() {
        return aosgt;
    }

    public int getAoslt() {
        return aoslt;
    }

    public long getId() {
        return id;
    }

    public String getLinks() {
        return links;
    }

    public int getOsgt() {
        return osgt;
    }

    public int getOslt() {
        return oslt;
    }

    public int getTypes() {
        return types;
    }

    public String getUrl() {
        return url;
    }

    public void setAosgt(int aosgt) {
        this.aosgt = aosgt;
    }

    public void setAoslt(int aoslt) {
        this.aoslt = aoslt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt) {
        this.oslt = oslt;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
