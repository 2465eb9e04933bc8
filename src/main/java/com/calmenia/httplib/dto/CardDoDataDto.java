/*
 * Holds a book id and name plus a list of chapter ids. Callers either set the list whole or grow
 * it one id at a time with addCId.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class CardDoDataDto extends BaseDto {
    private int bId;
    private String bName;
    private List<Integer> cIds;

    public int getbId() {
        return bId;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    /**
     * Returns null on a fresh object until setcIds or addCId has run.
     */
    public List<Integer> getcIds() {
        return cIds;
    }

    public void setcIds(List<Integer> cIds) {
        this.cIds = cIds;
    }

    /**
     * Creates the list on first use, so it works on a fresh object. Ids are appended without a
     * duplicate check: addCId(3) twice gives [3, 3].
     */
    public void addCId(int cId) {
        if (cIds == null) {
            cIds = new ArrayList<>();
        }
        cIds.add(cId);
    }
}
