/*
 * Describes a gallery tag with an id, a sort key and the String-to-String map iso. It orders
 * itself ascending by sorts, in the same way as GalleryChooseDto.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.Map;

public class GalleryTagItemDto extends BaseDto implements Comparable<GalleryTagItemDto> {
    private int id;
    private int sorts;
    private Map<String, String> iso;

    @Override
    public int compareTo(GalleryTagItemDto another) {
        return this.getSorts() - another.getSorts();
    }

    public int getId() {
        return id;
    }

    public Map<String, String> getIso() {
        return iso;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The map is stored by reference, so later changes to the caller's map show through getIso.
     */
    public void setIso(Map<String, String> iso) {
        this.iso = iso;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }
}
