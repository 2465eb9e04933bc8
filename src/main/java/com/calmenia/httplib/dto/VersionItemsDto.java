/*
 * A versioned list, {version, item}: the client keeps its cached copy until the version grows.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VersionItemsDto<T> extends BaseDto {
    private int version;
    private List<T> item;

    public int getVersion() {
        return version;
    }

    public List<T> getItem() {
        return item;
    }
}
