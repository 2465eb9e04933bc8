/*
 * Read-only summary of one bible: its id, full and short name, language and a long version. The
 * fields keep underscore names such as bible_id, and each getter repeats that name.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

public class BibleSummaryDto extends BaseDto {
    private String bible_id;
    private String bible_name;
    private String bible_name_min;
    private String language;
    private long version;

    public String getBible_id() {
        return bible_id;
    }

    public String getBible_name() {
        return bible_name;
    }

    public String getBible_name_min() {
        return bible_name_min;
    }

    public String getLanguage() {
        return language;
    }

    public long getVersion() {
        return version;
    }
}
