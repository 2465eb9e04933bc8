/*
 * Holds one audio entry: aid, aname, anamem, hasSummary as an int, icon, id, index, iso, langs, a
 * list of ints nbooks, sorts, tid, tn and tnm. Entries sort ascending by sorts alone. aid is the
 * only string field with a non-null initial value, so a fresh instance returns an empty string
 * from getAid but null from getAname or getId.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VerseVoiceDto extends BaseDto implements Comparable<VerseVoiceDto> {
    /**
     * Initialised to an empty string, unlike the other string fields. Only setAid can make it
     * null.
     */
    private String aid = "";
    private String aname;
    private String anamem;
    private int hasSummary;
    private String icon;
    private String id;
    private String index;
    private String iso;
    private String langs;
    /**
     * The setter stores the given list reference and the getter returns that same list, so a
     * caller's later changes show here.
     */
    private List<Integer> nbooks;
    private int sorts;
    private String tid;
    private String tn;
    private String tnm;

    public String getAid() {
        return this.aid;
    }

    public String getAname() {
        return this.aname;
    }

    public String getAnamem() {
        return this.anamem;
    }

    public int getHasSummary() {
        return this.hasSummary;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getIndex() {
        return this.index;
    }

    public String getIso() {
        return this.iso;
    }

    public String getLangs() {
        return this.langs;
    }

    public List<Integer> getNbooks() {
        return this.nbooks;
    }

    public int getSorts() {
        return this.sorts;
    }

    public String getTid() {
        return this.tid;
    }

    public String getTn() {
        return this.tn;
    }

    public String getTnm() {
        return this.tnm;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public void setAnamem(String anamem) {
        this.anamem = anamem;
    }

    public void setHasSummary(int hasSummary) {
        this.hasSummary = hasSummary;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public void setNbooks(List<Integer> nbooks) {
        this.nbooks = nbooks;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public void setTnm(String tnm) {
        this.tnm = tnm;
    }

    @Override
    public int compareTo(VerseVoiceDto o) {
        // For example, sorts 2 against 6 gives -4, placing this entry first. Equal sorts tie at 0
        // whatever the ids.
        return this.getSorts() - o.getSorts();
    }

}
