/*
 * Holds one Bible catalogue entry as a mutable bean. Instances start either empty or seeded from a
 * BibleSummaryDto, and every property has a plain getter and setter. Sorting looks only at the
 * name field, so a list of entries orders alphabetically whatever else they hold. iso and excode
 * start as empty strings while every other reference field starts null, and getExcode also turns a
 * stored null back into an empty string.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.dto.bible.BibleSummaryDto;

/**
 * The natural order compares names only, so two entries with equal names but different ids compare
 * as 0.
 */
public class BibleItemDto extends BaseDto implements Comparable<BibleItemDto> {
    private int audios;
    private String copyright;
    private long createTime;
    private int down;
    private String downUrl;
    private long downVersion;
    private int hasSummary;
    private int hots;
    private String id;
    /**
     * Starts as an empty string rather than null, but setIso stores whatever it is given,
     * including null.
     */
    private String iso = "";
    /**
     * Starts empty; setExcode can still store null, which getExcode turns back into an empty
     * string.
     */
    private String excode ="";
    private String language;
    private String name;
    private String nameMin;
    private int ncrypted;
    private int osgt;
    private int oslt;
    private int owning;
    private String press;
    private String pressSite;
    private String providerLink;
    private String providers;
    private String publishTime;
    private int show;
    private int shows;
    private String size;
    private int sorts;
    private String summary;
    private long vers;
    private long version;

    /**
     * Leaves every number at 0 and every reference except iso and excode null; callers fill it
     * through the setters.
     */
    public BibleItemDto() {
    }



    /**
     * Copies only id, name, short name, language and version from the summary. Every other
     * property keeps its default: for example down, hots and sorts stay 0 and downUrl stays null.
     * The summary must be non-null, or the first getter call throws NullPointerException.
     */
    public BibleItemDto(BibleSummaryDto bibleSummaryDto) {
        this.id = bibleSummaryDto.getBible_id();
        this.name = bibleSummaryDto.getBible_name();
        this.nameMin = bibleSummaryDto.getBible_name_min();
        this.language = bibleSummaryDto.getLanguage();
        this.version = bibleSummaryDto.getVersion();
    }

    /**
     * Compares names with String.compareTo, which is case-sensitive and goes by UTF-16 code unit.
     * "Alpha" sorts before "beta", but "Zeta" also sorts before "alpha" because 'Z' (90) is less
     * than 'a' (97). Both names must be non-null, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(BibleItemDto bibleItemDto) {
        return getName().compareTo(bibleItemDto.getName());
    }

    public int getAudios() {
        return this.audios;
    }

    public String getCopyright() {
        return this.copyright;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getDown() {
        return this.down;
    }

    public String getDownUrl() {
        return this.downUrl;
    }

    public long getDownVersion() {
        return this.downVersion;
    }

    /**
     * Returns an empty string in place of null, so callers can use string methods on the result
     * without a check, even after setExcode(null).
     */
    public String getExcode() {
        return excode==null?"":excode;
    }

    public int getHasSummary() {
        return this.hasSummary;
    }

    public int getHots() {
        return this.hots;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Unlike getExcode, returns null as stored if setIso(null) was called.
     */
    public String getIso() {
        return this.iso;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getName() {
        return this.name;
    }

    public String getNameMin() {
        return this.nameMin;
    }

    public int getNcrypted() {
        return this.ncrypted;
    }

    public int getOsgt() {
        return this.osgt;
    }

    public int getOslt() {
        return this.oslt;
    }

    public int getOwning() {
        return this.owning;
    }

    public String getPress() {
        return this.press;
    }

    public String getPressSite() {
        return this.pressSite;
    }

    public String getProviderLink() {
        return this.providerLink;
    }

    public String getProviders() {
        return this.providers;
    }

    public String getPublishTime() {
        return this.publishTime;
    }

    public int getShow() {
        return this.show;
    }

    public int getShows() {
        return this.shows;
    }

    public String getSize() {
        return this.size;
    }

    public int getSorts() {
        return this.sorts;
    }

    public String getSummary() {
        return this.summary;
    }

    public long getVers() {
        return this.vers;
    }

    public long getVersion() {
        return this.version;
    }

    public void setAudios(int audios) {
        this.audios = audios;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setDownVersion(long downVersion) {
        this.downVersion = downVersion;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public void setHasSummary(int hasSummary) {
        this.hasSummary = hasSummary;
    }

    public void setHots(int hots) {
        this.hots = hots;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMin(String nameMin) {
        this.nameMin = nameMin;
    }

    public void setNcrypted(int ncrypted) {
        this.ncrypted = ncrypted;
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

    public void setPress(String press) {
        this.press = press;
    }

    public void setPressSite(String pressSite) {
        this.pressSite = pressSite;
    }

    public void setProviderLink(String providerLink) {
        this.providerLink = providerLink;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setShow(int show) {
        this.show = show;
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

    public void setVers(long vers) {
        this.vers = vers;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
