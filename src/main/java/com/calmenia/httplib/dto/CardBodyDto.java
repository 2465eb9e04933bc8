/*
 * Pairs an int bid with an int cid and orders pairs by bid first, then by cid.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CardBodyDto extends BaseDto implements Comparable<CardBodyDto> {
    private int bid;
    private int cid;

    public CardBodyDto() {
    }

    public CardBodyDto(int bid, int cid) {
        this.bid = bid;
        this.cid = cid;
    }

    /**
     * Compares cid only when the bids match, otherwise compares bid, both ascending. For example,
     * (2,5) sorts before (3,1) because 2-3 is negative, and (2,5) sorts after (2,3) because 5-3 is
     * 2.
     */
    @Override
    public int compareTo(CardBodyDto cardSortDto) {
        if (cardSortDto.getBid() == getBid()) {
            return getCid() - cardSortDto.getCid();
        } else {
            return getBid() - cardSortDto.getBid();
        }
    }

    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
