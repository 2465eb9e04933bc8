/*
 * Holds one post in a study group with its body, counts, ids, poster's nickname, time and
 * location, as a plain bean with no base class and no logic beyond getters and setters.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupAppleIdeasDto{
	/**
	 * Fields are package-private, so other classes in this package can read or write them
	 * directly, bypassing the accessors.
	 */
	String	body                  	;
	String	ccount                	;
	String	cid                   	;
	long	gid                   	;
	/**
	 * likes is an int while ccount is a String, so the two counts need different handling before
	 * they can be compared or summed.
	 */
	int	likes                 	;
	LocationDto location;
	String	nickName              	;
	String	rtime                 	;
	String	tid                   	;
	String	userId                	;
 
	public String getBody(){
		return this.body;
	}
	public String getCcount(){
		return this.ccount;
	}
	public String getCid(){
		return this.cid;
	}
	public long getGid(){
		return this.gid;
	}
	public int getLikes(){
		return this.likes;
	}

	public LocationDto getLocation() {
		return location;
	}

	public String getNickName(){
		return this.nickName;
	}
	public String getRtime(){
		return this.rtime;
	}
	public String getTid(){
		return this.tid;
	}
	public String getUserId(){
		return this.userId;
	}
	public void setBody(String body){
		this.body = body;
	}
	public void setCcount(String ccount){
		this.ccount = ccount;
	}
	public void setCid(String cid){
		this.cid = cid;
	}
	public void setGid(long gid){
		this.gid = gid;
	}
	public void setLikes(int likes){
		this.likes = likes;
	}

	public void setLocation(LocationDto location){
		this.location = location;
	}

	public void setNickName(String nickName){
		this.nickName = nickName;
	}
	public void setRtime(String rtime){
		this.rtime = rtime;
	}
	public void setTid(String tid){
		this.tid = tid;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
}
