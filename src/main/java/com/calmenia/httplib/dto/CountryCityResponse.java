/*
 * Adds a CountryCity list to BaseResponse; getData returns the stored list, not a copy.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseResponse;

import java.util.List;

public class CountryCityResponse extends BaseResponse {
    private List<CountryCity> data;

    public List<CountryCity> getData() {
        return data;
    }
}
