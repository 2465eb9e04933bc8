/*
 * Extends BaseResponse with a package-private data field holding one VideoTopDto, exposed through
 * a plain getter and setter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VideoTopDto;

public class VideoTopResponse extends BaseResponse {
     VideoTopDto data;

     public VideoTopDto getData() {
          return data;
     }

     public void setData(VideoTopDto data) {
          this.data = data;
     }
}
