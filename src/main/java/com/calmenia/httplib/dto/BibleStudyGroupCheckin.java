/*
 * Records one member's check-in entry in a study group: a running count, a nickname, remarks and
 * two ids. It implements Serializable, so whole instances, such as the items of
 * BibleStudyGroupCheckinCountDto, can be written out as Java objects.
 */
package com.calmenia.httplib.dto;

import java.io.Serializable;

public class BibleStudyGroupCheckin implements Serializable {
	int	checkinCount;
	String	nickname;
	String	remarks;
	String	rid;
	String	userId;
	public int getCheckinCount(){
		return this.checkinCount;
	}
	public String getNickname(){
		return this.nickname;
	}
	public String getRemarks(){
		return this.remarks;
	}
	public String getRid(){
		return this.rid;
	}
	public String getUserId(){
		return this.userId;
	}
	public void setCheckinCount(int checkinCount){
		this.checkinCount = checkinCount;
	}
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	public void setRemarks(String remarks){
		this.remarks = remarks;
	}
	public void setRid(String rid){
		this.rid = rid;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
}
