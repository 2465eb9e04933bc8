/*
 * Holds one recommended item: a long id, a group name and group order (gname, gsorts), its own
 * sorts, a type code, name, icon, links, and two ints osgt and oslt. Items sort by sorts alone, so
 * a sorted list ignores groups. Ordering by group needs an extra comparison on gsorts. toString
 * prints every field, quoting the string fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class RecommendDto extends BaseDto implements Comparable<RecommendDto> {
    private long id;
    private String gname;
    private int gsorts;
    private int sorts;
    private int type;
    private String name;
    private String icon;
    private String links;
    private int osgt;
    private int oslt;

    public String getGname() {
        return this.gname;
    }

    public int getGsorts() {
        return this.gsorts;
    }

    public String getIcon() {
        return this.icon;
    }

    public long getId() {
        return this.id;
    }

    public String getLinks() {
        return this.links;
    }

    public String getName() {
        return this.name;
    }

    public int getOsgt() {
        return this.osgt;
    }

    public int getOslt() {
        return this.oslt;
    }

    public int getSorts() {
        return this.sorts;
    }

    public int getType() {
        return this.type;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public void setGsorts(int gsorts) {
        this.gsorts = gsorts;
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

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt) {
        this.oslt = oslt;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Ascending by sorts. Items with sorts 7 and 2 give 5, so the second item comes first. Equal
     * sorts tie at 0 regardless of gsorts or id.
     */
    @Override
    public int compareTo(RecommendDto other) {
        return this.getSorts() - other.getSorts();
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null value prints as 'null' rather than
        // being left out.
        return "RecommendDto{" +
                "id=" + id +
                ", gname='" + gname + '\'' +
                ", gsorts=" + gsorts +
                ", sorts=" + sorts +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", links='" + links + '\'' +
                ", osgt=" + osgt +
                ", oslt=" + oslt +
                '}';
    }
}
