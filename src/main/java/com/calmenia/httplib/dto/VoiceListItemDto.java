/*
 * Holds one entry of a voice list as plain data. The copy constructor builds a new item from an
 * existing one field by field. The `tracks` and `books` lists are shared between the copy and the
 * source, not duplicated. `compareTo` orders items by `sorts` only, so sorting a list of these
 * puts the smallest `sorts` first. Nothing here validates or converts values: the setters store
 * what they are given, and unset fields keep Java defaults.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;

/**
 * List项Dto
 */
public class VoiceListItemDto extends BaseDto implements Comparable<VoiceListItemDto>{

    /**
     * Every field starts as null (strings and lists) or 0 (numbers) until a setter or the copy
     * constructor fills it.
     */
    private String id;
    private String aid;
    private String tid;
    private String tn;
    private String tnm;
    private String turl;
    private String iso;
    /**
     * Sole sort key used by compareTo; other fields do not affect ordering.
     */
    private int sorts;
    private String aname;
    private String anamem;
    private String summary;
    private String icon;
    private String copyright;
    private String providers;
    private String providerLink;
    /**
     * The has* values are plain ints, not booleans, so callers compare them against numbers rather
     * than testing them directly.
     */
    private int hasAi;
    private int hasPeo;
    private int hasTrack;
    /**
     * List is stored and returned by reference; no copy is made on get or set, so changes made
     * through one holder show in every other.
     */
    private ArrayList<Integer> tracks;
    private int hasSummary;
    private int hasBooks;
    private ArrayList<Integer> books;
    /**
     * version and catalogVersion are long values kept apart, so one can change without the other.
     */
    private long version;
    private long catalogVersion;
    private String langs;
    private long loadSize;
    private int shows;

    /**
     * Leaves every field at its default, so code that fills an item through setters starts from
     * nulls and zeros.
     */
    public VoiceListItemDto() {
    }

    //这个构造函数 用于 复制实体
    public VoiceListItemDto(VoiceListItemDto dto){
        // Reads every field through the source's getters; a null dto throws NullPointerException
        // on this first call before any field is set.
        id=dto.getId();
        aid=dto.getAid();
        tid=dto.getTid();
        tn=dto.getTn();
        tnm=dto.getTnm();
        turl=dto.getTurl();
        iso=dto.getIso();
        sorts=dto.getSorts();
        aname=dto.getAname();
        anamem=dto.getAnamem();
        summary=dto.getSummary();
        icon=dto.getIcon();
        copyright=dto.getCopyright();
        providers=dto.getProviders();
        providerLink=dto.getProviderLink();
        hasAi=dto.getHasAi();
        hasPeo=dto.getHasPeo();
        hasTrack=dto.getHasTrack();
        // Only the reference is copied, so adding a track through the copy also changes the
        // source's list; books below behaves the same way.
        tracks=dto.getTracks();
        hasSummary=dto.getHasSummary();
        hasBooks=dto.getHasBooks();
        books=dto.getBooks();
        version=dto.getVersion();
        catalogVersion=dto.getCatalogVersion();
        langs=dto.getLangs();
        loadSize=dto.getLoadSize();
        shows=dto.getShows();
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as 'null' when unset; numbers and
        // lists print bare.
        return "VoiceListItemDto{" +
                "id='" + id + '\'' +
                ", aid='" + aid + '\'' +
                ", tid='" + tid + '\'' +
                ", tn='" + tn + '\'' +
                ", tnm='" + tnm + '\'' +
                ", turl='" + turl + '\'' +
                ", iso='" + iso + '\'' +
                ", sorts=" + sorts +
                ", aname='" + aname + '\'' +
                ", anamem='" + anamem + '\'' +
                ", summary='" + summary + '\'' +
                ", icon='" + icon + '\'' +
                ", copyright='" + copyright + '\'' +
                ", providers='" + providers + '\'' +
                ", providerLink='" + providerLink + '\'' +
                ", hasAi=" + hasAi +
                ", hasPeo=" + hasPeo +
                ", hasTrack=" + hasTrack +
                ", tracks=" + tracks +
                ", hasSummary=" + hasSummary +
                ", hasBooks=" + hasBooks +
                ", books=" + books +
                ", version=" + version +
                ", catalogVersion=" + catalogVersion +
                ", langs='" + langs + '\'' +
                ", loadSize=" + loadSize +
                ", shows=" + shows +
                '}';
    }

    /**
     * Ascending by sorts: with this.sorts 3 and other.sorts 5 the result is 3 - 5 = -2, so this
     * item sorts first; equal values give 0 and keep no defined order between them.
     */
    public int compareTo(VoiceListItemDto voiceListItemDto) {
        //按排序值比较
        return this.getSorts() - voiceListItemDto.getSorts();
    }

    public String getAid() {
        return aid;
    }

    public String getAname() {
        return aname;
    }

    public String getAnamem() {
        return anamem;
    }

    public ArrayList<Integer> getBooks() {
        return books;
    }

    public long getCatalogVersion() {
        return catalogVersion;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getHasAi() {
        return hasAi;
    }

    public int getHasBooks() {
        return hasBooks;
    }

    public int getHasPeo() {
        return hasPeo;
    }

    public int getHasSummary() {
        return hasSummary;
    }

    public int getHasTrack() {
        return hasTrack;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public String getLangs() {
        return langs;
    }

    public long getLoadSize() {
        return loadSize;
    }

    public String getProviderLink() {
        return providerLink;
    }

    public String getProviders() {
        return providers;
    }

    public int getShows() {
        return shows;
    }

    public int getSorts() {
        return sorts;
    }

    public String getSummary() {
        return summary;
    }

    public String getTid() {
        return tid;
    }

    public String getTn() {
        return tn;
    }

    public String getTnm() {
        return tnm;
    }

    public ArrayList<Integer> getTracks() {
        return tracks;
    }

    public String getTurl() {
        return turl;
    }

    public long getVersion() {
        return version;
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

    public void setBooks(ArrayList<Integer> books) {
        this.books = books;
    }

    public void setCatalogVersion(long catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setHasAi(int hasAi) {
        this.hasAi = hasAi;
    }

    public void setHasBooks(int hasBooks) {
        this.hasBooks = hasBooks;
    }

    public void setHasPeo(int hasPeo) {
        this.hasPeo = hasPeo;
    }

    public void setHasSummary(int hasSummary) {
        this.hasSummary = hasSummary;
    }

    public void setHasTrack(int hasTrack) {
        this.hasTrack = hasTrack;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public void setLoadSize(long loadSize) {
        this.loadSize = loadSize;
    }

    public void setProviderLink(String providerLink) {
        this.providerLink = providerLink;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public void setShows(int shows) {
        this.shows = shows;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    /**
     * Stores the caller's list itself, so later edits the caller makes to that list show up here.
     */
    public void setTracks(ArrayList<Integer> tracks) {
        this.tracks = tracks;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
