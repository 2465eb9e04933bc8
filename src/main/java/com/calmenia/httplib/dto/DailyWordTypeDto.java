/*
 * Holds a typeId, a name and a langs String. An instance is built either empty for the setters or
 * in one step by the three-argument constructor.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DailyWordTypeDto extends BaseDto {
    private long typeId;
    private String name;
    private String langs;

    public DailyWordTypeDto() {
    }

    public DailyWordTypeDto(long typeId, String name, String langs) {
        this.typeId = typeId;
        this.name = name;
        this.langs = langs;
    }

    /**
     * Prints the strings in single quotes and typeId bare, for example DailyWordTypeDto{typeId=3,
     * name='a', langs='en'}. A null name prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "DailyWordTypeDto{" +
                "typeId=" + typeId +
                ", name='" + name + '\'' +
                ", langs='" + langs + '\'' +
                '}';
    }

    public String getLangs() {
        return langs;
    }

    public String getName() {
        return name;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }
}
