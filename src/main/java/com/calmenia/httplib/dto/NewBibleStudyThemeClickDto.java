/*
 * Pairs two Android TextViews with two ExchangeContentDto values, one start pair and one end pair,
 * so a caller can pass both views and their content together. The class holds references only:
 * nothing here updates the views or reads the content. Its package-private fields all start null.
 */
package com.calmenia.httplib.dto;

import android.widget.TextView;

import com.calmenia.httplib.dto.exchange.ExchangeContentDto;

public class NewBibleStudyThemeClickDto {
    /**
     * The views are held as given, so this object keeps them reachable for as long as it is
     * referenced.
     */
    TextView tv_theme_start, tv_theme_end;
    ExchangeContentDto startDto, endDto;


    public ExchangeContentDto getEndDto() {
        return endDto;
    }

    public ExchangeContentDto getStartDto() {
        return startDto;
    }

    public TextView getTv_theme_end() {
        return tv_theme_end;
    }

    public TextView getTv_theme_start() {
        return tv_theme_start;
    }

    public void setEndDto(ExchangeContentDto endDto) {
        this.endDto = endDto;
    }

    public void setStartDto(ExchangeContentDto startDto) {
        this.startDto = startDto;
    }

    public void setTv_theme_end(TextView tv_theme_end) {
        this.tv_theme_end = tv_theme_end;
    }

    public void setTv_theme_start(TextView tv_theme_start) {
        this.tv_theme_start = tv_theme_start;
    }
}
