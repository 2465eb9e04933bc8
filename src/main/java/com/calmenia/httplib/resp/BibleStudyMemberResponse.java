/*
 * Extends BaseResponse with a package-private data field holding one BibleStudyMemberDto, exposed
 * through a plain getter and setter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyMemberDto;

public class BibleStudyMemberResponse extends BaseResponse {
     BibleStudyMemberDto data;

     public BibleStudyMemberDto getData() {
          return data;
     }

     public void setData(BibleStudyMemberDto data) {
          this.data = data;
     }
}
