/*
 * Holds one chapter as its id plus its list of verses. The accessors are named
 * `getVerses`/`setVerses` while the field is `verse`. Code that maps by field name therefore sees
 * `verse`, and code that goes through bean properties sees `verses`.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 * 圣经章节实体类
 */

public class BibleChapterDto extends BaseDto {
    /**
     * id : 1
     * verse : [{"id":1,"n":"经文号","t":"内容"}]
     */

    private int id;//章节ID
    private List<VersesDto> verse;//所有内容

    @Override
    public String toString() {
        return "BibleChapterDto{" +
                "id=" + id +
                ", verse=" + verse +
                '}';
    }

    public int getId() {
        return id;
    }

    public List<VersesDto> getVerses() {
        return verse;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVerses(List<VersesDto> verse) {
        this.verse = verse;
    }
}
