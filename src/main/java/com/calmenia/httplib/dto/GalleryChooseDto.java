/*
 * Holds one selectable gallery option, with an id, a display name and a sort key, and orders
 * itself by sorts.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class GalleryChooseDto extends BaseDto implements Comparable<GalleryChooseDto> {
    private int id;
    private int sorts;
    private String name;

    public GalleryChooseDto() {

    }

    public GalleryChooseDto(int id, int sorts, String name) {
        this.id = id;
        this.sorts = sorts;
        this.name = name;
    }

    @Override
    public int compareTo(GalleryChooseDto another) {
        return this.getSorts() - another.getSorts();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }
}
