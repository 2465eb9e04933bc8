/*
 * Mutable holder of body, script, style, title and id strings; every field has a setter, no
 * constructor is declared, and each field starts null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DictionaryHtmlDto extends BaseDto {
    private String body;
    private String script;
    private String style;
    private String title;
    private String id;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * id can be set but has no getter, so callers cannot read it back through this class.
     */
    public void setId(String id) {
        this.id = id;
    }
}
