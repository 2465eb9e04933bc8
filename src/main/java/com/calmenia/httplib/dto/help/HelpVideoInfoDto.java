/*
 * One help video: its title, icon name, duration, date, version and the video and page urls.
 */
package com.calmenia.httplib.dto.help;

import com.calmenia.httplib.base.BaseDto;

public class HelpVideoInfoDto extends BaseDto {
    public String id;
    public String title;
    public String icon;
    public String time;
    public String cTime;
    public String version;
    public String url;
    public String html;

    public HelpVideoInfoDto(String id, String title, String icon, String time, String cTime, String version,
                            String url, String html) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.time = time;
        this.cTime = cTime;
        this.version = version;
        this.url = url;
        this.html = html;
    }
}
