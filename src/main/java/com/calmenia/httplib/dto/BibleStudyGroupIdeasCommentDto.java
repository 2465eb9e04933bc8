/*
 * Holds one comment on a study-group post: its content, the fuid and funame pair, the ruid and
 * runame pair, its rid, a rrid and the time rtime. Every value is stored and returned unchanged;
 * strings start null and rtime starts 0 until set.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupIdeasCommentDto{
	String 	content	;
	String	fuid   	;
	String	funame 	;
	String	rid    	;
	String	rrid   	;
	long	rtime  	;
	String	ruid   	;
	String	runame 	;
 
	public String getContent(){
		return this.content;
	}
	public String getFuid(){
		return this.fuid;
	}
	public String getFuname(){
		return this.funame;
	}
	public String getRid(){
		return this.rid;
	}
	public String getRrid(){
		return this.rrid;
	}
	public long getRtime(){
		return this.rtime;
	}
	public String getRuid(){
		return this.ruid;
	}
	public String getRuname(){
		return this.runame;
	}
	public void setContent(String content){
		this.content = content;
	}
	public void setFuid(String fuid){
		this.fuid = fuid;
	}
	public void setFuname(String funame){
		this.funame = funame;
	}
	public void setRid(String rid){
		this.rid = rid;
	}
	public void setRrid(String rrid){
		this.rrid = rrid;
	}
	public void setRtime(long rtime){
		this.rtime = rtime;
	}
	public void setRuid(String ruid){
		this.ruid = ruid;
	}
	public void setRuname(String runame){
		this.runame = runame;
	}
}
