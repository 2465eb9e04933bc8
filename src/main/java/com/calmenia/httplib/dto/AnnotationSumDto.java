package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AnnotationSumDto extends BaseDto {
    private String id;
    private String summary;
    private String style;
    private String script;
    private String copyright;
    private String website;
    private String compiler;
    /**
     * version is a long, unlike the int version in BibleBookDto, so values beyond the int range
     * are kept.
     */
    private long version;
    /**
     * last_time is held as text; nothing in this class parses it as a date.
     */
    private String last_time;

    @Override
    public String toString() {
        return "AnnotationSumDto{" +
                "id='" + id + '\'' +
                ", summary='" + summary + '\'' +
                ", style='" + style + '\'' +
                ", script='" + script + '\'' +
                ", copyright='" + copyright + '\'' +
                ", website='" + website + '\'' +
                ", compiler='" + compiler + '\'' +
                ", version=" + version +
                ", last_time='" + last_time + '\'' +
                '}';
    }

    public String getCompiler() {
        return compiler;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getId() {
        return id;
    }

    public String getLast_time() {
        return last_time;
    }

    /**
     * Returns "" instead of null when script was never set or was set to null, so callers need no
     * null check; getStyle does the same.
     */
    public String getScript() {
        return script == null ? "" : script;
    }

    public String getStyle() {
        return style == null ? "" : style;
    }

    public String getSummary() {
        return summary;
    }

    public long getVersion() {
        return version;
    }

    public String getWebsite() {
        return website;
    }

    public void setCompiler(String compiler) {
        this.compiler = compiler;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
