/*
 * Response type adding nothing to BaseResponse, so only base fields apply.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class AliPayResponse extends BaseResponse {
}
