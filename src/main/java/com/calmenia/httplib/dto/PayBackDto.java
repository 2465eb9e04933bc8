/*
 * Read-only host, orderId and ticket strings; there is no setter or constructor to assign them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PayBackDto extends BaseDto {
    private String host;
    private String orderId;
    private String ticket;

    public String getHost() {
        return host;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTicket() {
        return ticket;
    }
}
