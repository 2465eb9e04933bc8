/*
 * Describes the layout of copied verses as a prefix, a body and a suffix string that may hold
 * #...# placeholders. PublicWebTools reads it with Gson from the saved copy-template setting.
 */
package com.calmenia.biblevip.utils;

import com.calmenia.httplib.base.BaseDto;

public class ScriptureCopyTemplate extends BaseDto {
	private String prefix;
	private String body;
	private String suffix;
	public ScriptureCopyTemplate(){
	}
	/**
	 * Builds a new instance on every call, so a caller can change the result without affecting
	 * later defaults.
	 */
	public static ScriptureCopyTemplate defaultTemplate(){
		ScriptureCopyTemplate despModel = new ScriptureCopyTemplate();			//默认格式
		despModel.setPrefix("").setBody("#s#").setSuffix(" (#b# #c#:#vl# #tm#)");
		return despModel;
	}
	@Override
	public String toString() {
		return "ScriptureCopyTemplate [prefix=" + prefix + ", body=" + body + ", suffix=" + suffix + "]";
	}
	public String getBody() {
		return body;
	}
	public String getPrefix() {
		return prefix;
	}
	public String getSuffix() {
		return suffix;
	}
	public ScriptureCopyTemplate setBody(String body) {
		this.body = body;
		return this;
	}
	public ScriptureCopyTemplate setPrefix(String prefix) {
		this.prefix = prefix;
		return this;
	}
	public ScriptureCopyTemplate setSuffix(String suffix) {
		this.suffix = suffix;
		return this;
	}
}
