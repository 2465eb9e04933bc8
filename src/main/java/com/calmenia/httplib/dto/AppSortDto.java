/*
 * Pairs a long id with an int sorts value. The two-argument constructor sets both, and the empty
 * one leaves both at 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AppSortDto  extends BaseDto{
    private  long  id;
    private int sorts;
    public AppSortDto() {
    }
    public AppSortDto(long id, int sorts) {
        this.id = id;
        this.sorts = sorts;
    }

    public long getId() {
        return id;
    }

    public int getSorts() {
        return sorts;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }
}
