/*
 * Extends BaseResponse with a single data field holding a SystemNoticeV2Dto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.SystemNoticeV2Dto;

public class SystemNoticeV2Response extends BaseResponse {
	private SystemNoticeV2Dto data;

	public SystemNoticeV2Dto getData() {
		return data;
	}

	public void setData(SystemNoticeV2Dto data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "SystemNoticeV2Response{" +
				"data=" + data +
				'}';
	}
}
