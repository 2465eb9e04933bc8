/*
 * Groups a check-in tally: two int counts plus the list of individual check-in entries. Nothing
 * here ties checkin or nocheckin to the list's size; each is set independently.
 */
package com.calmenia.httplib.dto;

import java.util.List;

public class BibleStudyGroupCheckinCountDto {
	int	checkin;
	List<BibleStudyGroupCheckin> items;
	int	nocheckin;
 
	public int getCheckin(){
		return this.checkin;
	}
	public List<BibleStudyGroupCheckin> getItems(){
		return this.items;
	}
	public int getNocheckin(){
		return this.nocheckin;
	}
	public void setCheckin(int checkin){
		this.checkin = checkin;
	}
	public void setItems(List<BibleStudyGroupCheckin> items){
		this.items = items;
	}
	public void setNocheckin(int nocheckin){
		this.nocheckin = nocheckin;
	}
}
