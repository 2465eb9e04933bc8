package com.calmenia.biblevip.data.entity;

/**
 * One appendix page: its body with the style and script shared by the appendix.
 */
public class AppendixWebEntity {
    private int id;
    private String body;
    private String style;
    private String script;

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
