/*
 * Plain data holder with int fields aosgt, aoslt, osgt, oslt and types, a long id, and the strings
 * links and title. Each field has a plain getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AudioCarouselDto  extends BaseDto{
    /**
     * Fields are package-private, so classes in the same package can reach them without the
     * accessors; the class has no toString.
     */
    int aosgt;
    int aoslt;
    /**
     * id is a long, while the other numeric fields are int.
     */
    long id;
    String links;
    int osgt;
    int oslt;
    String title;
    int types;

    public int getAosgt() {
        return aosgt;
    }

    public int getAoslt() {
        return aoslt;
    }

    public long getId() {
        return id;
    }

    public String getLinks() {
        return links;
    }

    public int getOsgt() {
        return osgt;
    }

    public int getOslt() {
        return oslt;
    }

    public String getTitle() {
        return title;
    }

    public int getTypes() {
        return types;
    }

    public void setAosgt(int aosgt) {
        this.aosgt = aosgt;
    }

    public void setAoslt(int aoslt) {
        this.aoslt = aoslt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt) {
        this.oslt = oslt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypes(int types) {
        this.types = types;
    }
}
