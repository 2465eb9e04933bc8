/*
 * Extends BaseResponse with a package-private data field holding a list of BileStudyCalendarDto,
 * stored and returned as the same list instance.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BileStudyCalendarDto;

import java.util.List;

public class BileStudyCalendarResponse extends BaseResponse {
     List<BileStudyCalendarDto> data;

     public List<BileStudyCalendarDto> getData() {
          return data;
     }

     public void setData(List<BileStudyCalendarDto> data) {
          this.data = data;
     }
}
