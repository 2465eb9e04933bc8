/*
 * Read-only pair of longs, chapter and readTime, both 0 by default.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ReadCountDto extends BaseDto {
    private long chapter;
    private long readTime;

    public long getChapter() {
        return chapter;
    }

    public long getReadTime() {
        return readTime;
    }
}
