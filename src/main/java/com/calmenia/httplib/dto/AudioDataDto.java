/*
 * Holds hasAudio and chapterNum as ints and audios as a single string, with getters, setters and a
 * toString that prints all three.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AudioDataDto extends BaseDto {
    /**
     * hasAudio is an int, not a boolean, and this class gives no meaning to its values.
     */
    private int hasAudio;
    private String audios;
    private int chapterNum;

    @Override
    public String toString() {
        return "AudioDataDto{" +
                "hasAudio=" + hasAudio +
                ", audios='" + audios + '\'' +
                ", chapterNum=" + chapterNum +
                '}';
    }

    public String getAudios() {
        return audios;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getHasAudio() {
        return hasAudio;
    }

    public void setAudios(String audios) {
        this.audios = audios;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }
}
