/*
 * Holds one check-in post with its body, counts, coordinates, region, timing and author. Apart
 * from the boxed comment count, every accessor just reads or writes its field.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupCheckinIdeasDto{
	String 	body	;
	/**
	 * A boxed Integer that starts null. getCcount unboxes it to int and returns 0 while it is
	 * still null. setCcount(int) autoboxes: setCcount(3) followed by
	 * getCcount() returns 3.
	 */
	Integer ccount;
	long	cid	;
	/**
	 * latitude and longitude are longs, so they hold whole numbers only; a value such as 31.2 has
	 * to be converted before it can be stored.
	 */
	long	latitude;
	String	likes   ;


	/**
	 * Typed as Object, so callers must cast to whatever type was stored, and getLocation does no
	 * type check.
	 */
	Object location;
	long	longitude;
	String	nickname;
	int 	rcount;

	String	region  ;
	long	rtime   ;
	String	tid     ;
	String	title   ;
	String	userId  ;
	public int getCcount() {
		return ccount == null ? 0 : ccount;
	}

	public void setCcount(int ccount) {
		this.ccount = ccount;
	}

	public String getBody(){
		return this.body;
	}
	public long getCid(){
		return this.cid;
	}
	public long getLatitude(){
		return this.latitude;
	}
	public String getLikes(){
		return this.likes;
	}
	public Object getLocation(){
		return this.location;
	}
	public long getLongitude(){
		return this.longitude;
	}
	public String getNickname(){
		return this.nickname;
	}
	public int getRcount() {
		return rcount;
	}

	public String getRegion(){
		return this.region;
	}
	public long getRtime(){
		return this.rtime;
	}
	public String getTid(){
		return this.tid;
	}
	public String getTitle(){
		return this.title;
	}
	public String getUserId(){
		return this.userId;
	}
	public void setBody(String body){
		this.body = body;
	}
	public void setCid(long cid){
		this.cid = cid;
	}
	public void setLatitude(long latitude){
		this.latitude = latitude;
	}
	public void setLikes(String likes){
		this.likes = likes;
	}
	public void setLocation(Object location){
		this.location = location;
	}
	public void setLongitude(long longitude){
		this.longitude = longitude;
	}
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	public void setRcount(int rcount) {
		this.rcount = rcount;
	}

	public void setRegion(String region){
		this.region = region;
	}
	public void setRtime(long rtime){
		this.rtime = rtime;
	}
	public void setTid(String tid){
		this.tid = tid;
	}
	public void setTitle(String title){
		this.title = title;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
}
