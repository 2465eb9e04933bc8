/*
 * Holds one annotation entry: its ids and names, language fields, display-order values, download
 * and publisher details, and a version number. The class is marked as an xUtils table, but none of
 * its fields carries a `@Column` annotation. It adds no behaviour of its own beyond getters and
 * setters that copy values in and out unchanged.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Table;

/**
 * No constructor is declared, so only the implicit no-arg one exists; every field starts null or
 * 0.
 */
@Table(name = "BibleAnnotationDto", onCreated = "")
public class BibleAnnotationDto extends BaseDto {

    /**
     * Fields have package access, so classes in this package can read or write them directly and
     * bypass the setters.
     */
    String copyright;
    String downUrl;
    String excode;
    int hasSummary;
    int hots;
    String id;
    String iso;
    String language;
    String name;
    String nameMin;
    /**
     * ncrypted, osgt, oslt and owning are plain ints with no range checks; any int is accepted.
     */
    int ncrypted;
    int osgt;
    int oslt;
    int owning;
    String press;
    String pressSite;
    String providerLink;
    String providers;
    String publishTime;
    int shows;
    /**
     * Size is text rather than a number, so any arithmetic on it needs parsing first.
     */
    String size;
    /**
     * sorts is stored as given; this class defines no ordering based on it.
     */
    int sorts;
    String summary;
    String tips;
    /**
     * A long here, while BibleAllDto keeps version as an int.
     */
    long version;

    public String getCopyright() {
        return copyright;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getExcode() {
        return excode;
    }

    public int getHasSummary() {
        return hasSummary;
    }

    public int getHots() {
        return hots;
    }

    public String getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getNameMin() {
        return nameMin;
    }

    public int getNcrypted() {
        return ncrypted;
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

    public String getPress() {
        return press;
    }

    public String getPressSite() {
        return pressSite;
    }

    public String getProviderLink() {
        return providerLink;
    }

    public String getProviders() {
        return providers;
    }

    public String getPublishTime() {
        return publishTime;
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

    public long getVersion() {
        return version;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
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

    public void setVersion(long version) {
        this.version = version;
    }
}
