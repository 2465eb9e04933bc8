/*
 * One chapter with an integer id, a statistics string and an integer verses value, all read-only
 * here.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

public class ChapterDto extends BaseDto {
    private int id;
    private String statistics;
    private int verses;

    public int getId() {
        return id;
    }

    public String getStatistics() {
        return statistics;
    }

    public int getVerses() {
        return verses;
    }
}
