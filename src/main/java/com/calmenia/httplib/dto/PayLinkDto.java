/*
 * Holds one link entry with an id, a display name, an icon, a link and a sort key. compareTo
 * orders entries ascending by sorts.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PayLinkDto extends BaseDto implements Comparable<PayLinkDto> {
    private long id;
    private String name; //上面文字
    private String icon;//图标
    private String links;//链接
    private int sorts; //排序

    public PayLinkDto() {
    }

    /**
     * Builds an entry with only a name and an icon. id and sorts stay 0 and links stays null, so
     * these entries sort together with any others whose sorts is 0.
     */
    public PayLinkDto(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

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

    public int getSorts() {
        return sorts;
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

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    @Override
    public int compareTo(PayLinkDto o) {
        // Reads this side through the getter and the other side directly from its field; both give
        // the same value. For example, sorts 1 against 4 gives -3, which puts this entry first.
        return this.getSorts() - o.sorts;
    }
}
