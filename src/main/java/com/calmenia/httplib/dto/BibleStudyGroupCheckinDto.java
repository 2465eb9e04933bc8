/*
 * Describes a single check-in event with its count, time, type, nickname, remarks and user id, as
 * a plain bean without a base class.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupCheckinDto {
	/**
	 * ccount is a String while ctime and ctype are longs, so callers needing a number must parse
	 * it.
	 */
	String	ccount  ;
	long	ctime   ;
	long	ctype   ;
	String	nickname;
	String	remarks ;
	String	userId  ;
 
	public String getCcount(){
		return this.ccount;
	}
	public long getCtime(){
		return this.ctime;
	}
	public long getCtype(){
		return this.ctype;
	}
	public String getNickname(){
		return this.nickname;
	}
	public String getRemarks(){
		return this.remarks;
	}
	public String getUserId(){
		return this.userId;
	}
	public void setCcount(String ccount){
		this.ccount = ccount;
	}
	public void setCtime(long ctime){
		this.ctime = ctime;
	}
	public void setCtype(long ctype){
		this.ctype = ctype;
	}
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	public void setRemarks(String remarks){
		this.remarks = remarks;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
}
