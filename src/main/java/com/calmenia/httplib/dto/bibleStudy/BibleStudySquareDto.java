/*
 * Read-only card data: comCount, npCount and topCount integers, a long gid, an icon, a summary and
 * a title. Because gid is a long, ids beyond the int range are kept. Unset numbers read 0 and
 * unset strings read null.
 */
package com.calmenia.httplib.dto.bibleStudy;

import com.calmenia.httplib.base.BaseDto;

public class BibleStudySquareDto extends BaseDto {
    private int comCount;
    private long gid;
    private String icon;
    private int npCount;
    private String summary;
    private String title;
    private int topCount;

    public int getComCount() {
        return comCount;
    }

    public long getGid() {
        return gid;
    }

    public String getIcon() {
        return icon;
    }

    public int getNpCount() {
        return npCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public int getTopCount() {
        return topCount;
    }
}
