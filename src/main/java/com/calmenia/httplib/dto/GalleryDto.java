/*
 * Holds an int count, an iconUrl string, a libName string and a list of GalleryItemDto images.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class GalleryDto extends BaseDto {
    private int count;
    private String iconUrl;
    private List<GalleryItemDto> images;
    private String libName;

    public int getCount() {
        return count;
    }

    /**
     * Only changes the stored number; nothing here ties count to the size of the images list.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<GalleryItemDto> getImages() {
        return images;
    }

    public String getLibName() {
        return libName;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }
}
