/*
 * Holds one recommended entry with its type, display name, icon, link, orid, sort key and remarks.
 * compareTo orders entries by sorts, so sorting a list of them puts the smallest sorts first.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyRecommendDto extends BaseDto implements Comparable<MyRecommendDto> {
    private long id;
    private int type;//类型
    private String name;//名称，图片上显示的文字
    private String icon;//图标
    private String links;//点击图片打开的链接地址
    /**
     * orid starts at -1 rather than 0. An object never given an orid therefore keeps the -1 that
     * the field comment reads as not shown separately.
     */
    private long orid = -1;//指定独立显示不为-1
    private int sorts;//排序
    private String remarks;//描述

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getLinks() {
        return links;
    }

    public String getName() {
        return name;
    }

    public long getOrid() {
        return orid;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getSorts() {
        return sorts;
    }

    public int getType() {
        return type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrid(long orid) {
        this.orid = orid;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(MyRecommendDto o) {
        // Returns the difference of the two sorts values, negative when this entry goes first. For
        // example, 2 against 5 gives -3. Equal sorts give 0, so a stable sort such as
        // Collections.sort keeps those entries in their input order.
        return this.sorts - o.getSorts();
    }
}
