/*
 * Wraps a list of BookDto; getBooks returns that list itself, or null.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BookTypeDto extends BaseDto {
    private List<BookDto> books;

    public List<BookDto> getBooks() {
        return books;
    }
}
