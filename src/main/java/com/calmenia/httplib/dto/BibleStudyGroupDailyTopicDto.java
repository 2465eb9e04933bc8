/*
 * Holds one daily topic for a study group: its title, body, bibles text, a count, an int checkin
 * value, creation and end times and the topic's day. All fields are package-private and reached
 * through plain getters and setters.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupDailyTopicDto{
	String	bibles           ;
	String	body             ;
	/**
	 * ccount is a long here, unlike the String ccount in the check-in and post beans, so values
	 * move between them only after conversion.
	 */
	long	ccount           ;
	int		checkin          ;
	long	ctime            ;
	long	enday            ;
	String	tid              ;
	String	title            ;
	long	topicDay         ;
 
	public String getBibles(){
		return this.bibles;
	}
	public String getBody(){
		return this.body;
	}
	public long getCcount(){
		return this.ccount;
	}
	public int getCheckin(){
		return this.checkin;
	}
	public long getCtime(){
		return this.ctime;
	}
	public long getEnday(){
		return this.enday;
	}
	public String getTid(){
		return this.tid;
	}
	public String getTitle(){
		return this.title;
	}
	public long getTopicDay(){
		return this.topicDay;
	}
	public void setBibles(String bibles){
		this.bibles = bibles;
	}
	public void setBody(String body){
		this.body = body;
	}
	public void setCcount(long ccount){
		this.ccount = ccount;
	}
	public void setCheckin(int checkin){
		this.checkin = checkin;
	}
	public void setCtime(long ctime){
		this.ctime = ctime;
	}
	public void setEnday(long enday){
		this.enday = enday;
	}
	public void setTid(String tid){
		this.tid = tid;
	}
	public void setTitle(String title){
		this.title = title;
	}
	public void setTopicDay(long topicDay){
		this.topicDay = topicDay;
	}
}
