/*
 * Read-only set of string parameters for a payment request: appid, noncestr, orderId, partnerid,
 * prepayid, sign, timestamp and package.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;
import com.google.gson.annotations.SerializedName;

public class WeChatPayDto extends BaseDto {
    private String appid;
    private String noncestr;
    private String orderId;
    private String partnerid;
    private String prepayid;
    private String sign;
    private String timestamp;
    /**
     * package is a Java keyword and cannot name a field, so Gson maps the JSON key package onto
     * packageValue, which getPackage returns.
     */
    @SerializedName("package")
    private String packageValue;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackage() {
        return packageValue;
    }
}
