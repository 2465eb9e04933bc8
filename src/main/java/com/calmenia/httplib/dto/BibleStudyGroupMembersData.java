/*
 * Wraps a response body holding two lists, leaders and members, both built from the same
 * BibleStudyGroupMembersDto type. Both lists stay null until set, and the setters store the
 * caller's list itself rather than a copy.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseResponse;

import java.util.List;

public class BibleStudyGroupMembersData extends BaseResponse {
	List<BibleStudyGroupMembersDto> leaders;
	List<BibleStudyGroupMembersDto> members;

	public List<BibleStudyGroupMembersDto> getLeaders() {
		return leaders;
	}
	
	public void setLeaders(List<BibleStudyGroupMembersDto> leaders) {
		this.leaders = leaders;
	}
	
	public List<BibleStudyGroupMembersDto> getMembers() {
		return members;
	}
	
	public void setMembers(List<BibleStudyGroupMembersDto> members) {
		this.members = members;
	}
}
