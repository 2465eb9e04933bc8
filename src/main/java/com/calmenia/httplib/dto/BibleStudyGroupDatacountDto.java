/*
 * Pairs a long epochday value with four int counts for additions, check-ins, joins and quits.
 * Nothing here computes or checks them, so any consistency between them comes from whoever sets
 * them.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupDatacountDto{
	int	addCount    ;
	int	checkinCount;
	long	epochday    ;
	int	joinCount   ;
	int	quitCount   ;
 
	public int getAddCount(){
		return this.addCount;
	}
	public int getCheckinCount(){
		return this.checkinCount;
	}
	public long getEpochday(){
		return this.epochday;
	}
	public int getJoinCount(){
		return this.joinCount;
	}
	public int getQuitCount(){
		return this.quitCount;
	}
	public void setAddCount(int addCount){
		this.addCount = addCount;
	}
	public void setCheckinCount(int checkinCount){
		this.checkinCount = checkinCount;
	}
	public void setEpochday(long epochday){
		this.epochday = epochday;
	}
	public void setJoinCount(int joinCount){
		this.joinCount = joinCount;
	}
	public void setQuitCount(int quitCount){
		this.quitCount = quitCount;
	}
}
