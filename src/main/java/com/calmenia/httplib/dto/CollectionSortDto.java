/*
 * Pairs a bookId with a collectionNum and orders pairs by bookId ascending.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CollectionSortDto extends BaseDto implements Comparable<CollectionSortDto> {
    private int bookId;
    private int collectionNum;

    public CollectionSortDto() {
    }

    public CollectionSortDto(int bookId, int collectionNum) {
        this.bookId = bookId;
        this.collectionNum = collectionNum;
    }

    /**
     * Only bookId is compared. (5,9) and (5,1) compare as 0, and (2,9) sorts before (5,1) because
     * 2-5 is negative; collectionNum never affects the order.
     */
    @Override
    public int compareTo(CollectionSortDto collectionSortDto) {
        return getBookId() - collectionSortDto.getBookId();
    }

    public int getBookId() {
        return bookId;
    }

    public int getCollectionNum() {
        return collectionNum;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCollectionNum(int collectionNum) {
        this.collectionNum = collectionNum;
    }
}
