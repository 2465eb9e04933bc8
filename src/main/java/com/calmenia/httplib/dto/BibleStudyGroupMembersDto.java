/*
 * Describes one study-group member: application text and time, check-in count, join and last days,
 * nickname, remarks, ids, role and state. It is a plain bean whose package-private fields are read
 * and written through accessors that check nothing, so any value is accepted.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupMembersDto {
	String	applybody 	;
	long	applytime 	;
	/**
	 * checkinCount is a long here, while BibleStudyGroupCheckin keeps its own checkinCount as an
	 * int.
	 */
	long	checkinCount;
	long	joinday   	;
	long	lastday   	;
	String	nickname  	;
	String	remarks   	;
	String	rid       	;
	/**
	 * roles and state are raw ints with no range check; whatever numbers the caller stores come
	 * back unchanged.
	 */
	int	roles         	;
	int	state         	;
	String	userId    	;
 
	public String getApplybody(){
		return this.applybody;
	}
	public long getApplytime(){
		return this.applytime;
	}
	public long getCheckinCount(){
		return this.checkinCount;
	}
	public long getJoinday(){
		return this.joinday;
	}
	public long getLastday(){
		return this.lastday;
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
	public int getRoles(){
		return this.roles;
	}
	public int getState(){
		return this.state;
	}
	public String getUserId(){
		return this.userId;
	}
	public void setApplybody(String applybody){
		this.applybody = applybody;
	}
	public void setApplytime(long applytime){
		this.applytime = applytime;
	}
	public void setCheckinCount(long checkinCount){
		this.checkinCount = checkinCount;
	}
	public void setJoinday(long joinday){
		this.joinday = joinday;
	}
	public void setLastday(long lastday){
		this.lastday = lastday;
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
	public void setRoles(int roles){
		this.roles = roles;
	}
	public void setState(int state){
		this.state = state;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
}
