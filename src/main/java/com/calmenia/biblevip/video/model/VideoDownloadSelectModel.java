/*
 * One choice of the download sheet in VideoDetailActivity: a quality label (title) with its
 * quality index and track (audio or video), the current episode's id and size, whether that
 * episode is already downloaded in this choice, and whether the series offers the choice at all
 * (hasContent false for an empty label).
 */
package com.calmenia.biblevip.video.model;

public class VideoDownloadSelectModel {
    private String id;
    private String title;
    private String size;
    private int sizeType;
    private boolean isAudio;
    private boolean isDownload;
    private boolean hasContent;

    public VideoDownloadSelectModel(String title, int sizeType, boolean isAudio, boolean isDownload, boolean hasContent) {
        this.title = title;
        this.sizeType = sizeType;
        this.isAudio = isAudio;
        this.isDownload = isDownload;
        this.hasContent = hasContent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getSizeType() {
        return sizeType;
    }

    public boolean getIsAudio() {
        return isAudio;
    }

    public boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean getHasContent() {
        return hasContent;
    }
}
