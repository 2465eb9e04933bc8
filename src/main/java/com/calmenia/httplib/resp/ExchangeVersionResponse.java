/*
 * Adds no field to BaseResponse; only the shared reply fields are read.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class ExchangeVersionResponse extends BaseResponse {
}
