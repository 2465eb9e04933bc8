/*
 * Extends BaseResponse with a single data field holding an OssDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.OssDto;

public class OssResponse extends BaseResponse {
	private OssDto data;

	public OssDto getData() {
		return data;
	}

	public void setData(OssDto data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "OssResponse{" +
				"data=" + data +
				'}';
	}
}
