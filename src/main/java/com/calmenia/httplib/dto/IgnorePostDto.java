/*
 * Sent as JSON to the community pages with the "ignore" event: who blocks, whom, and flag 1 block / 0 unblock.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IgnorePostDto extends BaseDto {
    private String userId;
    private String ignoreId;
    private int flag;

    public IgnorePostDto(String userId, String ignoreId, int flag) {
        this.userId = userId;
        this.ignoreId = ignoreId;
        this.flag = flag;
    }
}
