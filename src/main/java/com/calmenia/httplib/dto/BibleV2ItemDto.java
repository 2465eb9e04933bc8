package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleV2ItemDto extends BaseDto implements Comparable<BibleV2ItemDto> {

    /**
     * There is no explicit constructor, so a new instance holds null strings and zero numbers
     * until each setter is called.
     */
    private String id;
    private String abbr;
    private String iso;
    private String title;
    private String lang;
    private int addi;
    private int ncrypted;
    private int hots;
    /**
     * size is kept as a String, not a number, so whatever text is set is returned unchanged and
     * nothing here parses or checks it.
     */
    private String size;
    private String copyright;
    private int shows;
    private String summary;
    private int audios;
    private int odir;
    private int infos;
    private int ndir;
    private int oslt;
    private int chapters;
    private String tips;
    private int osgt;
    private String excode;
    private String providers;
    private int sorts;
    private String ttf;
    /**
     * vers is the only long among the numeric attributes; all the others are int, so only setVers
     * accepts values beyond the int range.
     */
    private long vers;
    private int owning;
    private int downCount;
    private String downUrl;
    private int page;
    /**
     * ctime is stored as a String, so no date parsing or time-zone handling happens in this class.
     */
    private String ctime;
    private String providerLink;

    /**
     * Delegates to String.compareTo on the two titles, which compares UTF-16 code units and is
     * case-sensitive. For example, "Zeta" sorts before "alpha" because 'Z' is 90 and 'a' is 97,
     * and "KJV" sorts before "KJV2" because a prefix sorts first. Two items with equal titles
     * compare as 0 whatever their id, vers or other fields hold.
     */
    @Override
    public int compareTo(BibleV2ItemDto o) {
        return getTitle().compareTo(o.getTitle());
    }

    public String getAbbr() {
        return abbr;
    }

    public int getAddi() {
        return addi;
    }

    public int getAudios() {
        return audios;
    }

    public int getChapters() {
        return chapters;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getCtime() {
        return ctime;
    }

    public int getDownCount() {
        return downCount;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getExcode() {
        return excode;
    }

    public int getHots() {
        return hots;
    }

    public String getId() {
        return id;
    }

    public int getInfos() {
        return infos;
    }

    public String getIso() {
        return iso;
    }

    public String getLang() {
        return lang;
    }

    public int getNcrypted() {
        return ncrypted;
    }

    public int getNdir() {
        return ndir;
    }

    public int getOdir() {
        return odir;
    }

    public int getOsgt() {
        return osgt;
    }

    public int getOslt() {
        return oslt;
    }

    public int getOwning() {
        return owning;
    }

    public int getPage() {
        return page;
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

    public String getSize() {
        return size;
    }

    public int getSorts() {
        return sorts;
    }

    public String getSummary() {
        return summary;
    }

    public String getTips() {
        return tips;
    }

    /**
     * compareTo reads the title through this getter on both sides, so a subclass that overrides it
     * also changes the sort order.
     */
    public String getTitle() {
        return title;
    }

    public String getTtf() {
        return ttf;
    }

    public long getVers() {
        return vers;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setAddi(int addi) {
        this.addi = addi;
    }

    public void setAudios(int audios) {
        this.audios = audios;
    }

    public void setChapters(int chapters) {
        this.chapters = chapters;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public void setHots(int hots) {
        this.hots = hots;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfos(int infos) {
        this.infos = infos;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setNcrypted(int ncrypted) {
        this.ncrypted = ncrypted;
    }

    public void setNdir(int ndir) {
        this.ndir = ndir;
    }

    public void setOdir(int odir) {
        this.odir = odir;
    }

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt) {
        this.oslt = oslt;
    }

    public void setOwning(int owning) {
        this.owning = owning;
    }

    public void setPage(int page) {
        this.page = page;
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

    public void setSize(String size) {
        this.size = size;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTtf(String ttf) {
        this.ttf = ttf;
    }

    public void setVers(long vers) {
        this.vers = vers;
    }
}
